package com.google.zxing.oned;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

/**
 * Base for linear barcode writers. Subclasses supply the module pattern; this class adds the side
 * margin and scales the pattern to the requested size.
 */
public abstract class OneDimensionalWriter implements Writer {

  /**
   * Writes alternating runs into target from pos, starting with startColor, and returns the
   * modules written. target must hold pos plus the pattern's sum. Example: {1,2} from false writes
   * false,true,true and returns 3.
   */
  protected static int appendPattern(boolean[] target, int pos, int[] pattern, boolean startColor) {
    int width = 0;
    for (int len : pattern) {
      for (int j = 0; j < len; j++) {
        target[pos] = startColor;
        pos++;
      }
      width += len;
      startColor ^= true;
    }
    return width;
  }

  /**
   * Encode the contents following specified format.
   */
  public abstract boolean[] encodeContents(String contents);

  /**
   * Margin used when no MARGIN hint is given.
   */
  public int getDefaultMargin() {
    return 10;
  }

  /**
   * Each module is widened by the largest whole multiple that fits. Leftover width becomes padding
   * split across both sides, so the margin is not drawn separately.
   */
  private static BitMatrix renderResult(boolean[] code, int width, int height, int sidesMargin) {
    int inputWidth = code.length;
    int fullWidth = sidesMargin + inputWidth;
    int outputWidth = Math.max(width, fullWidth);
    // A height of 0 still yields a one-row matrix.
    int outputHeight = Math.max(1, height);
    int multiple = outputWidth / fullWidth;
    // Example: 60 modules, margin 10, width 200 gives fullWidth 70, multiple 2, code width 120 and
    // leftPadding 40. A width below fullWidth gives multiple 1 and padding of half the margin.
    int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
    BitMatrix matrix = new BitMatrix(outputWidth, outputHeight);
    int outputX = leftPadding;
    int inputX = 0;
    while (inputX < inputWidth) {
      if (code[inputX]) {
        matrix.setRegion(outputX, 0, multiple, outputHeight);
      }
      inputX++;
      outputX += multiple;
    }
    return matrix;
  }

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
    return encode(contents, format, width, height, null);
  }

  /**
   * @param contents barcode contents to encode
   * @param format barcode format to encode
   * @param width barcode image width. When it's smaller than barcode's default size, the final
   * image will be the default size
   * @param height barcode image height, at least 1
   * @param hints encoding hints
   *
   * @return  a {@link BitMatrix} representing a one-dimensional barcode
   * image
   */
  @Override
  public BitMatrix encode(String contents,
                          BarcodeFormat format,
                          int width,
                          int height,
                          Map<EncodeHintType,?> hints) throws WriterException {
    // The format argument is not checked here; only empty contents are rejected.
    if (contents.isEmpty()) {
      throw new IllegalArgumentException("Found empty contents");
    }

    if (width < 0 || height < 0) {
      throw new IllegalArgumentException(
          "Negative size is not allowed. Input: " + width + 'x' + height);
    }

    int sidesMarginInt = getDefaultMargin();
    if (hints != null && hints.containsKey(EncodeHintType.MARGIN)) {
      // The hint is parsed from its string form, so an Integer or a numeric String both work. Any
      // other text throws NumberFormatException.
      sidesMarginInt = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
    }

    boolean[] code = encodeContents(contents);
    return renderResult(code, width, height, sidesMarginInt);
  }
}
