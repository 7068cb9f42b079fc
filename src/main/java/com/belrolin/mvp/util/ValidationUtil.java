package com.belrolin.mvp.util;

import java.util.regex.Pattern;

public class ValidationUtil {
    private static final Pattern NAME = Pattern.compile("^[\\p{L}\\p{N}][\\p{L}\\p{N} ._'&-]*$");

    /** A non-empty name of letters, digits, spaces and . _ ' & -, starting with a letter or digit. */
    public static boolean checkName(String name) {
        return name != null && NAME.matcher(name.trim()).matches();
    }
}
