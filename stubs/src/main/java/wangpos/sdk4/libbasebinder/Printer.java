/*
 * Stand-in for the terminal's wangpos printer SDK, so that PrinterGertec builds and runs here.
 * An app on a real terminal gets the SDK from the vendor instead.
 */
package wangpos.sdk4.libbasebinder;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * A printer with no device behind it: a job is gathered from printInit on and put on the paper
 * by printFinish. The paper and the status are shared by every Printer, as on a terminal with one
 * printer.
 */
public class Printer {

    public enum Align {
        CENTER
    }

    /** What reached the paper, in order: a copy of each image, or the Integer count of lines fed. */
    public static final List<Object> paper = new ArrayList<>();

    /** The code that getPrinterStatus writes. */
    public static int status = 0;

    private final List<Object> job = new ArrayList<>();

    public Printer(Context context) {
    }

    public void printInit() throws RemoteException {
        job.clear();
    }

    public int printImageBase(Bitmap bitmap, int width, int height, Align align, int offset) throws RemoteException {
        job.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
        return 0;
    }

    public void printPaper(int lines) throws RemoteException {
        job.add(lines);
    }

    public void printFinish() throws RemoteException {
        paper.addAll(job);
        job.clear();
    }

    public int getPrinterStatus(int[] status) throws RemoteException {
        status[0] = Printer.status;
        return 0;
    }
}
