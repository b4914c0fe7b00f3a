/*
 * Submits a sign-up for one activity to the server's api endpoint and reports the server's answer
 * in a dialog. The constructor looks up the loading overlay in the owning activity, so it must be
 * created after that activity's content view is set. netWorkSignUp takes the seven strings from
 * SignUPActivity.setAPiValue by position and posts them as a JSON body with mode D1. Its callback
 * hides the overlay again whether the request succeeds or fails. A 200 status opens a dialog whose
 * button returns to MainActivity; a failed request shows a toast.
 */
package tw.com.belsanex.Yzucems.Announcement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import tw.com.belsanex.Yzucems.Main.MainActivity;
import tw.com.belsanex.Yzucems.Object.BaseObject;
import tw.com.belsanex.Yzucems.R;

public class SignUpModel {
    private AVLoadingIndicatorView loadingIndicator;
    private Activity activity;
    private ConstraintLayout layout;
    /**
     * Replaced by each parsed response and read only inside the callback that set it.
     */
    private BaseObject baseObject;
    private RelativeLayout loadingLayout;

    SignUpModel(Activity activity){
        this.activity=activity;
        initialize();
    }

    private void initialize(){
        layout=(ConstraintLayout)activity.findViewById(R.id.layout);
        loadingIndicator=(AVLoadingIndicatorView)activity.findViewById(R.id.loadingIndicator);
        loadingLayout=(RelativeLayout)activity.findViewById(R.id.loadingLayout);
        // Draws the overlay above its sibling views so it covers the form while the request runs.
        loadingLayout.bringToFront();
    }

    //請求api
    public void netWorkSignUp(String[] s) {
        // Blocks the root layout and shows the overlay; each callback undoes these three steps.
        layout.setClickable(false);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.smoothToShow();

        // Built per call. Converters are tried in the order added: scalars handles plain String
        // and primitive values, and Gson handles BaseObject.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(activity.getString(R.string.hjiUrl) + "api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        IsRead isReadOrNoJson = retrofit.create(IsRead.class);
        //建立欲傳遞的JSON
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mode","D1");
            // Index order follows setAPiValue: 0 member id, 1 activity id, 2 people, 3 meal, 4
            // foraging, 5 vegan, 6 memo.
            jsonObject.put("member_id",s[0]);
            jsonObject.put("activities_id",s[1]);
            jsonObject.put("rel_activities_member_people_count",s[2]);
            jsonObject.put("rel_activities_member_meal",String.valueOf(s[3]));
            jsonObject.put("rel_activities_member_foraging_count",s[4]);
            jsonObject.put("rel_activities_member_vegan_count",s[5]);
            jsonObject.put("rel_activities_member_memo",String.valueOf(s[6]));

            Call<BaseObject> call = isReadOrNoJson.getCall(jsonObject.toString());
            // Retrofit runs the request in the background and delivers the callbacks on the main
            // thread, so they can update views and show dialogs.
            call.enqueue(new Callback<BaseObject>() {
                @Override
                public void onResponse(Call<BaseObject> call, Response<BaseObject> response) {
                    // An HTTP error has no body: handled as a failed request.
                    if (response.body() == null) {
                        // A reply without a body goes through onFailure, so it gets the same toast
                        // and UI restore; return skips the parsing below.
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(response.body());
                    gson = new Gson();
                    // Serializing the body to JSON and parsing it back yields a fresh BaseObject
                    // for the field.
                    baseObject = gson.fromJson(jsonString, BaseObject.class);

                    // Status codes other than 200, 1006 and 1009 show no dialog, and the overlay
                    // is still hidden below.
                    switch (baseObject.getStatus_code()) {
                        case "200":
                            dialogTipsSwitchActivity("報名成功");
                            break;
                        case "1006":
                            dialogTips("報名失敗");
                            break;
                        case "1009":
                            dialogTips("已報名");
                            break;
                    }
                    layout.setClickable(true);
                    loadingLayout.setVisibility(View.INVISIBLE);
                    loadingIndicator.smoothToHide();
                }

                @Override
                public void onFailure(Call<BaseObject> call, Throwable t) {
                    // A toast rather than a dialog, so a failed request needs no tap to dismiss.
                    Toast.makeText(activity, "請求逾時", Toast.LENGTH_SHORT).show();
                    Log.e("TAG/onFailure", "請求失敗" + t.getMessage());

                    layout.setClickable(true);
                    loadingLayout.setVisibility(View.INVISIBLE);
                    loadingIndicator.smoothToHide();
                }
            });
        } catch (JSONException e) {
            // A JSONException here means that no request was enqueued.
            e.printStackTrace();
        }
    }

    //建立有切換回Activity的Dialog
    private void dialogTipsSwitchActivity(String dialogMessage){
        View view= LayoutInflater.from(activity).inflate(R.layout.dialog_tips,null);
        AlertDialog.Builder builder=new AlertDialog.Builder(activity);
        builder.setView(view);
        final AlertDialog dialog =builder.create();

        TextView textView =view.findViewById(R.id.textMessage);
        textView.setText(dialogMessage);

        Button button=view.findViewById(R.id.buttonDialog);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to MainActivity with the fragment extra set to Announcement.
                Intent i=new Intent(activity,MainActivity.class);
                i.putExtra("fragment","Announcement");
                activity.startActivity(i);
            }
        });

        dialog.show();
    }

    //建立Dialog
    private void dialogTips(String dialogMessage){
        View view= LayoutInflater.from(activity).inflate(R.layout.dialog_tips,null);
        AlertDialog.Builder builder=new AlertDialog.Builder(activity);
        builder.setView(view);
        final AlertDialog dialog =builder.create();

        TextView textView =view.findViewById(R.id.textMessage);
        textView.setText(dialogMessage);

        Button button=view.findViewById(R.id.buttonDialog);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog is final so this listener can capture it; the button only closes the
                // dialog.
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
