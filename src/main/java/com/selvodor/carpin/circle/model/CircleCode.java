/*
 * Holds one code String, which is set only through the constructor.
 */
package com.selvodor.carpin.circle.model;

public class CircleCode {
    private String code;

    public CircleCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
