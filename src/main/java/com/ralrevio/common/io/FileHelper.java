/*
 * Static helpers that read, write, copy, move, delete and list files and folders. Every write and
 * copy first creates the target's parent folders through mkdirsForFile. Tree walks go through
 * listFilesRecursive and its listener, and deleteOldFiles is built on that walk. move tries a
 * rename and falls back on copy plus delete when the rename fails. The two async methods queue
 * their work on one shared worker thread, so jobs run one at a time in the order they were
 * submitted, and runAsync posts each Result back to the main looper.
 */
package com.ralrevio.common.io;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;

/**
 * File and folder helpers. Errors are logged and reported through a Result (or null, false, 0)
 * rather than thrown. Files are written whole: a write replaces the file and makes its folder.
 */
public class FileHelper {

    private static final String TAG = "FileHelper";

    /**
     * The outcome of a file operation.
     */
    public enum Result {
        SUCCESS,
        /** The source file or folder does not exist. */
        FILE_NOT_FOUND,
        /** Reading or writing failed. */
        IO_ERROR,
        /** The operation was called off before it was done. */
        CANCELLED;

        /**
         * Only SUCCESS makes this true, so callers that need just pass or fail test success()
         * instead of comparing each value.
         */
        public boolean success() {
            return this == SUCCESS;
        }
    }

    /**
     * Receives the Result of an async operation, on the main thread.
     */
    public interface FileHelperResultCallback {
        /**
         * Called once per async request on the main thread, even when the work threw; that case
         * arrives as IO_ERROR.
         */
        void onComplete(Result result);
    }

    /**
     * Receives what listFilesRecursive finds: onDir for each folder (before its content), onFile
     * for each file.
     */
    public interface ListFilesRecursiveListener {
        void onDir(@NonNull File dir);

        void onFile(@NonNull File file);
    }

    /**
     * One worker thread for the async operations, so they run in the order asked.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        // The executor is private and never shut down, so this single thread is shared by every
        // async call for the life of the process.
        @Override
        public Thread newThread(Runnable r) {
            // A daemon, so a pending write never keeps the process from ending.
            Thread thread = new Thread(r, "FileHelper");
            thread.setDaemon(true);
            return thread;
        }
    });

    //
    // Reading
    //

    /**
     * @return the content of file, or null when it can't be read
     */
    @Nullable
    public static byte[] readBytes(@NonNull File file) {
        try {
            // Reads the whole file into memory at once; a missing file or a folder throws
            // IOException and gives null.
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            Log.e(TAG, "readBytes IOException", file, e);
            return null;
        }
    }

    /**
     * @return the content of file as UTF-8 text, or null when it can't be read
     */
    @Nullable
    public static String readString(@NonNull File file) {
        byte[] bytes = readBytes(file);
        // Bytes that are not valid UTF-8 become U+FFFD instead of failing; only an unreadable file
        // gives null.
        return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : null;
    }

    /**
     * @return the content of file as UTF-8 text, or "" when it can't be read
     */
    @NonNull
    public static String readStringNonNull(@NonNull File file) {
        String str = readString(file);
        // An empty file and an unreadable one both give "" here; use readString to tell them
        // apart.
        return str != null ? str : "";
    }

