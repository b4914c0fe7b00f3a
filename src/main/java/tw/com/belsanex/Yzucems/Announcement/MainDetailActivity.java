/*
 * Shows one announcement passed in as a Serializable ActivitiesBean: title, date, time and place
 * as text, plus a web page chosen by the activity id. When the member id is not "-1", opening the
 * screen calls the model with true. The sign-up button either opens SignUPActivity or calls the
 * same model method with false to cancel. The calendar button passes the date and times to the
 * system calendar's insert screen. initilize must run after setContentView, because it looks up
 * the views and reads the intent extra.
 */
package tw.com.belsanex.Yzucems.Announcement;

import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import tw.com.belsanex.Yzucems.Object.ActivitiesObject;
import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.Setting.MethodTool;
import tw.com.belsanex.Yzucems.Setting.ToolbarActivity;

public class MainDetailActivity extends ToolbarActivity implements View.OnClickListener {
    MainDetailModel model;

    Button btnCalendar;
    Button btnSignUp;

    WebView webView;
    Date startTime;
    Date finishTime;

    ActivitiesObject.ActivitiesBean bean;
    MethodTool methodTool;

    TextView textTitle;
    TextView textViewDate;
    TextView textViewTime;
    TextView textViewPlace;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_detail);
        setToolbar("公告內容", true);
        initilize();

    }

    public void initilize() {

        model = new MainDetailModel(this);

        methodTool = new MethodTool(this);


        // Needs the extra put by AnnouncementFragment or by this class's own sign-up intent; the
        // rest of setup reads bean and needs it non-null.
        bean = (ActivitiesObject.ActivitiesBean) getIntent().getSerializableExtra("ActivitiesBean");
        // A member id of "-1" skips the model call and hides the sign-up button below.
        if (!methodTool.getMemberId().equals("-1"))
            model.netWorkIsReadOrCancelSignUp(methodTool.getMemberId(), bean.getActivities_id(), true);
        btnSignUp = findViewById(R.id.btnSignUp);
        btnCalendar = findViewById(R.id.btnCalendar);
        btnCalendar.setOnClickListener(this);
        if (methodTool.getMemberId().equals("-1")) {
            btnSignUp.setVisibility(View.INVISIBLE);
        } else {
            btnSignUp.setVisibility(View.VISIBLE);
        }
        // Runs after the visibility choice, so status "2" can still hide the button with GONE.
        setSignUpButtonListener();


        textTitle = findViewById(R.id.textTitle);
        textViewDate = findViewById(R.id.textViewDate);
        textViewTime = findViewById(R.id.textViewTime);
        textViewPlace = findViewById(R.id.textViewPlace);
        webView = findViewById(R.id.mainDetailWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        setUI();

    }

    public void setUI() {

        textTitle.setText(bean.getActivities_name());
        textViewDate.setText("日期 : " + bean.getActivities_date());
        textViewTime.setText("時間 : " + bean.getActivities_starttime() + "~" + bean.getActivities_endtime());
        textViewPlace.setText("地點 : " + bean.getActivities_addr());

        // The page is selected by the activity id, appended as a query parameter to the configured
        // base URL.
        webView.loadUrl(getString(R.string.hjiUrl) + "rwd/activities/index.php?Activities_Id=" + bean.getActivities_id());

    }

    public void setSignUpButtonListener() {
        // Only status "1" attaches the click listener, and its text follows is_sign_up: "2" shows
        // the sign-up text and "1" shows the cancel text. Status "2" hides the button. Status "3"
        // keeps it visible with the closed text but no listener. Any other status leaves the
        // button untouched.
        switch (bean.getActivities_sign_up_status()) {
            //開放報名
            case "1":
                if (bean.getIs_sign_up().equals("2")) {
                    btnSignUp.setText("我要報名");
                } else if (bean.getIs_sign_up().equals("1")) {
                    btnSignUp.setText("取消報名");
                }
                btnSignUp.setOnClickListener(this);
                break;

            //未開放報名
            case "2":
                btnSignUp.setText("未開放報名");
                btnSignUp.setVisibility(View.GONE);
                break;

            //報名已截止
            case "3":
                btnSignUp.setText("報名已截止");
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.btnCalendar:
                onCalendarClick();

                break;

            case R.id.btnSignUp:
                // With is_sign_up "2" the bean goes to SignUPActivity, and with "1" the model
                // cancels the sign-up. Any other value does nothing.
                if (bean.getIs_sign_up().equals("2")) {
                    Intent intent = new Intent(this, SignUPActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ActivitiesBean", bean);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (bean.getIs_sign_up().equals("1")) {
                    model.netWorkIsReadOrCancelSignUp(methodTool.getMemberId(), bean.getActivities_id(), false);
                }

        }

    }

    public void onCalendarClick() {

        // Date and time are joined with no separator, as the pattern below expects. For example, a
        // yyyy-MM-dd date and an HH:mm time give yyyy-MM-ddHH:mm.
        String startTimeString = bean.getActivities_date() + bean.getActivities_starttime();
        String finishTimeString = bean.getActivities_date() + bean.getActivities_endtime();

        // Parsed in the device's default time zone. A string that does not match the pattern is
        // logged, and no calendar screen opens.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-ddHH:mm");
        try {
            startTime = sdf.parse(startTimeString);
            finishTime = sdf.parse(finishTimeString);
        } catch (ParseException e) {
            Log.e("TAG/onCalendarClick", e.toString() + "");
            return;
        }
        Calendar beginTime = Calendar.getInstance();
        beginTime.setTime(startTime);

        Calendar endTime = Calendar.getInstance();
        endTime.setTime(finishTime);


        // ACTION_INSERT on the events URI opens the calendar app's new-event form filled in from
        // these extras; the event is saved only if the user confirms it there.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis())
                .putExtra(CalendarContract.Events.TITLE, bean.getActivities_name() + "")
                .putExtra(CalendarContract.Events.EVENT_LOCATION, bean.getActivities_addr())
                .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
        startActivity(intent);

    }
}
