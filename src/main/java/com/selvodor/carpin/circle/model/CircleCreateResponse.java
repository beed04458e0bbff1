package com.selvodor.carpin.circle.model;

/**
 * Response model for creating a circle: the same shape as CircleUpdateResponse. Its Circle has no
 * circlePeople field, so member lists cannot be read from this response.
 */
public class CircleCreateResponse extends CircleUpdateResponse {
}
