/*
 * String helpers that compare with equals, so a null first argument throws a NullPointerException.
 */
package tw.com.belsanex.Yzucems.Chat.util;

public class Check {

    public static boolean isEmpty(String input) {
        return input.equals("");
    }

    public static boolean doStringsMatch(String s1, String s2) {
        return s1.equals(s2);
    }

}
