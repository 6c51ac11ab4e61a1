/*
 * Encodes content with ZXing's MultiFormatWriter into a BitMatrix, then copies each module into an
 * ARGB bitmap pixel by pixel. QR codes are requested at 256 by 256, and every other
 * PrinterSymbolCode is requested at 384 by 96 as CODE_128.
 */
package br.com.talrezo.printer.Util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import br.com.talrezo.printer.enums.PrinterSymbolCode;

/**
 * Draws bar and QR codes, black modules on white, to fit the paper's 384 pixels.
 */
public class SymbolCodeUtil {

    private static final int PAPER_WIDTH = 384;
    private static final int QR_CODE_SIZE = 256;
    private static final int BAR_CODE_HEIGHT = 96;

    /**
     * Throws IllegalArgumentException for content that the code cannot hold.
     */
    public Bitmap createSymbolCode(String content, PrinterSymbolCode symbolCode) {
        BitMatrix matrix;
        try {
            // Any other value, null included, falls through to CODE_128.
            if (symbolCode == PrinterSymbolCode.QR_CODE) {
                matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE);
            } else {
                matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, PAPER_WIDTH, BAR_CODE_HEIGHT);
            }
        } catch (WriterException e) {
            // WriterException is checked, so it is wrapped; UtilTest expects this for empty QR
            // content and for "é" in CODE_128.
            throw new IllegalArgumentException(e);
        }

        // The loops use the matrix's own size, not the size requested.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // get takes x then y, and the array is row-major; at width 384, module (10, 2)
                // lands at index 2 * 384 + 10 = 778.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
