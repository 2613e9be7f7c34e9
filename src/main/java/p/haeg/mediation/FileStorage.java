/*
 * Static helpers for whole-file text: read returns the full content, write replaces it, and exists
 * compares the stored content with a given string.
 */
package p.haeg.mediation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes the cached config files (UTF-8 text) in the files directory that
 * PreferenceStore holds.
 */
public final class FileStorage {

    private FileStorage() {
    }

    /**
     * Returns the whole file as text; throws when it is missing or cannot be read.
     */
    public static String read(String dir, String fileName) throws IOException {
        try (InputStream in = new FileInputStream(new File(dir, fileName))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding once, after all bytes are in, keeps a multi-byte UTF-8 character that is
            // split between two 8 KB reads from being corrupted.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Replaces the file with the content, creating the directory when needed; false when the
     * write fails.
     */
    public static boolean write(String dir, String fileName, String content) {
        File folder = new File(dir);
        // isDirectory is checked first because mkdirs returns false when the directory already
        // exists.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        // FileOutputStream truncates an existing file, so the old content is fully replaced rather
        // than appended to.
        try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True when the file exists and holds exactly the content.
     */
    public static boolean exists(String dir, String fileName, String content) {
        File file = new File(dir, fileName);
        // A missing file, or a directory with that name, gives false without any read.
        if (!file.isFile()) {
            return false;
        }
        try {
            return read(dir, fileName).equals(content);
        } catch (IOException e) {
            return false;
        }
    }
}
