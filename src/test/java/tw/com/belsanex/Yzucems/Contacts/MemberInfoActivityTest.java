/*
 * Each test reaches the profile screen as a user would. It signs in as member 1, waits for the
 * search list's eight rows, lays the list out and clicks row 0, then keeps the intent that click
 * started. Each test builds MemberInfoActivity from that intent and checks the shown text, the
 * dialogs and intents its taps produce, and the full-screen picture screen. The helpers share one
 * pattern: click, drain the main looper, then pop the next started intent from Robolectric's
 * shadow, which consumes it so each read sees only the newest start.
 */
package tw.com.belsanex.Yzucems.Contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.belsanex.Yzucems.Object.MemberObject.MemberBean;
import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.ServerTest;

/** A member's profile and picture, opened from the search list as member 1 (who sees every own field). */
public class MemberInfoActivityTest extends ServerTest {

    /** The profile screen the search list opens for its first row, member 1 himself. */
    private Intent ownProfile() {
        signIn("1");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView list = search.findViewById(R.id.contactsRecycleView);
        // The adapter appears only after the server replies, so this polls until it exists and
        // holds all eight members; clicking earlier would find no row to click.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8);
        // RecyclerView creates view holders only during layout, so without this fixed 480×2000
        // measure and layout, findViewHolderForAdapterPosition(0) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row click starts MemberInfoActivity without running it; the returned intent carries
        // the MemberBean extra, which a later test edits before opening the screen.
        return shadowOf(search).getNextStartedActivity();
    }

    private MemberInfoActivity open(Intent intent) {
        return Robolectric.buildActivity(MemberInfoActivity.class, intent).setup().get();
    }

    /**
     * Idling the main looper lets posted work, such as dialogs or delayed starts, run before the
     * started intent is read; the result is null if the tap started nothing.
     */
    private Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Presses the positive button of the most recent dialog, the confirmation a phone tap shows,
     * and returns whatever that started.
     */
    private Intent confirm(Activity activity) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The colour of the picture the server holds under that address. */
    private int served(String address) throws Exception {
        // Reads the pixel at (0,0) straight over HTTP with ImageIO, independent of the app's image
        // loading; shows samples (5,5) instead, so the two agree only where the picture has the
        // same colour at both points.
        return ImageIO.read(new URL(address)).getRGB(0, 0);
    }

    private boolean shows(ImageView view, int colour) {
        Drawable shown = view.getDrawable();
        // This is false while the view has no drawable or a non-bitmap one, so waitFor keeps
        // polling until the loaded bitmap is in place.
        return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getPixel(5, 5) == colour;
    }

    @Test
    public void profileShowsEveryField() {
        MemberInfoActivity activity = open(ownProfile());
        // These ids and the expected list below are matched by position, so a new field must go
        // into both at the same index.
        int[] ids = {R.id.memberName, R.id.studentId, R.id.level, R.id.department, R.id.jobTitle,
                R.id.memberPhone, R.id.memberPhoneBackUp, R.id.memberEmail, R.id.memberWechatId, R.id.memberLineId,
                R.id.memberPrice, R.id.memberService, R.id.memberCompany, R.id.departmentCompany,
                R.id.companyPosition, R.id.companyAddress, R.id.companyTel, R.id.companyUrl,
                R.id.memberCompany2, R.id.departmentCompany2, R.id.companyPosition2, R.id.companyAddress2,
                R.id.companyTel2, R.id.companyUrl2};
        List<String> shown = new ArrayList<>();
        for (int id : ids) {
            shown.add(((TextView) activity.findViewById(id)).getText().toString());
        }
        assertEquals(Arrays.asList("王小明", "學號:1061001", "106級", "企業管理學系", "高爾夫球社、經典讀書會",
                "0911000001", "0922000001", "member1@example.com", "xiaoming_wang", "ming1061",
                "PMP 專案管理師\n國際內部稽核師", "半導體設備代理\n智慧工廠顧問", "明德科技股份有限公司", "總經理室",
                "總經理", "台北市信義區松仁路10號", "02-2720-1001", "https://company1.example.com",
                "明德投資顧問", "董事會", "董事", "新竹市東區光復路二段101號", "03-571-0001",
                "https://invest1.example.com"), shown);
    }

