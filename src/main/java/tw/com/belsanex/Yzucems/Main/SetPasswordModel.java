/*
 * Submits the password chosen after SMS verification and reacts to the server's reply. setPassword
 * asynchronously posts a mode A12 JSON string with the platform id, country code, phone and
 * password through LoginInterface. A 200 status shows a success toast, opens LoginActivity and
 * finishes the calling activity; every other status, or an empty reply, only shows a toast.
 */
package tw.com.belsanex.Yzucems.Main;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import tw.com.belsanex.Yzucems.Object.LoginObject;
import tw.com.belsanex.Yzucems.Other.LoginActivity;
import tw.com.belsanex.Yzucems.Other.LoginInterface;
import tw.com.belsanex.Yzucems.R;

public class SetPasswordModel {
    private Activity activity;
    /**
     * Holds the last parsed reply; it is written only inside the callback.
     */
    private LoginObject loginObject;

    SetPasswordModel(Activity activity){
        this.activity = activity;
    }

    /**
     * The account argument is sent as member_phone, so callers pass the verified phone number
     * there.
     */
    public void setPassword(String code, String account, String password) {

        // Same client setup as the verification requests: Scalars before Gson keeps the String
        // body as raw JSON text.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(activity.getString(R.string.hjiUrl) + "api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        LoginInterface login = retrofit.create(LoginInterface.class);

        try {
            JSONObject object = new JSONObject();
            object.put("mode", "A12");
            object.put("platform_id", activity.getString(R.string.platform_id));
            object.put("country_code", code);
            object.put("member_phone", account);
            object.put("member_pwd", password);
            login.getCall(object.toString()).enqueue(new Callback<LoginObject>() {
                @Override

                public void onResponse(Call<LoginObject> call, Response<LoginObject> response) {
                    // An HTTP error has no body: handled as a failed request.
                    if (response.body() == null) {
                        // Empty bodies, such as on an HTTP error, end in the 請求逾時 toast rather
                        // than 註冊失敗.
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    String jsonResult = new Gson().toJson(response.body());
                    Gson gson = new Gson();
                    loginObject = gson.fromJson(jsonResult, LoginObject.class);
                    // Only 200 counts as success; 1006 and the default branch show the same 註冊失敗
                    // message, and the status is read from a Gson copy of the body.
                    switch (loginObject.getStatus_code()) {
                        case "200": //註冊成功
                            Toast.makeText(activity, "註冊成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(activity, LoginActivity.class);
                            activity.startActivity(intent);
                            activity.finish();
                            break;

                            case "1006": //註冊失敗
                                Toast.makeText(activity, "註冊失敗", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(activity, "註冊失敗", Toast.LENGTH_SHORT).show();
                                break;

                    }

                }

                @Override
                public void onFailure(Call<LoginObject> call, Throwable t) {
                    Toast.makeText(activity, "請求逾時", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            // A JSON build error leaves the request unsent and shows no toast.
            e.printStackTrace();
        }


    }
}
