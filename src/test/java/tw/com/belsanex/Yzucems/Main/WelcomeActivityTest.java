/*
 * Checks where the splash screen leads given what is stored in the "Contact" preferences: the
 * terms screen on a fresh install, the sign-in chooser once the terms are accepted, and the main
 * screen when a member id is also stored. It also checks that leaving during the splash starts
 * nothing. It runs on plain Robolectric, with no test server.
 */
package tw.com.belsanex.Yzucems.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tw.com.belsanex.Yzucems.R;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private String screenAfterSplash() throws InterruptedException {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Polls every 100 ms for up to 10 s, idling the main looper each round so a delayed start
        // posted by the splash can run; returns null on timeout.
        long end = System.currentTimeMillis() + 10000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next == null ? null : next.getComponent().getClassName();
    }

    private void putPreference(int key, String value) {
        Context context = ApplicationProvider.getApplicationContext();
        // commit writes synchronously, so the value is in place before the activity is built and
        // reads it.
        context.getSharedPreferences("Contact", Context.MODE_PRIVATE).edit()
                .putString(context.getString(key), value).commit();
    }

    @Test
    public void freshInstallShowsTerms() throws Exception {
        assertEquals(FirstStartAppActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void agreedButSignedOutShowsFirstLogin() throws Exception {
        putPreference(R.string.isFirstStart, "false");
        assertEquals(FirstLoginActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void backDuringSplashOpensNothing() throws Exception {
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        splash.get().onBackPressed();
        // The splash is destroyed after the back press; the pause and idle then give any start it
        // had posted time to come due, which must still open nothing.
        splash.pause().stop().destroy();
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void signedInMemberShowsMain() throws Exception {
        putPreference(R.string.isFirstStart, "false");
        putPreference(R.string.memberId, "1");
        assertEquals(MainActivity.class.getName(), screenAfterSplash());
    }
}
