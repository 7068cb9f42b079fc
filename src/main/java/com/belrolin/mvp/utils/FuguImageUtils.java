package com.belrolin.mvp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.belrolin.mvp.constant.FuguAppConstant;
import com.belrolin.mvp.model.FuguFileDetails;
import com.belrolin.mvp.util.GetRealpathFromUri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files picked or shared into the app: copyFileFromUri takes a working copy, saveFile puts it in
 * the app's folder for its type, compressAndSaveBitmap re-encodes a saved image as a smaller JPEG.
 */
public class FuguImageUtils {
    private static final int MAX_IMAGE_SIDE = 1600;
    private static final int JPEG_QUALITY = 80;

    private final Context context;
    private Uri copiedUri;
    private File copiedFile;

    public FuguImageUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Copies the Uri's content into the cache as "name.extension"; returns the copy's path. */
    public String copyFileFromUri(Uri uri, String extension) throws IOException {
        File dir = new File(context.getCacheDir(), "copies");
        mkdirs(dir);
        File file = new File(dir, baseName(uri) + "." + extension);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            write(in, file);
        }
        copiedUri = uri;
        copiedFile = file;
        return file.getAbsolutePath();
    }

    /**
     * Saves the file into the folder of its type (channelId > 0 gives a folder per channel; a
     * non-empty muid is appended to the name). The working copy of the same Uri is used when
     * there is one, so its extension wins. Returns null when the file cannot be read.
     */
    public FuguFileDetails saveFile(Uri uri, FuguAppConstant.FileType fileType, long channelId, String muid) {
        try {
            String name;
            if (uri.equals(copiedUri) && copiedFile != null && copiedFile.exists()) {
                name = copiedFile.getName();
            } else {
                name = GetRealpathFromUri.getFileName(context, uri);
            }
            String extension = extension(name);
            String base = extension.isEmpty() ? name : name.substring(0, name.length() - extension.length() - 1);
            if (!TextUtils.isEmpty(muid)) {
                base = base + "_" + muid;
            }
            String fileName = extension.isEmpty() ? base : base + "." + extension;
            File dir = typeDir(fileType == null ? FuguAppConstant.FILE_TYPE_MAP.get(extension) : fileType);
            if (channelId > 0) {
                dir = new File(dir, String.valueOf(channelId));
            }
            mkdirs(dir);
            File target = new File(dir, fileName);
            if (uri.equals(copiedUri) && copiedFile != null && copiedFile.exists()) {
                try (InputStream in = new FileInputStream(copiedFile)) {
                    write(in, target);
                }
            } else {
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    if (in == null) {
                        return null;
                    }
                    write(in, target);
                }
            }
            FuguFileDetails details = new FuguFileDetails();
            details.setFileName(fileName);
            details.setFilePath(target.getAbsolutePath());
            details.setFileExtension(extension);
            details.setFileSize(FuguUtils.formatFileSize(target.length()));
            return details;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the saved image "fileName" (found through its extension's folder), scales it to at
     * most 1600 px a side and writes it as JPEG under Images/compressed; returns that path.
     */
    public String compressAndSaveBitmap(Context context, String extension, String fileName) throws IOException {
        FuguAppConstant.FileType type = FuguAppConstant.FILE_TYPE_MAP.get(extension);
        File source = new File(typeDir(type), fileName);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= MAX_IMAGE_SIDE || bounds.outHeight / (sample * 2) >= MAX_IMAGE_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("Not an image: " + source);
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > MAX_IMAGE_SIDE) {
            float scale = (float) MAX_IMAGE_SIDE / longest;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        String ext = extension(fileName);
        String base = ext.isEmpty() ? fileName : fileName.substring(0, fileName.length() - ext.length() - 1);
        File dir = new File(typeDir(FuguAppConstant.FileType.IMAGE_FILE), "compressed");
        mkdirs(dir);
        File target = new File(dir, base + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        }
        return target.getAbsolutePath();
    }

    private File typeDir(FuguAppConstant.FileType type) {
        FuguAppConstant.FileType fileType = type == null ? FuguAppConstant.FileType.FILE : type;
        return new File(context.getFilesDir(), fileType.getDirectory());
    }

    private String baseName(Uri uri) {
        String name = GetRealpathFromUri.getFileName(context, uri);
        String ext = extension(name);
        return ext.isEmpty() ? name : name.substring(0, name.length() - ext.length() - 1);
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 && dot < name.length() - 1 ? name.substring(dot + 1).toLowerCase() : "";
    }

    private static void mkdirs(File dir) throws IOException {
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
    }

    private static void write(InputStream in, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        }
    }
}
