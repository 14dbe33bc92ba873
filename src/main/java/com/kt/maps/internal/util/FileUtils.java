package com.kt.maps.internal.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Deletes everything inside a directory and keeps the directory itself.
     *
     * @throws IOException if directory is not a directory or something in it can't be deleted
     */
    public static void cleanDirectory(File directory) throws IOException {
        // listFiles gives null for a non-directory or an I/O error.
        File[] files = directory.listFiles();
        if (files == null) {
            throw new IOException("Not a directory: " + directory);
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // A subdirectory must be emptied first, because File.delete fails on a non-empty
                // directory.
                cleanDirectory(file);
            }
            // Stops at the first failure; whatever was deleted before stays deleted.
            if (!file.delete()) {
                throw new IOException("Unable to delete " + file);
            }
        }
    }

    /**
     * Reads a stream to its end and closes it.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when reading fails.
            in.close();
        }
    }
}
