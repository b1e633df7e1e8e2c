package com.vellevel.alert.sender;

import java.util.regex.Pattern;

public class EmailValidator {

    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[\\w.%+-]+@[\\w-]+(?:\\.[\\w-]+)+$");

    /**
     * True for a plain address such as someone@example.com; false for null, or text with no @
     * or no domain.
     */
    public static boolean validate(String email) {
        return email != null && EMAIL_PATTERN.matcher(email).matches();
    }
}
