/*
 * Drives a Gertec GEDI receipt printer for the shared IPrinter interface by turning text, HTML,
 * images and symbol codes into bitmaps and sending them to the GEDI printer handle. Every print
 * method follows the same pass: build or take a bitmap, fetch the printer from iGedi, call Init,
 * draw, Output, then checkStatus, which maps the device status onto exactly one listener callback
 * and a log entry. Any exception inside that pass is caught, logged and reported to the listener
 * as PrinterError.ERROR. The iGedi field is filled asynchronously by the constructor, and all
 * print paths depend on it being set.
 */
package br.com.talrezo.printer_gertec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import br.com.gertec.gedi.GEDI;
import br.com.gertec.gedi.interfaces.IGEDI;
import br.com.gertec.gedi.interfaces.IPRNTR;
import br.com.gertec.gedi.structs.GEDI_PRNTR_st_PictureConfig;
import br.com.talrezo.printer.IPrinter;
import br.com.talrezo.printer.IPrinterListener;
import br.com.talrezo.printer.PrinterError;
import br.com.talrezo.printer.Util.SymbolCodeUtil;
import br.com.talrezo.printer.Util.Util;
import br.com.talrezo.printer.enums.PrinterSymbolCode;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class PrinterGPOS720 implements IPrinter, IPrinterListener {

    private final String MODULE_NAME = "PrinterGPOS720";

    /**
     * Bitmap width handed to the text and HTML bitmap generators, so rendered receipts share one
     * fixed width.
     */
    private static final int RECEIPT_WIDTH = 384;
    private static final int FONT_SIZE = 17;

    /**
     * Written by the constructor's background thread and read by the print methods on other
     * threads; volatile makes that write visible to them. Calls made before it is assigned
     * dereference null, throw, and end in the catch blocks as PrinterError.ERROR.
     */
    private volatile IGEDI iGedi = null;
    /**
     * Shared handle reassigned by every print method and again by checkStatus, so it only ever
     * holds the most recently fetched printer.
     */
    private IPRNTR iprntr = null;
    private Util util;

    public PrinterGPOS720(final Context context) {
        this.util = new Util(context);

        // GEDI.init runs synchronously here, before the thread below asks GEDI for an instance.
        GEDI.init(context);
        // GEDI instance is obtained off the calling thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                iGedi = GEDI.getInstance(context);
            }
        }).start();

        util.extractLogToFile(MODULE_NAME, "----INIT PRINTER----");
    }

    @Override
    public void printLine(String line, @NonNull IPrinterListener listener) {
        Bitmap comprovante;
        try {
            comprovante = util.generatePrintBitmap(line, RECEIPT_WIDTH, 0, 15);
            iprntr = iGedi.getPRNTR();
            GEDI_PRNTR_st_PictureConfig picture_config = new GEDI_PRNTR_st_PictureConfig();
            // Init, draw and Output must run in this order: Init starts a fresh job,
            // DrawPictureExt queues the bitmap, and Output sends it to paper.
            iprntr.Init();
            iprntr.DrawPictureExt(picture_config, comprovante);
            iprntr.Output();
            // Success is only reported after the status check, so a job that reached Output can
            // still come back as NO_PAPER or OVERHEAT.
            checkStatus(listener); //check printer status and return to IPrinterListener

            util.extractLogToFile(MODULE_NAME, "PrintLine: OK");
        } catch (Exception ex) {
            Log.d("Printer Gertec", "Falha no printLine: " + ex.getMessage());
            listener.onError(PrinterError.ERROR);
            util.extractLogToFile(MODULE_NAME, "PrintLine: ERROR - " + Arrays.toString(ex.getStackTrace()));
        }
    }

    @Override
    public void printImage(Bitmap image, @NonNull IPrinterListener listener) {
        try {
            iprntr = iGedi.getPRNTR(); //get printer instance
            GEDI_PRNTR_st_PictureConfig picture_config = new GEDI_PRNTR_st_PictureConfig();
            iprntr.Init();
            iprntr.DrawPictureExt(picture_config, image);
            iprntr.Output();
            checkStatus(listener); //check printer status and return to IPrinterListener

            util.extractLogToFile(MODULE_NAME, "PrintImage: OK");
        } catch (Exception ex) {
            Log.d("Printer Gertec", "Falha no printImage: " + ex.getMessage());
            listener.onError(PrinterError.ERROR);
            util.extractLogToFile(MODULE_NAME, "PrintImage: ERROR - " + Arrays.toString(ex.getStackTrace()));
        }
    }


    @Override
    public void printFormFeed(@NonNull IPrinterListener listener) {
        try {
            iprntr = iGedi.getPRNTR(); //get printer instance
            iprntr.Init();
            // Feeds blank space with no bitmap, so unlike the other print paths no picture config
            // is built.
            iprntr.DrawBlankLine(120);
            iprntr.Output();
            checkStatus(listener); //check printer status and return to IPrinterListener

            util.extractLogToFile(MODULE_NAME, "PrintFormFeed: OK");
        } catch (Exception ex) {
            // Status is queried before reporting failure, so the listener gets the status result
            // first and then PrinterError.ERROR; a failing status query is only printed to the
            // stack trace.
            try {
                checkStatus(listener);
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
            Log.d("Gertec Printer", "Falha no PrintFormFeed: " + ex.getMessage());
            listener.onError(PrinterError.ERROR);

            util.extractLogToFile(MODULE_NAME, "PrintFormFeed: ERROR - " + Arrays.toString(ex.getStackTrace()));
        }
    }

    @Override
    public void printHtml(String receipt, @NonNull IPrinterListener listener) {
        Bitmap comprovante;
        try {
            // Uses FONT_SIZE, whereas printLine passes its own literal value to the text
            // generator.
            comprovante = util.generateBitmapHtml(receipt, RECEIPT_WIDTH, 0, FONT_SIZE);
            iprntr = iGedi.getPRNTR(); //get printer instance
            GEDI_PRNTR_st_PictureConfig picture_config = new GEDI_PRNTR_st_PictureConfig();
            iprntr.Init();
            iprntr.DrawPictureExt(picture_config, comprovante);
            iprntr.Output();
            checkStatus(listener); //check printer status and return to IPrinterListener

            util.extractLogToFile(MODULE_NAME, "PrintHtml: OK");
        } catch (Exception ex) {
            Log.d("Printer Gertec", "Falha no printHtml: " + ex.getMessage());
            listener.onError(PrinterError.ERROR);

            util.extractLogToFile(MODULE_NAME, "PrintHtml: ERROR - " + Arrays.toString(ex.getStackTrace()));
        }
    }

    /**
     * Reports the current device status without printing; if the status query itself throws, the
     * listener receives ERROR.
     */
    @Override
    public void printStatus(@NonNull IPrinterListener listener) {
        try {
            checkStatus(listener);
        } catch (Exception ex) {
            ex.printStackTrace();
            listener.onError(PrinterError.ERROR);
        }
    }

    @Override
    public void printSymbolCode(String impCod, PrinterSymbolCode symbolCode, @NonNull IPrinterListener listener) {
        try {
            iprntr = iGedi.getPRNTR(); //get printer instance
            GEDI_PRNTR_st_PictureConfig picture_config = new GEDI_PRNTR_st_PictureConfig();
            SymbolCodeUtil codeUtil = new SymbolCodeUtil();

            // The symbol code is rendered to a bitmap first, then printed through the same picture
            // path as images.
            Bitmap bitmap = codeUtil.createSymbolCode(impCod, symbolCode);

            iprntr.Init();
            iprntr.DrawPictureExt(picture_config, bitmap);
            iprntr.Output();
            checkStatus(listener); //check printer status and return to IPrinterListener

            util.extractLogToFile(MODULE_NAME, "PrintSymbolCode: OK - SymbolCode: " + symbolCode);
        } catch (Exception ex) {
            Log.d("Printer Gertec", "Falha no printImage: " + ex.getMessage());
            listener.onError(PrinterError.ERROR);

            util.extractLogToFile(MODULE_NAME, "PrintSymbolCode: ERROR - " + Arrays.toString(ex.getStackTrace()));
        }
    }

    /**
     * Sends nothing to the printer: it encodes the bitmap as PNG bytes and returns them as Base64,
     * or null if encoding throws. The listener is not called.
     */
    @Override
    public String printBase64Bmp(Bitmap image, @NonNull IPrinterListener listener){

        String base64 = null;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            // PNG is lossless, so the quality argument has no effect.
            image.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, outputStream);
            byte[] byteArray = outputStream.toByteArray();
            // Base64.DEFAULT inserts line breaks in long output; decodedBase64 decodes with the
            // same flag, so the two round-trip.
            base64 = Base64.encodeToString(byteArray,Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64;
    }

    @Override
    public Bitmap decodedBase64(String base64) {
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, and undecodable
        // image bytes make decodeByteArray return null; neither case is caught here.
        byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

    }

    /**
     * Maps the printer status to exactly one listener callback: NO_PAPER, OVERHEAT, onSuccess, or
     * ERROR for any other status. It throws only if fetching the printer or reading its status
     * fails, leaving callers to report that.
     */
    private void checkStatus(@NonNull IPrinterListener listener) throws Exception {
        iprntr = iGedi.getPRNTR(); //get printer instance
        switch (iprntr.Status()) {
            case OUT_OF_PAPER:
                listener.onError(PrinterError.NO_PAPER);

                util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR - OUT OF PAPER");

                break;
            case OVERHEAT:
                listener.onError(PrinterError.OVERHEAT);

                util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR - OVERHEAT");

                break;
            case OK:
                listener.onSuccess();

                util.extractLogToFile(MODULE_NAME, "PrintStatus: OK");

                break;
            // Any status other than the three handled above is treated as a generic error.
            default:
                listener.onError(PrinterError.ERROR);

                util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR - UNKNOWN ERROR");

                break;
        }
    }

    /**
     * The class is its own listener; these callbacks only write to the Android log.
     */
    @Override
    public void onSuccess() {
        Log.d("Printer Gertec", "SUCESSO");
    }

    @Override
    public void onError(PrinterError error) {
        Log.d("Printer Gertec", "Erro na impressora: " + error.toString());
    }
}
