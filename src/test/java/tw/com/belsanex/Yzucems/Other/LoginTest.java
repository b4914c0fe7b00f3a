/*
 * Tests LoginActivity's field checks and its handling of right and wrong passwords against the
 * test server, and the sign-in or sign-out label on MainActivity's Other tab. A stored memberId of
 * "-1", which is also memberId's default, stands for signed out. The Firebase uid shows whether
 * the Firebase sign-in happened alongside the app's own.
 */
package tw.com.belsanex.Yzucems.Other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.belsanex.Yzucems.Main.FirstLoginActivity;
import tw.com.belsanex.Yzucems.Main.MainActivity;
import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.ServerTest;

/** Signing in (LoginActivity), signing out or in from the Other tab, and the toolbar's back arrow. */
public class LoginTest extends ServerTest {

    private LoginActivity signInWith(String phone, String password) {
        // Each call builds a new LoginActivity, so two calls in one test fill two separate
        // screens.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextAccount)).setText(phone);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        return login;
    }

    /** MainActivity opened on the Other tab, as the screens that return there open it. */
    private MainActivity otherTab() {
        Intent intent = new Intent(context, MainActivity.class).putExtra("fragment", "Other");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The logout view belongs to the Other fragment and appears only once that fragment's view
        // is built.
        waitFor(() -> main.findViewById(R.id.logout) != null);
        return main;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("Contact", Context.MODE_PRIVATE);
    }

    private String memberId() {
        // "-1" is returned both when no id is stored and when sign-out stored that value.
        return preferences().getString(context.getString(R.string.memberId), "-1");
    }

    @Test
    public void emptyPhoneOrPasswordSendsNothing() {
        signInWith("", "");
        assertEquals("請輸入帳號", ShadowToast.getTextOfLatestToast());
        signInWith("0911000001", "");
        assertEquals("請輸入密碼", ShadowToast.getTextOfLatestToast());
        // The phone is checked before the password, and neither empty case sends any request whose
        // log line starts with "api A0".
        assertTrue(server.log().stream().noneMatch(line -> line.startsWith("api A0")));
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity login = signInWith("0911000001", "654321");
        waitForToast("帳密錯誤請重新檢查");
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused sign-in stores no member id and leaves no Firebase user.
        assertEquals("-1", memberId());
        assertNull(FirebaseAuth.getInstance().getUid());
    }

    @Test
    public void rightPasswordSignsInToMainAndChat() {
        LoginActivity login = signInWith("0911000001", "123456");
        // peek waits without consuming, so the intent is still there for the class check below.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", memberId());
        assertEquals("uid-member-001",
                preferences().getString(context.getString(R.string.member_firebase_uid), null));
        assertEquals("uid-member-001", FirebaseAuth.getInstance().getUid());
    }

    @Test
    public void guestSignsInFromOtherTab() {
        MainActivity main = otherTab();
        TextView login = main.findViewById(R.id.logout);
        // A guest sees the sign-in label, and one click opens LoginActivity with no dialog.
        assertEquals("登入", login.getText().toString());
        login.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void memberSignsOutFromOtherTab() {
        signIn("1");
        // Member 1 is also signed into Firebase, so the sign-out has a Firebase user to clear.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("member1@yzucems.test", "chat1pass");
        MainActivity main = otherTab();
        TextView logout = main.findViewById(R.id.logout);
        assertEquals("登出", logout.getText().toString());
        logout.performClick();
        // Cancelling keeps both the member id and the Firebase user.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("1", memberId());
        assertEquals("uid-member-001", FirebaseAuth.getInstance().getUid());
        logout.performClick();
        // Confirming clears both, opens the sign-in chooser and finishes the main screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("-1", memberId());
        assertNull(FirebaseAuth.getInstance().getUid());
        assertEquals(FirstLoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backArrowFinishesTheScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.buttonBack).performClick();
        // The back arrow must finish the screen.
        assertTrue(login.isFinishing());
    }
}
