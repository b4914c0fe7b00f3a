/*
 * Robolectric tests for the member directory on the main screen's contacts tab and for
 * SearchActivity, run against the test server's seeded members. Requests are counted by mode from
 * the server log, and settle() waits until no OkHttp call thread is running, then runs the main
 * looper's pending work so that replies reach the views. Rows are read after a tall layout pass.
 * Dialog helpers pick NumberPicker values and press the positive button, and callAfterGranting
 * walks the CALL_PHONE permission request through to the call intent. Several tests switch the
 * server to a 35-member seed or make it answer HTTP 500.
 */
package tw.com.belsanex.Yzucems.Contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.belsanex.Yzucems.Main.MainActivity;
import tw.com.belsanex.Yzucems.Object.MemberObject;
import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.ServerTest;

/** The member directory (contacts tab) and the member search, against the seed's eight members. */
public class ContactsTest extends ServerTest {

    /**
     * The seed's eight members, in the order the directory and the unfiltered search must list
     * them.
     */
    private static final List<String> EVERYONE = Arrays.asList(
            "王小明", "林美玲", "陳志豪", "張雅婷", "黃建國", "吳佳蓉", "李國強", "周怡君");

    /** Opens the contacts tab of the main screen and waits for its list (the tab asks for it twice). */
    private MainActivity openDirectory() {
        // Tab index 2 of the bottom bar is the contacts tab. The two E0 requests are counted
        // before settle(), so the list holds both replies when this returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) activity.findViewById(R.id.navigation)).selectTab(2);
        waitFor(() -> sent("E0") == 2);
        settle();
        return activity;
    }

    /** Restarts the server with 35 members: 王小明 (明德科技, phone "0933-123 456#7") and 34 of 同心企業. */
    private void useManyMembers() {
        useSeed("/stubdata-many.json");
    }

    /**
     * The trailing space in the prefix keeps "E1" from also counting "E10" or "E11" lines.
     */
    private long sent(String mode) {
        return server.log().stream().filter(line -> line.startsWith("api " + mode + " ")).count();
    }

