/*
 * Static helpers over java.io.File. For a null path they do nothing or return false or 0. None of
 * them reports whether a delete succeeded.
 */
package com.common.commontool.util;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * @return true when a file or directory exists at the path
     */
    public static boolean fileIsExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Deletes the file at the path if it exists.
     */
    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        // Only a regular file is removed; a directory path is left alone, which is what
        // deleteFolderFile is for.
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * Deletes everything inside a directory.
     *
     * @param deleteThisPath also delete the directory (or file) at the path itself
     */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error or when listing is not allowed, hence the
            // check.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children are deleted with true, so a nested directory is emptied before its
                    // own delete is tried. A directory still holding entries cannot be deleted.
                    deleteFolderFile(child.getAbsolutePath(), true);
                }
            }
        }
        // With false, a directory loses only its contents, and a plain file path is not touched.
        if (deleteThisPath) {
            file.delete();
        }
    }

    /**
     * @return the size in bytes of the file at the path, or 0 when it does not exist
     */
    public static long judgeIsExistAndGetSize(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        return file.exists() ? file.length() : 0;
    }
}