    @Test
    public void profileOffersCallMailMapAndSite() {
        MemberInfoActivity activity = open(ownProfile());
        tap(activity, R.id.memberPhone);
        assertEquals("0911000001", dialogMessage());
        // Without CALL_PHONE, confirming starts the system permission request instead of a call.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", confirm(activity).getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The permission is granted first and the result is then delivered by hand; only after
        // that does the tel: intent appear.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(5277, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:0911000001", shadowOf(activity).getNextStartedActivity().getDataString());

        tap(activity, R.id.companyTel);
        // The screen shows 02-2720-1001, but the dialog and the call carry 0227201001, so the
        // dashes are stripped before dialing.
        assertEquals("0227201001", dialogMessage());
        Intent call = confirm(activity);
        // With CALL_PHONE already granted, confirming starts ACTION_CALL directly, with no second
        // permission request.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0227201001", call.getDataString());

        // The intent started by the email tap wraps the mailto intent in its EXTRA_INTENT extra.
        Intent mail = tap(activity, R.id.memberEmail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("member1@example.com", mail.getData().getSchemeSpecificPart());

        Intent map = tap(activity, R.id.companyAddress);
        // The address opens the Google Maps app, with the address as the daddr query parameter.
        assertEquals("com.google.android.apps.maps", map.getComponent().getPackageName());
        assertEquals("台北市信義區松仁路10號", map.getData().getQueryParameter("daddr"));

        assertEquals("https://company1.example.com", tap(activity, R.id.companyUrl).getDataString());

        // checkActivities(true) makes Robolectric throw when no activity resolves an intent, so
        // this second email tap reaches the app's fallback toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        tap(activity, R.id.memberEmail);
        assertTrue(ShadowToast.showedToast("找不到相應應用程式開啟"));
    }

    @Test
    public void siteWithoutSchemeGetsHttpAndEmptyPhoneOffersNothing() {
        Intent profile = ownProfile();
        Gson gson = new Gson();
        // The bean is round-tripped through a Gson JSON tree so that one field, the company URL,
        // can be replaced with a value that has no scheme; the screen is then opened with that
        // edited copy.
        JsonObject member = gson.toJsonTree(profile.getSerializableExtra("MemberBean")).getAsJsonObject();
        member.addProperty("member_company_url", "company1.example.com");
        MemberInfoActivity activity = open(new Intent(profile).putExtra("MemberBean", gson.fromJson(member, MemberBean.class)));
        assertEquals("http://company1.example.com", tap(activity, R.id.companyUrl).getDataString());

        tap(activity, R.id.memberPhoneBackUp2);
        // A null result means no dialog was shown at all during this test, so tapping this phone
        // field offered nothing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pictureShowsFullScreenAndATapClosesIt() throws Exception {
        // The picture tap passes only the file name; the full address is built from hjiUrl plus
        // upload/images/.
        Intent intent = tap(open(ownProfile()), R.id.profileImage);
        assertEquals(MemberImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("member1.png", intent.getStringExtra("picture"));
        MemberImageActivity picture = Robolectric.buildActivity(MemberImageActivity.class, intent).setup().get();
        ImageView image = picture.findViewById(R.id.imageView);
        int member1 = served(context.getString(R.string.hjiUrl) + "upload/images/member1.png");
        // The image loads asynchronously, so this waits for the served colour to appear before the
        // tap that must finish the screen.
        waitFor(() -> shows(image, member1));
        image.performClick();
        assertTrue(picture.isFinishing());

        String member2 = context.getString(R.string.hjiUrl) + "upload/images/member2.png";
        // In crop mode the picture extra is a full URL, and the closing tap goes to R.id.layout
        // rather than to the image.
        MemberImageActivity cropped = Robolectric.buildActivity(MemberImageActivity.class,
                new Intent(context, MemberImageActivity.class).putExtra("isCropPicture", true)
                        .putExtra("picture", member2)).setup().get();
        int colour = served(member2);
        waitFor(() -> shows(cropped.findViewById(R.id.imageView), colour));
        cropped.findViewById(R.id.layout).performClick();
        assertTrue(cropped.isFinishing());
    }
}