    /** Waits for the replies to all requests sent (OkHttp names a call's thread after its URL while it runs). */
    private void settle() {
        // Thread names are used as the signal that a call is in flight; idling the main looper
        // afterwards runs the callbacks those calls posted.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().startsWith("OkHttp http")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row i of the member list, laid out tall enough that every row is there. */
    private View row(Activity activity, int i) {
        // Unlike the chat helper, a row that is not bound ends in a NullPointerException here
        // instead of giving null.
        RecyclerView list = activity.findViewById(R.id.contactsRecycleView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.contactsRecycleView);
        // The adapter is checked on each pass, so a list with no adapter yet gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            names.add(text(row(activity, i), R.id.textName));
        }
        return names;
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private void search(SearchActivity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.editText)).setText(keyword);
        click(activity, R.id.searchButton);
    }

    /** What SwipeRefreshLayout does once a pull is released (its spinner animation never ends here, nothing is drawn). */
    private void pullToRefresh(Activity activity) throws Exception {
        // onRefresh is read from SwipeRefreshLayout's private mListener field and called directly;
        // getDeclaredField throws NoSuchFieldException if the library has no field by that name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.refreshLayout))).onRefresh();
    }

    /** Chooses the given rows in the columns of the picker on screen and confirms. */
    private void pick(int... rows) {
        // Columns are matched to rows by the depth-first order of the dialog's NumberPickers:
        // pick(0, 1) sets the first column to 0 and the second to 1. Passing more rows than there
        // are columns fails on columns.get.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> columns = new ArrayList<>();
        collectPickers(dialog.getWindow().getDecorView(), columns);
        for (int c = 0; c < rows.length; c++) {
            columns.get(c).setValue(rows[c]);
        }
        confirm();
    }

    private void collectPickers(View view, List<NumberPicker> out) {
        // NumberPicker is itself a ViewGroup, so it is checked first, which keeps its inner views
        // out of the search.
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectPickers(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Checks a contacts-insert intent; the phone is read from the first ContentValues of its DATA
     * list.
     */
    private void assertInsertsContact(Intent intent, String name, String company, String title, String phone) {
        assertEquals(ContactsContract.Intents.Insert.ACTION, intent.getAction());
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, intent.getType());
        assertEquals(name, intent.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals(company, intent.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        assertEquals(title, intent.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));
        ArrayList<ContentValues> data = intent.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
        assertEquals(phone, data.get(0).getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
    }

    private void assertCalls(Intent intent, String number) {
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:" + number, intent.getDataString());
    }

    /** Taps the positive button of the dialog on screen (通話, 確定). */
    private void confirm() {
        // Idling the main looper runs the work the button click posted before the caller checks
        // its effects.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps 通話 without CALL_PHONE: the permission is asked for, and granting it places the call. */
    private void callAfterGranting(Activity activity, String number) {
        confirm();
        // The request must ask for CALL_PHONE alone.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE), Arrays.asList(request.requestedPermissions));
        // Robolectric records the permission prompt as a started activity with this action, and
        // consuming it leaves the call intent as the next one.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        // The permission is granted in the shadow application and the result is then delivered by
        // hand, as the system would after the user allows it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertCalls(shadowOf(activity).getNextStartedActivity(), number);
    }

    @Test
    public void directoryListsEveryoneAndTheFollowedMembers() {
        signIn("1");
        MainActivity activity = openDirectory();
        // Row 0 also shows its member's company and job title.
        assertEquals(EVERYONE, names(activity));
        View row = row(activity, 0);
        assertEquals("明德科技股份有限公司", text(row, R.id.textCompany));
        assertEquals("總經理", text(row, R.id.textCompanyPosition));

        // Member 1's followed list holds two members and takes one E1 request.
        click(activity, R.id.usedMember);
        waitFor(() -> names(activity).equals(Arrays.asList("林美玲", "陳志豪")));
        assertEquals(1, sent("E1"));

        click(activity, R.id.allMember);
        waitFor(() -> names(activity).equals(EVERYONE));
    }

    @Test
    public void lastPageEndsPagingPullReloadsAndEmptyListSaysNoData() throws Exception {
        // Member 3 follows no one, which the used-members check below relies on.
        signIn("3");
        MainActivity activity = openDirectory();
        RecyclerView list = activity.findViewById(R.id.contactsRecycleView);
        // Scrolling to the last of the eight rows sends no third E0: a short first page ends
        // paging.
        list.scrollToPosition(7);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition());
        settle();
        assertEquals(2, sent("E0"));

        // A pull sends one more E0 and reloads the same eight names.
        pullToRefresh(activity);
        waitFor(() -> sent("E0") == 3);
        waitFor(() -> names(activity).equals(EVERYONE));

        View noData = activity.findViewById(R.id.textViewNoData);
        assertEquals(View.GONE, noData.getVisibility());
        click(activity, R.id.usedMember);
        // An empty followed list shows the no-data text and no rows, and switching back to
        // everyone hides the text again.
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(new ArrayList<String>(), names(activity));
        click(activity, R.id.allMember);
        waitFor(() -> names(activity).equals(EVERYONE));
        assertEquals(View.GONE, noData.getVisibility());
    }

    @Test
    public void guestGetsTheGuestPageAndSearchAsksToSignIn() {
        // With no signIn, the contacts tab shows a page without the member list, and search only
        // shows the sign-in toast; settle() confirms that no E0 was sent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) activity.findViewById(R.id.navigation)).selectTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.contactsRecycleView));

        click(activity, R.id.buttonSearch);
        assertTrue(ShadowToast.showedToast("請先登入"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        settle();
        assertEquals(0, sent("E0"));
    }

    @Test
    public void starFollowsAndDeleteStopsFollowing() {
        signIn("1");
        MainActivity activity = openDirectory();
        // An invisible star marks a member already followed (row 1), a visible one a member who
        // can be followed (row 3).
        assertEquals(View.INVISIBLE, row(activity, 1).findViewById(R.id.iconFavorite).getVisibility());
        View star = row(activity, 3).findViewById(R.id.iconFavorite);
        assertEquals(View.VISIBLE, star.getVisibility());
        star.performClick();
        waitFor(() -> sent("E10") == 1);
        settle();
        // After the E10 reply, the star of row 3 is hidden.
        assertEquals(View.INVISIBLE, star.getVisibility());

        click(activity, R.id.usedMember);
        waitFor(() -> names(activity).equals(Arrays.asList("林美玲", "陳志豪", "張雅婷")));
        // On the followed list the tap removes the row at once, before its E11 request is
        // answered.
        row(activity, 2).findViewById(R.id.iconFavorite).performClick();
        assertEquals(Arrays.asList("林美玲", "陳志豪"), names(activity));
        waitFor(() -> sent("E11") == 1);
        settle();

        click(activity, R.id.allMember);
        waitFor(() -> sent("E0") == 3);
        settle();
        // Reloading everyone after the unfollow shows row 3's star again.
        assertEquals(View.VISIBLE, row(activity, 3).findViewById(R.id.iconFavorite).getVisibility());
    }

    @Test
    public void phoneIconCallsAndAddIconFillsANewContact() {
        signIn("1");
        MainActivity activity = openDirectory();
        row(activity, 1).findViewById(R.id.iconCall).performClick();
        // The call icon first shows a dialog whose message is the bare number.
        assertEquals("0911000002", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        callAfterGranting(activity, "0911000002");

        // The second call needs no prompt, since CALL_PHONE is now granted, so confirm() starts
        // the call directly.
        row(activity, 1).findViewById(R.id.iconCall).performClick();
        confirm();
        assertCalls(shadowOf(activity).getNextStartedActivity(), "0911000002");

        row(activity, 1).findViewById(R.id.iconDownload).performClick();
        assertInsertsContact(shadowOf(activity).getNextStartedActivity(),
                "林美玲", "永豐會計師事務所", "合夥會計師", "0911000002");
    }

    @Test
    public void rowCountsAViewAndOpensTheProfile() {
        signIn("1");
        MainActivity activity = openDirectory();
        // A row tap opens the profile with the member as the "MemberBean" extra and asks the
        // server to count one view, which shows in its log.
        row(activity, 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MemberInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("林美玲", ((MemberObject.MemberBean) intent.getSerializableExtra("MemberBean")).getMember_name());
        waitFor(() -> server.log().contains("member 2 viewed 1 time(s)"));
    }

    @Test
    public void searchListsEveryoneThenByKeywordOrClass() {
        signIn("1");
        // The search screen loads everyone with a single E0 before any search.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitFor(() -> names(activity).equals(EVERYONE));
        assertEquals(1, sent("E0"));

        search(activity, "企業管理");
        waitFor(() -> names(activity).equals(Arrays.asList("王小明", "黃建國", "周怡君")));

        // Choosing picker row 1 switches the search to class mode and relabels the button, then
        // one E4 request is sent.
        click(activity, R.id.buttonGroup);
        pick(1);
        assertEquals("班級搜尋", text(activity.getWindow().getDecorView(), R.id.buttonGroup));
        waitFor(() -> sent("E4") == 1);
        settle();
        click(activity, R.id.searchText);
        // The two picker columns choose the class shown in the search field.
        pick(0, 1);
        assertEquals("EMBA 105 級 乙班", text(activity.getWindow().getDecorView(), R.id.searchText));
        click(activity, R.id.searchButton);
        waitFor(() -> names(activity).equals(Arrays.asList("陳志豪")));
        // By now two E2 requests have been sent in total.
        assertEquals(2, sent("E2"));

        // Picker row 0 returns to keyword search; a keyword with no match shows the no-data text,
        // and a later match hides it.
        click(activity, R.id.buttonGroup);
        pick(0);
        search(activity, "沒有這個人");
        View noData = activity.findViewById(R.id.textViewNoData);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(new ArrayList<String>(), names(activity));
        search(activity, "企業管理");
        waitFor(() -> names(activity).size() == 3);
        assertEquals(View.GONE, noData.getVisibility());
    }

    @Test
    public void searchAfterAShortOneStillPages() {
        // After a one-result search, a 34-result search must still load every page.
        useManyMembers();
        signIn("1");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitFor(() -> names(activity).size() == 35);
        search(activity, "明德");
        waitFor(() -> names(activity).equals(Arrays.asList("王小明")));
        search(activity, "同心");
        waitFor(() -> names(activity).size() == 34);
    }

    @Test
    public void callAfterGrantingKeepsTheExtension() {
        // The seeded phone "0933-123 456#7" is dialled as "0933123456,7": the dash and space are
        // dropped and '#' becomes ','.
        useManyMembers();
        signIn("1");
        MainActivity directory = openDirectory();
        row(directory, 0).findViewById(R.id.iconCall).performClick();
        callAfterGranting(directory, "0933123456,7");

        // Denying CALL_PHONE again makes the search screen go through the same prompt-and-grant
        // path.
        shadowOf(directory.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitFor(() -> names(search).size() == 35);
        row(search, 0).findViewById(R.id.iconCall).performClick();
        callAfterGranting(search, "0933123456,7");
    }

    @Test
    public void searchRowsFollowCallAddAndOpenProfile() {
        signIn("1");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitFor(() -> names(activity).equals(EVERYONE));
        settle();
        View star = row(activity, 3).findViewById(R.id.iconFavorite);
        star.performClick();
        // On the search screen the star hides on the tap itself, before the E10 request is
        // answered.
        assertEquals(View.INVISIBLE, star.getVisibility());
        waitFor(() -> sent("E10") == 1);
        settle();

        row(activity, 1).findViewById(R.id.iconCall).performClick();
        assertEquals("0911000002", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        callAfterGranting(activity, "0911000002");

        row(activity, 1).findViewById(R.id.iconDownload).performClick();
        assertInsertsContact(shadowOf(activity).getNextStartedActivity(),
                "林美玲", "永豐會計師事務所", "合夥會計師", "0911000002");

        row(activity, 3).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("張雅婷", ((MemberObject.MemberBean) intent.getSerializableExtra("MemberBean")).getMember_name());
        waitFor(() -> server.log().contains("member 4 viewed 1 time(s)"));
    }

    /** Runs the action against the server answering HTTP 500: the toast shows and the overlay goes. */
    private void failsWith(Activity activity, Runnable action, String toast) {
        // The toast count is taken before the action, so only a toast the action raises can end
        // the wait. The loading overlay must then be hidden again.
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loadingLayout).getVisibility());
    }

    @Test
    public void directoryTreatsHttpErrorsAsFailures() throws Exception {
        signIn("1");
        MainActivity activity = openDirectory();
        // Views are taken before the server starts answering 500, so the taps below are sent to
        // the failing server.
        View star = row(activity, 3).findViewById(R.id.iconFavorite);
        View member = row(activity, 1);
        answerAllWith500();
        failsWith(activity, star::performClick, "請求失敗");
        failsWith(activity, member::performClick, "請求失敗");
        failsWith(activity, () -> click(activity, R.id.usedMember), "請求逾時");
        // A page that fails after the tab was left shows no toast, and the overlay still goes.
        click(activity, R.id.allMember);
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout)).commitNow();
        waitFor(() -> activity.findViewById(R.id.loadingLayout).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void searchTreatsHttpErrorsAsFailures() throws Exception {
        signIn("1");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitFor(() -> names(activity).equals(EVERYONE));
        settle();
        View star = row(activity, 3).findViewById(R.id.iconFavorite);
        View member = row(activity, 1);
        answerAllWith500();
        failsWith(activity, () -> search(activity, "企業管理"), "請求逾時");
        failsWith(activity, star::performClick, "請求失敗");
        failsWith(activity, member::performClick, "請求失敗");
        // The search model's list loaders are called directly; their toast adds the HTTP status to
        // the failure text.
        failsWith(activity, () -> activity.searchModel.netWorkingClass(), "請求失敗HTTP 500");
        failsWith(activity, () -> activity.searchModel.netWorkingGroup("E5"), "請求失敗HTTP 500");
        failsWith(activity, () -> activity.searchModel.netWorkingSociety("E6"), "請求失敗HTTP 500");
    }

    @Test
    public void pagingNotifiesTheNewRowsAndEndsOnAnEmptyPage() throws Exception {
        useManyMembers();
        // Member 1 follows members 2 to 31 through direct E10 posts, 30 follows in all, each of
        // which must get HTTP 200.
        for (int i = 2; i <= 31; i++) {
            HttpURLConnection follow = (HttpURLConnection) new URL(context.getString(R.string.hjiUrl) + "api/api.php").openConnection();
            follow.setDoOutput(true);
            follow.getOutputStream().write(("{\"mode\":\"E10\",\"member_id\":\"1\",\"common_member_id\":\"" + i + "\"}").getBytes());
            assertEquals(200, follow.getResponseCode());
        }
        signIn("1");
        MainActivity activity = openDirectory();
        List<String> notified = new ArrayList<>();
        ((RecyclerView) activity.findViewById(R.id.contactsRecycleView)).getAdapter().registerAdapterDataObserver(
                new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onItemRangeInserted(int start, int count) {
                        // Each insert and removal is recorded as "+start,count" or "-start,count".
                        notified.add("+" + start + "," + count);
                    }

                    @Override
                    public void onItemRangeRemoved(int start, int count) {
                        notified.add("-" + start + "," + count);
                    }
                });
        waitFor(() -> names(activity).size() == 35);
        settle();
        pullToRefresh(activity);
        // The 35 members arrive as a page of 30 and a page of 5, reported as "+30,5" at position
        // 30. The pull then removes all 35 at once, reported as "-0,35".
        assertEquals(Arrays.asList("+30,5", "-0,35"), notified);

        click(activity, R.id.usedMember);
        // The first E1 fills 30 rows and a second E1 is then sent; after it, the no-data text
        // stays hidden and the 30 rows remain.
        waitFor(() -> sent("E1") == 1 && names(activity).size() == 30);
        waitFor(() -> sent("E1") == 2);
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.textViewNoData).getVisibility());
        assertEquals(30, names(activity).size());
    }

    @Test
    public void classSearchWithoutAClassListsEveryone() {
        signIn("1");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitFor(() -> names(activity).equals(EVERYONE));
        search(activity, "企業管理");
        waitFor(() -> names(activity).size() == 3);
        click(activity, R.id.buttonGroup);
        // Switching to class mode without choosing a class and searching lists everyone again.
        pick(1);
        settle();
        click(activity, R.id.searchButton);
        waitFor(() -> names(activity).equals(EVERYONE));
    }
}
