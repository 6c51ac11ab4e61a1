/*
 * Stand-in for the terminal's GEDI printer SDK, so that the printer classes build and run here.
 * An app on a real terminal gets the SDK from the vendor instead.
 */
package br.com.gertec.gedi;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import br.com.gertec.gedi.interfaces.IPRNTR;
import br.com.gertec.gedi.structs.GEDI_PRNTR_st_PictureConfig;

/**
 * A printer with no device behind it: a job is gathered from Init on and put on the paper by
 * Output.
 */
public class PRNTR implements IPRNTR {

    /** What reached the paper, in order: a copy of each picture, or the Integer count of blank lines. */
    public final List<Object> paper = new ArrayList<>();

    /** What Status answers. */
    public State status = State.OK;

    private final List<Object> job = new ArrayList<>();

    @Override
    public void Init() {
        job.clear();
    }

    @Override
    public void DrawPictureExt(GEDI_PRNTR_st_PictureConfig config, Bitmap picture) {
        job.add(picture.copy(Bitmap.Config.ARGB_8888, false));
    }

    @Override
    public void DrawBlankLine(int lines) {
        job.add(lines);
    }

    @Override
    public void Output() {
        paper.addAll(job);
        job.clear();
    }

    @Override
    public State Status() {
        return status;
    }
}
