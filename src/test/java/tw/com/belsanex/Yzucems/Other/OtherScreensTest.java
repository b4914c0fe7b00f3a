/*
 * Drives the member screens reached from the Other tab against the test server: change password,
 * public group settings, feedback, and the personal profile with its picture. Each test fills
 * fields, presses buttons and then checks toasts, tips dialogs and the server's log. Saves are
 * also checked by reading the data back from a freshly opened screen. Replies arrive on the main
 * looper, so helpers wait until a screen's first reply has been applied before a test reads it.
 * Most tests sign member 1 in through preferences first; the guest case does not.
 */
package tw.com.belsanex.Yzucems.Other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.belsanex.Yzucems.Chat.util.GlideImagePickerLoader;
import tw.com.belsanex.Yzucems.Contacts.MemberImageActivity;
import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.ServerTest;

/** The member screens of the Other tab: change password, public groups, feedback, profile and picture. */
public class OtherScreensTest extends ServerTest {

    private <T extends Activity> T open(Class<T> screen) {
        // setup() takes the activity through create, start and resume. Whatever it requests is
        // answered later on the main looper, so callers still wait.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static CheckBox box(Activity activity, int id) {
        return (CheckBox) activity.findViewById(id);
    }

    private boolean sent(String mode) {
        // The trailing space after the mode keeps a short mode from matching longer ones. For
        // example, "api E1 " does not match a line starting "api E13 ".
        return server.log().stream().anyMatch(line -> line.startsWith("api " + mode + " "));
    }

