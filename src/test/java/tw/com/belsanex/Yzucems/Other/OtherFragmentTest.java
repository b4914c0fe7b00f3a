/*
 * Checks the Other tab that MainActivity shows when started with the extra fragment=Other. Taps on
 * its entries are caught as started intents rather than run. The links and group settings are
 * checked without signing in. A guest gets the tips dialog for each members-only entry, and
 * signed-in member 1 opens each matching member screen.
 */
package tw.com.belsanex.Yzucems.Other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.belsanex.Yzucems.Main.MainActivity;
import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.ServerTest;

/** The Other tab (OtherFragment inside MainActivity): its links and the guest checks. */
public class OtherFragmentTest extends ServerTest {

    /**
     * memberOpensTheMemberScreens pairs these ids by index with its screens array, so the two
     * orders must stay in step.
     */
    private static final int[] MEMBER_ONLY = {R.id.changePassword, R.id.chat, R.id.opinionReaction, R.id.personalInformation};

    private MainActivity otherTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("fragment", "Other")).setup().get();
        // The tab's views are looked for only after the main looper has been idled, so the helper
        // returns once aboutMe exists and later findViewById calls in the tests find their views.
        waitFor(() -> activity.findViewById(R.id.aboutMe) != null);
        return activity;
    }

    private Intent tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap sees only the activity
        // that tap started, or null when the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void linksOpenTheBrowserAndGroupSettings() {
        MainActivity activity = otherTab();

        // The two web links start ACTION_VIEW intents carrying the URLs from the string resources.
        Intent about = tap(activity, R.id.aboutMe);
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals(context.getString(R.string.aboutMeUrl), about.getDataString());
        Intent official = tap(activity, R.id.officialWebsite);
        assertEquals(Intent.ACTION_VIEW, official.getAction());
        assertEquals(context.getString(R.string.officialWebsiteUrl), official.getDataString());
        // No sign-in precedes this test, so group settings open for a guest as well.
        assertEquals(GroupSettingActivity.class.getName(), tap(activity, R.id.groupSetting).getComponent().getClassName());
    }

    @Test
    public void guestGetsTheTipsDialogInsteadOfMemberScreens() {
        MainActivity activity = otherTab();

        for (int id : MEMBER_ONLY) {
            // A guest's tap must start no activity and show the tips dialog instead. Its button
            // has to dismiss the dialog before the next id is tried, or the next check could read
            // a stale dialog.
            assertNull(tap(activity, id));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("請先登入會員", ((TextView) dialog.findViewById(R.id.textMessage)).getText().toString());
            dialog.findViewById(R.id.buttonDialog).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void memberOpensTheMemberScreens() {
        signIn("1");
        MainActivity activity = otherTab();

        Class<?>[] screens = {ChangePasswordActivity.class, tw.com.belsanex.Yzucems.Chat.ui.MainActivity.class,
                OpinionReactionActivity.class, PersonalInfoActivity.class};
        for (int i = 0; i < MEMBER_ONLY.length; i++) {
            assertEquals(screens[i].getName(), tap(activity, MEMBER_ONLY[i]).getComponent().getClassName());
        }
        // No dialog at all shows that none of the four taps took the guest branch.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
