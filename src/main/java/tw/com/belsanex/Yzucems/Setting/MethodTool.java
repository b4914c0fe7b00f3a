package tw.com.belsanex.Yzucems.Setting;

import android.content.Context;
import android.content.SharedPreferences;

import tw.com.belsanex.Yzucems.R;

/**
 * Reads the signed-in member from the "Contact" preferences that LoginModel writes.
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
}
