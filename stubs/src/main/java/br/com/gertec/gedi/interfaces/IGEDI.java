/*
 * Stand-in for the terminal's GEDI printer SDK, so that the printer classes build and run here.
 * An app on a real terminal gets the SDK from the vendor instead.
 */
package br.com.gertec.gedi.interfaces;

public interface IGEDI {

    IPRNTR getPRNTR();
}
