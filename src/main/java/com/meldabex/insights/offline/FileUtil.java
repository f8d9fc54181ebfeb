/*
 * Static helpers for the offline package that remove a directory tree, write and read a whole file
 * as a string, and turn a path into a File or check that it exists.
 */
package com.meldabex.insights.offline;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    /**
     * Does nothing unless it is given a directory. Each child is deleted right away, which works
     * for files and empty directories; the recursive call then empties and removes any child that
     * is a directory with contents.
     */
    public static void deleteRecursively(File file) {
        if (file != null && file.isDirectory()) {
            for (File child : file.listFiles()) {
                child.delete();
                deleteRecursively(child);
            }
            file.delete();
        }
    }

    public static void writeString(File file, String string) throws IOException {
        FileOutputStream stream = new FileOutputStream(file);
        try {
            stream.write(string.getBytes());
        } finally {
            stream.close();
        }
    }

    public static boolean exists(String path) {
        File file = new File(path);
        return file.exists();
    }

    public static File toFile(String path) {
        return new File(path);
    }

    public static String readString(File file) throws IOException {
        FileInputStream stream = new FileInputStream(file);
        try {
            // The buffer is sized from the file length taken before reading, and the bytes are
            // decoded as UTF-8.
            byte[] data = new byte[(int) file.length()];
            stream.read(data);
            return new String(data, "UTF-8");
        } finally {
            stream.close();
        }
    }
}
