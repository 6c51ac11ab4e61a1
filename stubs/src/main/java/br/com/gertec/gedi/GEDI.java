/*
 * Stand-in for the terminal's GEDI printer SDK, so that the printer classes build and run here.
 * An app on a real terminal gets the SDK from the vendor instead.
 */
package br.com.gertec.gedi;

import android.content.Context;

import br.com.gertec.gedi.interfaces.IGEDI;
import br.com.gertec.gedi.interfaces.IPRNTR;

/**
 * Hands out one shared instance, which holds the one printer.
 */
public final class GEDI implements IGEDI {

    private static final GEDI INSTANCE = new GEDI();

    /** The terminal's printer: tests read its paper and set its status here. */
    public static final PRNTR PRINTER = new PRNTR();

    private GEDI() {
    }

    public static void init(Context context) {
    }

    public static IGEDI getInstance(Context context) {
        return INSTANCE;
    }

    @Override
    public IPRNTR getPRNTR() {
        return PRINTER;
    }
}
