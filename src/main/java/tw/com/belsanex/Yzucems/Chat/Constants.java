/*
 * Holds a single shared static integer constant for the chat package.
 */
package tw.com.belsanex.Yzucems.Chat;

public class Constants {

    public static final int ERROR_DIALOG_REQUEST = 9001;

}
