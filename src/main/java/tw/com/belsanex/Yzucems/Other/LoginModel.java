/*
 * Logs a member in with a JSON POST and, when the server answers "200", saves the returned ids,
 * signs in to Firebase and opens the main screen. The constructor reads the saved device token
 * from the "Contact" preferences, plus build info, before any request is built. netWorking puts
 * these together with the credentials into one request, and its callback branches on status_code.
 * saveAccountAndFirebaseUuid writes back into the same "Contact" preferences that getDeviceInfo
 * reads.
 */
package tw.com.belsanex.Yzucems.Other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import tw.com.belsanex.Yzucems.Main.MainActivity;
import tw.com.belsanex.Yzucems.Object.LoginObject;
import tw.com.belsanex.Yzucems.R;

// 登入 存入 雲端金鑰
public class LoginModel {

    private String userAccount;
    private String userPassword;
    /**
     * Replaced by each response that has a body; saveAccountAndFirebaseUuid and the Firebase
     * sign-in read it, so they must run only after it is assigned in onResponse.
     */
    private LoginObject loginObject = new LoginObject();
    private String deviceToken;
    private String deviceBrand;
    private String deviceModel;
    private String deviceVersion;
    private TextView textTitle;
    private TextView textMessage;
    private Button buttonDialog;
    private Activity activity;
    private EditText editTextAccount;

    /**
     * Sent unchanged as member_device_os on every login request.
     */
    private static final String DEVICE_OS = "1";

    /**
     * Device token and build info are captured once, here, so a token saved after this instance is
     * built is not sent by it.
     */
    LoginModel(String userAccount, String userPassword, Activity activity){
        this.userAccount = userAccount;
        this.userPassword = userPassword;
        this.activity = activity;
        editTextAccount = (EditText) activity.findViewById(R.id.editTextAccount);

        getDeviceInfo();
    }

    private void getDeviceInfo(){
        // 取得裝置金鑰
        SharedPreferences sharedPreferences = activity.getSharedPreferences(
                "Contact", 0);
        // "-1" is the fallback when no token has been saved, and that string is then sent as
        // member_token.
        deviceToken = sharedPreferences.getString(activity.getString(R.string.token), "-1");
        // 取得裝置資訊
        deviceBrand = android.os.Build.BRAND;
        deviceModel = android.os.Build.MODEL;
        deviceVersion = android.os.Build.VERSION.RELEASE;

    }

    public void netWorking(){
        // Retrofit is rebuilt on each call; the scalars converter is added before Gson so the
        // String body is sent as raw JSON text rather than re-encoded as a quoted JSON string.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(activity.getString(R.string.hjiUrl) + "api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        LoginInterface loginInterface = retrofit.create(LoginInterface.class);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mode","A0");
            jsonObject.put("platform_id", activity.getString(R.string.platform_id));
            jsonObject.put("member_phone",userAccount);
            jsonObject.put("member_pwd",userPassword);
            jsonObject.put("member_device_os", DEVICE_OS);
            jsonObject.put("member_token",deviceToken);
            jsonObject.put("member_device_brand",deviceBrand);
            jsonObject.put("member_device_model",deviceModel);
            jsonObject.put("member_device_version",deviceVersion);
            // The request body is the serialized JSONObject string, not a typed object.
            Call<LoginObject> call = loginInterface.getCall(jsonObject.toString());
            call.enqueue(new Callback<LoginObject>() {
                @Override
                public void onResponse(Call<LoginObject> call, Response<LoginObject> response) {
                    // An HTTP error has no body: handled as a failed request.
                    if (response.body() == null) {
                        // Routing to onFailure reuses its toast, so an HTTP error and a network
                        // error look the same to the user.
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    // Serializing the body and parsing it again yields a fresh LoginObject that is
                    // then kept in the field.
                    String jsonResult = new Gson().toJson(response.body());
                    Gson gson = new Gson();
                    loginObject = gson.fromJson(jsonResult, LoginObject.class);

                    // 判斷回傳值是否正常
                    switch (loginObject.getStatus_code()){
                        case "200":
                            // 200 登入成功
                            Toast.makeText(activity, "登入成功", Toast.LENGTH_SHORT).show();

                            // 資料保存
                            saveAccountAndFirebaseUuid();

                            // Firebase登入
                            signInFirebaseChat(loginObject.getFirebase_user(), loginObject.getFirebase_password());

                            // 登入成功 導到主頁
                            Intent intent = new Intent(activity, MainActivity.class);
                            // The Firebase sign-in above is asynchronous, so MainActivity starts
                            // without waiting for it; the login activity is not finished here.
                            activity.startActivity(intent);
                            break;
                        case "1005":
                            // 登入失敗
                            Toast.makeText(activity, "帳密錯誤請重新檢查", Toast.LENGTH_SHORT).show();
                            break;
                        // "1006" and every unlisted code show the same generic failure message;
                        // only "1005" gets the credentials message.
                        case "1006":
                            // 登入失敗
                            Toast.makeText(activity, "登入失敗", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            // 登入失敗
                            Toast.makeText(activity, "登入失敗", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }

                @Override
                public void onFailure(Call<LoginObject> call, Throwable t) {
                    // 請求失敗 請求逾時
                    Toast.makeText(activity, "請求逾時", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    // 儲存sharePreferences傳值
    private void saveAccountAndFirebaseUuid(){
        Context context = activity.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "Contact", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The preference keys come from string resources; OtherFragment reads the memberId key
        // back and treats "-1" as logged out.
        editor.putString(activity.getString(R.string.memberId),loginObject.getMember_id());
        editor.putString(activity.getString(R.string.member_firebase_uid),loginObject.getMember_firebase_uid());

        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    private void signInFirebaseChat(String email, String password) {
        // Skipped when either credential is null or empty, since TextUtils.isEmpty is true for
        // both.
        if(!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).
                    addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // On a failed Firebase sign-in, any earlier Firebase session is cleared so it
                    // does not stay signed in under another account.
                    Log.i("AppLog","登出");
                    FirebaseAuth.getInstance().signOut();
                }
            });
        }
    }


}
