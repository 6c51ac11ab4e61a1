/*
 * Drives a printer through the wangpos Printer binder behind the IPrinter interface. Text and HTML
 * are rendered to a bitmap 380 pixels wide, while images and bar or QR codes pass through
 * Dithering.floydSteinberg. Each result is sent with printImageBase between printInit and
 * printFinish. Every print call does its work on a new thread but joins it at once, so the caller
 * blocks until the job ends. mPrinter is created on a thread started by the constructor and shared
 * by all calls. Failures reach the listener as ERROR, while success is reported only by
 * printFormFeed and printStatus, through checkStatus.
 */
package br.com.talrezo.printer_gertec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import br.com.talrezo.printer.IPrinter;
import br.com.talrezo.printer.IPrinterListener;
import br.com.talrezo.printer.PrinterError;
import br.com.talrezo.printer.Util.Dithering;
import br.com.talrezo.printer.Util.SymbolCodeUtil;
import br.com.talrezo.printer.Util.Util;
import br.com.talrezo.printer.enums.PrinterSymbolCode;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import wangpos.sdk4.libbasebinder.Printer;

public class PrinterGertec implements IPrinter, IPrinterListener {

    public final String TAG = "PrinterGertec";
    /**
     * Assigned once by the constructor's thread and read by the worker threads; volatile makes the
     * assignment visible to them. A call that arrives before it is set throws NullPointerException
     * inside the worker, which is reported as ERROR.
     */
    private volatile Printer mPrinter;
    private int ret;
    private Util util;

    private final String MODULE_NAME = "PrinterGertec";

    /**
     * Returns at once. The Printer is built on a separate thread that is never joined, so the
     * first calls can find mPrinter still null.
     */
    public PrinterGertec(Context context) {
        util = new Util(context);

        new Thread(new Runnable() {
            @Override
            public void run() {
                mPrinter = new Printer(context);
            }
        }).start();

        util.extractLogToFile(MODULE_NAME, "----INIT PRINTER----");
    }

