package ru.seltevo.bgbilling.server.util;

import java.security.SecureRandom;

import ru.seltevo.common.ParameterMap;

/**
 * Contract passwords: their allowed characters (setting password.chars) and length (password.length.min,
 * password.length.max), and new random ones.
 */
public class PswdGen
{
    private static final String DEFAULT_CHARS = "1234567890QWERTYUIOPLKJHGFDSAZXCVBNMqwertyuioplkjhgfdsazxcvbnm";

    private static final SecureRandom random = new SecureRandom();

    public static String getPasswordChars(ParameterMap setup)
    {
        return setup.get("password.chars", DEFAULT_CHARS);
    }

    public static int getPasswordLengthMin(ParameterMap setup)
    {
        return setup.getInt("password.length.min", 6);
    }

    public static int getPasswordLengthMax(ParameterMap setup)
    {
        return setup.getInt("password.length.max", 32);
    }

    /**
     * Whether every character of the password is one of the allowed.
     */
    public static boolean checkChars(String password, String chars)
    {
        // Only the characters are checked: an empty password passes, and the length limits are not
        // applied here.
        for(int i = 0; i < password.length(); i++)
        {
            if(chars.indexOf(password.charAt(i)) < 0)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * A random password of the minimum length made of the allowed characters.
     */
    public static String generatePassword(ParameterMap setup)
    {
        String chars = getPasswordChars(setup);
        StringBuilder sb = new StringBuilder();
        // The length is always password.length.min, e.g. 6 by default; the maximum is not used. A
        // minimum of 0 or less gives an empty password.
        for(int i = getPasswordLengthMin(setup); i > 0; i--)
        {
            // Each position is drawn uniformly over the string, so a character listed twice in
            // password.chars comes up twice as often. An empty string of characters makes nextInt
            // throw.
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
