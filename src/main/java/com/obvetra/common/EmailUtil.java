/*
 * Checks e-mail address syntax against one regular expression; null counts as invalid.
 */
package com.obvetra.common;

import java.util.regex.Pattern;

/**
 * E-mail address checks.
 */
public class EmailUtil {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+'-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
