/*
 * Drives MainActivity under Robolectric against the test server from ServerTest. It covers
 * bottom-tab switching and the "fragment" start extra, back-press handling with the exit dialog
 * and child back handlers, the launcher badge broadcast, the home tab's list and banners, and
 * empty or failing server replies. Every test signs in member 1 before building the activity
 * through open. The helpers idle the main looper before reading fragments or list rows, because
 * tab transactions and adapter updates are posted to it. The public static helpers do not depend
 * on this class's state, so other test classes can call them.
 */
package tw.com.belsanex.Yzucems.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.belsanex.Yzucems.Announcement.AnnouncementFragment;
import tw.com.belsanex.Yzucems.Announcement.MainDetailActivity;
import tw.com.belsanex.Yzucems.Contacts.ContactsFragment;
import tw.com.belsanex.Yzucems.Object.ActivitiesObject;
import tw.com.belsanex.Yzucems.Other.OtherFragment;
import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.ServerTest;
import tw.com.belsanex.Yzucems.Setting.FragmentBackHandler;

/** Main screen: tabs, back, unread badge and the home tab (member 1 has read activities 35, 34, 30 of 35). */
public class MainActivityTest extends ServerTest {

    /**
     * Action string shared by installBadgeReceiver, which registers a receiver for it, and
     * lastBadge, which filters sent broadcasts by it; if the two disagree, lastBadge returns null.
     */
    static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * A null tab leaves the "fragment" extra out, so the activity opens its default tab, the home
     * MainFragment. setup runs the activity through create, start and resume before the test
     * touches it.
     */
    private ActivityController<MainActivity> open(String tab) {
        Intent intent = new Intent(context, MainActivity.class);
        if (tab != null) {
            intent.putExtra("fragment", tab);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private Fragment shown(MainActivity activity) {
        // Tab clicks commit fragment transactions on the main looper, so without idling first,
        // findFragmentById can still return the previous tab's fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    private String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString();
    }

    private String exitQuestion() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null both when no dialog was ever built and when the latest one is dismissed, so
        // a dialog left from an earlier press does not count as a new question.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /** OkHttp names a call's thread after its URL while the call runs. */
    public static boolean noRequestInFlight() {
        // Checks live threads at this instant only; a call that starts after the scan is not seen.
        return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http"));
    }

    /** Lets ShortcutBadger's default badger find a launcher receiver, so the badge goes out as a broadcast. */
    public static void installBadgeReceiver(Application application) {
        // The receiver exists only in the shadow package manager's records; that record plus the
        // BADGE filter is what lets the badge intent resolve to a receiver.
        ComponentName receiver = new ComponentName(application.getPackageName(), "launcher.BadgeReceiver");
        // addReceiverIfNotPresent keeps a second call in the same test from adding the receiver
        // twice.
        shadowOf(application.getPackageManager()).addReceiverIfNotPresent(receiver);
        shadowOf(application.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter(BADGE));
    }

    /** The count of the latest badge broadcast, or null when none was sent. */
    public static Integer lastBadge(Application application) {
        Integer count = null;
        // Broadcasts are walked in send order and count is overwritten on each match, so the
        // newest badge wins; -1 marks a badge intent that carried no badge_count.
        for (Intent intent : shadowOf(application).getBroadcastIntents()) {
            if (BADGE.equals(intent.getAction())) {
                count = intent.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }

    @Test
    public void tabsSwapFragmentTitleAndSearchButton() {
        signIn("1");
        MainActivity activity = open(null).get();
        assertEquals(MainFragment.class, shown(activity).getClass());
        assertEquals("校友會", title(activity));

        ViewGroup tabs = activity.findViewById(R.id.bottom_navigation_bar_item_container);
        View search = activity.findViewById(R.id.buttonSearch);
        Class<?>[] fragments = {MainFragment.class, AnnouncementFragment.class, ContactsFragment.class, OtherFragment.class};
        String[] titles = {"校友會", "公告", "通訊錄", "其他"};
        // The order 1, 2, 3, 0 starts away from home, so the last click proves the activity swaps
        // back to MainFragment; tab indexes both the fragments and the titles arrays, e.g. child 2
        // must show ContactsFragment titled "通訊錄".
        for (int tab : new int[]{1, 2, 3, 0}) {
            tabs.getChildAt(tab).performClick();
            assertEquals(fragments[tab], shown(activity).getClass());
            assertEquals(titles[tab], title(activity));
            // Only the contacts tab, index 2, shows the search button; every other tab hides it as
            // INVISIBLE, not GONE.
            assertEquals(tab == 2 ? View.VISIBLE : View.INVISIBLE, search.getVisibility());
        }
    }

    @Test
    public void fragmentExtraOpensThatTab() {
        signIn("1");
        // Each extra gets its own freshly built activity, so the second check does not depend on
        // the first screen's state.
        MainActivity announcements = open("Announcement").get();
        assertEquals(AnnouncementFragment.class, shown(announcements).getClass());
        assertEquals("公告", title(announcements));

        MainActivity other = open("Other").get();
        assertEquals(OtherFragment.class, shown(other).getClass());
        assertEquals("其他", title(other));
    }

    @Test
    public void backOnTheRootAsksBeforeLeaving() {
        signIn("1");
        MainActivity activity = open(null).get();

        // The home tab has no child back handler, so the press must fall through to the activity's
        // exit dialog.
        activity.onBackPressed();
        assertEquals("請問您是否要退出?", exitQuestion());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs anything the negative button posted, so the isFinishing check sees the
        // dialog's full effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The second press builds a new dialog, and getLatestAlertDialog returns that one, not the
        // dismissed first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** A fragment that takes every back press offered to it. */
    public static class BackTaker extends Fragment implements FragmentBackHandler {
        /**
         * Number of back presses this fragment was offered; the test reads it to tell whether the
         * activity reached the child.
         */
        int presses;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A bare View is enough: the fragment only needs a view so it can be shown and then
            // hidden.
            return new View(inflater.getContext());
        }

        @Override
        public boolean onBackPressed() {
            presses++;
            // Returning true marks the press as consumed, so the activity must stop there and show
            // no exit dialog.
            return true;
        }
    }

    @Test
    public void backGoesFirstToVisibleHandlersInsideTheTab() {
        signIn("1");
        MainActivity activity = open("Announcement").get();
        Fragment announcements = shown(activity);
        View tabView = announcements.requireView();
        // add needs a container id to find the view, so the tab's root view is given a generated
        // one to host the child.
        tabView.setId(View.generateViewId());
        BackTaker child = new BackTaker();
        // commitNow attaches the child before the back press, with no looper idle needed.
        announcements.getChildFragmentManager().beginTransaction().add(tabView.getId(), child).commitNow();

        activity.onBackPressed();
        assertEquals(1, child.presses);
        assertNull(exitQuestion());

        // Once hidden, the child must be skipped: presses stays at 1 and the press falls through
        // to the exit question.
        announcements.getChildFragmentManager().beginTransaction().hide(child).commitNow();
        activity.onBackPressed();
        assertEquals(1, child.presses);
        assertEquals("請問您是否要退出?", exitQuestion());
    }

    @Test
    public void badgeShowsTheMembersUnreadCount() {
        Application application = (Application) context;
        // The receiver is registered before signing in and opening the activity, so the badge sent
        // after loading can resolve.
        installBadgeReceiver(application);
        signIn("1");
        open(null);
        // Member 1 has read 3 of the seed's 35 activities (35, 34 and 30), so the badge should
        // read 35 − 3 = 32; waitFor is needed because the count comes from a network reply.
        waitFor(() -> Integer.valueOf(32).equals(lastBadge(application)));
    }

    /** The row at that position, scrolled into view. */
    public static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // A view holder exists only for laid-out rows, so the list scrolls first and the looper
        // idles to run layout; otherwise the lookup can return null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    public static int logo(RecyclerView.ViewHolder row) {
        // Returns the resource id the icon's drawable was built from, so tests can compare it with
        // R.mipmap ids.
        return shadowOf(((ImageView) row.itemView.findViewById(R.id.iconImage)).getDrawable()).getCreatedFromResId();
    }

    /** The texts of these views, joined by spaces. */
    public static String texts(View view, int... ids) {
        StringBuilder joined = new StringBuilder();
        for (int id : ids) {
            // The first text gets no leading space; e.g. ids for title, year and day give "大師講座
            // 2025 10-13".
            joined.append(joined.length() == 0 ? "" : " ").append(((TextView) view.findViewById(id)).getText());
        }
        return joined.toString();
    }

    @Test
    public void homeShowsTheNewestThreeAndTheBanners() {
        signIn("1");
        MainActivity activity = open(null).get();
        RecyclerView list = activity.findViewById(R.id.recycleView);
        waitFor(() -> list.getAdapter() != null && noRequestInFlight()); // so no later reply rebuilds the list
        shadowOf(Looper.getMainLooper()).idle();
        // Home lists only the newest three activities, not all 35.
        assertEquals(3, list.getAdapter().getItemCount());
        String[] rows = {"大師講座 2025 10-13", "企業參訪 2025 08-05", "高球聯誼 2025 06-21"};
        // Row 2 is activity 33, which member 1 has not read (read are 35, 34 and 30), so it
        // carries index_logo_new; the two rows above carry the plain logo.
        int[] logos = {R.mipmap.index_logo, R.mipmap.index_logo, R.mipmap.index_logo_new};
        for (int i = 0; i < 3; i++) {
            assertEquals(rows[i], texts(row(list, i).itemView, R.id.item_tv2, R.id.textViewYear, R.id.textViewDay));
            assertEquals(logos[i], logo(row(list, i)));
        }
        // The click should open MainDetailActivity with the row's whole bean as a Serializable
        // extra, here activity 33.
        row(list, 2).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("33", ((ActivitiesObject.ActivitiesBean) detail.getSerializableExtra("ActivitiesBean")).getActivities_id());

        WebView imageBanner = activity.findViewById(R.id.webViewImageBanner);
        // Only the image banner's URL gets the signed-in member's id appended; the text banner
        // loads the bare string resource.
        assertEquals(context.getString(R.string.webViewImageUrl) + "&member_id=1", shadowOf(imageBanner).getLastLoadedUrl());
        assertEquals(context.getString(R.string.webViewTextUrl),
                shadowOf((WebView) activity.findViewById(R.id.webViewTextBanner)).getLastLoadedUrl());
        MainFragment.BannerWebViewJavaScriptInterface app =
                (MainFragment.BannerWebViewJavaScriptInterface) shadowOf(imageBanner).getJavascriptInterface("app");
        // An empty URL opens nothing; a non-empty one opens an ACTION_VIEW intent with that URL as
        // data.
        app.goURL("");
        assertNull(shadowOf(activity).getNextStartedActivity());
        app.goURL("https://www.example.com/");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/", browser.getDataString());
    }

    @Test
    public void noActivitiesShowNoDataAndNoBadge() {
        Application application = (Application) context;
        installBadgeReceiver(application);
        signIn("1");
        // The empty seed is swapped in after signIn and before the activity opens, so every
        // request made on opening reads the empty data.
        useSeed("/stubdata-empty.json");
        MainActivity activity = open(null).get();
        waitFor(() -> activity.findViewById(R.id.textViewNoData).getVisibility() == View.VISIBLE);
        // With no activities the badge is still sent, carrying 0.
        waitFor(() -> Integer.valueOf(0).equals(lastBadge(application)));
        ((ViewGroup) activity.findViewById(R.id.bottom_navigation_bar_item_container)).getChildAt(1).performClick();
        // Switching to the announcements tab (child 1) must also show its own no-data view.
        waitFor(() -> shown(activity).requireView().findViewById(R.id.textViewNoData).getVisibility() == View.VISIBLE);
    }

    @Test
    public void homeHttpErrorFailsAndFailureAfterLeavingIsQuiet() throws Exception {
        signIn("1");
        // Every request is answered with HTTP 500 from here on.
        answerAllWith500();
        MainActivity activity = open(null).get();
        waitForToast("請求逾時");
        // After the failure toast, the home tab shows its no-data view instead of a list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewNoData).getVisibility());
        MainFragment home = (MainFragment) shown(activity);
        // Starts another request, then removes the fragment before the reply, so the 500 reply
        // arrives for a fragment that is already detached.
        home.netWorking();
        activity.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        // The pause gives the new call time to start its OkHttp thread, so noRequestInFlight
        // cannot pass before the request has begun.
        Thread.sleep(300);
        waitFor(MainActivityTest::noRequestInFlight);
        // Runs any callback the failed call posted; the test passes as long as nothing throws.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
