/*
 * Turns text into a PDF417 symbol image. encode reads the hints into a PDF417 encoder plus a
 * margin and an error level. buildBarcode runs the encoder, picks an orientation and a
 * whole-number scale, and renderMatrix copies the module grid into a BitMatrix framed by the
 * margin. Modules are generated four times taller than wide, so that 1:4 aspect holds at every
 * scale.
 */
package com.google.zxing.pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.util.Map;

public final class Pdf417Writer implements Writer {

  /**
   * Rows are written upward: yOutput starts just above the bottom margin and decreases. With
   * margin 30 and 10 rows, the image is 70 high, row 0 lands at y 39 and row 9 at y 30.
   */
  private static BitMatrix renderMatrix(byte[][] matrix, int margin) {
    int doubleMargin = margin * 2;
    BitMatrix result = new BitMatrix(matrix[0].length + doubleMargin, matrix.length + doubleMargin);
    result.clear();
    int yOutput = (result.getHeight() - margin) - 1;
    for (int y = 0; y < matrix.length; y++) {
      byte[] row = matrix[y];
      for (int x = 0; x < matrix[0].length; x++) {
        if (row[x] == 1) {
         result.set(x + margin, yOutput);
        }
      }
      yOutput--;
    }
    return result;
  }

  private static BitMatrix buildBarcode(PDF417 encoder, String contents, int errorLevel, int width, int height, int margin) throws WriterException {
    encoder.generateBarcodeLogic(contents, errorLevel);
    byte[][] matrix = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);
    // Rotate when the requested orientation differs from the barcode's
    boolean rotated = (height > width) != (matrix[0].length < matrix.length);
    if (rotated) {
      matrix = rotateArray(matrix);
    }
    // The scale is the smaller of the two whole-number ratios. Width 400 over 100 columns gives 4
    // and height 300 over 60 rows gives 5, so the scale is 4. A size smaller than the grid gives
    // 0, and the 1:4 matrix is then used as is.
    int scale = width / matrix[0].length;
    int scaleY = height / matrix.length;
    if (scale >= scaleY) {
      scale = scaleY;
    }
    if (scale > 1) {
      // The matrix is regenerated at scale wide by scale*4 tall rather than stretched. It is
      // rotated again when needed, because the fresh matrix comes out unrotated.
      byte[][] scaledMatrix = encoder.getBarcodeMatrix().getScaledMatrix(scale, scale * 4);
      return renderMatrix(rotated ? rotateArray(scaledMatrix) : scaledMatrix, margin);
    }
    return renderMatrix(matrix, margin);
  }

  private static byte[][] rotateArray(byte[][] matrix) {
    // The output is cols by rows, and row y becomes column rows-1-y, which is a quarter turn
    // clockwise.
    byte[][] result = (byte[][]) Array.newInstance(byte.class, new int[]{matrix[0].length, matrix.length});
    for (int y = 0; y < matrix.length; y++) {
      int inverseY = (matrix.length - y) - 1;
      for (int x = 0; x < matrix[0].length; x++) {
        result[x][inverseY] = matrix[y][x];
      }
    }
    return result;
  }

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType,?> hints) throws WriterException {
    if (format != BarcodeFormat.PDF_417) {
      throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
    }
    PDF417 encoder = new PDF417();
    // Defaults are a 30-pixel margin on every side and error level 2; hints can override both.
    int margin = 30;
    int errorLevel = 2;
    if (hints != null) {
      if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
        // Boolean.valueOf gives true only for "true" in any case. An unknown Compaction name makes
        // valueOf throw IllegalArgumentException, and a hint value that isn't a Dimensions makes
        // the cast throw.
        encoder.setCompact(Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
      }
      if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
        encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
      }
      if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
        Dimensions dimens = (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
        encoder.setDimensions(dimens.getMaxCols(), dimens.getMinCols(), dimens.getMaxRows(), dimens.getMinRows());
      }
      if (hints.containsKey(EncodeHintType.MARGIN)) {
        margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
      }
      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        errorLevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
        encoder.setEncoding(Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString()));
      }
    }
    return buildBarcode(encoder, contents, errorLevel, width, height, margin);
  }
}
