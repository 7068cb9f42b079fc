package com.belrolin.mvp.util;

import android.webkit.MimeTypeMap;

public class MimeTypes {
    /** The usual file extension of a mime type ("image/png" gives "png"), or null if unknown. */
    public static String lookupExt(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (ext == null && mimeType.contains("/")) {
            String subtype = mimeType.substring(mimeType.indexOf('/') + 1);
            if (subtype.matches("[a-z0-9]+")) {
                ext = subtype.equals("jpeg") ? "jpg" : subtype;
            }
        }
        return ext;
    }
}
