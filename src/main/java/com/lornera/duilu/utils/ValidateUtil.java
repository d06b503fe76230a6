package com.lornera.duilu.utils;

import java.util.regex.Pattern;

/**
 * Input checks of the login and settings forms.
 */
public class ValidateUtil {

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern CODE = Pattern.compile("^\\d{6}$");
    /** Chinese characters, letters, digits and spaces only. */
    private static final Pattern NORMAL_TEXT = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9 ]+$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /** An 11-digit mainland mobile number starting with 1. */
    public static boolean isValidPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /** An SMS verification code: six digits. */
    public static boolean isValidCode(String code) {
        return code != null && CODE.matcher(code).matches();
    }

    public static boolean isNormalText(String text) {
        return text != null && NORMAL_TEXT.matcher(text).matches();
    }

    public static boolean isValidName(String name) {
        return isNormalText(name);
    }

    public static boolean isEmail(String mail) {
        return mail != null && EMAIL.matcher(mail).matches();
    }

    public static boolean isValidEmail(String mail) {
        return isEmail(mail);
    }
}
