/*
 * Runs every GediPrinterContract test against PrinterGPOS700, which create builds from the
 * Robolectric application.
 */
package br.com.talrezo.printer_gertec;

import android.content.Context;

import br.com.talrezo.printer.GediPrinterContract;
import br.com.talrezo.printer.IPrinter;

public class PrinterGPOS700Test extends GediPrinterContract {

    @Override
    protected IPrinter create(Context context) {
        return new PrinterGPOS700(context);
    }
}
