/*
 * Robolectric tests for the chat list screen, the chatroom screen and the room row adapter, run
 * against the test server and the Firebase store. A sign-in helper puts a member's chat uid in the
 * "Contact" preferences and signs in to Firebase. The row helpers force a layout pass so that rows
 * can be read and tapped. `open` taps a row and takes the intent that was started, and
 * `room`/`user` unpack its three extras. `send` and `sendPicture` drive a chatroom, and
 * `stored`/`storedMessages` read the store back with a snapshot listener that is removed after its
 * first answer.
 */
package tw.com.belsanex.Yzucems.Chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.gson.Gson;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import tw.com.belsanex.Yzucems.Chat.UserClient;
import tw.com.belsanex.Yzucems.Chat.adapters.ChatroomRecyclerAdapter;
import tw.com.belsanex.Yzucems.Chat.models.ChatMessage;
import tw.com.belsanex.Yzucems.Chat.models.Chatroom;
import tw.com.belsanex.Yzucems.Chat.models.User;
import tw.com.belsanex.Yzucems.Contacts.ContactsInterface;
import tw.com.belsanex.Yzucems.Contacts.MemberInfoActivity;
import tw.com.belsanex.Yzucems.Object.MemberObject;
import tw.com.belsanex.Yzucems.Other.LoginActivity;
import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.ServerTest;

/**
 * The chat list and chatrooms and one whole conversation. The chat store
 * lives as long as the test JVM, so each test chats only in member pairs no other test uses.
 */
public class ChatTest extends ServerTest {

