/*
 * Wraps java.io file calls for string paths: existence checks, name parsing, whole-line reads and
 * writes, and deletion. Readers and writers are always closed in finally blocks. writeLines
 * funnels a single line through writeToEbibList, so both write paths produce the same format.
 */
package com.bn.nook.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers for paths given as strings. A null path names no file.
 */
public final class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    private FileUtils() {
    }

    public static boolean doesFileExist(String path) {
        // A null path gives false without touching the file system.
        return path != null && new File(path).exists();
    }

    /**
     * The text after the file name's last '.', or null when the name has none.
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return null;
        }
        // Only the last path element is searched, so a dot in a directory name is ignored:
        // /a.b/notes gives null, book.tar.gz gives gz, and name. gives an empty string.
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : null;
    }

    /**
     * The file's first line, or null when it is empty.
     */
    public static String readLine(String path) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            return reader.readLine();
        } finally {
            reader.close();
        }
    }

    public static List<String> readLines(String path) throws IOException {
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            String line;
            // Each line is stored without its terminator, and a file that ends in a line break
            // gives no trailing empty entry.
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            reader.close();
        }
        return lines;
    }

    public static void writeLines(String path, boolean append, String line) throws IOException {
        List<String> lines = new ArrayList<String>();
        lines.add(line);
        writeToEbibList(path, append, lines);
    }

    /**
     * Writes each line followed by a line break, after the file's content when appending.
     */
    public static void writeToEbibList(String path, boolean append, List<String> lines) throws IOException {
        // The second FileWriter argument chooses between appending and truncating.
        BufferedWriter writer = new BufferedWriter(new FileWriter(path, append));
        try {
            for (String line : lines) {
                writer.write(line);
                // newLine writes the platform line separator, so a file written here reads back
                // line for line through readLines.
                writer.newLine();
            }
        } finally {
            writer.close();
        }
    }

    public static boolean deleteFile(String path) {
        boolean deleted = path != null && new File(path).delete();
        if (!deleted) {
            // A null path also ends up here and is logged as a failed delete.
            Log.w(TAG, "Could not delete " + path);
        }
        return deleted;
    }
}
