package tw.com.belsanex.Yzucems.Setting;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import me.leolin.shortcutbadger.ShortcutBadger;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import tw.com.belsanex.Yzucems.Object.UnReadCountObject;
import tw.com.belsanex.Yzucems.R;

/**
 * Asks the server (mode D4) how many activities the signed-in member has not read, and shows the
 * number as the app icon's badge (none when 0).
 */
public class UnReadCountApi {

    private Activity activity;

    public UnReadCountApi(Activity activity) {
        this.activity = activity;
    }

    public void netWork() {
        UnReadCountInterface service = new Retrofit.Builder()
                .baseUrl(activity.getString(R.string.hjiUrl) + "api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(UnReadCountInterface.class);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mode", "D4");
            jsonObject.put("platform_id", activity.getString(R.string.platform_id));
            jsonObject.put("member_id", new MethodTool(activity).getMemberId());
            service.getCall(jsonObject.toString()).enqueue(new Callback<UnReadCountObject>() {
                @Override
                public void onResponse(Call<UnReadCountObject> call, Response<UnReadCountObject> response) {
                    UnReadCountObject object = response.body();
                    if (object != null && "200".equals(object.getStatus_code())) {
                        int count = Integer.parseInt(object.getUnread_count());
                        if (count > 0) {
                            ShortcutBadger.applyCount(activity, count);
                        } else {
                            ShortcutBadger.removeCount(activity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<UnReadCountObject> call, Throwable t) {
                    Log.e("TAG/UnReadCountApi", "" + t.getMessage());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
