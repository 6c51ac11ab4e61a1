package br.com.talrezo.printer.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Renders receipts into bitmaps for the printer, fits receipt lines into the paper's columns and
 * keeps the printer's log file.
 */
public class Util {

    public static final String LOG_FILE = "printer_log.txt";

    private final Context context;

    public Util(Context context) {
        this.context = context;
    }

    /**
     * Appends one line to the log file in the app's files folder. A failed write is only logged.
     */
    public void extractLogToFile(String module, String message) {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), LOG_FILE), true)) {
            writer.write(date + " " + module + ": " + message + "\n");
        } catch (IOException e) {
            Log.e("Util", "Falha ao gravar o log: " + e.getMessage());
        }
    }

    /**
     * Draws the text in black on white, monospaced so that columns made of spaces line up. Each
     * line break starts a row, and a row wider than the space between the margins wraps.
     */
    public Bitmap generatePrintBitmap(String text, int width, int margin, int textSize) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.MONOSPACE);

        List<String> rows = new ArrayList<>();
        for (String row : text.split("\n", -1)) {
            do {
                int count = Math.min(row.length(), Math.max(1, paint.breakText(row, true, width - 2 * margin, null)));
                rows.add(row.substring(0, count));
                row = row.substring(count);
            } while (!row.isEmpty());
        }

        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int rowHeight = metrics.descent - metrics.ascent;
        Bitmap bitmap = Bitmap.createBitmap(width, rows.size() * rowHeight + 2 * margin, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < rows.size(); i++) {
            canvas.drawText(rows.get(i), margin, margin + i * rowHeight - metrics.ascent, paint);
        }
        return bitmap;
    }

    /**
     * Draws the HTML, as Html.fromHtml reads it, in black on white between the margins.
     */
    public Bitmap generateBitmapHtml(String html, int width, int margin, int textSize) {
        TextPaint paint = new TextPaint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);

        Spanned text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width - 2 * margin).build();

        Bitmap bitmap = Bitmap.createBitmap(width, layout.getHeight() + 2 * margin, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.translate(margin, margin);
        layout.draw(canvas);
        return bitmap;
    }

    /**
     * Shortens each line longer than columns by up to count spaces, taken from its longest run.
     */
    public String removeEspacos(String text, int count, int columns) {
        return shortenLongestRun(text, ' ', count, columns);
    }

    /**
     * Shortens each line longer than columns by up to count dashes, taken from its longest run.
     */
    public String removeTracejado(String text, int count, int columns) {
        return shortenLongestRun(text, '-', count, columns);
    }

    private String shortenLongestRun(String text, char symbol, int count, int columns) {
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.length() <= columns) {
                continue;
            }
            int runStart = 0;
            int runLength = 0;
            for (int start = 0; start < line.length(); ) {
                int end = start;
                while (end < line.length() && line.charAt(end) == symbol) {
                    end++;
                }
                if (end - start > runLength) {
                    runStart = start;
                    runLength = end - start;
                }
                start = end + 1;
            }
            int removed = Math.min(count, runLength - 1);
            if (removed > 0) {
                lines[i] = line.substring(0, runStart) + line.substring(runStart + removed);
            }
        }
        return String.join("\n", lines);
    }
}
