/*
 * Tests text against one e-mail pattern; isValidEmail is another name for isValid.
 */
package cn.calvito.lskj.utils;

import java.util.regex.Pattern;

/**
 * Checks that a text is an e-mail address (name@host.domain).
 */
public class EmailValidator {
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isValid(String email) {
        // Null gives false, and surrounding spaces are ignored.
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean isValidEmail(String email) {
        return isValid(email);
    }
}
