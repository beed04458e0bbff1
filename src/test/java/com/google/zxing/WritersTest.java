/*
 * Tests three barcode writers on text input: QR, PDF417, and a Code 128 writer built on the
 * project's OneDimensionalWriter. QR output is compared module by module with the encoder's
 * matrix. PDF417 and Code 128 output is drawn into pixels and decoded back through zxing readers.
 * The remaining tests expect IllegalArgumentException for empty contents, a format that does not
 * match the writer, and negative sizes.
 */
package com.google.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.OneDimensionalWriter;
import com.google.zxing.pdf417.PDF417Reader;
import com.google.zxing.pdf417.Pdf417Writer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.QrCodeWriter;

import org.junit.Test;

import java.util.Collections;

public class WritersTest {

    /** A linear writer on the project's base class, with zxing's Code 128 pattern. */
    private static final OneDimensionalWriter CODE_128 = new OneDimensionalWriter() {
        // Only the bar pattern comes from here; the tests below expect the base class's encode to
        // do the scaling and to reject bad arguments.
        @Override
        public boolean[] encodeContents(String contents) {
            return new Code128Writer().encode(contents);
        }
    };

    /**
     * Turns set bits into opaque black and clear bits into opaque white ARGB, row by row, so that
     * a reader sees a clean image.
     */
    private static String read(Reader reader, BitMatrix matrix) throws Exception {
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Row-major index: with width 300, pixel (2, 1) lands at 1 * 300 + 2 = 302.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        LuminanceSource source = new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels);
        // PURE_BARCODE tells the reader that the image holds only the barcode, with nothing else
        // around it.
        return reader.decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** The symbol's 21 modules plus a quiet zone of 4 on each side fit 200 pixels 6 times, centred. */
    @Test
    public void qrCodeFromTextDrawsEachModuleScaled() throws Exception {
        // The expected pattern comes from the encoder at level L, so this comparison holds only if
        // the writer's default level gives the same 21-module symbol.
        BitMatrix matrix = new QrCodeWriter().encode("ABC123", BarcodeFormat.QR_CODE, 200, 200);
        ByteMatrix modules = Encoder.encode("ABC123", ErrorCorrectionLevel.L).getMatrix();
        assertEquals(21, modules.getWidth());
        assertEquals(200, matrix.getWidth());
        // 21 modules of 6 pixels take 126 pixels, so the padding is (200 - 126) / 2 = 37 on each
        // side.
        int padding = (200 - 21 * 6) / 2;
        for (int y = 0; y < 21; y++) {
            for (int x = 0; x < 21; x++) {
                boolean dark = modules.get(x, y) == 1;
                // The first and last pixel of each 6-by-6 block are checked; module (0, 0) covers
                // pixels 37 to 42 in both directions.
                assertEquals(dark, matrix.get(padding + 6 * x, padding + 6 * y));
                assertEquals(dark, matrix.get(padding + 6 * x + 5, padding + 6 * y + 5));
            }
        }
        // Pixel (36, 37) lies just left of the symbol, in the quiet zone, so it must be light.
        assertFalse(matrix.get(padding - 1, padding));
    }

    @Test
    public void pdf417FromTextReadsBack() throws Exception {
        // Only the round trip through PDF417Reader is checked; the matrix size is not asserted.
        BitMatrix matrix = new Pdf417Writer().encode("Carpin circle", BarcodeFormat.PDF_417, 400, 200);
        assertEquals("Carpin circle", read(new PDF417Reader(), matrix));
    }

    @Test
    public void oneDimensionalCodeFromTextReadsBack() throws Exception {
        BitMatrix matrix = CODE_128.encode("XK42PQ", BarcodeFormat.CODE_128, 300, 80);
        // The matrix width must match the requested 300, not the natural pattern width.
        assertEquals(300, matrix.getWidth());
        assertEquals("XK42PQ", read(new Code128Reader(), matrix));
    }

    @Test
    public void emptyContentsAreRejected() {
        // Empty text is rejected by both the QR writer and the one-dimensional base class.
        assertThrows(IllegalArgumentException.class,
                () -> new QrCodeWriter().encode("", BarcodeFormat.QR_CODE, 100, 100));
        assertThrows(IllegalArgumentException.class,
                () -> CODE_128.encode("", BarcodeFormat.CODE_128, 100, 50));
    }

    @Test
    public void wrongFormatIsRejected() {
        // Each writer accepts only its own format.
        assertThrows(IllegalArgumentException.class,
                () -> new QrCodeWriter().encode("x", BarcodeFormat.PDF_417, 100, 100));
        assertThrows(IllegalArgumentException.class,
                () -> new Pdf417Writer().encode("x", BarcodeFormat.QR_CODE, 100, 100));
    }

    @Test
    public void negativeSizeIsRejected() {
        // A negative width is tested on the QR writer, and a negative height on the Code 128
        // writer.
        assertThrows(IllegalArgumentException.class,
                () -> new QrCodeWriter().encode("x", BarcodeFormat.QR_CODE, -1, 100));
        assertThrows(IllegalArgumentException.class,
                () -> CODE_128.encode("x", BarcodeFormat.CODE_128, 100, -1));
    }
}
