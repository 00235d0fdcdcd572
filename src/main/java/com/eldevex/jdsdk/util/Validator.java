package com.eldevex.jdsdk.util;

public class Validator {

    /**
     * 11 digits starting with 1.
     */
    public static boolean isPhoneNumber(String phone) {
        return phone.matches("1\\d{10}");
    }

    /**
     * Letters and digits only.
     */
    public static boolean isValidUsername(String username) {
        return username.matches("[A-Za-z0-9]+");
    }

    /**
     * Letters and digits only.
     */
    public static boolean isValidPassword(String password) {
        return password.matches("[A-Za-z0-9]+");
    }
}
