/*
 * Sends a member's password change request and drives the screen's loading overlay and result
 * dialogs. network makes the layout unclickable, shows the overlay and posts a JSON body with mode
 * E13 through Retrofit. The callback then maps the returned status code to a dialog and restores
 * the screen. On success the dialog's button finishes the activity, while error dialogs only close
 * themselves. The activity passed in must already have its content view set.
 */
package tw.com.belsanex.Yzucems.Other;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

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
import tw.com.belsanex.Yzucems.R;

public class ChangePasswordModel {

    private Activity activity;
    private ConstraintLayout layout;
    private AVLoadingIndicatorView loadingIndicator;

    private RelativeLayout loadingLayout;



    ChangePasswordModel(Activity activity){
        this.activity = activity;

        layout = (ConstraintLayout) activity.findViewById(R.id.layout);
        loadingIndicator = (AVLoadingIndicatorView) activity.findViewById(R.id.loadingIndicator);

        loadingLayout = (RelativeLayout) activity.findViewById(R.id.loadingLayout);
        // The overlay is raised above its siblings so that it draws over the form while a request
        // runs.
        loadingLayout.bringToFront();
    }


    public void network(String oldPassword,String password, String member_id){

        layout.setClickable(false);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.smoothToShow();


        // A new Retrofit instance is built on each call. The scalars converter comes first so the
        // String body is sent as raw text, and Gson parses the reply into BaseObject.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(activity.getString(R.string.hjiUrl)+"api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ChangePasswordInterface cpi = retrofit.create(ChangePasswordInterface.class);

        try {
            // The body has four keys: mode set to E13, member_id, member_pwd_old with the old
            // password and member_pwd with the new one.
            JSONObject json = new JSONObject();
            json.put("mode", "E13");
            json.put("member_id", member_id);
            json.put("member_pwd_old", oldPassword);
            json.put("member_pwd", password);


            Call<BaseObject> call = cpi.getCall(json.toString());
            call.enqueue(new Callback<BaseObject>() {
                @Override
                public void onResponse(Call<BaseObject> call, Response<BaseObject> response) {
                    // An HTTP error has no body: handled as a failed request.
                    if (response.body() == null) {
                        // This calls this callback's own onFailure directly, so the same error
                        // dialog appears and the overlay is cleared; the return stops the status
                        // handling below from running.
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    Gson gson = new Gson();
                    // The parsed body is serialized back to JSON and read again, which gives a
                    // separate BaseObject with the same fields.
                    String s = gson.toJson(response.body());
                    BaseObject object = gson.fromJson(s,BaseObject.class);

                    // Only codes 200, 1006 and 1011 open a dialog; any other code shows nothing,
                    // but the overlay is still hidden below.
                    switch (object.getStatus_code()){
                        case "200":
                            dialogTipsSwitchActivity("修改成功");
                            break;
                        case "1006":
                            dialogTips("修改密碼失敗");
                            break;
                        case "1011":
                            dialogTips("舊密碼輸入錯誤");
                            break;
                    }

                    loadingIndicator.smoothToHide();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    layout.setClickable(true);
                }

                @Override
                public void onFailure(Call<BaseObject> call, Throwable t) {
                    // Every failure, including a response without a body, shows the same message
                    // whatever the cause; the cause goes only to the log.
                    dialogTips("請求逾時");
                    Log.e("TAG/修改密碼失敗",""+t.getMessage());
                    loadingIndicator.smoothToHide();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    layout.setClickable(true);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Used only on success: the button finishes the activity, which closes the change-password
     * screen, and it does not dismiss the dialog itself.
     */
    private void dialogTipsSwitchActivity(String message){
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_tips, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        AlertDialog alert = builder.create();

        TextView textMessage = (TextView) view.findViewById(R.id.textMessage);
        textMessage.setText(message);

        Button buttonDialog = (Button) view.findViewById(R.id.buttonDialog);
        buttonDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        alert.show();
    }
    /**
     * Used for error codes and failures: the button only dismisses the dialog, so the user stays
     * on the form and can try again.
     */
    private void dialogTips(String message){
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_tips, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        AlertDialog alert = builder.create();

        TextView textMessage = (TextView) view.findViewById(R.id.textMessage);
        textMessage.setText(message);

        Button buttonDialog = (Button) view.findViewById(R.id.buttonDialog);
        buttonDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
        alert.show();
    }
}
