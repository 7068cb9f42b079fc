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
    /** The Uri's content copied into the app's cache as "name.ext"; the same Uri always gives the same path. */
    public static String getFilePathFromURI(String extension, Context context, Uri uri) throws IOException {
        File dir = new File(context.getCacheDir(), "shared");
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && dir.equals(new File(uri.getPath()).getParentFile())) {
            return uri.getPath();
        }
        String name = getFileName(context, uri);
        if (!TextUtils.isEmpty(extension) && !name.toLowerCase().endsWith("." + extension.toLowerCase())) {
            int dot = name.lastIndexOf('.');
            name = (dot > 0 ? name.substring(0, dot) : name) + "." + extension;
        }
        dir.mkdirs();
        File file = new File(dir, name);
        copy(context, uri, file);
        return file.getAbsolutePath();
    }

    /** The file behind the Uri: its own path, the media store's path, or else a cached copy. */
    public static String getPath(Context context, Uri uri) throws IOException {
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = query(context, uri, MediaStore.MediaColumns.DATA);
        return path != null && new File(path).canRead() ? path : getFilePathFromURI(null, context, uri);
    }

    /** The Uri's display name (or last path segment), safe as a file name. */
    public static String getFileName(Context context, Uri uri) {
        String name = query(context, uri, OpenableColumns.DISPLAY_NAME);
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        return (TextUtils.isEmpty(name) ? "file" : name).replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    private static String query(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(column)) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static void copy(Context context, Uri uri, File target) throws IOException {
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
