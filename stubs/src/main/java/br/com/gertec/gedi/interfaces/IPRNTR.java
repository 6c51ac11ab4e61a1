/*
 * Stand-in for the terminal's GEDI printer SDK, so that the printer classes build and run here.
 * An app on a real terminal gets the SDK from the vendor instead.
 */
package br.com.gertec.gedi.interfaces;

import android.graphics.Bitmap;

import br.com.gertec.gedi.structs.GEDI_PRNTR_st_PictureConfig;

public interface IPRNTR {

    /** The printer's states. */
    enum State {
        OK,
        OUT_OF_PAPER,
        OVERHEAT,
        ERROR
    }

    void Init();

    void DrawPictureExt(GEDI_PRNTR_st_PictureConfig config, Bitmap picture);

    void DrawBlankLine(int lines);

    void Output();

    State Status();
}
