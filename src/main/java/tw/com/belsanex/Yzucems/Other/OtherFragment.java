/*
 * Settings tab that lists menu entries and opens a screen or URL for each click. A member id of
 * "-1" from MethodTool means logged out: member-only entries then show a tips dialog, and the last
 * entry acts as login instead of logout. Logout ends the Firebase session, writes "-1" as memberId
 * in the "Contact" preferences, and restarts at FirstLoginActivity. Each time its view is created
 * it also starts the unread-count request.
 */
package tw.com.belsanex.Yzucems.Other;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;

import tw.com.belsanex.Yzucems.Main.FirstLoginActivity;
import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.Setting.MethodTool;
import tw.com.belsanex.Yzucems.Setting.UnReadCountApi;

public class OtherFragment extends Fragment implements View.OnClickListener {

    View fragmentViewOther;
    /**
     * login is bound to the R.id.logout view; its text switches between login and logout.
     */
    TextView groupSetting,officialWebsite,opinionReaction,personalInformation,changePassword,aboutMe,chat,login;

    /**
     * A single Intent is reused; each click calls setClass to point it at a new target before
     * starting it.
     */
    Intent intent;
    UnReadCountApi badgeApi;  // 計數功能

    // 驗證身分
    MethodTool methodTool;
    Button buttonDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's host attaches the returned view itself.
        fragmentViewOther = inflater.inflate(R.layout.fragment_other, container, false);

        intent = new Intent();
        methodTool = new MethodTool(getActivity());
        // Must follow the MethodTool creation above, because it reads the member id to label the
        // login entry.
        setLisnterOther();

        badgeApi = new UnReadCountApi(getActivity());
        // Runs on every view creation, so the count is fetched again whenever the tab's view is
        // rebuilt.
        badgeApi.netWork();

        return fragmentViewOther;
    }

    public void setLisnterOther(){
        groupSetting = (TextView)fragmentViewOther.findViewById(R.id.groupSetting);
        groupSetting.setOnClickListener(this);
        officialWebsite = (TextView)fragmentViewOther.findViewById(R.id.officialWebsite);
        officialWebsite.setOnClickListener(this);
        opinionReaction = (TextView)fragmentViewOther.findViewById(R.id.opinionReaction);
        opinionReaction.setOnClickListener(this);
        personalInformation = (TextView)fragmentViewOther.findViewById(R.id.personalInformation);
        personalInformation.setOnClickListener(this);
        changePassword = (TextView)fragmentViewOther.findViewById(R.id.changePassword);
        changePassword.setOnClickListener(this);
        aboutMe = (TextView)fragmentViewOther.findViewById(R.id.aboutMe);
        aboutMe.setOnClickListener(this);
        chat = (TextView)fragmentViewOther.findViewById(R.id.chat);
        chat.setOnClickListener(this);
        login = (TextView)fragmentViewOther.findViewById(R.id.logout);
        login.setOnClickListener(this);

        // The label is chosen only here, so it reflects the login state at the time the view was
        // created.
        if(methodTool.getMemberId().equals("-1")){
            login.setText("登入");
        }
        else {
            login.setText("登出");
        }
    }

    public static OtherFragment newInstance() {
        return new OtherFragment();
    }

    @Override
    public void onClick(View v) {

        // 設定
        switch (v.getId()){
            // 關於我們
            case R.id.aboutMe:
                Uri aboutMeUrl = Uri.parse(getString(R.string.aboutMeUrl));
                startActivity(new Intent(Intent.ACTION_VIEW, aboutMeUrl));
                break;

            // 修改密碼
            case R.id.changePassword:
                // changePassword, chat, opinionReaction and personalInformation need a member id;
                // aboutMe, officialWebsite and groupSetting open for everyone.
                if(methodTool.getMemberId().equals("-1")){
                    dialogTips();
                }
                else {
                    intent.setClass(getActivity(), ChangePasswordActivity.class);
                    startActivity(intent);
                }
                break;

            // 聊天功能
            case R.id.chat:
                if(methodTool.getMemberId().equals("-1")){
                    dialogTips();
                }
                else {
                    // Fully qualified to pick the MainActivity in the Chat.ui package.
                    intent.setClass(getActivity(), tw.com.belsanex.Yzucems.Chat.ui.MainActivity.class);
                    startActivity(intent);
                }
                break;

            // 集團設定
            case R.id.groupSetting:
                intent.setClass(getActivity(), GroupSettingActivity.class);
                startActivity(intent);
                break;

            // 登出
            case R.id.logout:
                // 如果沒登入
                if(methodTool.getMemberId().equals("-1")){
                    // When logged out, this entry goes straight to LoginActivity with no
                    // confirmation dialog.
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("注意").setMessage("確定要登出嗎")
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // 執行登出帳號動作
                                    chatSignOut();
                                    logOutAccount();
                                    intent.setClass(getActivity(),FirstLoginActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            //按下取消，不執行任何動作
                        }
                    });
                    builder.create().show();
                }
                break;

            // 官方網站
            case R.id.officialWebsite:
                Uri officialWebsiteUrl = Uri.parse(getString(R.string.officialWebsiteUrl));
                startActivity(new Intent(Intent.ACTION_VIEW, officialWebsiteUrl));
                break;

            // 意見回覆
            case R.id.opinionReaction:
                if(methodTool.getMemberId().equals("-1")){
                    dialogTips();
                }
                else {
                    intent.setClass(getActivity(), OpinionReactionActivity.class);
                    startActivity(intent);
                }
                break;

            // 個人資料
            case R.id.personalInformation:
                if(methodTool.getMemberId().equals("-1")){
                    dialogTips();
                }
                else {
                    intent.setClass(getActivity(), PersonalInfoActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    // 提示視窗
    private void dialogTips(){
        // get object
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_tips, null);
        // 建立視窗
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The alert is created before the listener is attached so the listener can dismiss it;
        // final lets the anonymous class capture it.
        builder.setView(view);
        final AlertDialog alert = builder.create();
        buttonDialog = (Button) view.findViewById(R.id.buttonDialog);
        // 添加觸發事件
        buttonDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 關閉視窗
                alert.dismiss();
            }
        });
        alert.show();
    }

    // 登出帳號
    private void logOutAccount(){
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                "Contact", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only memberId is reset to "-1"; the stored Firebase uid and device token are left in
        // place.
        editor.putString(getString(R.string.memberId),"-1");
        editor.apply();

        Toast.makeText(getActivity(), "已登出", Toast.LENGTH_SHORT).show();
    }

    // 登出聊天
    private void chatSignOut(){
        // Clears the Firebase session that LoginModel opened for chat.
        FirebaseAuth.getInstance().signOut();
    }
}
