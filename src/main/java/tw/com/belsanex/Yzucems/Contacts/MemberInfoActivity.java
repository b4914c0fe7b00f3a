/*
 * Shows one member's profile, taken from the launching intent, and turns its contact fields into
 * actions: dialing, email, map directions, web links and a one-to-one chat. onCreate fills the
 * views through setUI, then starts two Firestore snapshot listeners. One scans the chatrooms
 * collection for a room holding both the signed-in uid and the member's uid. The other mirrors the
 * user list that the chat screen needs. The chat button acts only after both listeners have
 * answered, then opens the found room or writes a new one first. Phone calls go through a confirm
 * dialog and, if CALL_PHONE is missing, a permission request whose result dials the number kept in
 * textCall.
 */
package tw.com.belsanex.Yzucems.Contacts;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import tw.com.belsanex.Yzucems.Chat.models.Chatroom;
import tw.com.belsanex.Yzucems.Chat.models.User;
import tw.com.belsanex.Yzucems.Chat.ui.ChatroomActivity;
import tw.com.belsanex.Yzucems.Chat.util.FirebaseSearchUtil;
import tw.com.belsanex.Yzucems.Object.MemberObject;
import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.Setting.ToolbarActivity;

/**
 * Acts as the click listener for every tappable view, so one onClick dispatches on the view id.
 */
public class MemberInfoActivity extends ToolbarActivity implements View.OnClickListener{
    private static final String TAG = "MemberInfoActivity";

