package models;

/**
 * Values shared between screens for the signed-in session.
 */
public class AppConstants {
    /** The signed-in phone with its "+" prefix, e.g. "+923121234567". */
    public static String phoneNumber = "";
}
