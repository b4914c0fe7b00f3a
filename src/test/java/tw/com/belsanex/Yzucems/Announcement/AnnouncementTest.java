package tw.com.belsanex.Yzucems.Announcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.belsanex.Yzucems.Main.MainActivityTest.installBadgeReceiver;
import static tw.com.belsanex.Yzucems.Main.MainActivityTest.lastBadge;
import static tw.com.belsanex.Yzucems.Main.MainActivityTest.logo;
import static tw.com.belsanex.Yzucems.Main.MainActivityTest.noRequestInFlight;
import static tw.com.belsanex.Yzucems.Main.MainActivityTest.row;
import static tw.com.belsanex.Yzucems.Main.MainActivityTest.texts;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.belsanex.Yzucems.Main.MainActivity;
import tw.com.belsanex.Yzucems.Object.ActivitiesObject;
import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.ServerTest;

/**
 * Announcements, detail, sign-up. The list holds activities 35, 34, 33, 32 ... 1; 35 (with meals), 34 and 32
 * are open, 33 not yet, 25 (row 10) closed. Member 1 has read 35, 34, 30 and is signed up for 34.
 */
public class AnnouncementTest extends ServerTest {

    private MainActivity announcements() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("fragment", "Announcement")).setup().get();
    }

    /** Waits for the condition and for the replies still on their way. */
    private void settle(BooleanSupplier condition) {
        waitFor(() -> condition.getAsBoolean() && noRequestInFlight());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView firstPage(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.announcementRecycleView);
        settle(() -> list.getAdapter() != null);
        assertEquals(30, list.getAdapter().getItemCount());
        return list;
    }

    private long requests(String mode) {
        return new ArrayList<>(server.log()).stream().filter(line -> line.startsWith("api " + mode + " ->")).count();
    }

    /** The detail screens the signed-in member opens from these rows of the announcements list. */
    private List<Intent> details(int... positions) {
        MainActivity activity = announcements();
        RecyclerView list = firstPage(activity);
        List<Intent> intents = new ArrayList<>();
        for (int position : positions) {
            row(list, position).itemView.performClick();
            intents.add(shadowOf(activity).getNextStartedActivity());
        }
        return intents;
    }

    private MainDetailActivity detail(Intent intent) {
        return Robolectric.buildActivity(MainDetailActivity.class, intent).setup().get();
    }

    private String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : texts(dialog.getWindow().getDecorView(), R.id.textMessage);
    }

    private void clickDialogButton() {
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonDialog).performClick();
    }

    @Test
    public void announcementsListTheNewestAndOpenTheDetail() {
        signIn("1");
        MainActivity activity = announcements();
        RecyclerView list = firstPage(activity);
        assertEquals("大師講座 2025 10-13", texts(row(list, 0).itemView, R.id.item_tv, R.id.textViewYear, R.id.textViewDay));
        assertEquals(R.mipmap.index_logo, logo(row(list, 0)));
        assertEquals(R.mipmap.index_logo_new, logo(row(list, 2)));

        row(list, 2).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("33", ((ActivitiesObject.ActivitiesBean) intent.getSerializableExtra("ActivitiesBean")).getActivities_id());
    }

    @Test
    public void scrollingToTheEndLoadsTheRestThenStops() {
        signIn("1");
        MainActivity activity = announcements();
        RecyclerView list = firstPage(activity);
        long before = requests("D0");

        row(list, 29);
        waitFor(() -> list.getAdapter().getItemCount() == 35);
        assertEquals(before + 1, requests("D0"));
        assertEquals("高球聯誼 2024 03-05", texts(row(list, 34).itemView, R.id.item_tv, R.id.textViewYear, R.id.textViewDay));

        row(list, 0);
        row(list, 34);
        settle(() -> true);
        assertEquals(35, list.getAdapter().getItemCount());
        assertEquals(before + 1, requests("D0"));

        // A reload's reply is a first page even when a scroll moved the offset while it was on its way.
        AnnouncementFragment fragment = (AnnouncementFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        fragment.onResume();
        fragment.table_count = 35;
        settle(() -> requests("D0") >= before + 2);
        row(list, 29);
        settle(() -> true);
        assertEquals(35, list.getAdapter().getItemCount());
    }

    /** Fails when the adapter announces inserted rows other than its last ones. */
    private static void watchInserts(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                assertEquals(adapter.getItemCount(), positionStart + itemCount);
            }
        });
    }

    /** Pulls the list down; as no frames are drawn here, the spinner's animation is ended by hand. */
    private void pullToRefresh(SwipeRefreshLayout refresh, RecyclerView list) throws Exception {
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 800; y += 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
        assertTrue(refresh.isRefreshing());
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(refresh.getChildAt(refresh.getChildAt(0) == list ? 1 : 0));
    }

    @Test
    public void pullToRefreshStartsAgainFromTheFirstPage() throws Exception {
        signIn("1");
        MainActivity activity = announcements();
        RecyclerView list = firstPage(activity);
        watchInserts(list);
        row(list, 29);
        settle(() -> list.getAdapter().getItemCount() == 35);
        row(list, 0);
        long before = requests("D0");

        pullToRefresh(activity.findViewById(R.id.refreshLayout), list);
        settle(() -> list.getAdapter().getItemCount() == 30);
        assertEquals(before + 1, requests("D0"));
        row(list, 29);
        waitFor(() -> list.getAdapter().getItemCount() == 35);
    }

    @Test
    public void detailShowsTheActivityMarksItReadAndOffersTheCalendar() {
        Application application = (Application) context;
        installBadgeReceiver(application);
        signIn("1");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class)).setup();
        RecyclerView home = main.get().findViewById(R.id.recycleView);
        settle(() -> home.getAdapter() != null && Integer.valueOf(32).equals(lastBadge(application)));
        row(home, 2).itemView.performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();

        MainDetailActivity detail = detail(intent);
        assertEquals("2025 校友高爾夫球聯誼賽（第 33 場） 日期 : 2025-06-21 時間 : 09:00~12:00 地點 : 桃園市大園區高爾夫球場",
                texts(detail.getWindow().getDecorView(), R.id.textTitle, R.id.textViewDate, R.id.textViewTime, R.id.textViewPlace));
        assertEquals(context.getString(R.string.hjiUrl) + "rwd/activities/index.php?Activities_Id=33",
                shadowOf((WebView) detail.findViewById(R.id.mainDetailWebView)).getLastLoadedUrl());
        assertEquals(View.GONE, detail.findViewById(R.id.btnSignUp).getVisibility());
        waitFor(() -> requests("D2") == 1);

        detail.findViewById(R.id.btnCalendar).performClick();
        Intent insert = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        Calendar begin = Calendar.getInstance();
        begin.clear();
        begin.set(2025, Calendar.JUNE, 21, 9, 0);
        assertEquals(begin.getTimeInMillis(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(begin.getTimeInMillis() + 3 * 3600000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        detail.findViewById(R.id.buttonBack).performClick();
        assertTrue(detail.isFinishing());
        main.restart().start().resume();
        waitFor(() -> Integer.valueOf(31).equals(lastBadge(application))
                && Optional.ofNullable(row(home, 2)).map(row -> logo(row)).orElse(0) == R.mipmap.index_logo);
    }

    @Test
    public void aDateOfAnotherFormOpensNoCalendar() {
        signIn("-1");
        ActivitiesObject.ActivitiesBean bean = new Gson().fromJson("{\"activities_id\":\"1\",\"activities_date\":\"2025/06/21\","
                + "\"activities_starttime\":\"09:00\",\"activities_endtime\":\"12:00\",\"activities_sign_up_status\":\"3\"}",
                ActivitiesObject.ActivitiesBean.class);
        MainDetailActivity detail = detail(new Intent(context, MainDetailActivity.class).putExtra("ActivitiesBean", bean));
        detail.findViewById(R.id.btnCalendar).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void signUpButtonFollowsStatusAndMember() {
        signIn("-1");
        MainDetailActivity guest = detail(details(0).get(0));
        assertEquals(View.INVISIBLE, guest.findViewById(R.id.btnSignUp).getVisibility());

        signIn("1");
        List<Intent> intents = details(0, 1, 10);
        MainDetailActivity open = detail(intents.get(0));
        Button signUp = open.findViewById(R.id.btnSignUp);
        assertEquals("我要報名", signUp.getText().toString());
        signUp.performClick();
        assertEquals(SignUPActivity.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());

        assertEquals("取消報名", ((Button) detail(intents.get(1)).findViewById(R.id.btnSignUp)).getText().toString());

        MainDetailActivity closed = detail(intents.get(2));
        Button closedButton = closed.findViewById(R.id.btnSignUp);
        assertEquals("報名已截止", closedButton.getText().toString());
        closedButton.performClick();
        assertNull(shadowOf(closed).getNextStartedActivity());
        waitFor(() -> requests("D2") == 3);
    }

    @Test
    public void cancellingASignUp() {
        signIn("1");
        MainDetailActivity detail = detail(details(1).get(0));
        detail.findViewById(R.id.btnSignUp).performClick();
        waitFor(() -> "取消報名成功".equals(dialogText()));
        clickDialogButton();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Announcement", next.getStringExtra("fragment"));

        MainDetailActivity again = detail(details(1).get(0));
        assertEquals("我要報名", ((Button) again.findViewById(R.id.btnSignUp)).getText().toString());
    }

    /** The sign-up screen reached through the detail of this row of the announcements list. */
    private SignUPActivity signUpScreen(int position) {
        MainDetailActivity detail = detail(details(position).get(0));
        detail.findViewById(R.id.btnSignUp).performClick();
        return Robolectric.buildActivity(SignUPActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    private void click(SignUPActivity screen, int id, int times) {
        for (int i = 0; i < times; i++) {
            screen.findViewById(id).performClick();
        }
    }

    @Test
    public void signingUpWithMeals() {
        signIn("1");
        SignUPActivity screen = signUpScreen(0);
        TextView people = screen.findViewById(R.id.textViewPeople2);
        TextView meat = screen.findViewById(R.id.textViewForaging2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.segmented2).getVisibility());
        click(screen, R.id.toggleButton2, 1);
        assertEquals("1", people.getText().toString());
        click(screen, R.id.toggleButton3, 1);
        assertEquals("2", people.getText().toString());

        click(screen, R.id.radioButtonYes, 1);
        assertEquals(View.VISIBLE, meat.getVisibility());
        click(screen, R.id.toggleButton4, 1);
        assertEquals("0", meat.getText().toString());
        click(screen, R.id.toggleButton5, 2);
        click(screen, R.id.toggleButton7, 1);
        click(screen, R.id.buttonSignUp, 1);
        assertTrue(ShadowToast.showedToast("葷食及速食人數超過報名人數"));
        settle(() -> true);
        assertEquals(0L, requests("D1"));

        click(screen, R.id.toggleButton4, 1);
        click(screen, R.id.buttonSignUp, 1);
        waitFor(() -> "報名成功".equals(dialogText()));
        assertTrue(server.log().stream().anyMatch(line -> line.startsWith("sign-up: member 1 for activity 35 {")
                && line.contains("count\":\"2\",\"rel_activities_member_meal\":\"1\",\"rel_activities_member_foraging_count\":\"1\",\"rel_activities_member_vegan_count\":\"1\"")));
        clickDialogButton();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Announcement", next.getStringExtra("fragment"));
    }

    @Test
    public void noMealChoiceAndSigningUpTwice() {
        signIn("1");
        SignUPActivity screen = signUpScreen(3);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.segmented2).getVisibility());
        assertEquals("不開放用餐", ((TextView) screen.findViewById(R.id.textViewMealText)).getText().toString());
        click(screen, R.id.buttonSignUp, 1);
        waitFor(() -> "報名成功".equals(dialogText()));
        assertTrue(server.log().stream().anyMatch(line -> line.startsWith("sign-up: member 1 for activity 32 ")
                && line.contains("\"rel_activities_member_meal\":\"2\"")));

        click(screen, R.id.buttonSignUp, 1);
        waitFor(() -> "已報名".equals(dialogText()));
    }

    @Test
    public void httpErrorsEndAsFailedRequests() throws Exception {
        signIn("1");
        Intent signedUp = details(1).get(0);
        SignUPActivity screen = signUpScreen(3);
        settle(() -> true);
        answerAllWith500();

        click(screen, R.id.buttonSignUp, 1);
        waitForToast("請求逾時");
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.loadingLayout).getVisibility());

        MainDetailActivity detail = detail(signedUp);
        settle(() -> "請求逾時".equals(dialogText()));
        AlertDialog read = ShadowAlertDialog.getLatestAlertDialog();
        detail.findViewById(R.id.btnSignUp).performClick();
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != read);
        assertEquals("請求逾時", dialogText());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.loadingLayout).getVisibility());

        // MainActivity's selectTab(1) puts up an announcements list that its own replace detaches at once.
        MainActivity list = announcements();
        settle(() -> list.findViewById(R.id.textViewNoData).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, list.findViewById(R.id.loadingLayout).getVisibility());
    }
}
