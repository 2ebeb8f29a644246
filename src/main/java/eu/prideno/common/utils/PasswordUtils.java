package eu.prideno.common.utils;

import eu.prideno.common.logging.Log;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PasswordUtils {

    /**
     * Converts bytes to hex.
     *
     * @param digest Bytes to convert
     *
     * @return String
     */
    private static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%1$02X", b));
        }
        return sb.toString();
    }

    private static final Charset PASSWORD_CHARSET = Charset.forName("utf-8");
    private static final String SALT = "P9BV(&*^Rv76";

    /**
     * Applies an MD5 algorithm to the password String.
     *
     * @param password Password to hash
     *
     * @return MD5 hash
     */
    public static String getPasswordHash(String password) {
        try {
            password += SALT;
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] data = messageDigest.digest(password.getBytes(PASSWORD_CHARSET));

            return toHex(data);
        } catch (NoSuchAlgorithmException ex) {
            Log.error(ex);
            return null;
        }
    }

    /**
     * Creates a secret for password securing.
     *
     * @param username User's name
     * @param password User's password
     *
     * @return Secret
     */
    public static String getSecret(String username, String password) {
        return username + password;
    }

    /**
     * Prints a sample user secret in the form username:hash.
     *
     * @param args Arguments
     */
    public static void main(String[] args) {
        String username = "sampleuser".toLowerCase();
        String secret = username + ":" + getPasswordHash("1234");
        System.out.println(secret);
    }

}
