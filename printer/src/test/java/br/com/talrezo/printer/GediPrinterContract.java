/*
 * Shared tests for every class that prints through GEDI: a subclass only supplies create, and the
 * tests check what reached GEDI.PRINTER.paper and what the RecordingListener saw. GEDI.PRINTER is
 * one static object shared by all tests. createPrinter therefore resets its status to OK before
 * start polls printStatus for onSuccess and empties the paper. Without that reset, a fault state
 * left by printStatusMapsEachFaultToItsError would keep the poll waiting until its 200 tries of 10
 * ms run out.
 */
package br.com.talrezo.printer;

import static br.com.talrezo.printer.RecordingListener.SUCCESS;
import static br.com.talrezo.printer.RecordingListener.darkPixels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import br.com.gertec.gedi.GEDI;
import br.com.gertec.gedi.interfaces.IPRNTR;
import br.com.talrezo.printer.enums.PrinterSymbolCode;

/**
 * The jobs of a printer class that drives the GEDI printer, run as an app runs them. Each
 * numbered part's GEDI class gets these tests by extending this class.
 */
public abstract class GediPrinterContract extends PrinterContract {

    /** Creates the printer class as an app does. */
    protected abstract IPrinter create(Context context);

    @Before
    public void createPrinter() throws InterruptedException {
        GEDI.PRINTER.status = IPRNTR.State.OK;
        start(create(RuntimeEnvironment.getApplication()), GEDI.PRINTER.paper);
    }

    @Test
    public void printLineDrawsTheTextOnThePaper() {
        printer.printLine("TOTAL      R$ 10,00", listener);

        // Exactly one entry, the drawn text, with no feed after it.
        assertEquals(1, paper.size());
        assertTrue(darkPixels((Bitmap) paper.get(0)) > 0);
        assertEquals(Collections.singletonList(SUCCESS), listener.calls);
    }

    @Test
    public void printImagePutsThePictureOnThePaper() {
        Bitmap image = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLACK);

        printer.printImage(image, listener);

        assertEquals(1, paper.size());
        // sameAs compares pixels, so the all-black picture must reach the paper with the same size
        // and every pixel unchanged.
        assertTrue(image.sameAs((Bitmap) paper.get(0)));
        assertEquals(Collections.singletonList(SUCCESS), listener.calls);
    }

    @Test
    public void printFormFeedFeedsBlankLines() {
        printer.printFormFeed(listener);

        // A form feed is a single DrawBlankLine of 120 lines, recorded as one Integer.
        assertEquals(Collections.singletonList(120), paper);
        assertEquals(Collections.singletonList(SUCCESS), listener.calls);
    }

    @Test
    public void printHtmlDrawsTheReceiptOnThePaper() {
        printer.printHtml("<b>TOTAL</b><br>R$ 10,00", listener);

        assertEquals(1, paper.size());
        assertTrue(darkPixels((Bitmap) paper.get(0)) > 0);
        assertEquals(Collections.singletonList(SUCCESS), listener.calls);
    }

    @Test
    public void printStatusMapsEachFaultToItsError() {
        // Each fault state maps to its matching PrinterError, with one callback per call and in
        // call order.
        for (IPRNTR.State state : Arrays.asList(IPRNTR.State.OUT_OF_PAPER, IPRNTR.State.OVERHEAT, IPRNTR.State.ERROR)) {
            GEDI.PRINTER.status = state;
            printer.printStatus(listener);
        }

        assertEquals(Arrays.asList(PrinterError.NO_PAPER, PrinterError.OVERHEAT, PrinterError.ERROR), listener.calls);
    }

    @Test
    public void printSymbolCodePutsTheQrCodeOnThePaper() {
        printer.printSymbolCode("NFC-e 0001", PrinterSymbolCode.QR_CODE, listener);

        assertEquals(1, paper.size());
        Bitmap code = (Bitmap) paper.get(0);
        // A QR code must come out square.
        assertEquals(code.getWidth(), code.getHeight());
        assertTrue(darkPixels(code) > 0);
        assertEquals(Collections.singletonList(SUCCESS), listener.calls);
    }

    @Test
    public void printSymbolCodeReportsContentThatCannotBeEncoded() {
        // Content that cannot be encoded is reported as ERROR through the listener instead of
        // being thrown, and nothing is printed.
        printer.printSymbolCode("", PrinterSymbolCode.QR_CODE, listener);

        assertTrue(paper.isEmpty());
        assertEquals(Collections.singletonList(PrinterError.ERROR), listener.calls);
    }
}
