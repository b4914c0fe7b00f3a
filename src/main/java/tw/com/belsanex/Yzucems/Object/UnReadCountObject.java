package tw.com.belsanex.Yzucems.Object;

/** Reply to the unread-count request: {"status_code":"200","unread_count":"3"}. */
public class UnReadCountObject extends BaseObject {
    private String unread_count;

    public String getUnread_count() {
        return unread_count;
    }
}
