/*
 * isFileValid and readFile read any readable path as UTF-8 text, returning false or null instead
 * of throwing. getLocalFilePath, writeLocalFile and hasLocalFile work on one fixed file in the
 * app's private files directory.
 */
package sdk.core.internal.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads licence files and keeps the cached copy fetched online.
 */
public class ConfigFileUtils {
    private static final String LOCAL_FILE = "qn_sdk_config.qn";

    /**
     * The context is not used. The check requires a plain file the process can read, so a
     * directory, a null path or an empty path gives false.
     */
    public static boolean isFileValid(Context context, String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.canRead();
    }

    /**
     * @return the file's UTF-8 text, or null when it can't be read
     */
    public static String readFile(Context context, String path) {
        if (!isFileValid(context, path)) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            return readText(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads a stream to its end as UTF-8 text; RemoteConfigClient reads its answer with it too.
     */
    static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Collects all bytes in 4096-byte chunks and decodes them once at the end, so a multi-byte
        // character split across two chunks still decodes correctly.
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static String getLocalFilePath(Context context) {
        return new File(context.getFilesDir(), LOCAL_FILE).getAbsolutePath();
    }

    public static boolean writeLocalFile(Context context, String content) {
        // Null content returns false and leaves any existing file untouched.
        if (content == null) {
            return false;
        }
        // FileOutputStream truncates the file, so each successful write replaces the whole cached
        // copy.
        try (OutputStream out = new FileOutputStream(getLocalFilePath(context))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean hasLocalFile(Context context) {
        return isFileValid(context, getLocalFilePath(context));
    }
}
