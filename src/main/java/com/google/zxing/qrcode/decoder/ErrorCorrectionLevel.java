package com.google.zxing.qrcode.decoder;

/**
 * Lists four QR error-correction levels, each holding a fixed two-bit value that getBits returns
 * and that does not follow declaration order.
 */
public enum ErrorCorrectionLevel {
    L(1),
    M(0),
    Q(3),
    H(2);

    private final int bits;

    private ErrorCorrectionLevel(int bits) {
        this.bits = bits;
    }

    public int getBits() {
        return this.bits;
    }
}
