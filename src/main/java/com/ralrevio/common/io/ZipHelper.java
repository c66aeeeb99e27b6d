/*
 * Builds ZIP archives either from a flat list of files or from a folder walked by addFolder, with
 * every entry written by addFile through StreamHelper.copy into one ZipOutputStream. The output is
 * opened by FileOutputStream, which truncates an existing archive. The try-with-resources block
 * closes the ZIP stream, which writes the archive's central directory. Errors are logged and
 * reported as false or 0.
 */
package com.ralrevio.common.io;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes ZIP archives of files and folders.
 */
public class ZipHelper {

    private static final String TAG = "ZipHelper";

    /**
     * Zips the files (by name, no folders) into zipFile, replacing it.
     *
     * @return true on success
     */
    public static boolean zipFiles(@NonNull File[] files, @NonNull File zipFile) {
        FileHelper.mkdirsForFile(zipFile);
        try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
            for (File file : files) {
                // Entries are named by file name only, so two files with the same name in
                // different folders give a duplicate entry, which ZipOutputStream refuses with a
                // ZipException; the method then returns false.
                addFile(zos, file, file.getName());
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "zipFiles IOException", zipFile, e);
            return false;
        }
    }

    /**
     * Zips the files of folder into zipFile (replacing it), with paths relative to folder; with
     * recursive the files of subfolders too, else only the folder's own files.
     *
     * @return the number of files zipped, or 0 on failure
     */
    public static int zipFolder(@NonNull File folder, @NonNull File zipFile, boolean recursive) {
        if (!folder.isDirectory()) {
            Log.e(TAG, "zipFolder not a folder", folder);
            return 0;
        }
        FileHelper.mkdirsForFile(zipFile);
        try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
            // The root prefix is empty, so a file a.txt in folder/sub becomes the entry sub/a.txt.
            return addFolder(zos, folder, "", recursive, zipFile);
        } catch (IOException e) {
            Log.e(TAG, "zipFolder IOException", folder, zipFile, e);
            return 0;
        }
    }

    private static int addFolder(ZipOutputStream zos, File folder, String prefix, boolean recursive, File zipFile)
            throws IOException {
        int count = 0;
        File[] children = folder.listFiles();
        // listFiles gives null when the folder can't be read; that folder then adds nothing rather
        // than failing the archive.
        if (children == null) {
            return 0;
        }
        for (File child : children) {
            // File.equals compares path strings, so the skip matches only when zipFile is written
            // in the same form as folder plus the child's name, e.g. both absolute.
            if (child.equals(zipFile)) {
                // The archive may be written inside the folder it zips.
                continue;
            }
            // Folders add no entry of their own, so an empty subfolder leaves no trace in the
            // archive; without recursive, subfolders are skipped and not counted.
            if (child.isDirectory()) {
                if (recursive) {
                    count += addFolder(zos, child, prefix + child.getName() + "/", true, zipFile);
                }
            } else {
                addFile(zos, child, prefix + child.getName());
                count++;
            }
        }
        return count;
    }

    private static void addFile(ZipOutputStream zos, File file, String entryName) throws IOException {
        ZipEntry entry = new ZipEntry(entryName);
        // Keeps the file's modification time in the archive; lastModified gives 0 for a missing
        // file, but FileInputStream below then throws.
        entry.setTime(file.lastModified());
        zos.putNextEntry(entry);
        try (FileInputStream fis = new FileInputStream(file)) {
            StreamHelper.copy(fis, zos);
        }
        // Runs after the input file is closed, ending this entry before the next putNextEntry.
        zos.closeEntry();
    }
}
