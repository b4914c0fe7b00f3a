/*
 * Walks the new-member path against the test server: agreeing to terms, choosing SMS sign-up or
 * sign-in, asking for and checking a texted code, setting a password, then signing in and out.
 * Screens are chained with next, which waits for the current activity to start another one, checks
 * its class, and builds that activity from the started intent so extras pass along. Codes are read
 * from the server's log instead of a phone. Counting log lines by prefix shows whether an API call
 * or a text was sent at all.
 */
package tw.com.belsanex.Yzucems.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.belsanex.Yzucems.Other.LoginActivity;
import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.ServerTest;

/** First start, SMS sign-up and setting the password, and the whole way from install to sign-out. */
public class SignUpTest extends ServerTest {

    // The seed's unregistered member 6.
    private static final String STUDENT_ID = "1072006", ID_DIGITS = "67890", PHONE = "0911000006";

    /**
     * A null intent is allowed for screens started without extras; setup runs create, start and
     * resume.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the screen starts another one, checks which, and opens it with its intent. */
    private <T extends Activity> T next(Activity from, Class<T> screen) {
        // The start may come from a network callback, so peek polls without consuming;
        // getNextStartedActivity then takes the intent off the queue.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Null means the flag was never written; agreeing to the terms stores "false".
     */
    private String firstStartFlag() {
        return context.getSharedPreferences("Contact", Context.MODE_PRIVATE)
                .getString(context.getString(R.string.isFirstStart), null);
    }

    private long logLines(String start) {
        // Counts server log lines starting with the prefix; e.g. "api A10" counts calls to that
        // API and "SMS +886…" counts texts to one phone.
        return server.log().stream().filter(line -> line.startsWith(start)).count();
    }

    /** The code last texted to the phone, as the server's SMS gateway logged it. */
    private String smsCode(String countryAndPhone) {
        String code = null;
        for (String line : server.log()) {
            // The trailing ": " in the prefix keeps a longer number that merely starts with this
            // one from matching.
            if (line.startsWith("SMS " + countryAndPhone + ": ")) {
                // Keeps everything after the first ": "; later lines overwrite earlier ones, so
                // after a resend the newest code is returned.
                code = line.substring(line.indexOf(": ") + 2);
            }
        }
        return code;
    }

    /** The SMS screen filled in for member 6, with a code asked for and texted. */
    private MessageVerificationActivity codeSent() {
        MessageVerificationActivity sms = open(MessageVerificationActivity.class, null);
        // Fills all three fields the send button checks, student id, ID digits and phone, before
        // sending.
        type(sms, R.id.member_student_id, STUDENT_ID);
        type(sms, R.id.member_identity_card, ID_DIGITS);
        type(sms, R.id.editPhone, PHONE);
        click(sms, R.id.send);
        // Blocks until the send succeeds, so a code is in the log when this method returns.
        waitForToast("已送出簡訊");
        return sms;
    }

    /** Member 6's phone checked with the texted code: the set-password screen it opens. */
    private SetPasswordActivity phoneVerified() {
        MessageVerificationActivity sms = codeSent();
        // The phone is looked up under +886, the code the screen starts with; the country-code
        // picker changes it.
        type(sms, R.id.verificationCode, smsCode("+886" + PHONE));
        click(sms, R.id.buttonCheck);
        SetPasswordActivity setPassword = next(sms, SetPasswordActivity.class);
        // Opening set-password must also close the SMS screen.
        assertTrue(sms.isFinishing());
        return setPassword;
    }

    @Test
    public void termsNotTickedOnlyAsk() {
        FirstStartAppActivity terms = open(FirstStartAppActivity.class, null);
        // With the box left unticked, confirming only shows a toast: the screen stays, starts
        // nothing and writes no flag.
        click(terms, R.id.buttonConfirm);
        assertEquals("請先勾選同意條款!", ShadowToast.getTextOfLatestToast());
        assertFalse(terms.isFinishing());
        assertNull(shadowOf(terms).getNextStartedActivity());
        assertNull(firstStartFlag());
    }

    @Test
    public void termsTickedAreSavedAndOpenFirstLogin() {
        FirstStartAppActivity terms = open(FirstStartAppActivity.class, null);
        ((CheckBox) terms.findViewById(R.id.isAgree)).setChecked(true);
        click(terms, R.id.buttonConfirm);
        // The flag is stored as the string "false", the value WelcomeActivityTest also writes to
        // mean the terms are already accepted.
        assertEquals("false", firstStartFlag());
        next(terms, FirstLoginActivity.class);
        assertTrue(terms.isFinishing());
    }

    @Test
    public void firstLoginChooserOpensSmsOrSignIn() {
        FirstLoginActivity chooser = open(FirstLoginActivity.class, null);
        click(chooser, R.id.firstLogin);
        // next consumes this started intent, so the following check on the same chooser sees only
        // the sign-in button's start.
        next(chooser, MessageVerificationActivity.class);
        click(chooser, R.id.login);
        next(chooser, LoginActivity.class);
    }

    @Test
    public void countryPickerWritesTheChosenCode() {
        MessageVerificationActivity sms = open(MessageVerificationActivity.class, null);
        click(sms, R.id.select);
        // Confirming the picker without changing its choice must put +86 in countryCode; waitFor
        // because the text is set after the click.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "+86".equals(((TextView) sms.findViewById(R.id.countryCode)).getText().toString()));
    }

    @Test
    public void emptySmsFieldsAskForThemAndSendNothing() {
        MessageVerificationActivity sms = open(MessageVerificationActivity.class, null);
        // Fields are checked in order, student id, ID digits, then phone, and each empty one stops
        // the send, so API A10 is never called.
        click(sms, R.id.send);
        assertEquals("請輸入學號", ShadowToast.getTextOfLatestToast());
        type(sms, R.id.member_student_id, STUDENT_ID);
        click(sms, R.id.send);
        assertEquals("請輸入身分證後五碼", ShadowToast.getTextOfLatestToast());
        type(sms, R.id.member_identity_card, ID_DIGITS);
        click(sms, R.id.send);
        assertEquals("請輸入手機號碼", ShadowToast.getTextOfLatestToast());
        assertEquals(0, logLines("api A10"));
    }

    @Test
    public void sendAndResendTextACode() {
        MessageVerificationActivity sms = codeSent();
        assertEquals(1, logLines("SMS +886" + PHONE + ": "));
        // The resend texts a second code; it arrives asynchronously, hence waitFor rather than a
        // direct count.
        click(sms, R.id.reSend);
        waitFor(() -> logLines("SMS +886" + PHONE + ": ") == 2);
    }

    @Test
    public void wrongStudentIdTextsNoCode() {
        MessageVerificationActivity sms = open(MessageVerificationActivity.class, null);
        // This student id is not in the seed, so the server refuses it and no text is logged.
        type(sms, R.id.member_student_id, "1072099");
        type(sms, R.id.member_identity_card, ID_DIGITS);
        type(sms, R.id.editPhone, PHONE);
        click(sms, R.id.send);
        waitForToast("學號或身分證後五碼有誤");
        assertEquals(0, logLines("SMS "));
    }

    @Test
    public void missingOrWrongCodeIsRefused() {
        MessageVerificationActivity sms = codeSent();
        click(sms, R.id.buttonCheck);
        assertEquals("請輸入簡訊驗證碼", ShadowToast.getTextOfLatestToast());
        String code = smsCode("+886" + PHONE);
        // Picks a code that differs from the real one: if the texted code happens to be 000000,
        // 111111 is typed instead.
        type(sms, R.id.verificationCode, code.equals("000000") ? "111111" : "000000");
        click(sms, R.id.buttonCheck);
        waitForToast("帳密錯誤請重新檢查");
        assertFalse(sms.isFinishing());
        assertNull(shadowOf(sms).getNextStartedActivity());
    }

    @Test
    public void rightCodeOpensSetPasswordForThePhone() {
        Intent intent = phoneVerified().getIntent();
        // Set-password gets the verified phone and country code as extras from the SMS screen.
        assertEquals(PHONE, intent.getStringExtra("member_phone"));
        assertEquals("+886", intent.getStringExtra("country_code"));
    }

    @Test
    public void setPasswordChecksSendNothing() {
        // Supplies the extras SetPasswordActivity reads, so it can be opened without going through
        // the SMS step.
        Intent intent = new Intent().putExtra("member_phone", PHONE).putExtra("country_code", "+886");
        SetPasswordActivity setPassword = open(SetPasswordActivity.class, intent);
        click(setPassword, R.id.buttonSend);
        // Checks run in order: empty, then shorter than six characters (five fails), then a
        // mismatch; none of them reaches API A12.
        assertEquals("新密碼不得為空值", ShadowToast.getTextOfLatestToast());
        type(setPassword, R.id.editTextNewPassword, "12345");
        type(setPassword, R.id.editTextSureNewPassword, "12345");
        click(setPassword, R.id.buttonSend);
        assertEquals("密碼至少需要六位數", ShadowToast.getTextOfLatestToast());
        type(setPassword, R.id.editTextNewPassword, "123456");
        type(setPassword, R.id.editTextSureNewPassword, "123457");
        click(setPassword, R.id.buttonSend);
        assertEquals("新密碼及確認新密碼欄位不相同", ShadowToast.getTextOfLatestToast());
        assertEquals(0, logLines("api A12"));
    }

    @Test
    public void setPasswordOpensSignIn() {
        SetPasswordActivity setPassword = phoneVerified();
        type(setPassword, R.id.editTextNewPassword, "pass66");
        type(setPassword, R.id.editTextSureNewPassword, "pass66");
        click(setPassword, R.id.buttonSend);
        next(setPassword, LoginActivity.class);
        assertTrue(setPassword.isFinishing());
        // Exactly one A12 call, and it succeeded with status 200.
        assertEquals(1, logLines("api A12 -> 200"));
    }

    @Test
    public void httpErrorsShowTheFailureToast() throws Exception {
        // Every request is answered with HTTP 500 from here on.
        answerAllWith500();
        MessageVerificationActivity sms = open(MessageVerificationActivity.class, null);
        type(sms, R.id.member_student_id, STUDENT_ID);
        type(sms, R.id.member_identity_card, ID_DIGITS);
        type(sms, R.id.editPhone, PHONE);
        type(sms, R.id.verificationCode, "123456");
        // Opened directly with only a country code, so its button can be pressed without a
        // verified phone.
        SetPasswordActivity setPassword = open(SetPasswordActivity.class, new Intent().putExtra("country_code", "+886"));
        type(setPassword, R.id.editTextNewPassword, "pass66");
        type(setPassword, R.id.editTextSureNewPassword, "pass66");
        // screens and buttons pair up by index: send and check on the SMS screen, then save on
        // set-password.
        Activity[] screens = {sms, sms, setPassword};
        int[] buttons = {R.id.send, R.id.buttonCheck, R.id.buttonSend};
        for (int i = 0; i < 3; i++) {
            click(screens[i], buttons[i]);
            // Each click must add exactly one toast, so after click i the count is i + 1 (1, 2,
            // 3); the copy is effectively final, so the lambda can use it.
            int shown = i + 1;
            waitFor(() -> ShadowToast.shownToastCount() == shown);
            assertEquals("請求逾時", ShadowToast.getTextOfLatestToast());
        }
        // No failed request lets either screen finish or move on.
        assertFalse(sms.isFinishing() || setPassword.isFinishing());
    }

    @Test
    public void newMemberSignsUpSignsInAndSignsOut() {
        // With empty preferences the splash leads to the terms screen, as in WelcomeActivityTest's
        // fresh-install case.
        WelcomeActivity splash = open(WelcomeActivity.class, null);
        FirstStartAppActivity terms = next(splash, FirstStartAppActivity.class);
        ((CheckBox) terms.findViewById(R.id.isAgree)).setChecked(true);
        click(terms, R.id.buttonConfirm);
        FirstLoginActivity chooser = next(terms, FirstLoginActivity.class);
        click(chooser, R.id.firstLogin);

        MessageVerificationActivity sms = next(chooser, MessageVerificationActivity.class);
        type(sms, R.id.member_student_id, STUDENT_ID);
        type(sms, R.id.member_identity_card, ID_DIGITS);
        type(sms, R.id.editPhone, PHONE);
        click(sms, R.id.send);
        // Waits for the code to appear in the server log instead of for a toast.
        waitFor(() -> smsCode("+886" + PHONE) != null);
        type(sms, R.id.verificationCode, smsCode("+886" + PHONE));
        click(sms, R.id.buttonCheck);

        SetPasswordActivity setPassword = next(sms, SetPasswordActivity.class);
        type(setPassword, R.id.editTextNewPassword, "pass66");
        type(setPassword, R.id.editTextSureNewPassword, "pass66");
        click(setPassword, R.id.buttonSend);

        LoginActivity login = next(setPassword, LoginActivity.class);
        type(login, R.id.editTextAccount, PHONE);
        type(login, R.id.editTextPassword, "pass66");
        click(login, R.id.buttonLogin);
        MainActivity main = next(login, MainActivity.class);
        // Signing in also signs member 6 into Firebase under that uid.
        assertEquals("uid-member-006", FirebaseAuth.getInstance().getUid());

        ViewGroup tabs = main.findViewById(R.id.bottom_navigation_bar_item_container);
        // Child 3 is the Other tab; its logout view exists only after that fragment's view is
        // built.
        tabs.getChildAt(3).performClick();
        waitFor(() -> main.findViewById(R.id.logout) != null);
        TextView logout = main.findViewById(R.id.logout);
        assertEquals("登出", logout.getText().toString());
        logout.performClick();
        // Confirming sign-out must return to the chooser and leave no Firebase user.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(main, FirstLoginActivity.class);
        assertNull(FirebaseAuth.getInstance().getUid());
    }
}
