/*
 * Exercises Util, Dithering and SymbolCodeUtil directly under Robolectric, with no printer
 * involved, checking returned strings, bitmap sizes, pixel counts and the log file's lines.
 */
package br.com.talrezo.printer.Util;

import static br.com.talrezo.printer.RecordingListener.darkPixels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import br.com.talrezo.printer.enums.PrinterSymbolCode;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Util util = new Util(context);

    @Test
    public void longLinesLoseSpacesOrDashesFromTheirLongestRun() {
        // "A    B  C" is 9 characters, over 5 columns, and its longest space run is the four after
        // A; min(2, 4 - 1) = 2 of them go. "A B" fits in 5 columns and is left as it is.
        assertEquals("A  B  C\nA B", util.removeEspacos("A    B  C\nA B", 2, 5));
        // The only run has two spaces, and at least one character of a run is kept, so min(2, 2 -
        // 1) = 1 space goes.
        assertEquals("AB CDEF", util.removeEspacos("AB  CDEF", 2, 5));
        // "A---B-C" is 7 wide, so its run of three dashes loses two; "A---" is only 4 wide and
        // keeps all its dashes.
        assertEquals("A-B-C\nA---", util.removeTracejado("A---B-C\nA---", 2, 5));
    }

    @Test
    public void printBitmapHasARowPerLineAndWrapsWideRows() {
        Bitmap one = util.generatePrintBitmap("X", 384, 0, 15);
        Bitmap two = util.generatePrintBitmap("X\nX", 384, 0, 15);
        Bitmap wide = util.generatePrintBitmap(new String(new char[100]).replace('\0', 'X'), 384, 0, 15);

        assertEquals(384, one.getWidth());
        // With margin 0 the height is rows times descent minus ascent, so two lines give exactly
        // twice the height of one.
        assertEquals(2 * one.getHeight(), two.getHeight());
        // The 100 X's are expected to wrap onto more rows at width 384 and size 15, and the extra
        // glyphs give more dark pixels.
        assertTrue(wide.getHeight() > one.getHeight());
        assertTrue(darkPixels(wide) > darkPixels(two));
    }

    @Test
    public void logFileGetsALinePerEvent() throws Exception {
        util.extractLogToFile("PrinterGPOS700", "PrintLine: OK");
        util.extractLogToFile("PrinterGPOS700", "PrintStatus: ERROR - OVERHEAT");

        List<String> lines = Files.readAllLines(new File(context.getFilesDir(), Util.LOG_FILE).toPath());
        assertEquals(2, lines.size());
        // Each line starts with a timestamp, so only its end is compared: the module, a colon and
        // a space, then the message.
        assertTrue(lines.get(1).endsWith("PrinterGPOS700: PrintStatus: ERROR - OVERHEAT"));
    }

    @Test
    public void ditheringSpreadsGreyIntoBlackAndWhite() {
        Bitmap grey = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);

        Bitmap dithered = new Dithering().floydSteinberg(grey);

        int[] pixels = new int[16 * 16];
        dithered.getPixels(pixels, 0, 16, 0, 0, 16, 16);
        for (int pixel : pixels) {
            assertTrue(pixel == Color.BLACK || pixel == Color.WHITE);
        }
        int dark = darkPixels(dithered);
        // Color.GRAY has every channel at 136, which is at least 128, so the first pixel turns
        // white with error -119. Seven sixteenths of that brings its right neighbour to about 84,
        // which turns black, so the dark count lands between a quarter and three quarters of 256.
        assertTrue(dark > 64 && dark < 192);
        // The source keeps its grey, because floydSteinberg writes its result into a new bitmap.
        assertEquals(Color.GRAY, grey.getPixel(0, 0));
    }

    @Test
    public void symbolCodesAreSquareOrWideAndRefuseWhatTheyCannotHold() {
        SymbolCodeUtil codeUtil = new SymbolCodeUtil();
        Bitmap qr = codeUtil.createSymbolCode("NFC-e 0001", PrinterSymbolCode.QR_CODE);
        Bitmap bar = codeUtil.createSymbolCode("0001234567", PrinterSymbolCode.CODE_128);

        assertEquals(qr.getWidth(), qr.getHeight());
        // The bar code is requested at 384 by 96, so it should be wider than tall and at most 384
        // wide.
        assertTrue(bar.getWidth() > bar.getHeight() && bar.getWidth() <= 384);
        assertThrows(IllegalArgumentException.class, () -> codeUtil.createSymbolCode("", PrinterSymbolCode.QR_CODE));
        // Empty QR content and a character outside the CODE_128 set must both come out as
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> codeUtil.createSymbolCode("é", PrinterSymbolCode.CODE_128));
    }
}
