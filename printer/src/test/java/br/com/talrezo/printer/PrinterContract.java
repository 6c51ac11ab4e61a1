package br.com.talrezo.printer;

import static br.com.talrezo.printer.RecordingListener.SUCCESS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/**
 * The jobs that every printer class does alike. A subclass creates the printer as an app does and
 * names the stand-in's paper, empty, before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PrinterContract {

    protected final RecordingListener listener = new RecordingListener();
    protected IPrinter printer;
    protected List<Object> paper;

    /**
     * Takes the printer an app created and the stand-in's paper, waits until the printer, which
     * gets its device on a thread of its own, answers the status, then empties the paper.
     */
    protected void start(IPrinter printer, List<Object> paper) throws InterruptedException {
        this.printer = printer;
        this.paper = paper;
        RecordingListener ready = new RecordingListener();
        for (int tries = 0; !ready.calls.contains(SUCCESS); tries++) {
            assertTrue("no printer device after 2 s", tries < 200);
            Thread.sleep(10);
            printer.printStatus(ready);
        }
        paper.clear();
    }

    @Test
    public void printStatusAnswersSuccessForAReadyPrinter() {
        printer.printStatus(listener);

        assertEquals(Collections.singletonList(SUCCESS), listener.calls);
    }

    @Test
    public void base64GivesBackTheImage() {
        Bitmap image = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);

        Bitmap decoded = printer.decodedBase64(printer.printBase64Bmp(image, listener));

        assertEquals(20, decoded.getWidth());
        assertEquals(10, decoded.getHeight());
    }

    @Test
    public void decodedBase64RefusesBadTextAndReturnsNullForNoImage() {
        assertThrows(IllegalArgumentException.class, () -> printer.decodedBase64("A"));
        assertNull(printer.decodedBase64("aGVsbG8="));
    }
}
