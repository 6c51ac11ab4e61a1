/*
 * Checks PrinterGertec, which prints through the wangpos Printer, by what reaches the static
 * Printer.paper list and what the listener recorded; PrinterContract's shared tests run here too.
 * createPrinter sets the static status code to 0, which the shared ready test shows answers
 * onSuccess. start then polls printStatus until onSuccess arrives and empties the paper. Several
 * expectations differ from the GEDI classes': a feed after each printed line, a 30-line form feed,
 * and an exception for content that a code cannot hold.
 */
package br.com.talrezo.printer_gertec;

import static br.com.talrezo.printer.RecordingListener.SUCCESS;
import static br.com.talrezo.printer.RecordingListener.darkPixels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import br.com.talrezo.printer.PrinterContract;
import br.com.talrezo.printer.PrinterError;
import br.com.talrezo.printer.enums.PrinterSymbolCode;
import wangpos.sdk4.libbasebinder.Printer;

public class PrinterGertecTest extends PrinterContract {

    @Before
    public void createPrinter() throws InterruptedException {
        // status is static and shared, so a fault code left by an earlier test would keep start's
        // poll from ever seeing onSuccess.
        Printer.status = 0;
        start(new PrinterGertec(RuntimeEnvironment.getApplication()), Printer.paper);
    }

    @Test
    public void printLineDrawsTheTextThenFeedsALine() {
        printer.printLine("TOTAL      R$ 10,00", listener);

        assertEquals(2, paper.size());
        assertTrue(darkPixels((Bitmap) paper.get(0)) > 0);
        // The Integer 1 is the one-line feed recorded after the text bitmap; this test does not
        // check the listener.
        assertEquals(1, paper.get(1));
    }

    @Test
    public void printImagePutsABlackAndWhiteCopyOnThePaper() {
        Bitmap image = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GRAY);

        printer.printImage(image, listener);

        assertEquals(1, paper.size());
        Bitmap printed = (Bitmap) paper.get(0);
        assertEquals(12, printed.getWidth());
        assertEquals(8, printed.getHeight());
        int dark = darkPixels(printed);
        // A plain threshold would turn all 96 pixels of the uniform grey into one colour, so a
        // count strictly between 0 and 96 demands a mix.
        assertTrue(dark > 0 && dark < 12 * 8);
    }

    @Test
    public void printFormFeedFeedsPaperAndReportsTheStatus() {
        printer.printFormFeed(listener);

        assertEquals(Collections.singletonList(30), paper);
        assertEquals(Collections.singletonList(SUCCESS), listener.calls);
    }

    @Test
    public void printHtmlDrawsTheReceiptOnThePaper() {
        printer.printHtml("<b>TOTAL</b><br>R$ 10,00", listener);

        assertEquals(1, paper.size());
        assertTrue(darkPixels((Bitmap) paper.get(0)) > 0);
    }

    @Test
    public void printStatusMapsEachCodeToItsErrorAndIgnoresOthers() {
        for (int code : new int[] {1, 6, 138, 139, 2}) {
            Printer.status = code;
            printer.printStatus(listener);
        }

        // Code 2 gives no callback, so five calls leave four entries in this order.
        assertEquals(Arrays.asList(PrinterError.PARAM_ERROR, PrinterError.ERROR, PrinterError.NO_PAPER, PrinterError.OVERHEAT), listener.calls);
    }

    @Test
    public void printSymbolCodePutsTheBarCodeOnThePaper() {
        printer.printSymbolCode("0001234567", PrinterSymbolCode.CODE_128, listener);

        assertEquals(1, paper.size());
        Bitmap code = (Bitmap) paper.get(0);
        assertTrue(code.getWidth() > code.getHeight());
        assertTrue(darkPixels(code) > 0);
    }

    @Test
    public void printSymbolCodeLetsContentThatCannotBeEncodedReachTheCaller() {
        assertThrows(IllegalArgumentException.class, () -> printer.printSymbolCode("", PrinterSymbolCode.QR_CODE, listener));
        assertTrue(paper.isEmpty());
        assertTrue(listener.calls.isEmpty());
    }
}
