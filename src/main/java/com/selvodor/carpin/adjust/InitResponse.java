package com.selvodor.carpin.adjust;

/**
 * Reply of the attribution init call. Only its status is checked, so it declares no fields.
 */
public class InitResponse {
}
