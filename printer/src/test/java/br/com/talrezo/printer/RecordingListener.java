package br.com.talrezo.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps each callback in the order it came: SUCCESS for onSuccess, the PrinterError for onError.
 */
public class RecordingListener implements IPrinterListener {

    public static final String SUCCESS = "onSuccess";

    public final List<Object> calls = new CopyOnWriteArrayList<>();

    @Override
    public void onSuccess() {
        calls.add(SUCCESS);
    }

    @Override
    public void onError(PrinterError error) {
        calls.add(error);
    }

    /**
     * Counts the pixels darker than mid grey.
     */
    public static int darkPixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int dark = 0;
        for (int pixel : pixels) {
            if (Color.red(pixel) < 128) {
                dark++;
            }
        }
        return dark;
    }
}
