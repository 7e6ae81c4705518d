package com.qualara.mobilesdk.utils;

import java.util.regex.Pattern;

/**
 * Checks the form of an email address.
 */
public class EmailValidator {
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * @return true when the text looks like name@domain.tld
     */
    public boolean validate(String email) {
        return EMAIL_PATTERN.matcher(email).matches();
    }
}
