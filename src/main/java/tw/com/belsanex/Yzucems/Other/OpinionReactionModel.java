/*
 * Runs the feedback screen: it first loads the member's profile to prefill the contact fields,
 * then posts whatever the user typed. Both requests follow the same pattern: make the layout
 * unclickable, show the loading overlay, enqueue, and undo all three in every callback path,
 * including the no-body path. Views are looked up once in the constructor from the Activity, so
 * the Activity's content view must already be set.
 */
package tw.com.belsanex.Yzucems.Other;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import tw.com.belsanex.Yzucems.Object.BaseObject;
import tw.com.belsanex.Yzucems.Object.MeObject;
import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.Setting.CustomiseAlertDialog;
import tw.com.belsanex.Yzucems.Setting.MethodTool;

public class OpinionReactionModel {

    private MethodTool methodTool;

    private AVLoadingIndicatorView loadingIndicator;
    private RelativeLayout loadingLayout;
    private LinearLayout layout;

    private EditText compony;
    private EditText name;
    private EditText cellPhone;
    private EditText tellPhone;
    private EditText message;


    private Activity activity;

    /**
     * Holds the last profile response; it is read only inside the profile callback.
     */
    private MeObject meObject;

    /**
     * findViewById returns null for views not in the current layout, so building this before
     * setContentView would make bringToFront in initialization throw.
     */
    OpinionReactionModel(Activity activity){
        this.activity = activity;
        initialization();
    }

    private void initialization(){
        loadingIndicator = (AVLoadingIndicatorView) activity.findViewById(R.id.loadingIndicator);
        loadingLayout = (RelativeLayout) activity.findViewById(R.id.loadingLayout);
        // Keeps the loading overlay drawn above the form fields.
        loadingLayout.bringToFront();

        compony = (EditText) activity.findViewById(R.id.compony);
        name = (EditText) activity.findViewById(R.id.name);
        cellPhone = (EditText) activity.findViewById(R.id.cellPhone);
        tellPhone = (EditText) activity.findViewById(R.id.tellPhone);
        message = (EditText) activity.findViewById(R.id.message);
        layout = (LinearLayout) activity.findViewById(R.id.layout);

        methodTool = new MethodTool(activity);
    }

    // 個人資料 - 連線
    public void netWorkMemberInfo(){
        // Reversed by setClickable(true) in both callbacks, so the two must stay paired.
        layout.setClickable(false);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.smoothToShow();

        // Gson parameter
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(activity.getString(R.string.hjiUrl) + "api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // call method
        MeInterface meInterface = retrofit.create(MeInterface.class);

        try {
            JSONObject jsonObject = new JSONObject();
            // The "E3" profile request carries only the stored member id.
            jsonObject.put("mode", "E3");
            jsonObject.put("member_id", methodTool.getMemberId());

            Call<MeObject> call = meInterface.getCall(jsonObject.toString());
            call.enqueue(new Callback<MeObject>() {
                @Override
                public void onResponse(Call<MeObject> call, Response<MeObject> response) {
                    // An HTTP error has no body: handled as a failed request.
                    if (response.body() == null) {
                        // Sent to onFailure so the overlay is still hidden and the layout made
                        // clickable again.
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    // 轉換物件
                    String jsonResult = new Gson().toJson(response.body());
                    Gson gson = new Gson();
                    meObject = gson.fromJson(jsonResult,MeObject.class);

                    // 資料帶入
                    if(meObject.getMember_company() != null)    compony.setText(meObject.getMember_company());
                    if(meObject.getMember_name() != null)       name.setText(meObject.getMember_name());
                    if(meObject.getMember_phone() != null)      cellPhone.setText(meObject.getMember_phone());
                    if(meObject.getMember_tel() != null)   tellPhone.setText(meObject.getMember_tel());

                    // The overlay is hidden only after the fields are filled, so the user does not
                    // see them change.
                    loadingIndicator.smoothToHide();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    layout.setClickable(true);
                }

                @Override
                public void onFailure(Call<MeObject> call, Throwable t) {
                    // 顯示訊息
                    Toast.makeText(activity, "請求逾時", Toast.LENGTH_SHORT).show();
                    // 測試
                    System.out.println("請求失敗");
                    // For the no-body case the message reads "HTTP " plus the code, for example
                    // "HTTP 500".
                    System.out.println(t.getMessage());

                    loadingIndicator.smoothToHide();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    layout.setClickable(true);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 意見回饋 - 連線
    public void netWorkSendMessage(){
        layout.setClickable(false);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.smoothToShow();

        // Gson parameter
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(activity.getString(R.string.hjiUrl) + "api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // call method
        ReactionInterface reactionInterface = retrofit.create(ReactionInterface.class);

        try {
            JSONObject jsonObject = new JSONObject();
            // The "R0" feedback request sends the field texts as typed, empty strings included;
            // nothing is checked here before sending.
            jsonObject.put("mode", "R0");
            jsonObject.put("platform_id",activity.getString(R.string.platform_id));
            jsonObject.put("reaction_company", compony.getText().toString());
            jsonObject.put("reaction_member_name", name.getText().toString());
            jsonObject.put("reaction_phone", cellPhone.getText().toString());
            jsonObject.put("reaction_tel", tellPhone.getText().toString());
            jsonObject.put("reaction_content", message.getText().toString());

            Call<BaseObject> call = reactionInterface.getCall(jsonObject.toString());
            call.enqueue(new Callback<BaseObject>() {
                @Override
                public void onResponse(Call<BaseObject> call, Response<BaseObject> response) {
                    // An HTTP error has no body: handled as a failed request.
                    if (response.body() == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    // 轉換物件
                    String jsonResult = new Gson().toJson(response.body());
                    BaseObject baseObject = new Gson().fromJson(jsonResult, BaseObject.class);
                    CustomiseAlertDialog customiseAlertDialog = new CustomiseAlertDialog(activity);

                    // Only "200" and "1006" are handled; any other code shows nothing and just
                    // falls through to hiding the overlay.
                    switch (baseObject.getStatus_code()){
                        case "200":
                            // 顯示訊息
                            customiseAlertDialog.dialogTipsFinishActivity("意見已反應");
                            break;

                        case "1006":
                            // 顯示訊息
                            Toast.makeText(activity, "發送失敗", Toast.LENGTH_SHORT).show();
                            break;
                    }

                    // Runs for every status code, handled or not.
                    loadingIndicator.smoothToHide();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    layout.setClickable(true);
                }

                @Override
                public void onFailure(Call<BaseObject> call, Throwable t) {
                    // 顯示訊息
                    Toast.makeText(activity, "請求逾時", Toast.LENGTH_SHORT).show();
                    // 測試
                    System.out.println("請求失敗");
                    System.out.println(t.getMessage());

                    loadingIndicator.smoothToHide();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    layout.setClickable(true);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
