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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Files picked or shared into the app, kept in the app's folder for their type. */
public class FuguImageUtils {
    private static final int MAX_IMAGE_SIDE = 1600;

    private final Context context;
    private Uri copiedUri;
    private File copiedFile;

    public FuguImageUtils(Context context) {
        this.context = context;
    }

    /** Copies the Uri's content into the cache as "name.extension"; saveFile of the same Uri then uses this copy. */
    public String copyFileFromUri(Uri uri, String extension) throws IOException {
        File dir = new File(context.getCacheDir(), "copies");
        dir.mkdirs();
        copiedFile = new File(dir, split(GetRealpathFromUri.getFileName(context, uri))[0] + "." + extension);
        GetRealpathFromUri.copy(context, uri, copiedFile);
        copiedUri = uri;
        return copiedFile.getAbsolutePath();
    }

    /**
     * Saves the file into the folder of its type (channelId > 0 gives a folder per channel; a
     * non-empty muid is appended to the name). Returns null when the file cannot be read.
     */
    public FuguFileDetails saveFile(Uri uri, FuguAppConstant.FileType fileType, long channelId, String muid) {
        try {
            boolean copied = uri.equals(copiedUri);
            String[] name = split(copied ? copiedFile.getName() : GetRealpathFromUri.getFileName(context, uri));
            String fileName = name[0] + (TextUtils.isEmpty(muid) ? "" : "_" + muid) + (name[1].isEmpty() ? "" : "." + name[1]);
            File dir = typeDir(fileType == null ? FuguAppConstant.FILE_TYPE_MAP.get(name[1]) : fileType);
            if (channelId > 0) {
                dir = new File(dir, String.valueOf(channelId));
            }
            dir.mkdirs();
            File target = new File(dir, fileName);
            GetRealpathFromUri.copy(context, copied ? Uri.fromFile(copiedFile) : uri, target);
            FuguFileDetails details = new FuguFileDetails();
            details.setFileName(fileName);
            details.setFilePath(target.getAbsolutePath());
            details.setFileSize(FuguUtils.formatFileSize(target.length()));
            return details;
        } catch (IOException e) {
            return null;
        }
    }

    /** The saved image "fileName" scaled to at most 1600 px a side, written as JPEG under Images/compressed. */
    public String compressAndSaveBitmap(Context context, String extension, String fileName) throws IOException {
        File source = new File(typeDir(FuguAppConstant.FILE_TYPE_MAP.get(extension)), fileName);
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
        if (bitmap == null) {
            throw new IOException("Not an image: " + source);
        }
        float scale = (float) MAX_IMAGE_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        File dir = new File(typeDir(FuguAppConstant.FileType.IMAGE_FILE), "compressed");
        dir.mkdirs();
        File target = new File(dir, split(fileName)[0] + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return target.getAbsolutePath();
    }

    private File typeDir(FuguAppConstant.FileType type) {
        return new File(context.getFilesDir(), (type == null ? FuguAppConstant.FileType.FILE : type).getDirectory());
    }

    /** {base name, lower-case extension or ""}. */
    private static String[] split(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 && dot < name.length() - 1
                ? new String[]{name.substring(0, dot), name.substring(dot + 1).toLowerCase()} : new String[]{name, ""};
    }
}
