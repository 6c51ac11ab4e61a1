/*
 * Drives a printer through the GEDI library behind the IPrinter interface. Each print call first
 * renders its content to a Bitmap: text, HTML, a bar or QR code, or the caller's image. It then
 * fetches the printer object from the shared iGedi, runs Init, DrawPictureExt and Output, and
 * reports the printer status to the listener through checkStatus. iGedi is filled in by a thread
 * started in the constructor, so every print method depends on that thread having finished.
 * Failures are caught per call, logged to the Android log and to a file through Util, and reported
 * as ERROR.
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
     * Written once by the constructor's background thread and read by every print call; volatile
     * makes that write visible to the calling threads. While it is still null, iGedi.getPRNTR()
     * throws NullPointerException, which each method's catch turns into ERROR.
     */
    private volatile IGEDI iGedi = null;
    /**
     * Re-fetched from iGedi at the start of every call and in checkStatus, so it only caches the
     * last handle and carries nothing between jobs.
     */
    private IPRNTR iprntr = null;

    private Util util;

    private final String MODULE_NAME = "PrinterGPOS700";

    /**
     * Bitmap width in pixels for printLine and printHtml. FONT_SIZE is used only by printHtml;
     * printLine passes its own value of 15.
     */
    private static final int RECEIPT_WIDTH = 384;
    private static final int FONT_SIZE = 17;

    /**
     * GEDI.init runs on the calling thread before the instance is fetched on a new thread, and the
     * constructor returns without waiting for that thread.
     */
    public PrinterGPOS700(Context context) {
        util = new Util(context);
        GEDI.init(context);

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
        try {
            // The text is rendered as an image 384 pixels wide, so the printer receives a picture
            // rather than characters.
            Bitmap comprovante = util.generatePrintBitmap(line, RECEIPT_WIDTH, 0, 15);
            iprntr = iGedi.getPRNTR();

            // A fresh, default-valued picture config is passed each time; nothing in this class
            // sets its fields.
            GEDI_PRNTR_st_PictureConfig picture_config = new GEDI_PRNTR_st_PictureConfig();
            iprntr.Init();
            iprntr.DrawPictureExt(picture_config, comprovante);
            iprntr.Output();
            // The listener hears the outcome only from checkStatus, which reads the printer's
            // status after Output, so a successful draw still ends in an error callback if the
            // printer then reports no paper or overheating.
            checkStatus(listener);
            util.extractLogToFile(MODULE_NAME, "PrintLine: "+ line);
        } catch (Exception ex) {
            Log.d("Printer Gertec", "Falha no printLine: " + ex.getMessage());
            // Any exception, including one thrown by the status check, lands here, so the listener
            // gets ERROR rather than a more specific code.
            listener.onError(PrinterError.ERROR);
            util.extractLogToFile(MODULE_NAME, "PrintLine: ERROR - " + Arrays.toString(ex.getStackTrace()));
        }
    }

    @Override
    public void printImage(Bitmap image, @NonNull IPrinterListener listener) {
        try {
            iprntr = iGedi.getPRNTR();

            GEDI_PRNTR_st_PictureConfig picture_config = new GEDI_PRNTR_st_PictureConfig();
            iprntr.Init();
            iprntr.DrawPictureExt(picture_config, image);
            iprntr.Output();
            checkStatus(listener);
            util.extractLogToFile(MODULE_NAME, "PrintImage");
        } catch (Exception ex) {
            Log.d("Printer Gertec", "Falha no printImage: " + ex.getMessage());
            listener.onError(PrinterError.ERROR);
            util.extractLogToFile(MODULE_NAME, "PrintImage: ERROR - " + Arrays.toString(ex.getStackTrace()));
        }
    }

    @Override
    public void printFormFeed(@NonNull IPrinterListener listener) {
        try {
            iprntr = iGedi.getPRNTR();
            iprntr.Init();
            // Only blank space is drawn, so this job advances paper without printing any content.
            iprntr.DrawBlankLine(120);
            iprntr.Output();
            checkStatus(listener);
            util.extractLogToFile(MODULE_NAME, "PrintFormFeed");
        } catch (Exception ex) {
            // Unlike the other methods, the failure path also asks for the status, so the listener
            // can receive two callbacks: the status outcome, then ERROR.
            try {
                checkStatus(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("Gertec Printer", "Falha no PrintFormFeed: " + ex.getMessage());
            listener.onError(PrinterError.ERROR);
            util.extractLogToFile(MODULE_NAME, "PrintFormFeed: ERROR - " + Arrays.toString(ex.getStackTrace()));
        }
    }

    @Override
    public void printHtml(String receipt, @NonNull IPrinterListener listener) {
        try {
            Bitmap comprovante = util.generateBitmapHtml(receipt, RECEIPT_WIDTH, 0, FONT_SIZE);
            iprntr = iGedi.getPRNTR();

            GEDI_PRNTR_st_PictureConfig picture_config = new GEDI_PRNTR_st_PictureConfig();
            iprntr.Init();
            iprntr.DrawPictureExt(picture_config, comprovante);
            iprntr.Output();
            checkStatus(listener);
            util.extractLogToFile(MODULE_NAME, "PrintHtml: "+ receipt);
        } catch (Exception ex) {
            Log.d("Printer Gertec", "Falha no printHtml: " + ex.getMessage());
            listener.onError(PrinterError.ERROR);
            util.extractLogToFile(MODULE_NAME, "PrintHtml: ERROR - " + Arrays.toString(ex.getStackTrace()));
        }
    }

    @Override
    public void printStatus(@NonNull IPrinterListener listener) {
        try {
            // Only reads the status; nothing is sent to the printer.
            checkStatus(listener);
        } catch (Exception ex) {
            ex.printStackTrace();
            listener.onError(PrinterError.ERROR);
        }
    }

    @Override
    public void printSymbolCode(String impCod, PrinterSymbolCode symbolCode, @NonNull IPrinterListener listener) {
        try {
            iprntr = iGedi.getPRNTR();
            GEDI_PRNTR_st_PictureConfig picture_config = new GEDI_PRNTR_st_PictureConfig();
            SymbolCodeUtil codeUtil = new SymbolCodeUtil();
            // The code bitmap is built inside the try, so a failure in SymbolCodeUtil also reaches
            // the listener as ERROR.
            Bitmap bitmap = codeUtil.createSymbolCode(impCod,symbolCode);
            iprntr.Init();
            iprntr.DrawPictureExt(picture_config, bitmap);
            iprntr.Output();
            checkStatus(listener);
            util.extractLogToFile(MODULE_NAME, "PrintSymbolCode: "+impCod + " - SymbolCode: "+symbolCode);
        } catch (Exception ex) {
            Log.d("Printer Gertec", "Falha no printImage: " + ex.getMessage());
            listener.onError(PrinterError.ERROR);
            util.extractLogToFile(MODULE_NAME, "PrintSymbolCode: ERROR - " + Arrays.toString(ex.getStackTrace()));
        }
    }

    @Override
    public String printBase64Bmp(Bitmap image, @NonNull IPrinterListener listener) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 does not change the output; this method
            // never calls the listener.
            image.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            byte[] imageByte = outputStream.toByteArray();
            return Base64.encodeToString(imageByte, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            // Failure is signalled to the caller by null, not by an empty string.
            return null;
        }
    }

    @Override
    public Bitmap decodedBase64(String base64) {
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not caught
        // here; bytes that are not an image make decodeByteArray return null.
        byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    private void checkStatus(@NonNull IPrinterListener listener) throws Exception {
        iprntr = iGedi.getPRNTR();
        // Each call makes exactly one listener callback unless Status() throws. OK gives
        // onSuccess, OUT_OF_PAPER and OVERHEAT map to their PrinterError, and any other status
        // gives ERROR.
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
            default:
                listener.onError(PrinterError.ERROR);
                util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR - UNKNOWN ERROR");
                break;
        }
    }

    @Override
    public void onSuccess() {
        Log.d("Printer Gertec", "SUCESSO");
    }

    @Override
    public void onError(PrinterError error) {
        Log.d("Printer Gertec", "Erro na impressora: " + error.toString());
    }
}
