/*
 * Sends the two SMS-verification requests for an activity and turns the server's answers into
 * toasts or navigation. Each method builds its own Retrofit client on the hjiUrl resource plus
 * "api/". It packs its inputs, a mode code and the platform id into a JSON string and posts it
 * asynchronously, so the callback runs after the method has returned. netWorkingSendMessage (mode
 * A10) asks for a code to be texted. CheckVerification (mode A11) checks the code and, on success,
 * opens SetPasswordActivity with the phone and country code and finishes the calling activity.
 */
package tw.com.belsanex.Yzucems.Main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

import tw.com.belsanex.Yzucems.Object.BaseObject;
import tw.com.belsanex.Yzucems.Object.VerificationObject;
import tw.com.belsanex.Yzucems.R;

public class MessageVerificationModel {
    /*
     * 學號
     * 身分證
     * 手機號碼
     * 驗證碼
     * 接簡訊*/
    private Activity activity;
    /**
     * Each holds the last parsed reply of its request and is overwritten by every callback;
     * nothing else in this class reads them back.
     */
    private BaseObject baseObject;
    private VerificationObject verificationObject;

    MessageVerificationModel(Activity activity) {
        this.activity = activity;

    }

    /**
     * Returns at once; the outcome only appears later as a toast from the callback.
     */
    public void netWorkingSendMessage(String code, String id, String card, String phone) {
        // Rebuilt on every call. The base URL ends in "/" as Retrofit requires, and Scalars is
        // added before Gson so the String body goes out as raw JSON text rather than being
        // re-encoded by Gson as a quoted string.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(activity.getString(R.string.hjiUrl) + "api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Verification verification = retrofit.create(Verification.class);
        try {
            JSONObject object = new JSONObject();
            object.put("mode", "A10");
            object.put("platform_id", activity.getString(R.string.platform_id));
            object.put("country_code", code);
            object.put("member_student_id", id);
            object.put("member_identity_card", card);
            object.put("member_phone", phone);
            // Retrofit delivers Android callbacks on the main thread, which is why toasts can be
            // shown directly.
            verification.getCall(object.toString()).enqueue(new Callback<BaseObject>() {
                @Override
                public void onResponse(Call<BaseObject> call, Response<BaseObject> response) {
                    // An HTTP error has no body: handled as a failed request.
                    if (response.body() == null) {
                        // HTTP errors therefore get the same toast as network failures, e.g. a 500
                        // reply shows 請求逾時.
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    // The body is serialized back to JSON and parsed again, so baseObject is a
                    // separate copy of the reply.
                    String jsonResult = new Gson().toJson(response.body());
                    Gson gson = new Gson();
                    baseObject = gson.fromJson(jsonResult, BaseObject.class);
                    Log.e("TAG", baseObject.getStatus_code() + "");
                    // status_code is compared as a string: 200 means the SMS went out, 1005, 1006,
                    // 1008 and 1014 get their own messages, and any other code falls to the
                    // default login-failed toast.
                    switch (baseObject.getStatus_code()) {
                        case "200": //已寄出簡訊
                            Toast.makeText(activity, "已送出簡訊", Toast.LENGTH_SHORT).show();
                            break;
                        case "1005": //學號或身分證後五碼有誤
                            Toast.makeText(activity, "學號或身分證後五碼有誤", Toast.LENGTH_SHORT).show();
                            break;
                        case "1006": //登入失敗
                            Toast.makeText(activity, "登入失敗", Toast.LENGTH_SHORT).show();
                            break;
                        case "1008": //手機已申請，請修改手機
                            Toast.makeText(activity, "手機已申請，請修改手機", Toast.LENGTH_SHORT).show();
                            break;
                        case "1014": //已被停權
                            Toast.makeText(activity, "已被停權", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(activity, "登入失敗", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseObject> call, Throwable t) {
                    Toast.makeText(activity, "請求逾時", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            // If building the JSON fails, nothing is sent and no toast appears, only a stack trace
            // in the log.
            e.printStackTrace();
        }

    }

    /**
     * Takes phone, code and country code in that order, unlike netWorkingSendMessage, which takes
     * the country code first; all are Strings, so swapped arguments still compile.
     */
    public void CheckVerification(String phone, String verification, String countryCode) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(activity.getString(R.string.hjiUrl) + "api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        CheckVerification verifications = retrofit.create(CheckVerification.class);

        try {
            JSONObject object = new JSONObject();
            object.put("mode", "A11");
            object.put("platform_id", activity.getString(R.string.platform_id));
            object.put("country_code", countryCode);
            object.put("member_phone", phone);
            object.put("member_sms_verification", verification);

            verifications.getCall(object.toString()).enqueue(new Callback<VerificationObject>() {
                @Override
                public void onResponse(Call<VerificationObject> call, Response<VerificationObject> response) {
                    // An HTTP error has no body: handled as a failed request.
                    if (response.body() == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    String jsonResult = new Gson().toJson(response.body());
                    Gson gson = new Gson();
                    verificationObject = gson.fromJson(jsonResult, VerificationObject.class);
                    String onResult = verificationObject.getStatus_code();
                    switch (onResult) {
                        // The phone and country code go on as extras under member_phone and
                        // country_code, and finish() removes this screen so Back does not return
                        // to verification.
                        case "200": //登入成功
                            Toast.makeText(activity, "登入成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(activity, SetPasswordActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("member_phone", phone);
                            bundle.putString("country_code", countryCode);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                            activity.finish();
                            break;
                        case "1005": //帳密錯誤請重新檢查
                            Log.e("???", response.toString());
                            Toast.makeText(activity, "帳密錯誤請重新檢查", Toast.LENGTH_SHORT).show();
                            break;
                        case "1006": //登入失敗
                            Toast.makeText(activity, "登入失敗", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(activity, "登入失敗", Toast.LENGTH_SHORT).show();

                    }
                }

                @Override
                public void onFailure(Call<VerificationObject> call, Throwable t) {
                    Toast.makeText(activity, "請求逾時", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