    /**
     * Profile being shown, read once in onCreate from the "MemberBean" extra; setUI, the chat
     * button and the chatroom listener all read it directly.
     */
    MemberObject.MemberBean memberBean;
    /**
     * Opens the "Contact" preferences file; only the key named by R.string.member_firebase_uid is
     * read, in onClick.
     */
    SharedPreferences sharedPreferences;
    /**
     * Refilled from preferences on each chat-button tap; an empty value stops the chat flow. The
     * shown member's uid comes from memberBean instead.
     */
    String member_firebase_uid;
    CircleImageView profileImage;
    TextView memberName,studentId,level,department,jobTitle,memberPhone,memberPhoneBackUp,memberPhoneBackUp2,memberEmail,memberEmailBackUp,gSuiteAccount,memberWechatId,memberLineId,
            memberPrice,memberService,memberCompany,departmentCompany,companyPosition,companyAddress,companyTel,companyUrl
            ,memberCompany2,departmentCompany2,companyPosition2,companyAddress2,companyTel2,companyUrl2;
    Button btn_privateChat;
    private FirebaseFirestore mDb;
    private FirebaseSearchUtil firebaseSearchUtil;
    /**
     * Mirror of the user-list collection, cleared and refilled on every listener event;
     * navChatroomActivity looks up both chat partners in it.
     */
    private ArrayList<User> mUserList = new ArrayList<>();
    /**
     * Chatroom found for this pair by the chatroom listener, or null when none was seen, which
     * makes the chat button create one. The listener only overwrites it and never clears it back
     * to null.
     */
    private Chatroom mchatroom;
    /**
     * Set true at the start of every chatroom event, failed ones included, so it means "a response
     * arrived", not "it succeeded".
     */
    private boolean isFirebaseChatroomResp = false;
    /**
     * Same meaning as isFirebaseChatroomResp, for the user-list listener; onClick needs both
     * before it opens or creates a chat.
     */
    private boolean isFirebaseUserlistResp = false;
    /**
     * Taken from FirebaseAuth in onCreate; null when nobody is signed in.
     */
    private String myFirebaseUid = null;
    /**
     * Kept so onDestroy can detach both snapshot listeners.
     */
    private ListenerRegistration mChatroomEventListener, mUserListEventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_info);
        setToolbar("個人頁",true);
        sharedPreferences = getApplicationContext().getSharedPreferences("Contact", 0);
        // setUI must run after this line because it reads memberBean for every view.
        memberBean = (MemberObject.MemberBean) getIntent().getSerializableExtra("MemberBean");
        setUI();
        // The listeners start after the UI is filled, so the profile shows at once while mchatroom
        // and mUserList load asynchronously.
        mDb = FirebaseFirestore.getInstance();
        firebaseSearchUtil = new FirebaseSearchUtil();
        myFirebaseUid = FirebaseAuth.getInstance().getUid();
        getChatrooms();
        getChatroomUsers();

        // Hides the chat button on the user's own profile. Any exception, such as a null
        // myFirebaseUid, is printed and leaves the button visible.
        try {
            if (myFirebaseUid.equals(memberBean.getMember_firebase_uid())) {
                btn_privateChat.setVisibility(View.GONE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds each view, fills it from memberBean and registers this activity as the click listener
     * for the actionable ones; views without a listener are display-only.
     */
    public void setUI(){
        profileImage = (CircleImageView) findViewById(R.id.profileImage);
        profileImage.setOnClickListener(this);
        try {
            // An image loads only for a non-empty picture name; otherwise the layout's default
            // image stays.
            if(!memberBean.getMember_pic().equals("")){
                // The full address is two string resources followed by the picture name, joined
                // with no separator.
                String hjiUrl = getString(R.string.hjiUrl) + getString(R.string.imageUrl) + memberBean.getMember_pic();
                // new URL throws MalformedURLException when the joined string has no known
                // protocol; the catch below logs it and keeps the default image.
                URL imageUrl = new URL(hjiUrl.toString());
                // If Glide fails to load the image, it shows R.mipmap.avatar in its place.
                RequestOptions requestOptions = new RequestOptions().error(R.mipmap.avatar);
                Glide.with(this).load(imageUrl).apply(requestOptions).into(profileImage);
            }
        } catch (MalformedURLException e) {
            Log.e("TAG", "" + e.toString());
        }
        memberName = (TextView) findViewById(R.id.memberName);
        memberName.setText(memberBean.getMember_name());
        studentId = (TextView) findViewById(R.id.studentId);
        studentId.setText("學號:" + memberBean.getMember_student_id());
        // 私訊按鈕
        btn_privateChat = findViewById(R.id.btn_privateChat);
        btn_privateChat.setOnClickListener(this);

        level = (TextView) findViewById(R.id.level);
        level.setText(memberBean.getLevel());
        department = (TextView) findViewById(R.id.department);
        department.setText(memberBean.getDepartment());
        jobTitle = (TextView) findViewById(R.id.jobTitle);
        jobTitle.setText(memberBean.getMember_society());

        memberPhone = (TextView) findViewById(R.id.memberPhone);
        memberPhone.setOnClickListener(this);
        memberPhone.setText(memberBean.getMember_phone());
        memberPhoneBackUp = (TextView) findViewById(R.id.memberPhoneBackUp);
        memberPhoneBackUp.setOnClickListener(this);
        memberPhoneBackUp.setText(memberBean.getMember_phone_backup());
        memberPhoneBackUp2 = (TextView) findViewById(R.id.memberPhoneBackUp2);
        memberPhoneBackUp2.setOnClickListener(this);
        memberPhoneBackUp2.setText(memberBean.getMember_phone_backup_two());
        memberEmail = (TextView) findViewById(R.id.memberEmail);
        memberEmail.setOnClickListener(this);
        memberEmail.setText(memberBean.getMember_email());
        memberEmailBackUp = (TextView) findViewById(R.id.memberEmailBackUp);
        memberEmailBackUp.setOnClickListener(this);
        memberEmailBackUp.setText(memberBean.getMember_email_backup());
        gSuiteAccount = (TextView) findViewById(R.id.GSuiteAccount);
        // This view shows the member's second backup email, and tapping it opens an email chooser.
        gSuiteAccount.setText(memberBean.getMember_email_backup_two());
        gSuiteAccount.setOnClickListener(this);
        memberWechatId = (TextView) findViewById(R.id.memberWechatId);
        memberWechatId.setOnClickListener(this);
        memberWechatId.setText(memberBean.getMember_wechat_id());
        memberLineId = (TextView) findViewById(R.id.memberLineId);
        memberLineId.setOnClickListener(this);
        memberLineId.setText(memberBean.getMember_line_id());
        memberPrice = (TextView) findViewById(R.id.memberPrice);
        // Lets the long text scroll inside its own box, which the touch listener below depends on.
        memberPrice.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Stored text holds literal backslash-n pairs; replace turns each two-character pair into
        // a real newline, so "A\\nB" shows as two lines.
        memberPrice.setText(memberBean.getMember_certification().replace("\\n","\n"));
        memberPrice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only handle touches on the target TextView
                if (v == memberPrice) {
                    // While the text can scroll, the parent chain is told not to intercept, so an
                    // outer scrolling container doesn't take the drag. ACTION_UP gives
                    // interception back. Returning false still lets the TextView's movement method
                    // handle the event.
                    if (canVerticalScroll(memberPrice)) {
                        // Get current scrollable container, disable intercept touch event
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        // If up event, restore the intercept touch event
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                              v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }

                return false;
            }
        });
        memberService = (TextView) findViewById(R.id.memberService);
        memberService.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Same newline conversion as the certification text above.
        memberService.setText(memberBean.getMember_service().replace("\\n","\n"));
        memberService.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only handle touches on the target TextView
                if (v == memberService) {
                    // Same scroll hand-off as memberPrice: block parent interception while the
                    // text can scroll and restore it on ACTION_UP.
                    if (canVerticalScroll(memberService)) {
                        // Get current scrollable container, disable intercept touch event
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        // If up event, restore the intercept touch event
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }

                return false;
            }
        });

        memberCompany = (TextView) findViewById(R.id.memberCompany);
        memberCompany.setText(memberBean.getMember_company());
        departmentCompany = (TextView) findViewById(R.id.departmentCompany);
        departmentCompany.setText(memberBean.getMember_company_department());
        companyPosition = (TextView) findViewById(R.id.companyPosition);
        companyPosition.setText(memberBean.getMember_company_position());
        companyAddress = (TextView) findViewById(R.id.companyAddress);
        companyAddress.setOnClickListener(this);
        companyAddress.setText(memberBean.getMember_company_address());
        companyTel = (TextView) findViewById(R.id.companyTel);
        companyTel.setOnClickListener(this);
        companyTel.setText(memberBean.getMember_company_tel());
        companyUrl = (TextView) findViewById(R.id.companyUrl);
        companyUrl.setOnClickListener(this);
        companyUrl.setText(memberBean.getMember_company_url());

        memberCompany2 = (TextView) findViewById(R.id.memberCompany2);
        memberCompany2.setText(memberBean.getMember_company_backup());
        departmentCompany2 = (TextView) findViewById(R.id.departmentCompany2);
        departmentCompany2.setText(memberBean.getMember_company_department_backup());
        companyPosition2 = (TextView) findViewById(R.id.companyPosition2);
        companyPosition2.setText(memberBean.getMember_company_position_backup());
        companyAddress2 = (TextView) findViewById(R.id.companyAddress2);
        companyAddress2.setOnClickListener(this);
        companyAddress2.setText(memberBean.getMember_company_address_backup());
        companyTel2 = (TextView) findViewById(R.id.companyTel2);
        companyTel2.setOnClickListener(this);
        companyTel2.setText(memberBean.getMember_company_tel_backup());
        companyUrl2 = (TextView) findViewById(R.id.companyUrl2);
        companyUrl2.setOnClickListener(this);
        companyUrl2.setText(memberBean.getMember_company_url_backup());
    }

    @Override
    public void onClick(View v) {
        // Shared by the map, link and profile-image branches; the other branches build their
        // intents inline.
        Intent intent = null;
        switch (v.getId()){
            case R.id.GSuiteAccount:
                // The same pattern serves all three email views: an ACTION_SENDTO mailto intent
                // wrapped in a chooser, with a toast when no app can take it.
                if(!gSuiteAccount.getText().equals("")){
                    try {
                        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO,
                                Uri.fromParts("mailto", gSuiteAccount.getText().toString(), null)), ""));
                    }
                    catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "找不到相應應用程式開啟", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_privateChat:
                 // The checks run in order: the stored uid is empty, then the member has no
                 // Firebase uid, then a listener has not answered yet. The readiness check makes a
                 // null mchatroom below mean "no room found", not "not loaded yet".
                 member_firebase_uid = sharedPreferences.getString(getString(R.string.member_firebase_uid),"");
                 Log.i("DevUser","member_firebase_uid = '"+member_firebase_uid+"'");
                if("".equals(member_firebase_uid)){
                    Toast.makeText(this, getString(R.string.pleaseLogout), Toast.LENGTH_SHORT).show();

                } else if("".equals(memberBean.getMember_firebase_uid())){
                    Toast.makeText(this, getString(R.string.notCreateFirebase), Toast.LENGTH_SHORT).show();

                } else if (!isFirebaseChatroomResp || !isFirebaseUserlistResp){
                    Toast.makeText(this, getString(R.string.waitFirebaseRequest), Toast.LENGTH_SHORT).show();
                } else {
                    // Either writes a new room and then navigates, or navigates straight to the
                    // room the listener found.
                    if(mchatroom == null){
                        // 尚未建立過聊天室，需要建立聊天室
                        Log.e(TAG, "memberBean is null, create chatroom");
                        buildNewChatroom(memberBean.getMember_firebase_uid());

                    } else {
                        navChatroomActivity(mchatroom);
                    }

                }

                break;
            case R.id.companyAddress:
                try {
                    String address = companyAddress.getText().toString();
                    // UTF-8 form encoding makes the address fit in the daddr query parameter;
                    // spaces become "+", so "A B" is sent as "A+B".
                    address = URLEncoder.encode(address,"UTF-8");
                    String uri = "https://maps.google.com/maps?f=d&daddr=" + address +"&hl=tw";
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    // Names the Maps app's activity explicitly, so no chooser appears.
                    intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
                    startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    Log.e("TAG/MAP","" + e.toString());
                }
                break;
            case R.id.companyAddress2:
                try {
                    String address = companyAddress2.getText().toString();
                    // Same directions request as companyAddress, for the backup company address.
                    address = URLEncoder.encode(address,"UTF-8");
                    String uri = "https://maps.google.com/maps?f=d&daddr=" + address +"&hl=tw";
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
                    startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    Log.e("TAG/MAP","" + e.toString());
                }
                break;
            case R.id.companyTel:
                if(!companyTel.getText().equals("")){
                    // The number is normalized by checkPhone before call shows the confirm dialog.
                    call(checkPhone(companyTel.getText().toString()));
                }
                break;
            case R.id.companyTel2:
                if(!companyTel2.getText().equals("")){
                    call(checkPhone(companyTel2.getText().toString()));
                }
                break;
            case R.id.companyUrl:
                if(!companyUrl.getText().equals("")){
                    Uri companyUrlUri;
                    if (companyUrl.getText().toString().startsWith("http")){
                        companyUrlUri = Uri.parse(companyUrl.getText().toString());
                    } else {
                        companyUrlUri = Uri.parse("http://"+companyUrl.getText().toString());
                    }
                    intent = new Intent(Intent.ACTION_VIEW, companyUrlUri);
                    startActivity(intent);
                }
                break;
            case R.id.companyUrl2:
                if(!companyUrl2.getText().equals("")){
                    Uri companyUrlUri;
                    // Same scheme handling as companyUrl, for the backup company link.
                    if (companyUrl2.getText().toString().startsWith("http")){
                        companyUrlUri = Uri.parse(companyUrl2.getText().toString());
                    } else {
                        companyUrlUri = Uri.parse("http://"+companyUrl2.getText().toString());
                    }
                    intent = new Intent(Intent.ACTION_VIEW, companyUrlUri);
                    startActivity(intent);
                }
                break;
            case R.id.memberEmail:
                if(!memberEmail.getText().equals("")){
                    try {
                        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO,
                                Uri.fromParts("mailto", memberEmail.getText().toString(), null)), ""));
                    }
                    catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "找不到相應應用程式開啟", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.memberEmailBackUp:
                if(!memberEmailBackUp.getText().equals("")){
                    try {
                        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO,
                                Uri.fromParts("mailto", memberEmailBackUp.getText().toString(), null)), ""));
                    }
                    catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "找不到相應應用程式開啟", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.memberPhone:
                if(!memberPhone.getText().equals("")){
                    // The three member phone fields share this path: normalize the number, then
                    // confirm and dial.
                    call(checkPhone(memberPhone.getText().toString()));
                }
                break;
            case R.id.memberPhoneBackUp:
                if(!memberPhoneBackUp.getText().equals("")){
                    call(checkPhone(memberPhoneBackUp.getText().toString()));
                }
                break;
            case R.id.memberPhoneBackUp2:
                if(!memberPhoneBackUp2.getText().equals("")){
                    call(checkPhone(memberPhoneBackUp2.getText().toString()));
                }
                break;
            case R.id.profileImage:
                // Opens MemberImageActivity with the picture name under "picture", only when the
                // member has a picture.
                if(!memberBean.getMember_pic().equals("")){
                    intent = new Intent(this, MemberImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("picture", memberBean.getMember_pic());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Passes the chatroom plus two Users that firebaseSearchUtil resolves from mUserList: one from
     * the chatroom and one from the signed-in uid. Both lookups depend on the user-list listener
     * having filled mUserList.
     */
    private void navChatroomActivity(final Chatroom newChatroom){
        Intent intent = new Intent(this, ChatroomActivity.class);
        intent.putExtra(getString(R.string.intent_chatroom), newChatroom);
        intent.putExtra(
                getString(R.string.intent_user),
                firebaseSearchUtil.getUserFromChatroom(newChatroom, mUserList));
        intent.putExtra(
                getString(R.string.intent_me_user),
                firebaseSearchUtil.getUserFromID(FirebaseAuth.getInstance().getUid(), mUserList));
        startActivity(intent);
    }

    /**
     * Builds a two-member room, signed-in uid first and the member second, with both marked as
     * read. It writes the room and opens it only when the write succeeds.
     */
    private void buildNewChatroom(final String memberFirebaseUid){
        final Chatroom newChatroom = new Chatroom();
        List<String> userIDs = new ArrayList<>();
        Map<String, Boolean> isRead = new HashMap<>();

        userIDs.add(FirebaseAuth.getInstance().getUid());
        userIDs.add(memberFirebaseUid);
        isRead.put(userIDs.get(0), true);
        isRead.put(userIDs.get(1), true);

        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setTimestampsInSnapshotsEnabled(true)
                .build();
        mDb.setFirestoreSettings(settings);

        // document() creates the id on the device before the write, so the Chatroom object can
        // carry its own id in the stored data.
        DocumentReference newChatroomRef = mDb.collection(getString(R.string.collection_chatrooms))
                .document();

        newChatroom.setId(newChatroomRef.getId());
        newChatroom.setIsRead(isRead);
        newChatroom.setUserIDs(userIDs);
        // Milliseconds since the epoch, from the device clock.
        newChatroom.setTimestamp(System.currentTimeMillis());// 用毫秒
        newChatroom.setLastMessage("");

        // On success the screen opens with the local newChatroom object, without reading it back;
        // on failure only a Snackbar appears.
        newChatroomRef.set(newChatroom).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if(task.isSuccessful()){
                    navChatroomActivity(newChatroom);
                }else{
                    Snackbar.make(findViewById(android.R.id.content),
                            "Something went wrong.", Snackbar.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    /**
     * Listens to the whole chatrooms collection. Every event rescans every document and keeps the
     * last one whose userIDs contain both uids.
     */
    private void getChatrooms(){

        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setTimestampsInSnapshotsEnabled(true)
                .build();
        mDb.setFirestoreSettings(settings);
        mChatroomEventListener = mDb.collection(getString(R.string.collection_chatrooms))
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable final QuerySnapshot queryDocumentSnapshots,
                                        @Nullable FirebaseFirestoreException e) {
                        // Set before the error check, so a failed listen still unblocks the chat
                        // button. In that case mchatroom stays null and a tap creates a new room.
                        isFirebaseChatroomResp = true;
                        Log.d(TAG, "onEvent: called.");

                        if(e != null){
                            Log.e(TAG, "onEvent: Listen failed.", e);
                            return;
                        }

                        if(queryDocumentSnapshots != null){
                            for(QueryDocumentSnapshot chatroom : queryDocumentSnapshots){

                                Chatroom storedChatroom = chatroom.toObject(Chatroom.class);
                                // 如果自己與對方的聊天室存在，可以讓使用者直接進入聊天室
                                List<String> userIDs = storedChatroom.getUserIDs();
                                // With userIDs [me, member] the room matches; [me, someone else]
                                // does not. If several rooms match, the last one in the snapshot
                                // wins.
                                if(userIDs.contains(myFirebaseUid) && userIDs.contains(memberBean.getMember_firebase_uid())){
                                    mchatroom = storedChatroom;
                                }
                            } // for loop

                        }
                    }
                });
    }

    /**
     * Keeps mUserList equal to the latest snapshot of the user-list collection; after a listener
     * error the previous contents stay.
     */
    private void getChatroomUsers(){
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setTimestampsInSnapshotsEnabled(true)
                .build();
        mDb.setFirestoreSettings(settings);
        CollectionReference usersCollection = mDb.collection(getString(R.string.collection_user_list));
        mUserListEventListener = usersCollection.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots,
                                @Nullable FirebaseFirestoreException e) {
                isFirebaseUserlistResp = true;
                if(e != null){
                    Log.e(TAG, "onEvent: Listen failed.", e);
                    return;
                }

                if(queryDocumentSnapshots != null){
                    // Clearing first keeps users from a previous snapshot from being duplicated
                    // when a new event arrives.
                    mUserList.clear();
                    for(QueryDocumentSnapshot doc : queryDocumentSnapshots){
                        User user = doc.toObject(User.class);
                        mUserList.add(user);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removing both registrations stops the callbacks from writing to this activity's fields
        // after it is destroyed.
        super.onDestroy();
        mChatroomEventListener.remove();
        mUserListEventListener.remove();
    }

    /**
     * Reports whether the text view has content to scroll. Example: laid-out text 500 tall in a
     * view 220 tall with 10 top and 10 bottom padding gives a visible 200 and a difference of 300.
     * Then scrollY 0 passes through 0 < 299 and returns true. Text only 150 tall gives -50, and
     * scrollY 0 returns false.
     */
    public boolean canVerticalScroll(TextView memberPrice) {
        //滚动的距离
        int scrollY = memberPrice.getScrollY();
        //控件内容的总高度
        int scrollRange = memberPrice.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = memberPrice.getHeight() - memberPrice.getCompoundPaddingTop() -memberPrice.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;

        // Content that exactly fills the visible area cannot scroll.
        if(scrollDifference == 0) {
            return false;
        }

        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

    /**
     * Request code that onRequestPermissionsResult matches to find the CALL_PHONE request.
     */
    private final int REQUEST_CALL_PHONE = 5277;
    /**
     * Holds the last number passed to call, so the permission result can dial it after the user
     * grants access.
     */
    private String textCall;
    /**
     * Shows the number in a confirm dialog. "通話" dials at once when CALL_PHONE is held. Otherwise
     * it only requests the permission, and the call then happens in onRequestPermissionsResult.
     * "取消" just closes the dialog.
     */
    public void call(String textCall){
        this.textCall = textCall;
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(textCall).setPositiveButton("通話", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if ( ActivityCompat.checkSelfPermission(MemberInfoActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED ){
                    ActivityCompat.requestPermissions(MemberInfoActivity.this, new String[]{Manifest.permission.CALL_PHONE},REQUEST_CALL_PHONE );
                    return;
                }else {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+textCall));
                    startActivity(intent);
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialog.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because exactly one permission is requested; an empty
        // array, as when the request is cancelled, dials nothing.
        if (requestCode == REQUEST_CALL_PHONE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            try {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+textCall));
                startActivity(intent);
            } catch (SecurityException e) {
                Log.e("TAG", "" + e.toString());
            }
        }
    }

    /**
     * Strips spaces and dashes and turns "#" into ",", which a dialer reads as a pause before more
     * digits. For example, "02-1234 5678#123" becomes "0212345678,123".
     */
    public String checkPhone(String phone){
        phone = phone.replace(" ","");
        phone = phone.replace("-","");
        phone = phone.replace("#",",");
        return phone;
    }
}
