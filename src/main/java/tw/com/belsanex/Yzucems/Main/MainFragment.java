/*
 * Home tab fragment that requests the member's activities and lists up to three in a RecyclerView.
 * It shows a no-data text when the list is empty or the request fails. It also loads two WebView
 * banners: an image banner that receives the member id and exposes a JavaScript bridge named app
 * for opening links, and a text banner that cannot be dragged. netWorking runs from both
 * onCreateView and onResume, and each successful response replaces activitiesObject and rebuilds
 * the adapter through setRecycleView.
 */
package tw.com.belsanex.Yzucems.Main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import tw.com.belsanex.Yzucems.Announcement.ActivitiesInterface;
import tw.com.belsanex.Yzucems.Announcement.MainDetailActivity;
import tw.com.belsanex.Yzucems.Object.ActivitiesObject;
import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.Setting.MethodTool;
import tw.com.belsanex.Yzucems.Setting.UnReadCountApi;

public class MainFragment extends Fragment{
    View fragmentViewMain;
    RecyclerView mainRecyclerView;
    MainAdapter mainAdapter;
    /**
     * Last parsed response; the adapter and the row click handler both read it, so they see the
     * same list.
     */
    ActivitiesObject activitiesObject;
    WebView webViewImageBanner, webViewTextBanner;
    UnReadCountApi badgeApi;
    MethodTool tool;
    TextView textViewNoData;



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentViewMain = inflater.inflate(R.layout.fragment_main, container, false);
        // Refreshes the unread badge each time the view is created.
        badgeApi = new UnReadCountApi(getActivity());
        badgeApi.netWork();
        tool = new MethodTool(getActivity());
        textViewNoData = fragmentViewMain.findViewById(R.id.textViewNoData);
        // netWorking uses tool and textViewNoData, so it must come after both are set. On first
        // display it runs here and again in onResume, which sends two requests.
        netWorking();
        setWebView();
        return fragmentViewMain;
    }

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        netWorking();

    }


    /**
     * A new Retrofit client is built on every call, with the hjiUrl resource plus "api/" as base
     * URL. The scalars converter is registered before Gson, so the String body goes out as the raw
     * JSON text instead of being re-encoded as a quoted JSON string.
     */
    public void netWorking() {
        //建立Retrofit物件
        ActivitiesInterface service = new Retrofit.
                Builder()
                .baseUrl(getString(R.string.hjiUrl) + "api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ActivitiesInterface.class);
        //建立ActivitiesInterface上的getCall方法
        try {
            JSONObject postData = new JSONObject();
            // Request body holds mode B0, the platform id resource and the member id stored by
            // MethodTool.
            postData.put("mode", "B0");
            postData.put("platform_id", getString(R.string.platform_id));
            postData.put("member_id", tool.getMemberId());

            Call<ActivitiesObject> call = service.getCall(postData.toString());
            call.enqueue(new Callback<ActivitiesObject>() {
                @Override
                public void onResponse(Call<ActivitiesObject> call, Response<ActivitiesObject> response) {
                    // An HTTP error has no body: handled as a failed request.
                    if (response.body() == null) {
                        // Calling onFailure directly reuses its no-data and toast handling for
                        // HTTP errors that arrive without a body.
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }

                    // The body is serialized back to JSON and parsed again, which yields a
                    // separate ActivitiesObject with the same content.
                    String status = new Gson().toJson(response.body());
                    Gson gson = new Gson();
                    activitiesObject = gson.fromJson(status, ActivitiesObject.class);

                    // && binds before ||, so no-data is shown for an empty result or for a single
                    // result whose activities_id is "". For example, one item with id "" shows the
                    // text, while two items always build the list.
                    if (activitiesObject.getResult().size() == 1 && activitiesObject.getResult().get(0).getActivities_id().equals("") || activitiesObject.getResult().size() == 0) {
                        textViewNoData.setVisibility(View.VISIBLE);
                    } else {
                        textViewNoData.setVisibility(View.GONE);
                        // Retrofit delivers enqueue callbacks on the Android main thread, so views
                        // can be updated directly here.
                        setRecycleView();
                    }
                }


                @Override
                public void onFailure(Call<ActivitiesObject> call, Throwable t) {
                    // On network failure the no-data text stays visible and a short toast is
                    // shown, unless the user has already left the fragment.
                    if (getActivity() == null) return;
                    textViewNoData.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), "請求逾時", Toast.LENGTH_SHORT).show();
                    Log.e("TAG/onFailure", "請求失敗" + t.getMessage());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public void setWebView () {
        // The "Contact" preferences file supplies the member id for the image banner URL, falling
        // back to the memberIdValue resource.
        SharedPreferences contactPreferences = getActivity().getApplicationContext().getSharedPreferences("Contact", Context.MODE_PRIVATE);
        webViewImageBanner = fragmentViewMain.findViewById(R.id.webViewImageBanner);
        webViewTextBanner = fragmentViewMain.findViewById(R.id.webViewTextBanner);


        //設定 Horizontal Scrollbar for WebView
        webViewTextBanner.setHorizontalScrollBarEnabled(false);
        webViewTextBanner.setVerticalScrollBarEnabled(false);

        //啟用 JavaScript 與 DOM Storage
        webViewImageBanner.getSettings().setJavaScriptEnabled(true);
        webViewImageBanner.getSettings().setDomStorageEnabled(true);

        //設置是否使用WideViewPort
        webViewImageBanner.getSettings().setUseWideViewPort(true);
        webViewImageBanner.getSettings().setLoadWithOverviewMode(true);
        webViewImageBanner.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webViewTextBanner.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        //啟用 JavaScript 與 DOM Storage
        webViewTextBanner.getSettings().setJavaScriptEnabled(true);
        webViewTextBanner.getSettings().setDomStorageEnabled(true);

        //設置是否使用WideViewPort
        webViewTextBanner.getSettings().setUseWideViewPort(true);
        webViewTextBanner.getSettings().setLoadWithOverviewMode(true);
        // ACTION_MOVE is consumed so the text banner cannot be scrolled by dragging; taps and
        // other events still reach the WebView.
        webViewTextBanner.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(event.getAction() == MotionEvent.ACTION_MOVE){
                    return true;  //停用移動事件
                }
                return false;
            }
        });

        String memberId = contactPreferences.getString(getActivity().getString(R.string.memberId), getActivity().getString(R.string.memberIdValue));
        Log.i("Mick", fragmentViewMain.getResources().getString(R.string.webViewImageUrl) + "&member_id=" + memberId);

        //載入網頁！
        webViewImageBanner.loadUrl(fragmentViewMain.getResources().getString(R.string.webViewImageUrl) + "&member_id=" + memberId);
        webViewTextBanner.loadUrl(fragmentViewMain.getResources().getString(R.string.webViewTextUrl));
        //註冊供 JS 呼叫的 Java 物件
        webViewImageBanner.addJavascriptInterface(new MainFragment.BannerWebViewJavaScriptInterface(getContext()), "app");

    }


    /**
     * Runs after each successful response and builds a new adapter over the current
     * activitiesObject instead of updating the old one.
     */
    public void setRecycleView() {
        mainRecyclerView = fragmentViewMain.findViewById(R.id.recycleView);
        mainRecyclerView.setHasFixedSize(true);
        mainAdapter = new MainAdapter(activitiesObject);
        mainAdapter.setOnItemClickListener(new MainAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The tapped item is passed as a Serializable extra under the key ActivitiesBean.
                bundle.putSerializable("ActivitiesBean", activitiesObject.getResult().get(position));
                intent.putExtras(bundle);
                intent.setClass(getActivity(),MainDetailActivity.class);
                startActivity(intent);

            }
        });
        mainRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mainRecyclerView.setAdapter(mainAdapter);
    }

    //Class for js interface  跟app互動

    public class BannerWebViewJavaScriptInterface {

        /**
         * Context taken from getContext() when the bridge is registered; it is used to start the
         * viewer activity.
         */
        private Context context;

        /*
         * Context used to start activities
         */
        public BannerWebViewJavaScriptInterface(Context context){
            this.context = context;
        }


        /**
         * 接收來自 WebView 的網址,不為空時以 ACTION_VIEW 開啟
         */
        @JavascriptInterface
        public void goURL(String url){

            // WebView calls methods marked @JavascriptInterface on a background thread, not the UI
            // thread.
            Log.i("Mick", "url = " + url);
            // An empty string is ignored; any other value is parsed into a VIEW intent.
            if(!url.equals("")){
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData( Uri.parse(url) );
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Component and selector are cleared so the intent is resolved only by its action,
                // the BROWSABLE category and the data URI.
                intent.setComponent(null);
                intent.setSelector(null);
                context.startActivity(intent);
            }
        }




    }
}
