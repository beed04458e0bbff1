/*
 * Purchase state crossed with organic or non-organic install source, plus UNKNOWN, which
 * loadInitialData never produces.
 */
package com.selvodor.carpin.home;

public enum UserStatus {
    ORGANIC_PREMIUM,
    ORGANIC_FREE,
    NON_ORGANIC_PREMIUM,
    NON_ORGANIC_FREE,
    UNKNOWN,
}