    /** Waits for the dialog_tips dialog with this message. */
    private AlertDialog waitForTips(String message) {
        waitFor(() -> {
            // The latest dialog is read again on each pass because an older dialog may still be
            // the latest until the reply arrives. isShowing skips one that has already been
            // dismissed.
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message.equals(((TextView) d.findViewById(R.id.textMessage)).getText().toString());
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // ---- change password ----

    private ChangePasswordActivity changePassword(String old, String password, String again) {
        // Fills old, new and confirm fields and presses send without waiting. Callers either wait
        // for the reply's tips dialog or read the toast that the local checks show at once.
        ChangePasswordActivity activity = open(ChangePasswordActivity.class);
        type(activity, R.id.editTextOldPassword, old);
        type(activity, R.id.editTextNewPassword, password);
        type(activity, R.id.editTextSureNewPassword, again);
        activity.findViewById(R.id.buttonSend).performClick();
        return activity;
    }

    private void login(String password) {
        LoginActivity activity = open(LoginActivity.class);
        // 0911000001 is member 1's cell phone in the seed data, as the feedback prefill shows, so
        // this logs in as the member whose password was changed.
        type(activity, R.id.editTextAccount, "0911000001");
        type(activity, R.id.editTextPassword, password);
        activity.findViewById(R.id.buttonLogin).performClick();
    }

    @Test
    public void changedPasswordSignsInAndTheOldOneNoLonger() {
        signIn("1");
        // 123456 is member 1's seeded password. wrongOldPasswordIsRefusedAndTheScreenStays sends
        // 000000 to get the refusal.
        ChangePasswordActivity activity = changePassword("123456", "654321", "654321");
        waitForTips("修改成功").findViewById(R.id.buttonDialog).performClick();
        assertTrue(activity.isFinishing());

        // The old password must now fail and the new one succeed, so the change is proven to have
        // reached the server.
        login("123456");
        waitForToast("帳密錯誤請重新檢查");
        login("654321");
        waitForToast("登入成功");
    }

    @Test
    public void passwordChecksRunInOrderAndSendNothing() {
        signIn("1");
        // Each row holds the new password, the confirmation and the expected toast, in the order
        // the checks run. Empty comes first, then length under six, then mismatch. The third row
        // (abcdef with abc12) shows the length rule also applies to the confirmation before the
        // two fields are compared.
        String[][] cases = {
                {"", "", "新密碼不得為空值"},
                {"abc12", "abc12", "密碼至少需要六位數"},
                {"abcdef", "abc12", "密碼至少需要六位數"},
                {"abcdef", "abcdeg", "新密碼及確認新密碼欄位不相同"}};
        for (String[] c : cases) {
            ChangePasswordActivity activity = changePassword("123456", c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // A hidden loading overlay shows that no request was started for a rejected case.
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.loadingLayout).getVisibility());
        }
        // Every case fails locally, so no reply dialog appears and no E13 request reaches the
        // server's log.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(sent("E13"));
    }

    @Test
    public void wrongOldPasswordIsRefusedAndTheScreenStays() {
        signIn("1");
        ChangePasswordActivity activity = changePassword("000000", "654321", "654321");
        AlertDialog dialog = waitForTips("舊密碼輸入錯誤");
        dialog.findViewById(R.id.buttonDialog).performClick();
        assertFalse(dialog.isShowing());
        // Unlike a successful change, the refusal leaves the screen open after its dialog is
        // dismissed.
        assertFalse(activity.isFinishing());
    }

    // ---- public groups ----

    private GroupSettingActivity groups() {
        GroupSettingActivity activity = open(GroupSettingActivity.class);
        // The adapter is only set once the group list has arrived, so a non-null adapter marks the
        // data as loaded. For a guest it stays null.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter() != null);
        return activity;
    }

    /** The row at this adapter position, after a layout pass tall enough for every row. */
    private static View row(GroupSettingActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Under Robolectric the list has no size until it is measured. An exact 1000x5000 pass
        // lays out all 14 rows, so a holder exists for any position. With fewer rows laid out,
        // findViewHolderForAdapterPosition would return null and .itemView would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static CheckBox rowBox(GroupSettingActivity activity, int position) {
        return row(activity, position).findViewById(R.id.checkBox);
    }

    /** Rows: 0 師長, 1-4 teachers T01-T04, 5 班級, 6-8 classes C105-C107, 9 社團, 10-13 societies S01-S04. */
    private static String checkedRows(GroupSettingActivity activity) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 14; i++) {
            // Heading rows 0, 5 and 9 have hidden boxes and are skipped. The result is the ticked
            // positions joined by spaces, for example "1 7 10" for seeded member 1.
            if (i != 0 && i != 5 && i != 9 && rowBox(activity, i).isChecked()) sb.append(i).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void publicGroupsShowTheSettingsAndSaveATickedRow() {
        signIn("1");
        GroupSettingActivity activity = groups();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonSearch).getVisibility());
        // 14 rows = 3 headings + 4 teachers + 3 classes + 4 societies.
        assertEquals(14, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("師長", ((TextView) row(activity, 0).findViewById(R.id.firstName)).getText().toString());
        assertEquals("班級", ((TextView) row(activity, 5).findViewById(R.id.firstName)).getText().toString());
        assertEquals("社團", ((TextView) row(activity, 9).findViewById(R.id.firstName)).getText().toString());
        assertEquals(View.INVISIBLE, rowBox(activity, 0).getVisibility());
        // A teacher row shows the name's first character in firstName (王 for 王大同) and the full
        // name in name.
        assertEquals("王", ((TextView) row(activity, 1).findViewById(R.id.firstName)).getText().toString());
        assertEquals("王大同", ((TextView) row(activity, 1).findViewById(R.id.name)).getText().toString());
        assertEquals("EMBA 106 級", ((TextView) row(activity, 7).findViewById(R.id.name)).getText().toString());
        assertEquals("品酒社", ((TextView) row(activity, 13).findViewById(R.id.name)).getText().toString());
        // Seeded state: T01 (row 1), C106 (row 7) and S01 (row 10) are public for member 1.
        assertEquals("1 7 10", checkedRows(activity));
        // The all box starts unticked because only some rows are ticked.
        assertFalse(box(activity, R.id.checkBoxAll).isChecked());

        rowBox(activity, 2).performClick();
        activity.findViewById(R.id.buttonSearch).performClick();
        waitForToast("儲存成功");

        // groups() opens a new activity that reloads from the server, so the ticked T02 (row 2) is
        // read back from the saved data, not from memory.
        assertEquals("1 2 7 10", checkedRows(groups()));
    }

    @Test
    public void aGuestIsToldPublicGroupsHaveNoData() {
        GroupSettingActivity activity = open(GroupSettingActivity.class);
        waitForToast("沒有資料");
        assertNull(((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter());
    }

    @Test
    public void theAllBoxTicksEveryRowAndFollowsTheRows() {
        signIn("1");
        GroupSettingActivity activity = groups();
        CheckBox all = box(activity, R.id.checkBoxAll);

        all.performClick();
        // Ticking all ticks all eleven non-heading rows.
        assertEquals("1 2 3 4 6 7 8 10 11 12 13", checkedRows(activity));
        rowBox(activity, 11).performClick();
        // Unticking one row clears the all box, and ticking it again restores it, so the all box
        // follows whether every row is ticked.
        assertFalse(all.isChecked());
        rowBox(activity, 11).performClick();
        assertTrue(all.isChecked());
        all.performClick();
        assertEquals("", checkedRows(activity));
        activity.findViewById(R.id.buttonSearch).performClick();
        waitForToast("儲存成功");
        // Saving with nothing ticked clears every public group on the server, as the reload shows.
        assertEquals("", checkedRows(groups()));
    }

    // ---- feedback ----

    private OpinionReactionActivity feedback() {
        OpinionReactionActivity activity = open(OpinionReactionActivity.class);
        // The member name comes from the server, so its arrival marks the prefill as done.
        waitFor(() -> text(activity, R.id.name).equals("王小明"));
        return activity;
    }

    @Test
    public void feedbackIsPrefilledAndSent() {
        signIn("1");
        OpinionReactionActivity activity = feedback();
        assertEquals("明德科技股份有限公司", text(activity, R.id.compony));
        assertEquals("0911000001", text(activity, R.id.cellPhone));
        assertEquals("03-463-8801", text(activity, R.id.tellPhone));

        type(activity, R.id.message, "活動很棒");
        activity.findViewById(R.id.buttonSend).performClick();
        waitForTips("意見已反應").findViewById(R.id.buttonDialog).performClick();
        assertTrue(activity.isFinishing());
        // The server logs an R0 line with the prefilled sender details and the message, so
        // matching it proves both were sent in one request.
        assertTrue(server.log().contains("R0 message 1 from 王小明 (明德科技股份有限公司, 0911000001, 03-463-8801): 活動很棒"));
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        signIn("1");
        OpinionReactionActivity activity = feedback();
        activity.findViewById(R.id.buttonSend).performClick();
        assertEquals("請輸入反應內容", ShadowToast.getTextOfLatestToast());
        // An empty message is refused locally: a toast, the overlay stays hidden and no R0 request
        // is sent.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loadingLayout).getVisibility());
        assertFalse(sent("R0"));
    }

    // ---- personal profile and picture ----

    private PersonalInfoActivity profile() {
        PersonalInfoActivity activity = open(PersonalInfoActivity.class);
        waitFor(() -> text(activity, R.id.memberName).equals("王小明"));
        return activity;
    }

    /** Taps the picture and chooses 檢視照片 (0) or 更換照片 (1); returns the screen started. */
    private Intent pictureMenu(PersonalInfoActivity activity, int choice) {
        activity.findViewById(R.id.profileImage).performClick();
        // The picture tap opens a list dialog, and clickOnItem picks its entry by position. The
        // started intent is taken off the queue, so each call sees only its own.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void profileFieldsAndPublicColumnsAreSavedAndReadBack() {
        signIn("1");
        PersonalInfoActivity activity = profile();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonSearch).getVisibility());
        assertEquals("106級 企業管理學系", text(activity, R.id.memberDepartmentCompany));
        assertEquals("0911000001", text(activity, R.id.memberPhone));
        assertEquals("PMP 專案管理師\n國際內部稽核師", text(activity, R.id.departmentPrice));
        assertEquals("明德投資顧問", text(activity, R.id.companyName2));
        // These upper-case boxes are the public-column settings; the seed has both of them ticked.
        assertTrue(box(activity, R.id.MEMBER_PHONE).isChecked());
        assertTrue(box(activity, R.id.MEMBER_COMPANY_URL2).isChecked());

        type(activity, R.id.memberWechatId, "ming_new");
        type(activity, R.id.companyService, "顧問\n代理");
        // The click turns MEMBER_PHONE off. After the reload only that box reads unticked, while
        // MEMBER_PHONE_BACKUP stays ticked, so the save changes just the clicked column.
        box(activity, R.id.MEMBER_PHONE).performClick();
        activity.findViewById(R.id.buttonSearch).performClick();
        waitForToast("儲存成功");

        PersonalInfoActivity again = profile();
        assertEquals("ming_new", text(again, R.id.memberWechatId));
        // The newline typed into companyService survives the save and the reload.
        assertEquals("顧問\n代理", text(again, R.id.companyService));
        assertFalse(box(again, R.id.MEMBER_PHONE).isChecked());
        assertTrue(box(again, R.id.MEMBER_PHONE_BACKUP).isChecked());
        // The profile save leaves the seeded picture name member1.png unchanged.
        assertEquals("member1.png", pictureMenu(again, 0).getStringExtra("picture"));
    }

    @Test
    public void profilePictureIsViewedChangedAndUploaded() throws IOException {
        signIn("1");
        PersonalInfoActivity activity = profile();
        Intent view = pictureMenu(activity, 0);
        assertEquals(MemberImageActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("member1.png", view.getStringExtra("picture"));
        assertFalse(view.getBooleanExtra("isCropPicture", true));

        activity.findViewById(R.id.profileImage).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), picker.getComponent().getClassName());
        // Choosing 更換照片 must have given the ImagePicker singleton a GlideImagePickerLoader before
        // the image grid opens.
        assertTrue(ImagePicker.getInstance().getImageLoader() instanceof GlideImagePickerLoader);

        // The file lives in the cache dir, and its name face.png is what the upload log line below
        // is matched on.
        File png = new File(context.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(png)) {   // a 1x1 PNG
            out.write(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", Base64.DEFAULT));
        }
        ImageItem item = new ImageItem();
        item.path = png.getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // Delivers the picker's reply as the grid would: RESULT_CODE_ITEMS with a one-item list,
        // passed to the activity's onActivityResult.
        shadowOf(activity).receiveResult(picker, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        waitForToast("儲存成功");

        Intent chosen = pictureMenu(activity, 0);
        // Until the profile is reloaded, viewing shows the local file's URI rather than a server
        // name.
        assertEquals(Uri.fromFile(png).toString(), chosen.getStringExtra("picture"));
        assertTrue(chosen.getBooleanExtra("isCropPicture", false));

        // Takes the name the server stored the upload under from its log line. For example,
        // "upload X (N bytes, from face.png, path_status 0)" yields X. After reopening the
        // profile, the picture must be that same name.
        Matcher upload = Pattern.compile("upload (\\S+) \\(\\d+ bytes, from face.png, path_status 0\\)")
                .matcher(String.join("\n", server.log()));
        assertTrue(upload.find());
        assertEquals(upload.group(1), pictureMenu(profile(), 0).getStringExtra("picture"));
    }

    // ---- HTTP errors ----

    @Test
    public void httpErrorsAreFailedRequestsThatClearTheOverlay() throws IOException {
        signIn("1");
        GroupSettingActivity groups = groups();
        // Both screens are loaded while the server still answers. After that, answerAllWith500
        // makes every request fail with HTTP 500 and no body.
        PersonalInfoActivity profile = profile();
        File png = new File(context.getCacheDir(), "face.png");
        // The file's content does not matter here because every request now gets HTTP 500.
        new FileOutputStream(png).close();
        answerAllWith500();
        groups.findViewById(R.id.buttonSearch).performClick();
        profile.findViewById(R.id.buttonSearch).performClick();
        // Calls the upload step directly through the model, skipping the picker.
        profile.model.netWorkGetPictureUrl(Uri.fromFile(png));
        OpinionReactionActivity feedback = open(OpinionReactionActivity.class);
        type(feedback, R.id.message, "活動很棒");
        feedback.findViewById(R.id.buttonSend).performClick();
        // The three screens opened last make their requests after the switch, so those fail too.
        // changePassword also presses send.
        Activity[] screens = {groups, profile, feedback, open(GroupSettingActivity.class),
                open(PersonalInfoActivity.class), changePassword("123456", "654321", "654321")};
        login("123456");
        // The failed login is reported in the tips dialog.
        waitForTips("請求逾時");
        // Replies can come back in any order, so the test waits for the count of eight toasts
        // rather than a single one.
        waitFor(() -> ShadowToast.shownToastCount() == 8);
        assertEquals("請求逾時", ShadowToast.getTextOfLatestToast());
        // Every screen must hide its loading overlay after a failed request, or the screen would
        // stay blocked.
        for (Activity a : screens) assertEquals(View.INVISIBLE, a.findViewById(R.id.loadingLayout).getVisibility());
    }
}
