/*
 * Encodes text as a QR code and paints it into a BitMatrix. encode validates the input and reads
 * the error level and quiet zone from the hints, then Encoder builds the module grid. renderResult
 * scales each module to a square block centred in the requested size.
 */
package com.google.zxing.qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Map;

public final class QrCodeWriter implements Writer {

  private static BitMatrix renderResult(QRCode qrCode, int width, int height, int quietZone) {
    ByteMatrix input = qrCode.getMatrix();
    if (input == null) {
      throw new IllegalStateException();
    }
    int inputWidth = input.getWidth();
    int inputHeight = input.getHeight();
    // The quiet zone counts on both sides, so 21 modules with zone 4 give 29. A 200-wide request
    // then gives multiple 200/29 = 6 and leftPadding (200 - 126)/2 = 37, so the whole surplus, not
    // exactly four modules, surrounds the symbol.
    int qrWidth = (quietZone << 1) + inputWidth;
    int qrHeight = (quietZone << 1) + inputHeight;
    // A request smaller than the symbol, 0 included, is raised to qrWidth or qrHeight, so multiple
    // is always at least 1.
    int outputWidth = Math.max(width, qrWidth);
    int outputHeight = Math.max(height, qrHeight);
    // Using one multiple for both axes keeps the modules square.
    int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
    int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
    int topPadding = (outputHeight - (inputHeight * multiple)) / 2;
    BitMatrix output = new BitMatrix(outputWidth, outputHeight);
    int y = topPadding;
    int inputY = 0;
    while (inputY < inputHeight) {
      int x = leftPadding;
      int inputX = 0;
      while (inputX < inputWidth) {
        if (input.get(inputX, inputY) == 1) {
          output.setRegion(x, y, multiple, multiple);
        }
        inputX++;
        x += multiple;
      }
      inputY++;
      y += multiple;
    }
    return output;
  }

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType,?> hints) throws WriterException {
    if (contents.isEmpty()) {
      throw new IllegalArgumentException("Found empty contents");
    }
    if (format != BarcodeFormat.QR_CODE) {
      throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
    }
    if (width >= 0 && height >= 0) {
      // Defaults are level L and a four-module quiet zone. The level hint goes through valueOf, so
      // its text must spell a constant name such as "H".
      ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
      int quietZone = 4;
      if (hints != null) {
        if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
          errorCorrectionLevel = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
        }
        if (hints.containsKey(EncodeHintType.MARGIN)) {
          quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
        }
      }
      return renderResult(Encoder.encode(contents, errorCorrectionLevel, hints), width, height, quietZone);
    }
    throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
  }
}
