/*
 * Runs the two group-setting requests for GroupSettingActivity: networkCheckGroup loads each
 * member's checked flag and hands the result to the activity, and networkSave posts the keys of
 * checked members back. Both build a Retrofit client on the hjiUrl string resource plus "api/".
 * Both send a JSON text body holding a mode and the member id, and show a loading overlay while
 * the call runs. The loaded CheckGroupObject is kept in a field that networkSave reads, so a save
 * needs an earlier successful load or it fails on a null object. Both callbacks of each request
 * hide the overlay and make the layout clickable again.
 */
package tw.com.belsanex.Yzucems.Other;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import tw.com.belsanex.Yzucems.Object.BaseObject;
import tw.com.belsanex.Yzucems.Object.CheckGroupObject;
import tw.com.belsanex.Yzucems.R;

public class GroupSettingModel {
    private GroupSettingActivity activity;
    private BaseObject baseObject;
    /**
     * Set only by a networkCheckGroup response; networkSave reads the flags as they stand when it
     * is called.
     */
    private CheckGroupObject checkGroupObject;
    private ConstraintLayout layout;
    private AVLoadingIndicatorView loadingIndicator;
    private RelativeLayout loadingLayout;

    /**
     * The activity must already hold the layout, loadingIndicator and loadingLayout views.
     * bringToFront makes the overlay draw above its siblings.
     */
    GroupSettingModel(GroupSettingActivity activity) {
        this.activity = activity;
        layout = activity.findViewById(R.id.layout);
        loadingIndicator = activity.findViewById(R.id.loadingIndicator);
        loadingLayout = activity.findViewById(R.id.loadingLayout);
        loadingLayout.bringToFront();
    }

    public void networkCheckGroup(String memberId) {
        // Loading state is set before the request, and both callbacks undo it.
        layout.setClickable(false);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.smoothToShow();
        // The scalars converter comes first, so the String body is sent as raw text rather than as
        // a JSON-quoted string; Gson parses the response.
        GrpupSettingInterface client = new Retrofit.Builder().baseUrl(activity.getString(R.string.hjiUrl) + "api/").
                addConverterFactory(ScalarsConverterFactory.create()).
                addConverterFactory(GsonConverterFactory.create()).
                build().create(GrpupSettingInterface.class);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mode", "E7");
            jsonObject.put("member_id", memberId);
            Call<CheckGroupObject> call = client.getCall(jsonObject.toString());
            // enqueue runs the call off the main thread and delivers callbacks on the Android main
            // thread, so the callbacks can touch views.
            call.enqueue(new Callback<CheckGroupObject>() {
                @Override
                public void onResponse(Call<CheckGroupObject> call, Response<CheckGroupObject> response) {
                    // An HTTP error has no body: handled as a failed request.
                    if (response.body() == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    // Serializing the parsed body and reading it back yields a separate
                    // CheckGroupObject built from the same data.
                    String json = new Gson().toJson(response.body());
                    Gson g = new Gson();
                    checkGroupObject = g.fromJson(json, CheckGroupObject.class);
                    // Logs the name of each teacher whose flag is "1"; nothing else reads this
                    // loop.
                    for (int i = 0; i < checkGroupObject.getTeacher().size(); i++) {
                        if (checkGroupObject.getTeacher().get(i).getChecked().equals("1")) {
                            Log.e("TAG/SAVE", checkGroupObject.getTeacher().get(i).getName());
                        }
                    }
                    // Only "200" passes the object to the activity. "1006" and "1010" show a
                    // toast, and any other code only hides the overlay.
                    switch (checkGroupObject.getStatus_code()) {
                        case "200":
                            activity.setRecyclerView(checkGroupObject);
                            break;
                        case "1006":
                            Toast.makeText(activity, "失敗", Toast.LENGTH_SHORT).show();
                            break;
                        case "1010":
                            Toast.makeText(activity, "沒有資料", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    loadingIndicator.smoothToHide();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    layout.setClickable(true);
                }

                @Override
                public void onFailure(Call<CheckGroupObject> call, Throwable t) {
                    Toast.makeText(activity, "請求逾時", Toast.LENGTH_SHORT).show();
                    Log.e("TAG/修改密碼失敗", "" + t.getMessage());
                    loadingIndicator.smoothToHide();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    layout.setClickable(true);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void networkSave(String memberId) {
        layout.setClickable(false);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.smoothToShow();
        // stringG collects teacher and organization keys together, and stringC collects society
        // keys. Only members whose flag is "1" are sent, so any other value counts as unchecked.
        List<String> stringG = new ArrayList<>();
        List<String> stringC = new ArrayList<>();
        for (int i = 0; i < checkGroupObject.getTeacher().size(); i++) {
            if (checkGroupObject.getTeacher().get(i).getChecked().equals("1")) {
                Log.e("TAG/SAVE", checkGroupObject.getTeacher().get(i).getName());
                stringG.add(checkGroupObject.getTeacher().get(i).getKey());
            }
        }
        for (int j = 0; j < checkGroupObject.getOrganizetion().size(); j++) {
            if (checkGroupObject.getOrganizetion().get(j).getChecked().equals("1")) {
                stringG.add(checkGroupObject.getOrganizetion().get(j).getKey());
            }
        }
        for (int k = 0; k < checkGroupObject.getSociety().size(); k++) {
            if (checkGroupObject.getSociety().get(k).getChecked().equals("1")) {
                stringC.add(checkGroupObject.getSociety().get(k).getKey());
            }
        }
        GroupSetting client = new Retrofit.Builder().baseUrl(activity.getString(R.string.hjiUrl) + "api/").
                addConverterFactory(ScalarsConverterFactory.create()).
                addConverterFactory(GsonConverterFactory.create()).
                build().create(GroupSetting.class);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mode", "E15");
            jsonObject.put("member_id", memberId);
            // Teacher keys go into the organization permission array alongside the organization
            // keys.
            jsonObject.put("member_organizetion_permission_ary", new JSONArray(stringG));
            jsonObject.put("member_society_permission_ary", new JSONArray(stringC));
            Log.e("TAG/???", "" + jsonObject.toString());
            Call<BaseObject> call = client.getCall(jsonObject.toString());
            call.enqueue(new Callback<BaseObject>() {
                @Override
                public void onResponse(Call<BaseObject> call, Response<BaseObject> response) {
                    // An HTTP error has no body: handled as a failed request.
                    if (response.body() == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    String json = new Gson().toJson(response.body());
                    Gson g = new Gson();
                    baseObject = g.fromJson(json, BaseObject.class);
                    // Same status handling as the load, except that "200" only shows a success
                    // toast and leaves the loaded object as it is.
                    switch (baseObject.getStatus_code()) {
                        case "200":
                            Toast.makeText(activity, "儲存成功", Toast.LENGTH_SHORT).show();
                            break;
                        case "1006":
                            Toast.makeText(activity, "失敗", Toast.LENGTH_SHORT).show();
                            break;
                        case "1010":
                            Toast.makeText(activity, "沒有資料", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    loadingIndicator.smoothToHide();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    layout.setClickable(true);
                }

                @Override
                public void onFailure(Call<BaseObject> call, Throwable t) {
                    Toast.makeText(activity, "請求逾時", Toast.LENGTH_SHORT).show();
                    Log.e("TAG/儲存失敗", "" + t.getMessage());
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
