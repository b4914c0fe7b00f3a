package tw.com.belsanex.Yzucems.Chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import tw.com.belsanex.Yzucems.Chat.UserClient;
import tw.com.belsanex.Yzucems.Chat.adapters.ChatroomRecyclerAdapter;
import tw.com.belsanex.Yzucems.Chat.adapters.UserRecyclerAdapter;
import tw.com.belsanex.Yzucems.Chat.models.Chatroom;
import tw.com.belsanex.Yzucems.Chat.models.User;
import tw.com.belsanex.Yzucems.Chat.util.FirebaseSearchUtil;
import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.Setting.ToolbarActivity;

/**
 * Chat list: the signed-in user's chatrooms, newest first, and below them the other chat users.
 * Both lists follow the Firestore collections live; tapping a room or a user opens ChatroomActivity.
 */
public class MainActivity extends ToolbarActivity implements
        ChatroomRecyclerAdapter.ChatroomRecyclerClickListener,
        UserRecyclerAdapter.UserRecyclerClickListener {
    private static final String TAG = "ChatMainActivity";

    private FirebaseFirestore mDb;
    private FirebaseSearchUtil firebaseSearchUtil;
    private ListenerRegistration mChatroomEventListener, mUserListEventListener;
    // Rooms of mine only; the whole user list (the room rows look the other member up in it); the
    // user list without me, for the contacts below.
    private ArrayList<Chatroom> mChatrooms = new ArrayList<>();
    private ArrayList<User> mUserList = new ArrayList<>();
    private ArrayList<User> mOtherUsers = new ArrayList<>();
    private ChatroomRecyclerAdapter chatroomRecyclerAdapter;
    private UserRecyclerAdapter userRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_main);
        setToolbar("聊天", true);
        mDb = FirebaseFirestore.getInstance();
        firebaseSearchUtil = new FirebaseSearchUtil();
        setUI();
        getChatrooms();
        getChatroomUsers();
    }

    public void setUI() {
        RecyclerView chatroomRecyclerView = (RecyclerView) findViewById(R.id.chatroomRecyclerView);
        chatroomRecyclerAdapter = new ChatroomRecyclerAdapter(mChatrooms, mUserList, this, this);
        chatroomRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        chatroomRecyclerView.setAdapter(chatroomRecyclerAdapter);

        RecyclerView userRecyclerView = (RecyclerView) findViewById(R.id.userRecyclerView);
        userRecyclerAdapter = new UserRecyclerAdapter(mOtherUsers, this, this);
        userRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        userRecyclerView.setAdapter(userRecyclerAdapter);
    }

    private void getChatrooms() {
        mChatroomEventListener = mDb.collection(getString(R.string.collection_chatrooms))
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots,
                                        @Nullable FirebaseFirestoreException e) {
                        if (e != null) {
                            Log.e(TAG, "onEvent: Listen failed.", e);
                            return;
                        }
                        if (queryDocumentSnapshots != null) {
                            // Each snapshot carries the whole collection, so the list is rebuilt.
                            mChatrooms.clear();
                            String myUid = FirebaseAuth.getInstance().getUid();
                            for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                                Chatroom chatroom = doc.toObject(Chatroom.class);
                                if (chatroom.getUserIDs().contains(myUid)) {
                                    mChatrooms.add(chatroom);
                                }
                            }
                            // 最新的聊天室排在最上面
                            Collections.sort(mChatrooms, new Comparator<Chatroom>() {
                                @Override
                                public int compare(Chatroom c1, Chatroom c2) {
                                    return Long.compare(c2.getTimestamp(), c1.getTimestamp());
                                }
                            });
                            chatroomRecyclerAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private void getChatroomUsers() {
        mUserListEventListener = mDb.collection(getString(R.string.collection_user_list))
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots,
                                        @Nullable FirebaseFirestoreException e) {
                        if (e != null) {
                            Log.e(TAG, "onEvent: Listen failed.", e);
                            return;
                        }
                        if (queryDocumentSnapshots != null) {
                            mUserList.clear();
                            mOtherUsers.clear();
                            String myUid = FirebaseAuth.getInstance().getUid();
                            for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                                User user = doc.toObject(User.class);
                                mUserList.add(user);
                                if (!user.getId().equals(myUid)) {
                                    mOtherUsers.add(user);
                                }
                            }
                            // 記錄此使用者於整個APP
                            ((UserClient) getApplication()).setUser(firebaseSearchUtil.getUserFromID(myUid, mUserList));
                            // The room rows take their names and pictures from the user list.
                            chatroomRecyclerAdapter.notifyDataSetChanged();
                            userRecyclerAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onChatroomSelected(int position) {
        navChatroomActivity(mChatrooms.get(position));
    }

    @Override
    public void onUserSelected(int position) {
        // As before a private chat: without a chat account saved at sign-in no room is opened.
        if ("".equals(getSharedPreferences("Contact", MODE_PRIVATE).getString(getString(R.string.member_firebase_uid), ""))) {
            Toast.makeText(this, getString(R.string.pleaseLogout), Toast.LENGTH_SHORT).show();
            return;
        }
        // mChatrooms holds only my rooms, so a room listing the chosen user is our two-person room.
        String userId = mOtherUsers.get(position).getId();
        for (Chatroom chatroom : mChatrooms) {
            if (chatroom.getUserIDs().contains(userId)) {
                navChatroomActivity(chatroom);
                return;
            }
        }
        buildNewChatroom(userId);
    }

    private void navChatroomActivity(Chatroom chatroom) {
        Intent intent = new Intent(this, ChatroomActivity.class);
        intent.putExtra(getString(R.string.intent_chatroom), chatroom);
        intent.putExtra(getString(R.string.intent_user),
                firebaseSearchUtil.getUserFromChatroom(chatroom, mUserList));
        intent.putExtra(getString(R.string.intent_me_user),
                firebaseSearchUtil.getUserFromID(FirebaseAuth.getInstance().getUid(), mUserList));
        startActivity(intent);
    }

    private void buildNewChatroom(String userId) {
        final Chatroom newChatroom = new Chatroom();
        List<String> userIDs = new ArrayList<>();
        Map<String, Boolean> isRead = new HashMap<>();
        userIDs.add(FirebaseAuth.getInstance().getUid());
        userIDs.add(userId);
        // Both members start as read, so the new empty room shows no unread mark.
        isRead.put(userIDs.get(0), true);
        isRead.put(userIDs.get(1), true);

        DocumentReference newChatroomRef = mDb.collection(getString(R.string.collection_chatrooms)).document();
        newChatroom.setId(newChatroomRef.getId());
        newChatroom.setUserIDs(userIDs);
        newChatroom.setIsRead(isRead);
        newChatroom.setTimestamp(System.currentTimeMillis());// 用毫秒
        newChatroom.setLastMessage("");

        newChatroomRef.set(newChatroom).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    navChatroomActivity(newChatroom);
                } else {
                    Toast.makeText(MainActivity.this, "請求逾時", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mChatroomEventListener.remove();
        mUserListEventListener.remove();
    }
}