    /**
     * Signs in to the server as member n, stores "uid-member-00" + n as the chat uid and signs in
     * to Firebase with the matching email and password. The uid only has the form seen in the
     * assertions when n is one digit: n = 6 gives "uid-member-006", while n = 12 would give
     * "uid-member-0012".
     */
    private void chatSignIn(int n) {
        signIn(String.valueOf(n));
        context.getSharedPreferences("Contact", Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.member_firebase_uid), "uid-member-00" + n).commit();
        FirebaseAuth.getInstance().signInWithEmailAndPassword("member" + n + "@yzucems.test", "chat" + n + "pass");
    }

    /** Signs in on the login screen as a user does (member password 123456). */
    private void login(String phone) {
        // setup() runs the activity through create, start and resume, so its views exist before
        // the fields are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextAccount)).setText(phone);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("123456");
        login.findViewById(R.id.buttonLogin).performClick();
        // peekNextStartedActivity leaves the intent in place, so this only waits until the login
        // screen has started its next screen.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
    }

    /** Row i of a list, after a layout pass that binds every row. */
    private View row(RecyclerView list, int i) {
        // The exact 1080 x 5000 measure gives the RecyclerView room to bind every row these tests
        // use; a row outside that height stays unbound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        // A position with no bound holder gives null here, and text() passes that null on.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Reads the text of view id in row i, or null when the row is not laid out; the view must be a
     * TextView or the cast fails.
     */
    private String text(RecyclerView list, int i, int id) {
        View row = row(list, i);
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The position of the row whose userName shows name, or -1. */
    private int rowOf(RecyclerView list, String name) {
        // Each text() call lays the list out again and the first matching row wins. Callers use -1
        // both to assert that a name is absent and, inside waitFor, to wait until it appears.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (name.equals(text(list, i, R.id.userName))) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the row and returns the chatroom screen it opens. */
    private Intent open(Activity activity, RecyclerView list, int position) {
        // peek waits for the start, then getNextStartedActivity consumes it; without that, a later
        // open would see this intent instead of its own. The chatroom itself is not launched, only
        // the intent is returned.
        row(list, position).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatroomActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private Chatroom room(Intent intent) {
        // Both extras are looked up by the text of a string resource, so the key given to user()
        // is an R.string id, not the key text.
        return (Chatroom) intent.getSerializableExtra(context.getString(R.string.intent_chatroom));
    }

    private User user(Intent intent, int key) {
        return (User) intent.getSerializableExtra(context.getString(key));
    }

    private void send(ChatroomActivity room, String text) {
        ((EditText) room.findViewById(R.id.editMessage)).setText(text);
        room.findViewById(R.id.buttonSendMessage).performClick();
    }

    /** Picks a new PNG through the picture button and the image picker. */
    private void sendPicture(ChatroomActivity room) throws IOException {
        room.findViewById(R.id.buttonPicture).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(room).getNextStartedActivityForResult();
        File png = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo.png");
        png.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, pick.intent).setup().get();
        grid.getWindow().getDecorView().findViewWithTag(png.getAbsolutePath()).performClick();
        shadowOf(room).receiveResult(pick.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
    }

    /** The room as the chat store now holds it. */
    private Chatroom stored(String roomId) {
        // A one-element array lets the listener lambda hand back the document. The listener is
        // removed once the first non-null room arrives, so later writes do not change the returned
        // object.
        Chatroom[] room = new Chatroom[1];
        ListenerRegistration listener = FirebaseFirestore.getInstance().collection("chatrooms").document(roomId)
                .addSnapshotListener((doc, e) -> room[0] = doc.toObject(Chatroom.class));
        waitFor(() -> room[0] != null);
        listener.remove();
        return room[0];
    }

    /** The room's stored messages, in store order. */
    private List<ChatMessage> storedMessages(String roomId) {
        // Each snapshot adds a whole list, and only the first snapshot's list (answer.get(0)) is
        // returned.
        List<List<ChatMessage>> answer = new ArrayList<>();
        ListenerRegistration listener = FirebaseFirestore.getInstance().collection("chatrooms").document(roomId)
                .collection("chat_messages").addSnapshotListener((docs, e) -> {
                    List<ChatMessage> messages = new ArrayList<>();
                    for (QueryDocumentSnapshot doc : docs) {
                        messages.add(doc.toObject(ChatMessage.class));
                    }
                    answer.add(messages);
                });
        waitFor(() -> !answer.isEmpty());
        listener.remove();
        return answer.get(0);
    }

    @Test
    public void chatListShowsMyRoomsNewestFirstAndFollowsThem() {
        chatSignIn(6);
        // The unqualified MainActivity is this package's chat list, not the app's main screen used
        // later through its full name.
        MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rooms = list.findViewById(R.id.chatroomRecyclerView);
        RecyclerView users = list.findViewById(R.id.userRecyclerView);
        // Every chat user but me (member 5 has none).
        waitFor(() -> users.getAdapter().getItemCount() == 6);
        assertEquals(-1, rowOf(users, "吳佳蓉"));
        // The app-wide client's current user carries the chat uid that chatSignIn(6) stored.
        assertEquals("uid-member-006", ((UserClient) list.getApplication()).getUser_2().getId());

        // Choosing a user creates our room, and choosing them again opens it.
        Intent created = open(list, users, rowOf(users, "李國強"));
        assertEquals("李國強", user(created, R.string.intent_user).getName());
        assertEquals("uid-member-006", user(created, R.string.intent_me_user).getId());
        // A freshly created room already carries member 7's isRead entry, set to true.
        assertTrue(room(created).getIsRead().get("uid-member-007"));
        Intent reopened = open(list, users, rowOf(users, "李國強"));
        // An equal id shows that the second tap reused the room instead of creating a second one.
        assertEquals(room(created).getId(), room(reopened).getId());
        // The waits on the clock give the next room a strictly larger timestamp, so the
        // newest-first order below cannot tie.
        waitFor(() -> System.currentTimeMillis() > room(created).getTimestamp());   // a newer room
        long newest = room(open(list, users, rowOf(users, "周怡君"))).getTimestamp();
        waitFor(() -> rooms.getAdapter().getItemCount() == 2);
        // The room opened last is at position 0.
        assertEquals("周怡君", text(rooms, 0, R.id.userName));
        assertEquals("李國強", text(rooms, 1, R.id.userName));

        // Member 7 writes on their phone (played here by signing in as 7 until the message is sent,
        // and as 6 again before the list hears of it): the room moves up, marked unread.
        waitFor(() -> System.currentTimeMillis() > newest);
        FirebaseAuth.getInstance().signInWithEmailAndPassword("member7@yzucems.test", "chat7pass");
        // The extras are swapped: intent_user becomes member 6 (created's me-user) and
        // intent_me_user becomes member 7, so the screen acts as member 7's side of the same room.
        ChatroomActivity seven = Robolectric.buildActivity(ChatroomActivity.class, new Intent(context, ChatroomActivity.class)
                .putExtra(context.getString(R.string.intent_chatroom), room(created))
                .putExtra(context.getString(R.string.intent_user), user(created, R.string.intent_me_user))
                .putExtra(context.getString(R.string.intent_me_user), user(created, R.string.intent_user)))
                .setup().get();
        send(seven, "在嗎？");
        FirebaseAuth.getInstance().signInWithEmailAndPassword("member6@yzucems.test", "chat6pass");
        // The rows are polled, not assumed, because the list only learns of the message through
        // the store.
        waitFor(() -> "在嗎？".equals(text(rooms, 0, R.id.lastMessage)));
        assertEquals("李國強", text(rooms, 0, R.id.userName));
        // The time column is the stored room timestamp formatted as HH:mm:ss, read back from the
        // store so that both sides use the same value.
        assertEquals(new SimpleDateFormat("HH:mm:ss").format(new Date(stored(room(created).getId()).getTimestamp())),
                text(rooms, 0, R.id.lastTime));
        // An unread room shows the new-mark and a bold last message; the room below it stays
        // unmarked.
        assertEquals(View.VISIBLE, row(rooms, 0).findViewById(R.id.imageNew).getVisibility());
        assertEquals(Typeface.BOLD, ((TextView) row(rooms, 0).findViewById(R.id.lastMessage)).getTypeface().getStyle());
        assertEquals(View.INVISIBLE, row(rooms, 1).findViewById(R.id.imageNew).getVisibility());

        // Tapping a room opens it with the same three extras.
        Intent tapped = open(list, rooms, 0);
        assertEquals(room(created).getId(), room(tapped).getId());
        assertEquals("李國強", user(tapped, R.string.intent_user).getName());
        assertEquals("uid-member-006", user(tapped, R.string.intent_me_user).getId());
    }

    @Test
    public void recycledRoomRowWithoutItsUserDropsTheEarlierName() {
        // Gson fills the rooms and users straight from JSON, with no server. The second room's
        // other member "gone" has no User entry.
        Gson gson = new Gson();
        ArrayList<Chatroom> rooms = new ArrayList<>();
        rooms.add(gson.fromJson("{userIDs:['me','u7'],isRead:{}}", Chatroom.class));
        rooms.add(gson.fromJson("{userIDs:['me','gone'],isRead:{}}", Chatroom.class));
        ArrayList<User> users = new ArrayList<>();
        users.add(gson.fromJson("{id:'u7',name:'李國強'}", User.class));
        ChatroomRecyclerAdapter adapter = new ChatroomRecyclerAdapter(rooms, users, position -> { }, context);
        ChatroomRecyclerAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        // Binding position 0 and then 1 into the same holder imitates a recycled row. The name
        // must end up empty rather than keep the name bound for u7.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.userName)).getText().toString());
    }

    @Test
    public void memberWithoutAChatAccountIsAskedToSignInAgain() {
        // signIn alone stores no chat uid and does not sign in to Firebase, unlike chatSignIn. The
        // list then shows all 7 chat users, with no entry removed as "me".
        signIn("5");
        MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView users = list.findViewById(R.id.userRecyclerView);
        waitFor(() -> users.getAdapter().getItemCount() == 7);
        row(users, 0).performClick();
        waitForToast(context.getString(R.string.pleaseLogout));
        // The tap only toasts: no chatroom is started and no room is listed.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.chatroomRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void chatroomSendsTextAndPictures() throws IOException {
        // Member 7 chats with the member whose uid ends in 008, a pair no other test uses.
        chatSignIn(7);
        MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView users = list.findViewById(R.id.userRecyclerView);
        waitFor(() -> rowOf(users, "周怡君") >= 0);
        Intent intent = open(list, users, rowOf(users, "周怡君"));
        String roomId = room(intent).getId();
        ChatroomActivity room = Robolectric.buildActivity(ChatroomActivity.class, intent).setup().get();
        assertEquals("周怡君", ((TextView) room.findViewById(R.id.toolbarTitle)).getText().toString());
        RecyclerView messages = room.findViewById(R.id.messageRecyclerView);

        // The empty send adds nothing; the count of 1 below counts only the second message.
        send(room, "");
        send(room, "你好");
        waitFor(() -> messages.getAdapter().getItemCount() == 1);
        assertEquals("你好", text(messages, 0, R.id.chat_message_message));
        // The sender's own rows are built without a user_icon view, so findViewById gives null.
        assertNull(row(messages, 0).findViewById(R.id.user_icon));   // mine: no avatar
        assertEquals("", ((EditText) room.findViewById(R.id.editMessage)).getText().toString());
        Chatroom stored = stored(roomId);
        assertEquals("你好", stored.getLastMessage());
        // The room's timestamp is copied from its first message.
        assertEquals(storedMessages(roomId).get(0).getTimestamp(), stored.getTimestamp());
        // After sending, the sender's entry is read and the other member's is unread.
        assertTrue(stored.getIsRead().get("uid-member-007"));
        assertFalse(stored.getIsRead().get("uid-member-008"));

        sendPicture(room);
        waitFor(() -> messages.getAdapter().getItemCount() == 2);
        // A picture row hides the text view and shows the image view.
        assertEquals(View.GONE, row(messages, 1).findViewById(R.id.chat_message_message).getVisibility());
        assertEquals(View.VISIBLE, row(messages, 1).findViewById(R.id.message_image).getVisibility());
        // The server logs each upload as "upload <name>"; the second word is the stored file name,
        // which becomes part of the message's picture link.
        String upload = server.log().stream().filter(line -> line.startsWith("upload ")).findFirst().get();
        ChatMessage picture = storedMessages(roomId).get(1);
        // Content type 1 marks a picture message.
        assertEquals(1, picture.getContentType());
        assertEquals("uid-member-007", picture.getOwnerID());
        assertEquals(context.getString(R.string.hjiUrl) + "upload/images/" + upload.split(" ")[1],
                picture.getProfilePicLink());
        assertEquals("[圖片]", stored(roomId).getLastMessage());

        // With every request failing, the upload shows the expected toast and no third row is
        // added.
        answerAllWith500();
        sendPicture(room);
        waitForToast("請求逾時");
        assertEquals(2, messages.getAdapter().getItemCount());
    }

    @Test
    public void wholeConversation() throws IOException {
        // Member 1 signs in, opens member 2's profile and writes.
        login("0911000001");
        // Retrofit tries converters in the order they are added, so the scalars converter sends
        // the String request as plain text before Gson could wrap it as a JSON string.
        ContactsInterface api = new Retrofit.Builder().baseUrl(context.getString(R.string.hjiUrl) + "api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ContactsInterface.class);
        // Mode E0 asks for the directory as seen by member 1; member_id "2" is then picked from
        // the result.
        MemberObject.MemberBean bean = api.getCall("{\"mode\":\"E0\",\"member_id\":\"1\",\"table_count\":\"0\"}")
                .execute().body().getMember().stream().filter(m -> m.getMember_id().equals("2")).findFirst().get();
        assertEquals("林美玲", bean.getMember_name());
        MemberInfoActivity profile = Robolectric.buildActivity(MemberInfoActivity.class,
                new Intent(context, MemberInfoActivity.class).putExtra("MemberBean", bean)).setup().get();
        // The profile's private-chat button starts the chatroom, and that started intent is passed
        // straight to buildActivity.
        profile.findViewById(R.id.btn_privateChat).performClick();
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        ChatroomActivity roomA = Robolectric.buildActivity(ChatroomActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        send(roomA, "週末聚餐嗎？");
        sendPicture(roomA);
        RecyclerView messagesA = roomA.findViewById(R.id.messageRecyclerView);
        waitFor(() -> messagesA.getAdapter().getItemCount() == 2);

        // ... and signs out on the Other tab.
        tw.com.belsanex.Yzucems.Main.MainActivity main = Robolectric.buildActivity(
                tw.com.belsanex.Yzucems.Main.MainActivity.class,
                new Intent().putExtra("fragment", "Other")).setup().get();
        main.findViewById(R.id.logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting until FirebaseAuth has no uid makes sure member 1 is signed out before member 2
        // logs in.
        waitFor(() -> FirebaseAuth.getInstance().getUid() == null);

        // Member 2 signs in and opens the chat list from the Other tab.
        login("0911000002");
        main = Robolectric.buildActivity(tw.com.belsanex.Yzucems.Main.MainActivity.class,
                new Intent().putExtra("fragment", "Other")).setup().get();
        // getNextStartedActivity consumes the intent, and the class check confirms that it targets
        // the chat list.
        main.findViewById(R.id.chat).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), chat.getComponent().getClassName());
        MainActivity list = Robolectric.buildActivity(MainActivity.class, chat).setup().get();
        RecyclerView rooms = list.findViewById(R.id.chatroomRecyclerView);
        waitFor(() -> rowOf(rooms, "王小明") >= 0);
        int position = rowOf(rooms, "王小明");
        // The picture was sent after the text, so the row shows the picture marker and is still
        // marked new.
        assertEquals("[圖片]", text(rooms, position, R.id.lastMessage));
        assertEquals(View.VISIBLE, row(rooms, position).findViewById(R.id.imageNew).getVisibility());

        // Opening the room shows both messages and marks it read; member 2 answers.
        Intent opened = open(list, rooms, position);
        ChatroomActivity roomB = Robolectric.buildActivity(ChatroomActivity.class, opened).setup().get();
        RecyclerView messagesB = roomB.findViewById(R.id.messageRecyclerView);
        waitFor(() -> messagesB.getAdapter().getItemCount() == 2);
        assertEquals("週末聚餐嗎？", text(messagesB, 0, R.id.chat_message_message));
        // Rows from the other member have a user_icon view, unlike one's own.
        assertNotNull(row(messagesB, 0).findViewById(R.id.user_icon));   // theirs: with avatar
        assertEquals(View.VISIBLE, row(messagesB, 1).findViewById(R.id.message_image).getVisibility());
        // Opening the room marks it read, which the list reflects by hiding the new-mark.
        waitFor(() -> row(rooms, position).findViewById(R.id.imageNew).getVisibility() == View.INVISIBLE);
        send(roomB, "好啊");
        waitFor(() -> messagesB.getAdapter().getItemCount() == 3);
        assertNull(row(messagesB, 2).findViewById(R.id.user_icon));
        // rowOf is evaluated again on each poll because the reply can move the room's row.
        waitFor(() -> "好啊".equals(text(rooms, rowOf(rooms, "王小明"), R.id.lastMessage)));
        Chatroom stored = stored(room(opened).getId());
        // After member 2's reply, member 2 has read the room and member 1 has not.
        assertTrue(stored.getIsRead().get("uid-member-002"));
        assertFalse(stored.getIsRead().get("uid-member-001"));
    }
}