    /**
     * @return the CRC-32 of the content of file, or null when it can't be read
     */
    @Nullable
    public static Long getCrc32(@NonNull File file) {
        // Streams the file in 8 KB chunks so the content never has to fit in memory. The value is
        // the unsigned 32-bit CRC held in a long (0 to 4294967295), and an empty file gives 0.
        CRC32 crc = new CRC32();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                crc.update(buffer, 0, n);
            }
            return crc.getValue();
        } catch (IOException e) {
            Log.e(TAG, "getCrc32 IOException", file, e);
            return null;
        }
    }

    /**
     * @return the extension of the file's name ("gz" for "log.gz", ".gz" withDot), or null when
     *         the name has none
     */
    @Nullable
    public static String getExtension(@NonNull File file, boolean withDot) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // A dot index of 0 or less covers both "no dot" (-1) and a leading dot, so ".nomedia" has
        // no extension. A trailing dot, as in "name.", also gives null. "archive.tar.gz" gives
        // "gz" because the last dot is used.
        if (dot <= 0 || dot == name.length() - 1) {
            return null;
        }
        return withDot ? name.substring(dot) : name.substring(dot + 1);
    }

    //
    // Writing
    //

    @NonNull
    public static Result writeString(@NonNull File file, @NonNull String str) {
        // Always replaces the content, since append is false.
        return writeBytes(file, str.getBytes(StandardCharsets.UTF_8), false);
    }

    /**
     * Writes on the worker thread; the callback (may be null) gets the Result on the main thread.
     */
    public static void writeStringAsync(@NonNull final File file, @NonNull final String str,
            @Nullable final FileHelperResultCallback callback) {
        runAsync(new java.util.concurrent.Callable<Result>() {
            @Override
            public Result call() {
                return writeString(file, str);
            }
        }, callback);
    }

    /**
     * Writes the lines, each ended by '\n'.
     */
    @NonNull
    public static Result writeLines(@NonNull File file, @NonNull List<String> lines) {
        return writeLines(file, lines, false);
    }

    /**
     * Writes the lines, each ended by '\n', after the current content when append.
     */
    @NonNull
    public static Result writeLines(@NonNull File file, @NonNull List<String> lines, boolean append) {
        // An empty list writes zero bytes, so the file is still created or emptied. A line that
        // contains '\n' is written as is and becomes several lines in the file.
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line).append('\n');
        }
        return writeBytes(file, sb.toString().getBytes(StandardCharsets.UTF_8), append);
    }

    @NonNull
    private static Result writeBytes(@NonNull File file, @NonNull byte[] bytes, boolean append) {
        // The folder result is not checked. If the folder could not be made, opening the stream
        // throws and IO_ERROR is returned.
        mkdirsForFile(file);
        // Closing the buffered stream flushes it, and an error during that flush is caught below
        // as well. So SUCCESS stands only after all bytes were handed to the file.
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file, append))) {
            out.write(bytes);
            return Result.SUCCESS;
        } catch (IOException e) {
            Log.e(TAG, "write IOException", file, e);
            return Result.IO_ERROR;
        }
    }

    /**
     * Makes the folders file needs (its parent folders).
     *
     * @return true when the parent folder exists afterwards
     */
    public static boolean mkdirsForFile(@NonNull File file) {
        // getAbsoluteFile gives a relative name like "a.txt" a parent (the working folder); the
        // parent is null only for a root.
        File parent = file.getAbsoluteFile().getParentFile();
        // isDirectory is tested before mkdirs because mkdirs returns false when the folder already
        // exists.
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }

    //
    // Copy and move
    //

    /**
     * Copies src to dst, replacing dst and making its folder.
     */
    @NonNull
    public static Result copy(@NonNull File src, @NonNull File dst) {
        // isFile also rejects folders, so copying a folder gives FILE_NOT_FOUND.
        if (!src.isFile()) {
            Log.e(TAG, "copy no such file", src);
            return Result.FILE_NOT_FOUND;
        }
        try (InputStream in = new FileInputStream(src)) {
            return copy(in, dst);
        } catch (IOException e) {
            Log.e(TAG, "copy IOException", src, dst, e);
            return Result.IO_ERROR;
        }
    }

    /**
     * Writes the rest of in to dst (replacing it, making its folder) and closes in.
     */
    @NonNull
    public static Result copy(@NonNull FileInputStream in, @NonNull File dst) {
        return copy((InputStream) in, dst);
    }

    @NonNull
    private static Result copy(@NonNull InputStream in, @NonNull File dst) {
        mkdirsForFile(dst);
        // Declaring in as a resource closes it on every path, even when dst cannot be opened. dst
        // is truncated before copying, and a failure midway leaves it partly written.
        try (InputStream input = in; OutputStream out = new BufferedOutputStream(new FileOutputStream(dst))) {
            StreamHelper.copy(input, out);
            return Result.SUCCESS;
        } catch (IOException e) {
            Log.e(TAG, "copy IOException", dst, e);
            return Result.IO_ERROR;
        }
    }

    /**
     * Moves src to dst, replacing dst and making its folder.
     */
    @NonNull
    public static Result move(@NonNull File src, @NonNull File dst) {
        return move(src, dst, true);
    }

    /**
     * Moves src to dst, making dst's folder. With replace false an existing dst is kept and the
     * move fails. A rename is tried first; across file systems the file is copied and the source
     * deleted.
     */
    @NonNull
    public static Result move(@NonNull File src, @NonNull File dst, boolean replace) {
        if (!src.exists()) {
            Log.e(TAG, "move no such file", src);
            return Result.FILE_NOT_FOUND;
        }
        // Checked before the rename because the copy fallback below always replaces dst.
        if (dst.exists() && !replace) {
            Log.e(TAG, "move destination exists", dst);
            return Result.IO_ERROR;
        }
        mkdirsForFile(dst);
        try {
            if (replace) {
                Files.move(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                Files.move(src.toPath(), dst.toPath());
            }
            return Result.SUCCESS;
        } catch (IOException e) {
            // e.g. another file system: copy, then delete
            Result result = copy(src, dst);
            // src is deleted only after a successful copy, so a failed copy keeps the source. If
            // the delete fails, the result stays SUCCESS and both files remain.
            if (result.success() && !src.delete()) {
                Log.w(TAG, "move copied but could not delete", src);
            }
            return result;
        }
    }

    //
    // Delete
    //

    /**
     * Deletes the file; a file that isn't there counts as deleted.
     */
    @NonNull
    public static Result deleteFile(@NonNull File file) {
        // A missing file gives SUCCESS, so repeated calls agree. A folder with content fails
        // File.delete and gives IO_ERROR.
        if (!file.exists()) {
            return Result.SUCCESS;
        }
        if (file.delete()) {
            return Result.SUCCESS;
        }
        Log.e(TAG, "deleteFile FAILED", file);
        return Result.IO_ERROR;
    }

    /**
     * Deletes the folder, its content and the folder itself.
     *
     * @return the files and folders deleted
     */
    public static int deleteFolder(@NonNull File folder) {
        return deleteFolder(folder, true);
    }

    /**
     * Deletes the content of folder, and the folder itself when deleteFolder.
     *
     * @return the files and folders deleted
     */
    public static int deleteFolder(@NonNull File folder, boolean deleteFolder) {
        int count = 0;
        // listFiles gives null for a non-folder or an unreadable folder, which adds nothing to the
        // count.
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Subfolders are always removed whole, whatever deleteFolder says about the
                    // top folder.
                    count += deleteFolder(child, true);
                } else if (child.delete()) {
                    count++;
                }
            }
        }
        // The folder itself goes only if it is now empty. Example: a folder holding a.txt and
        // sub/b.txt counts b.txt, sub, a.txt and the folder, giving 4; with deleteFolder false it
        // gives 3.
        if (deleteFolder && folder.isDirectory() && folder.delete()) {
            count++;
        }
        return count;
    }

    /**
     * deleteFolder on the worker thread; the callback gets SUCCESS when the folder is gone (or was
     * not there), else IO_ERROR, on the main thread.
     */
    public static void deleteFolderAsync(@NonNull final File folder, @Nullable final FileHelperResultCallback callback) {
        runAsync(new java.util.concurrent.Callable<Result>() {
            @Override
            public Result call() {
                deleteFolder(folder, true);
                // Success is judged by whether the folder still exists, not by the count, so a
                // folder that was never there gives SUCCESS.
                return folder.exists() ? Result.IO_ERROR : Result.SUCCESS;
            }
        }, callback);
    }

    /**
     * Deletes the files in folder and its subfolders last changed longer than maxAge ago (the
     * folders stay).
     *
     * @return the files deleted
     */
    public static int deleteOldFiles(@Nullable File folder, @NonNull TimePeriod maxAge) {
        if (folder == null || !folder.isDirectory()) {
            return 0;
        }
        // With a maxAge of 7 days, any file whose lastModified is more than 604,800,000 ms before
        // nowMs is deleted.
        final long oldestMs = TimeInstant.nowMs() - maxAge.asMs();
        // A one-element array lets the anonymous listener add to a count the method can return,
        // because a captured local must be effectively final.
        final int[] count = new int[1];
        listFilesRecursive(folder, new ListFilesRecursiveListener() {
            @Override
            public void onDir(@NonNull File dir) {
            }

            @Override
            public void onFile(@NonNull File file) {
                // A file that cannot be deleted is left in place and not counted, and folders
                // emptied this way stay.
                if (file.lastModified() < oldestMs && file.delete()) {
                    count[0]++;
                }
            }
        });
        return count[0];
    }

    //
    // Listing
    //

    /**
     * @return the files and folders in folder (empty when it is not a folder)
     */
    @NonNull
    public static List<File> listFiles(@NonNull File folder) {
        File[] files = folder.listFiles();
        // The array is copied into an ArrayList so callers may add or remove entries. A null from
        // listFiles, for a non-folder or an I/O error, becomes an empty list.
        return files != null ? new ArrayList<>(Arrays.asList(files)) : new ArrayList<File>();
    }

    /**
     * @return the files and folders in folder that filter accepts
     */
    @NonNull
    public static List<File> listFiles(@NonNull File folder, @NonNull FileFilter filter) {
        File[] files = folder.listFiles(filter);
        return files != null ? new ArrayList<>(Arrays.asList(files)) : new ArrayList<File>();
    }

    /**
     * Walks the whole tree under folder (not folder itself).
     */
    public static void listFilesRecursive(@NonNull File folder, @NonNull ListFilesRecursiveListener listener) {
        listFilesRecursive(folder, Integer.MAX_VALUE, listener);
    }

    /**
     * Walks the tree under folder down to maxDepth levels: 1 gives only the files and folders
     * directly in folder. A folder is reported before its content, which is read after onDir
     * returns (so onDir may delete it).
     */
    public static void listFilesRecursive(@NonNull File folder, int maxDepth, @NonNull ListFilesRecursiveListener listener) {
        // A maxDepth of 0 or below lists nothing. Each level down passes maxDepth - 1, so a
        // maxDepth of 2 reaches the grandchildren of folder.
        if (maxDepth < 1) {
            return;
        }
        // Entries come in whatever order listFiles returns, which is not sorted, with files and
        // folders mixed.
        for (File child : listFiles(folder)) {
            if (child.isDirectory()) {
                listener.onDir(child);
                // isDirectory is tested again because onDir may have deleted or replaced the
                // folder, in which case its content is not walked.
                if (maxDepth > 1 && child.isDirectory()) {
                    listFilesRecursive(child, maxDepth - 1, listener);
                }
            } else {
                listener.onFile(child);
            }
        }
    }

    //
    // Storage
    //

    /**
     * The app's folder on the first external storage (Context.getExternalFilesDir), or null when
     * none is mounted.
     *
     * @param type a sub folder type (Environment.DIRECTORY_...) or null for the root
     */
    @Nullable
    public static File getExternalFolder(@NonNull Context context, @Nullable String type) {
        return context.getExternalFilesDir(type);
    }

    /**
     * True when a file of that name is in the root of the external storage. Developers drop such
     * files there to turn on test options.
     */
    @SuppressWarnings("deprecation")
    public static boolean isSdRootFileExists(@NonNull String filename) {
        File root = Environment.getExternalStorageDirectory();
        return root != null && new File(root, filename).exists();
    }

    //
    // Internal
    //

    private static void runAsync(@NonNull final java.util.concurrent.Callable<Result> work,
            @Nullable final FileHelperResultCallback callback) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Result result;
                try {
                    // Catching Exception, not just IOException, means a runtime failure in the
                    // work still gives the callback IO_ERROR instead of leaving it uncalled.
                    result = work.call();
                } catch (Exception e) {
                    Log.e(TAG, "runAsync", e);
                    result = Result.IO_ERROR;
                }
                // Without a callback, the result is dropped; only a thrown error leaves a log
                // line.
                if (callback != null) {
                    final Result finalResult = result;
                    // The callback runs later on the main thread, after the worker has moved on to
                    // the next job. finalResult exists because the inner Runnable needs an
                    // effectively final value.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(finalResult);
                        }
                    });
                }
            }
        });
    }
}
