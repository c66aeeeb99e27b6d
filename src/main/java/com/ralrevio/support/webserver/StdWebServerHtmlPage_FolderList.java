/*
 * Serves a folder tree over the web server: the part of the request path after this endpoint's
 * path is resolved under a base folder and checked by canonical path to stay inside it. A file is
 * returned as a raw octet-stream download; a folder is shown as an HTML page listing its
 * subfolders and then its files, each sorted by name and linked back through this endpoint. Any
 * other outcome, including a path outside the base, a missing entry or a failed file open, still
 * returns the page built so far, which holds only the standard header.
 */
package com.ralrevio.support.webserver;

import android.text.TextUtils;

import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Displays the contents of a folder
 */
public class StdWebServerHtmlPage_FolderList extends StdWebServerHtmlPage {
    private static final String TAG = "StdWebServerHtmlPage_FolderList";

    private final File mBaseFolder;

    public StdWebServerHtmlPage_FolderList(String name,
                                           String path,
                                           File baseFolder) {
        super(name, path);
        mBaseFolder = baseFolder;
    }

    @Override
    public NanoHTTPD.Response onWebRequest(NanoHTTPD.Method method, String wsPath, NanoHTTPD.IHTTPSession session) {
        Log.v(TAG, "onWebRequest", method, wsPath);

        resetHtml();

        String basePath = mBaseFolder.getPath();
        // Removes the endpoint path from the request path, e.g. endpoint "/files" and request
        // "/files/logs" give "/logs", which File resolves under the base folder as base/logs.
        String folderRelPath = getRelPath(wsPath);
        File folder = new File(mBaseFolder, folderRelPath);

        // No early return here: a rejected path logs an error and falls through to
        // getHtmlResponse, so the client gets the header-only page.
        if (!isInBaseFolder(folder)) {
            Log.e(TAG, "onWebRequest outside of base folder", folder);

        } else if (folder.isFile()) {
            // Serve up the file
            Log.v(TAG, "onWebRequest file download", folder);

            try {
                FileInputStream fis = new FileInputStream(folder);
                // The content length given to NanoHTTPD comes from available on the open stream.
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/octet-stream", fis, fis.available());
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (folder.isDirectory()) {
            // Display subfolder contents in the browser
            Log.v(TAG, "onWebRequest folder list", folder);

            addH1(TextUtils.htmlEncode(wsPath));

            // The base folder itself gets no back link, so the listing never offers a link above
            // the base.
            if (!folder.equals(mBaseFolder)) {
                // Show link back to parent
                File parentFolder = folder.getParentFile();
                if (parentFolder != null) {
                    String parentRelPath = parentFolder.getPath().replaceAll(basePath, "");
                    addLink(TextUtils.htmlEncode("<< Back to [" + parentFolder.getName() + "]"), TextUtils.htmlEncode(getPath(parentRelPath)), true);
                }
            }

            // Add sub folders
            List<File> subFolderL = FileHelper.listFiles(folder, new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isDirectory();
                }
            });
            // Sorts by plain String comparison of names, so uppercase names come before lowercase
            // ones.
            Collections.sort(subFolderL, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return f1.getName().compareTo(f2.getName());
                }
            });
            for (File subFolder : subFolderL) {
                String subFolderRelPath = subFolder.getPath().replaceAll(basePath, "");
                addLink("[" + TextUtils.htmlEncode(subFolder.getName()) + "]", TextUtils.htmlEncode(getPath(subFolderRelPath)), false);
                addNewLine();
            }

            // Add files
            List<File> fileL = FileHelper.listFiles(folder, new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isFile();
                }
            });
            Collections.sort(fileL, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return f1.getName().compareTo(f2.getName());
                }
            });
            for (File file : fileL) {
                String filerelPath = file.getPath().replaceAll(basePath, "");
                addLink(TextUtils.htmlEncode(file.getName()), TextUtils.htmlEncode(getPath(filerelPath)), false);
                addNewLine();
            }

        } else {
            Log.e(TAG, "onWebRequest not a file/folder", folder);
        }

        return getHtmlResponse();
    }

    private boolean isInBaseFolder(File file) {
        try {
            String base = mBaseFolder.getCanonicalPath();
            String path = file.getCanonicalPath();
            // The added separator keeps a sibling with a shared prefix out, e.g. base "/data/app"
            // gives "/data/app/", which "/data/app2/x" does not start with; canonical paths also
            // resolve "..", so "/data/app/../x" becomes "/data/x" and fails the check.
            String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(basePrefix);
        } catch (IOException e) {
            Log.e(TAG, "isInBaseFolder Exception", e);
            return false;
        }
    }

}
