/*
 * Checks text against an email pattern or a mobile number pattern after trimming surrounding
 * whitespace; null is never valid.
 */
package com.galvavex.assistant.utils;

import java.util.regex.Pattern;

/**
 * 邮箱与手机号格式校验
 */
public class ValidateUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * Exactly eleven digits starting with 1, e.g. 12345678901; plus signs, spaces and separators
     * are rejected.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    public static boolean isPhone(String text) {
        return text != null && PHONE.matcher(text.trim()).matches();
    }
}
