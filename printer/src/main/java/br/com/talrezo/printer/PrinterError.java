/*
 * The failure kinds that printer classes pass to IPrinterListener.onError.
 */
package br.com.talrezo.printer;

public enum PrinterError {
    ERROR,
    NO_PAPER,
    OVERHEAT,
    PARAM_ERROR
}
