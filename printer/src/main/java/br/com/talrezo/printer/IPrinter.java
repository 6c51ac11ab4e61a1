package br.com.talrezo.printer;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import br.com.talrezo.printer.enums.PrinterSymbolCode;

/**
 * The jobs a terminal's printer offers. Each driver reports the printer state after a job to the
 * listener it is given.
 */
public interface IPrinter {

    void printLine(String line, @NonNull IPrinterListener listener);

    void printImage(Bitmap image, @NonNull IPrinterListener listener);

    void printFormFeed(@NonNull IPrinterListener listener);

    void printHtml(String receipt, @NonNull IPrinterListener listener);

    void printStatus(@NonNull IPrinterListener listener);

    void printSymbolCode(String impCod, PrinterSymbolCode symbolCode, @NonNull IPrinterListener listener);

    String printBase64Bmp(Bitmap image, @NonNull IPrinterListener listener);

    Bitmap decodedBase64(String base64);
}
