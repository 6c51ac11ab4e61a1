package br.com.talrezo.printer.enums;

/**
 * The kinds of code that printSymbolCode prints.
 */
public enum PrinterSymbolCode {
    QR_CODE,
    CODE_128
}
