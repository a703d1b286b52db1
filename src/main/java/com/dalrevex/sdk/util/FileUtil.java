package com.dalrevex.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Small text-file helpers (UTF-8).
 */
public class FileUtil {

    /**
     * The lines of a file, without line ends. Empty when the file is missing (several callers
     * use the list at once); null when it cannot be read.
     */
    public static List<String> readFileByLines(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return new ArrayList<String>();
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            List<String> lines = new ArrayList<String>();
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            return lines;
        } catch (IOException e) {
            LogcatUtil.e("读取文件失败：" + path + " " + e.getMessage());
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Replaces the file's content with content, creating missing parent folders. Failures are
     * logged, not thrown.
     */
    public static void writeFile(String path, String content) {
        writeFile(path, content, false);
    }

    /**
     * Writes content to the file, after its current content when append is true. Creates
     * missing parent folders; failures are logged, not thrown.
     */
    public static void writeFile(String path, String content, boolean append) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
            writer.write(content == null ? "" : content);
        } catch (IOException e) {
            LogcatUtil.e("写文件失败：" + path + " " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Replaces the file's content with lines, one per line (read back by readFileByLines).
     */
    public static void writeFile(String path, List<String> lines) {
        StringBuilder sb = new StringBuilder();
        if (lines != null) {
            for (String line : lines) {
                sb.append(line).append('\n');
            }
        }
        writeFile(path, sb.toString(), false);
    }

    /**
     * Replaces the file's content with the map's values, one per line; the keys only index the
     * records (e.g. a server address to its config line).
     */
    public static void writeFile(String path, Map<String, String> records) {
        writeFile(path, records == null ? null : new ArrayList<String>(records.values()));
    }

    /**
     * Copies the asset assetName to destPath, replacing it, creating missing parent folders.
     * Failures are logged, not thrown.
     */
    public static void copyAsset2File(Context context, String assetName, String destPath) {
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            out = new FileOutputStream(dest, false);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            LogcatUtil.e("复制资源失败：" + assetName + " " + e.getMessage());
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * A picture of the view on a white background. A view not laid out yet (e.g. just made
     * visible) is measured and laid out at its parent's width first. Null when it has no size.
     */
    public static Bitmap loadBitmapFromView(View view) {
        if (view == null) {
            return null;
        }
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            int parentWidth = view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : 0;
            if (parentWidth <= 0) {
                parentWidth = view.getResources().getDisplayMetrics().widthPixels;
            }
            view.measure(View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(view.getLeft(), view.getTop(), view.getLeft() + view.getMeasuredWidth(),
                    view.getTop() + view.getMeasuredHeight());
            width = view.getWidth();
            height = view.getHeight();
        }
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // JPEG has no transparency; white keeps the picture readable.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Saves bitmap to path as JPEG (quality 90), replacing it, creating missing parent folders.
     * Does nothing for a null bitmap; failures are logged, not thrown.
     */
    public static void saveMyBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, false);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            LogcatUtil.e("保存图片失败：" + path + " " + e.getMessage());
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
