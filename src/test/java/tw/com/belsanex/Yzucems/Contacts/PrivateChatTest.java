/*
 * Tests the profile's private-chat button, with each profile built from the E0 directory reply
 * fetched directly through Retrofit. The tests cover creating a room and then reusing it, the
 * refusal toasts, the hidden button on one's own profile, and listener cleanup when the screen
 * closes. chatSignIn recreates the login state in order: app sign-in, then the chat uid saved in
 * the "Contact" preferences, then the Firebase email sign-in.
 */
package tw.com.belsanex.Yzucems.Contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import tw.com.belsanex.Yzucems.Chat.models.Chatroom;
import tw.com.belsanex.Yzucems.Chat.models.User;
import tw.com.belsanex.Yzucems.Chat.ui.ChatroomActivity;
import tw.com.belsanex.Yzucems.Object.MemberObject;
import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.ServerTest;

/** The profile's "私訊" button. Each test uses member pairs no other test chats in. */
public class PrivateChatTest extends ServerTest {

    /** Signs member n in as LoginModel does: preferences with the chat uid, then the chat account. */
    private void chatSignIn(int n) {
        signIn(String.valueOf(n));
        context.getSharedPreferences("Contact", Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.member_firebase_uid), "uid-member-00" + n).commit();
        // The returned Task is not awaited, so the sign-in finishes later; the tests rely on
        // startChat's polling to cover that delay.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("member" + n + "@yzucems.test", "chat" + n + "pass");
    }

    /** The member's profile screen, with the MemberBean the directory (E0) sends for that member. */
    private ActivityController<MemberInfoActivity> profile(String memberId) throws IOException {
        // The scalars converter is listed before Gson, so the String request body is sent as raw
        // JSON text while the reply is still parsed by Gson.
        ContactsInterface api = new Retrofit.Builder().baseUrl(context.getString(R.string.hjiUrl) + "api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ContactsInterface.class);
        String e0 = "{\"mode\":\"E0\",\"member_id\":\"1\",\"table_count\":\"0\"}";
        // execute() runs synchronously on the test thread; each member in the reply is matched by
        // member_id against the requested one.
        for (MemberObject.MemberBean bean : api.getCall(e0).execute().body().getMember()) {
            if (bean.getMember_id().equals(memberId)) {
                // The controller is returned without any lifecycle steps run, so the caller
                // chooses setup() or only create().
                return Robolectric.buildActivity(MemberInfoActivity.class,
                        new Intent(context, MemberInfoActivity.class).putExtra("MemberBean", bean));
            }
        }
        throw new AssertionError("no member " + memberId);
    }

    /** Taps 私訊 and returns the chatroom screen it opens. */
    private Intent startChat(MemberInfoActivity activity) {
        activity.findViewById(R.id.btn_privateChat).performClick();
        // The click starts its Firestore work asynchronously; peekNextStartedActivity polls
        // without consuming, and the following get consumes the intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatroomActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void privateChatCreatesTheRoomThenReopensIt() throws IOException {
        chatSignIn(3);
        Intent first = startChat(profile("4").setup().get());
        Chatroom room = (Chatroom) first.getSerializableExtra(context.getString(R.string.intent_chatroom));
        // The expected list order is exactly 003 then 004, for member 3 opening member 4's
        // profile.
        assertEquals(Arrays.asList("uid-member-003", "uid-member-004"), room.getUserIDs());
        Map<String, Boolean> bothRead = new HashMap<>();
        bothRead.put("uid-member-003", true);
        bothRead.put("uid-member-004", true);
        // The newly created room starts with both members marked as read.
        assertEquals(bothRead, room.getIsRead());
        User other = (User) first.getSerializableExtra(context.getString(R.string.intent_user));
        assertEquals("張雅婷", other.getName());
        User me = (User) first.getSerializableExtra(context.getString(R.string.intent_me_user));
        assertEquals("uid-member-003", me.getId());

        // The profile opened again finds the stored room instead of making another.
        Intent second = startChat(profile("4").setup().get());
        // Matching room ids show that the second tap reused the stored room rather than creating
        // another.
        assertEquals(room.getId(),
                ((Chatroom) second.getSerializableExtra(context.getString(R.string.intent_chatroom))).getId());
    }

    @Test
    public void privateChatRefusesWhenItCannotStart() throws IOException {
        // Signed in to the app but not to chat (no chat uid saved).
        signIn("3");
        // Member 3 is signed in without chatSignIn, so no chat uid is saved; the tap shows
        // pleaseLogout and starts nothing.
        MemberInfoActivity activity = profile("4").setup().get();
        activity.findViewById(R.id.btn_privateChat).performClick();
        waitForToast(context.getString(R.string.pleaseLogout));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Member 5 has no chat account.
        chatSignIn(3);
        activity = profile("5").setup().get();
        activity.findViewById(R.id.btn_privateChat).performClick();
        waitForToast(context.getString(R.string.notCreateFirebase));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Tapped before the chatrooms and users have arrived.
        activity = profile("4").create().get();
        activity.findViewById(R.id.btn_privateChat).performClick();
        waitForToast(context.getString(R.string.waitFirebaseRequest));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void ownProfileHasNoChatButton() throws IOException {
        chatSignIn(4);
        // A member viewing their own profile gets the chat button set to GONE, not just disabled.
        assertEquals(View.GONE, profile("4").setup().get().findViewById(R.id.btn_privateChat).getVisibility());
    }

    @Test
    public void closedProfileStopsListening() throws Exception {
        // Reflection reads Firestore's private registrations list, which holds one entry per
        // active registration.
        Field registrations = FirebaseFirestore.class.getDeclaredField("registrations");
        registrations.setAccessible(true);
        List<?> listening = (List<?>) registrations.get(FirebaseFirestore.getInstance());
        int before = listening.size();
        profile("4").setup().destroy();
        // An unchanged count after setup and destroy means the profile removed every listener it
        // added.
        assertEquals(before, listening.size());
    }
}
