package com.selvodor.carpin.home.model;

/**
 * Kept as the request's tag by the second history-list overload, which nothing calls: a GET
 * carries no body, and the list endpoint takes only the user id in its path. It declares no fields.
 */
public class PlaceListAttributes {
}
