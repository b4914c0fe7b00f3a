package tw.com.belsanex.Yzucems.Object;

/** Reply to A0 (sign-in) and A12 (set password). */
public class LoginObject extends BaseObject {
    private String member_id;
    private String member_firebase_uid;
    private String firebase_user;
    private String firebase_password;

    public String getMember_id() {
        return member_id;
    }

    public String getMember_firebase_uid() {
        return member_firebase_uid;
    }

    public String getFirebase_user() {
        return firebase_user;
    }

    public String getFirebase_password() {
        return firebase_password;
    }
}
