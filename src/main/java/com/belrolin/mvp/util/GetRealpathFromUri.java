package com.belrolin.mvp.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Turns a shared Uri into a path of a readable file. */
public class GetRealpathFromUri {
    private static final String SHARED_DIR = "shared";

    /**
     * The Uri's content copied into the app's cache as "name.ext" (the same Uri always gives the
     * same path, and callers may overwrite it without touching the shared original).
     */
    public static String getFilePathFromURI(String extension, Context context, Uri uri) throws IOException {
        File dir = new File(context.getCacheDir(), SHARED_DIR);
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null
                && dir.equals(new File(uri.getPath()).getParentFile())) {
            return uri.getPath();
        }
        String name = getFileName(context, uri);
        if (!TextUtils.isEmpty(extension) && !name.toLowerCase().endsWith("." + extension.toLowerCase())) {
            int dot = name.lastIndexOf('.');
            name = (dot > 0 ? name.substring(0, dot) : name) + "." + extension;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File file = new File(dir, name);
        copy(context, uri, file);
        return file.getAbsolutePath();
    }

    /** The file behind the Uri: its own path, the media store's path, or else a cached copy. */
    public static String getPath(Context context, Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String path = null;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            path = null;
        }
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return getFilePathFromURI(null, context, uri);
    }

    /** The Uri's display name (or last path segment), safe as a file name. */
    public static String getFileName(Context context, Uri uri) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    name = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            name = null;
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = "file";
        }
        return name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    static void copy(Context context, Uri uri, File target) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        }
    }
}
