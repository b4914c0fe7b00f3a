/*
 * Sends a read or cancel-sign-up request for one activity to the server's api endpoint and reports
 * the outcome to the user. The constructor looks up the loading overlay views in the owning
 * activity, so it must be built after that activity's content view is set.
 * netWorkIsReadOrCancelSignUp shows the overlay, posts a JSON body holding a mode code, the member
 * id and the activity id, and its callback hides the overlay again. Only the cancel mode turns the
 * server's status code into a dialog, and its success dialog leads back to MainActivity.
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

public class MainDetailModel {

    private AVLoadingIndicatorView loadingIndicator;
    private Activity activity;
    /**
     * Overwritten by each parsed response; it is read only inside the callback that set it.
     */
    private BaseObject baseObject;
    private ConstraintLayout layout;
    private RelativeLayout loadingLayout;

    MainDetailModel(Activity activity){
        this.activity=activity;
        setUI();
    }

    //init試圖
    public void setUI(){
        layout=(ConstraintLayout)activity.findViewById(R.id.layout);
        loadingIndicator=(AVLoadingIndicatorView) activity.findViewById(R.id.loadingIndicator);
        loadingLayout=(RelativeLayout)activity.findViewById(R.id.loadingLayout);
        // Draws the overlay above its sibling views so that it covers the form while a request
        // runs.
        loadingLayout.bringToFront();
    }

    //請求api
    public void netWorkIsReadOrCancelSignUp(String memberId,String activities_id,final boolean isRead) {
        // Blocks the root layout and shows the overlay; both callbacks undo these three steps when
        // the request ends.
        layout.setClickable(false);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.smoothToShow();
        final String mode;

        // True gives D2 and false gives D3; mode is final so the anonymous callback below can read
        // it.
        if(isRead){
            //讀訊
            mode="D2";
        }else{
            //取消報名
            mode="D3";
        }

        // A new Retrofit is built on each call. Converters are tried in the order added: the
        // scalars converter takes plain String and primitive values, and Gson takes the rest, such
        // as BaseObject.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(activity.getString(R.string.hjiUrl) + "api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        IsRead isReadOrNoJson = retrofit.create(IsRead.class);
        //建立欲傳遞的JSON
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mode",mode);
            jsonObject.put("member_id",memberId);
            jsonObject.put("activities_id",activities_id);

            // enqueue runs the request off the main thread, and Retrofit on Android delivers both
            // callbacks on the main thread, so they may touch views.
            Call<BaseObject> call = isReadOrNoJson.getCall(jsonObject.toString());
            call.enqueue(new Callback<BaseObject>() {
                @Override
                public void onResponse(Call<BaseObject> call, Response<BaseObject> response) {
                    // An HTTP error has no body: handled as a failed request.
                    if (response.body() == null) {
                        // Calling onFailure directly gives a body-less reply the same 請求逾時 dialog
                        // and the same UI restore; return skips the parsing, which needs a body.
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    Gson gson = new Gson();
                    // The round trip through JSON text copies the body into a fresh BaseObject
                    // held in the field.
                    String jsonString = gson.toJson(response.body());
                    gson = new Gson();
                    baseObject = gson.fromJson(jsonString, BaseObject.class);

                    // For D2 the reply only hides the overlay. Status codes other than 200, 1006
                    // and 1009 show no dialog.
                    if(mode.equals("D3")){
                        switch (baseObject.getStatus_code()) {
                            case "200":
                                dialogTipsSwitchActivity("取消報名成功");
                                break;
                            case "1006":
                                dialogTips("取消報名失敗");
                                break;
                            case "1009":
                                dialogTips("已報名");
                                break;
                        }
                    }

                    loadingIndicator.smoothToHide();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    layout.setClickable(true);
                }

                @Override
                public void onFailure(Call<BaseObject> call, Throwable t) {
                    dialogTips("請求逾時");
                    Log.e("TAG/onFailure", "請求逾時" + t.getMessage());

                    loadingIndicator.smoothToHide();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    layout.setClickable(true);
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
                // Reopens MainActivity with the fragment extra set to Announcement.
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
                // dialog is final so that this listener can capture it; the button only closes the
                // dialog.
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
