/*
 * Receives a job's outcome: onSuccess, or onError with a PrinterError.
 */
package br.com.talrezo.printer;

public interface IPrinterListener {

    void onSuccess();

    void onError(PrinterError error);
}
