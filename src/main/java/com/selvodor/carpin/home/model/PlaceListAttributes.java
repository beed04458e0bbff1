package com.selvodor.carpin.home.model;

/**
 * Body type of the second history-list overload, which nothing calls. Retrofit rejects a body on
 * a GET when the call is built, so it declares no fields.
 */
public class PlaceListAttributes {
}
