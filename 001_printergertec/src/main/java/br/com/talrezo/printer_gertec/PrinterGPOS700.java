/*
 * Drives a GEDI printer on Android by turning each request (plain text, HTML, an image or a symbol
 * code) into a Bitmap, then running Init, a draw call and Output on the printer handle taken from
 * iGedi. After output, checkStatus reads the printer status and turns it into one listener
 * callback, while an exception anywhere in a print call is reported as PrinterError.ERROR. iGedi
 * is set by a background thread started in the constructor, and iprntr is overwritten on every
 * call, so both are shared state between calls. Outcomes are also written to a log file through
 * Util, and two helpers convert between a Bitmap and a base64 PNG string.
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

public class PrinterGPOS700 implements IPrinter, IPrinterListener {

    /**
     * Pixel width used when text and HTML are rendered into a bitmap; images and symbol codes are
     * drawn at whatever size they already have.
     */
    private static final int RECEIPT_WIDTH = 384;
    /**
     * Used only by printHtml; printLine passes 15 instead.
     */
    private static final int FONT_SIZE = 17;
    /**
     * Volatile so that the value written by the constructor's background thread becomes visible to
     * print calls made on other threads.
     */
    private volatile IGEDI iGedi = null;
    /**
     * Reassigned from iGedi at the start of every call and in checkStatus, so it never holds a
     * handle beyond the call in progress.
     */
    private IPRNTR iprntr = null;
    private Util util;
    private final String MODULE_NAME = "PrinterGPOS700";

    public PrinterGPOS700(final Context context) {
        this.util = new Util(context);
        // GEDI.init runs on the calling thread before the background thread asks for the instance,
        // so initialisation always comes first.
        GEDI.init(context);

        // The GEDI instance is obtained off the calling thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Until this assignment runs, iGedi is null, so a print call made earlier fails
                // inside its try block and the listener gets ERROR.
                iGedi = GEDI.getInstance(context);
            }
        }).start();
        this.util.extractLogToFile(MODULE_NAME, "----INIT PRINTER----");
    }

    public void printLine(String line, @NonNull IPrinterListener listener) {
        try {
            // The line becomes a 384-pixel-wide bitmap, with 0 and 15 passed on to Util's
            // renderer.
            Bitmap comprovante = this.util.generatePrintBitmap(line, RECEIPT_WIDTH, 0, 15);

            iprntr = this.iGedi.getPRNTR();
            GEDI_PRNTR_st_PictureConfig picture_config = new GEDI_PRNTR_st_PictureConfig();
            // Init must come before drawing, and Output sends what was drawn; the status is read
            // only afterwards, so a paper or heat problem shows up after the attempt.
            iprntr.Init();
            iprntr.DrawPictureExt(picture_config, comprovante);
            iprntr.Output();
            this.checkStatus(listener);
            this.util.extractLogToFile(MODULE_NAME, "PrintLine: OK");
        } catch (Exception ex) {
            Log.d("Printer Gertec", "Falha no printLine: " + ex.getMessage());
            listener.onError(PrinterError.ERROR);
            this.util.extractLogToFile(MODULE_NAME, "PrintLine: ERROR - " + Arrays.toString(ex.getStackTrace()));
        }
    }

    public void printImage(Bitmap image, @NonNull IPrinterListener listener) {
        try {
            iprntr = this.iGedi.getPRNTR();
            GEDI_PRNTR_st_PictureConfig picture_config = new GEDI_PRNTR_st_PictureConfig();
            iprntr.Init();
            iprntr.DrawPictureExt(picture_config, image);
            iprntr.Output();
            this.checkStatus(listener);
            this.util.extractLogToFile(MODULE_NAME, "PrintImage: OK");
        } catch (Exception ex) {
            Log.d("Printer Gertec", "Falha no printImage: " + ex.getMessage());
            listener.onError(PrinterError.ERROR);
            this.util.extractLogToFile(MODULE_NAME, "PrintImage: ERROR - " + Arrays.toString(ex.getStackTrace()));
        }
    }

    public void printFormFeed(@NonNull IPrinterListener listener) {
        try {
            iprntr = this.iGedi.getPRNTR();
            iprntr.Init();
            // Feeds paper by drawing a blank area instead of a picture, then printing it like any
            // other job.
            iprntr.DrawBlankLine(120);
            iprntr.Output();
            this.checkStatus(listener);
            this.util.extractLogToFile(MODULE_NAME, "PrintFormFeed: OK");
        } catch (Exception ex) {
            // The status is read first so a specific cause such as NO_PAPER reaches the listener,
            // followed by the generic ERROR; an exception from this check is swallowed so ERROR is
            // still sent.
            try {
                this.checkStatus(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("Gertec Printer", "Falha no PrintFormFeed: " + ex.getMessage());
            listener.onError(PrinterError.ERROR);
            this.util.extractLogToFile(MODULE_NAME, "PrintFormFeed: ERROR - " + Arrays.toString(ex.getStackTrace()));
        }
    }

    public void printHtml(String receipt, @NonNull IPrinterListener listener) {
        try {
            Bitmap comprovante = this.util.generateBitmapHtml(receipt, RECEIPT_WIDTH, 0, FONT_SIZE);

            iprntr = this.iGedi.getPRNTR();
            GEDI_PRNTR_st_PictureConfig picture_config = new GEDI_PRNTR_st_PictureConfig();
            iprntr.Init();
            iprntr.DrawPictureExt(picture_config, comprovante);
            iprntr.Output();
            this.checkStatus(listener);
            this.util.extractLogToFile(MODULE_NAME, "PrintHtml: OK");
        } catch (Exception ex) {
            Log.d("Printer Gertec", "Falha no printHtml: " + ex.getMessage());
            listener.onError(PrinterError.ERROR);
            this.util.extractLogToFile(MODULE_NAME, "PrintHtml: ERROR - " + Arrays.toString(ex.getStackTrace()));
        }
    }

    /**
     * Reads the status without printing anything, and sends ERROR only when reading it throws.
     */
    public void printStatus(@NonNull IPrinterListener listener) {
        try {
            this.checkStatus(listener);
        } catch (Exception ex) {
            ex.printStackTrace();
            listener.onError(PrinterError.ERROR);
        }
    }

    public void printSymbolCode(String impCod, PrinterSymbolCode symbolCode, @NonNull IPrinterListener listener) {
        try {
            iprntr = this.iGedi.getPRNTR();
            GEDI_PRNTR_st_PictureConfig picture_config = new GEDI_PRNTR_st_PictureConfig();

//          Criando SymbolCode
            SymbolCodeUtil codeUtil = new SymbolCodeUtil();
            // SymbolCodeUtil renders impCod as the code type chosen by symbolCode, and that bitmap
            // is then printed unscaled.
            Bitmap bitmap = codeUtil.createSymbolCode(impCod, symbolCode);

            iprntr.Init();
            iprntr.DrawPictureExt(picture_config, bitmap);
            iprntr.Output();
            this.checkStatus(listener);
            this.util.extractLogToFile(MODULE_NAME, "PrintSymbolCode: OK - SymbolCode: " + symbolCode);
        } catch (Exception ex) {
            Log.d("Printer Gertec", "Falha no printImage: " + ex.getMessage());
            listener.onError(PrinterError.ERROR);
            this.util.extractLogToFile(MODULE_NAME, "PrintSymbolCode: ERROR - " + Arrays.toString(ex.getStackTrace()));
        }
    }

    /**
     * Nothing is printed and the listener is never called; the bitmap is encoded as PNG (the
     * quality value 100 has no effect on this lossless format) and returned as base64, with null
     * returned if any step throws.
     */
    public String printBase64Bmp(Bitmap image, @NonNull IPrinterListener listener) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            byte[] imageByte = outputStream.toByteArray();

            // Base64.DEFAULT inserts line breaks into longer output, and decodedBase64 accepts
            // them.
            return Base64.encodeToString(imageByte, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reverses printBase64Bmp; Base64.decode throws IllegalArgumentException on malformed input,
     * and BitmapFactory returns null when the bytes are not an image.
     */
    public Bitmap decodedBase64(String base64) {
        byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * Throws if iGedi is still null or the status call fails, leaving callers to send ERROR;
     * otherwise OUT_OF_PAPER maps to NO_PAPER, OVERHEAT to OVERHEAT, OK to onSuccess, and every
     * other status to ERROR.
     */
    private void checkStatus(@NonNull IPrinterListener listener) throws Exception {
        iprntr = this.iGedi.getPRNTR();

        switch (iprntr.Status()) {
            case OUT_OF_PAPER:
                listener.onError(PrinterError.NO_PAPER);
                this.util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR - OUT OF PAPER");
                break;
            case OVERHEAT:
                listener.onError(PrinterError.OVERHEAT);
                this.util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR - OVERHEAT");
                break;
            case OK:
                listener.onSuccess();
                this.util.extractLogToFile(MODULE_NAME, "PrintStatus: OK");
                break;
            default:
                listener.onError(PrinterError.ERROR);
                this.util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR - UNKNOWN ERROR");
                break;
        }
    }

    /**
     * As its own listener, the class only logs the result of a callback.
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
