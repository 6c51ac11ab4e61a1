package br.com.talrezo.printer.Util;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns images into the black and white that a thermal printer prints.
 */
public class Dithering {

    /**
     * Returns a black and white copy of the image, each pixel's error against mid grey spread to
     * its neighbours (7/16 right, 3/16 below left, 5/16 below, 1/16 below right).
     */
    public Bitmap floydSteinberg(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);

        float[] grey = new float[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            grey[i] = 0.299f * Color.red(pixel) + 0.587f * Color.green(pixel) + 0.114f * Color.blue(pixel);
        }

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                boolean white = grey[i] >= 128;
                float error = grey[i] - (white ? 255 : 0);
                pixels[i] = white ? Color.WHITE : Color.BLACK;
                if (x + 1 < width) {
                    grey[i + 1] += error * 7 / 16;
                }
                if (y + 1 < height) {
                    if (x > 0) {
                        grey[i + width - 1] += error * 3 / 16;
                    }
                    grey[i + width] += error * 5 / 16;
                    if (x + 1 < width) {
                        grey[i + width + 1] += error * 1 / 16;
                    }
                }
            }
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
