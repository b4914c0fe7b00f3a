package tw.com.belsanex.Yzucems.Setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import tw.com.belsanex.Yzucems.R;

/**
 * Reads the signed-in member from the "Contact" preferences that LoginModel writes, and checks a
 * new password.
 */
public class MethodTool {

    private Context context;

    public MethodTool(Context context) {
        this.context = context;
    }

    /**
     * The member id, or memberIdValue ("-1") when nobody is signed in.
     */
    public String getMemberId() {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("Contact", Context.MODE_PRIVATE);
        return sharedPreferences.getString(context.getString(R.string.memberId), context.getString(R.string.memberIdValue));
    }

    /**
     * Checks run in order: empty new password, then length of both fields, then equality. The
     * first rule broken shows its toast and gives false. For example, "abc12" (5 chars) gets the
     * length toast, and "abcdef" with confirmation "abcdeg" gets the mismatch toast.
     */
    public boolean checkNewPassword(String newPassword, String sureNewPassword) {
        if (newPassword.equals("")) {
            Toast.makeText(context, "新密碼不得為空值", Toast.LENGTH_SHORT).show();
        } else if (newPassword.length() < 6 || sureNewPassword.length() < 6) {
            Toast.makeText(context, "密碼至少需要六位數", Toast.LENGTH_SHORT).show();
        } else if (!newPassword.equals(sureNewPassword)) {
            Toast.makeText(context, "新密碼及確認新密碼欄位不相同", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }
}