    /*
     *Solicita a impressora a imprimir uma linha de texto
     */
    @Override
    public void printLine(String line, @NonNull IPrinterListener listener) {
        Log.d("Printer Gertec", "printLine");
        // The caller joins the worker right after starting it, so printLine returns only once
        // printing has finished or failed.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mPrinter.printInit();
                    // Util cleans the text twice, each time with 2 and 40 as arguments, before it
                    // is rendered 380 pixels wide with size 17.
                    String receipt = util.removeEspacos(line, 2, 40);
                    receipt = util.removeTracejado(receipt, 2, 40);
                    Bitmap comprovante = util.generatePrintBitmap(receipt, 380, 0, 17);
                    // The image is printed centered. The return code goes into ret and is not
                    // checked, so only an exception counts as a failure.
                    ret = mPrinter.printImageBase(comprovante, comprovante.getWidth(), comprovante.getHeight(), Printer.Align.CENTER, 0);
                    // The bitmap is recycled right after printing and must not be used past this
                    // point.
                    comprovante.recycle();
                    // Success is only logged; a failure also reaches the listener as ERROR.
                    mPrinter.printPaper(1);
                    mPrinter.printFinish();
                    util.extractLogToFile(MODULE_NAME, "PrintLine: "+ line);
                } catch (Exception e) {
                    // printFinish is attempted on the failure path too, so printInit is matched by
                    // printFinish either way; a second failure here is only printed.
                    try {
                        mPrinter.printFinish();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    Log.d(TAG, "Erro no line: " + e.getMessage());
                    listener.onError(PrinterError.ERROR);
                    util.extractLogToFile(MODULE_NAME, "PrintLine: ERROR: " + Arrays.toString(e.getStackTrace()));
                }
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
            util.extractLogToFile(MODULE_NAME, "PrintLine: ERROR: " + Arrays.toString(e.getStackTrace()));
        }
    }

    /*
     *Solicita a impressora a imprimir uma imagem
     */
    @Override
    public void printImage(Bitmap image, @NonNull IPrinterListener listener) {
        Log.d("Printer Gertec", "printImage");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mPrinter.printInit();
                    Dithering dither = new Dithering();
                    // The dithered result is what gets printed, and unlike printLine no paper is
                    // fed afterwards.
                    Bitmap res = dither.floydSteinberg(image);
                    ret = mPrinter.printImageBase(res, res.getWidth(), res.getHeight(), Printer.Align.CENTER, 0);
                    mPrinter.printFinish();
                    util.extractLogToFile(MODULE_NAME, "PrintImage");
                } catch (Exception ex) {
                    try {
                        mPrinter.printFinish();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        util.extractLogToFile(MODULE_NAME, "PrintImage: ERROR: " + Arrays.toString(e1.getStackTrace()));
                    }
                    Log.d("Printer Gertec", "Erro no printImage: " + ex.getMessage());
                    listener.onError(PrinterError.ERROR);
                    util.extractLogToFile(MODULE_NAME,"PrintImage: ERROR - " + Arrays.toString(ex.getStackTrace()));
                }
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (Exception ex) {
            ex.printStackTrace();
            util.extractLogToFile(MODULE_NAME, "PrintImage: ERROR: " + Arrays.toString(ex.getStackTrace()));
        }
    }

    /*
     *Solicita a impressora a avançar o papel
     */
    @Override
    public void printFormFeed(@NonNull IPrinterListener listener) {
        Log.d("Printer Gertec", "printFormFeed");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mPrinter.printInit();
                    // Paper is advanced with printPaper(30), against the feed of 1 at the end of
                    // printLine.
                    mPrinter.printPaper(30);
                    // The status is reported before printFinish. If printFinish then throws, the
                    // listener receives two callbacks: the status result, then ERROR.
                    checkStatus(listener);
                    mPrinter.printFinish();
                    util.extractLogToFile(MODULE_NAME, "PrintFormFeed");
                } catch (Exception e) {
                    try {
                        mPrinter.printFinish();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        util.extractLogToFile(MODULE_NAME, "PrintFormFeed: ERROR: " + Arrays.toString(e1.getStackTrace()));
                    }
                    Log.d("Printer Gertec", "Erro no formfeed: " + e.getMessage());
                    listener.onError(PrinterError.ERROR);
                    util.extractLogToFile(MODULE_NAME, "PrintFormFeed: ERROR - " + Arrays.toString(e.getStackTrace()));
                }
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
            util.extractLogToFile(MODULE_NAME, "PrintFormFeed: ERROR - " + Arrays.toString(e.getStackTrace()));

        }
    }

    /*
     *Solicita a impressora a imprimir um conteúdo html
     */
    @Override
    public void printHtml(String receipt, @NonNull IPrinterListener listener) {
        Log.d("Printer Gertec", "printHtml");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mPrinter.printInit();
                    // Unlike printLine, the text gets no space or dash clean-up, and 10 is passed
                    // as the third argument instead of 0.
                    Bitmap bitmap = util.generateBitmapHtml(receipt, 380, 10, 17);
                    ret = mPrinter.printImageBase(bitmap, bitmap.getWidth(), bitmap.getHeight(), Printer.Align.CENTER, 0);
                    bitmap.recycle();
                    mPrinter.printFinish();
                    util.extractLogToFile(MODULE_NAME, "PrintHtml: "+ receipt);
                } catch (Exception e) {
                    try {
                        mPrinter.printFinish();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        util.extractLogToFile(MODULE_NAME, "PrintHtml: ERROR - " + Arrays.toString(e1.getStackTrace()));
                    }
                    Log.d("Printer Gertec", "Erro no html: " + e.getMessage());
                    listener.onError(PrinterError.ERROR);
                    util.extractLogToFile(MODULE_NAME, "PrintHtml: ERROR - " + Arrays.toString(e.getStackTrace()));
                }
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
            util.extractLogToFile(MODULE_NAME, "PrintHtml: ERROR - " + Arrays.toString(e.getStackTrace()));
        }
    }

    /*
     *Solicita a impressora a verificar o estado da mesma
     */
    @Override
    public void printStatus(@NonNull IPrinterListener listener) {
        // Any exception from checkStatus, such as a Printer that is not there yet, ends in ERROR.
        try {
            checkStatus(listener);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(PrinterError.ERROR);
            util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR - " + Arrays.toString(e.getStackTrace()));
        }
    }

    /*
     *Gera o código (de barras ou QR) a partir do conteúdo informado e o imprime
     */
    @Override
    public void printSymbolCode(String impCod, PrinterSymbolCode symbolCode, @NonNull IPrinterListener listener) {
        Log.d(TAG, "printSymbolCode");
        // The code image is generated on the calling thread, outside the worker's try, so an
        // exception from SymbolCodeUtil reaches the caller instead of the listener.
        SymbolCodeUtil codeUtil = new SymbolCodeUtil();
        Bitmap bitmap = codeUtil.createSymbolCode(impCod, symbolCode);

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    mPrinter.printInit();
                    Dithering dither = new Dithering();
                    // Dithered the same way as printImage before it is printed.
                    Bitmap res = dither.floydSteinberg(bitmap);
                    ret = mPrinter.printImageBase(res, res.getWidth(), res.getHeight(), Printer.Align.CENTER, 0);
                    mPrinter.printFinish();
                    util.extractLogToFile(MODULE_NAME, "PrintSymbolCode: "+impCod + " - SymbolCode: "+symbolCode);
                } catch (Exception ex) {
                    try {
                        mPrinter.printFinish();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        util.extractLogToFile(MODULE_NAME, "PrintSymbolCode: ERROR - " + Arrays.toString(e1.getStackTrace()));
                    }
                    Log.d("Printer Gertec", "Erro no printImage: " + ex.getMessage());
                    listener.onError(PrinterError.ERROR);
                    util.extractLogToFile(MODULE_NAME, "PrintSymbolCode: ERROR - " + Arrays.toString(ex.getStackTrace()));
                }
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (Exception ex) {
            ex.printStackTrace();
            util.extractLogToFile(MODULE_NAME, "PrintSymbolCode: ERROR - " + Arrays.toString(ex.getStackTrace()));
        }

    }

    /*
     *Retorna uma imagem transformada em uma string Base64
     */

    @Override
    public String printBase64Bmp(Bitmap image, @NonNull IPrinterListener listener) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // PNG ignores the quality value, so 100 does not change the bytes; the listener
            // argument is never used.
            image.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            byte[] imageByte = outputStream.toByteArray();
            util.extractLogToFile(MODULE_NAME, "printBase64Bmp: OK");
            return Base64.encodeToString(imageByte, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            util.extractLogToFile(MODULE_NAME, "printBase64Bmp: ERROR - " + Arrays.toString(e.getStackTrace()));
            // Failure is signalled by null.
            return null;
        }
    }

    /*
     *Converte uma string em Base64 em uma imagem
     */
    @Override
    public Bitmap decodedBase64(String base64) {
        // Malformed Base64 throws IllegalArgumentException out of this method. The OK line is
        // logged once the text decodes, even if decodeByteArray then returns null for bytes that
        // are not an image.
        byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
        util.extractLogToFile(MODULE_NAME, "decodedBase64: OK");
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    private void checkStatus(@NonNull IPrinterListener listener) throws RemoteException {
        // A one-element array serves as the out-parameter that getPrinterStatus fills with the
        // status code.
        int status[] = new int[1];
        mPrinter.getPrinterStatus(status);

        // Codes 0, 1, 6, 138 and 139 each produce one callback and one log line, mapped as the log
        // texts show. Any other value falls into default, so the listener hears nothing and
        // nothing is logged.
        switch (status[0]) {
            case 0:
                listener.onSuccess();
                util.extractLogToFile(MODULE_NAME, "PrintStatus: OK");
                break;
            case 1:
                listener.onError(PrinterError.PARAM_ERROR);
                util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR - PARAMETER ERROR");
                break;
            case 6:
                listener.onError(PrinterError.ERROR);
                util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR - NOT EXECUTABLE");
                break;
            case 138:
                listener.onError(PrinterError.NO_PAPER);
                util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR - LACK PAPER");
                break;
            case 139:
                listener.onError(PrinterError.OVERHEAT);
                util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR - OVERHEAT");
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess() {
        Log.d("Printer Gertec", "SUCESSO");
    }

    @Override
    public void onError(PrinterError error) {
        Log.d("Printer Gertec", "" + error.toString());
    }
}
