/*
 * Hosts the home screen, where a four-tab bottom navigation bar swaps fragments into frame_layout
 * and sets the toolbar title, back button and search button for each tab. On creation an optional
 * "fragment" intent extra can pick the Announcement or Other tab; without it MainFragment is
 * shown. Each resume starts an unread-count request. Back is offered first to the helper, and if
 * unhandled the activity asks before closing.
 */
package tw.com.belsanex.Yzucems.Main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;

import tw.com.belsanex.Yzucems.Announcement.AnnouncementFragment;
import tw.com.belsanex.Yzucems.Contacts.ContactsFragment;
import tw.com.belsanex.Yzucems.Other.OtherFragment;
import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.Setting.BackHandlerHelper;
import tw.com.belsanex.Yzucems.Setting.MethodTool;
import tw.com.belsanex.Yzucems.Setting.ToolbarActivity;
import tw.com.belsanex.Yzucems.Setting.UnReadCountApi;

public class MainActivity extends ToolbarActivity{
    BottomNavigationBar bottomNavigationBar;
    Button buttonSearch;
    /**
     * Holds the last transaction built in setNavigationBar; each one is committed at once and not
     * reused.
     */
    FragmentTransaction transaction;
    MethodTool method;
    UnReadCountApi badgeApi;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        buttonSearch = findViewById(R.id.buttonSearch);
        method = new MethodTool(this);
        // The back arrow is hidden on this root screen, and every tab handler below hides it
        // again.
        setBackButtonVisible(false);
        setNavigationBar();
    }

    @Override
    public void onResume(){
        super.onResume();
        // A new UnReadCountApi is created on every resume, so the unread badge is requested again
        // each time the activity returns to the foreground.
        badgeApi = new UnReadCountApi(this);
        badgeApi.netWork();
    }

    public void setNavigationBar() {

        bottomNavigationBar = findViewById(R.id.navigation);
        //模式
        bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        //背景樣式,顏色
        bottomNavigationBar
                .setBarBackgroundColor(R.color.themeColor)
                .addItem(new BottomNavigationItem(R.mipmap.home, getString(R.string.home)).setActiveColorResource(R.color.navagationSelectColor).setInActiveColorResource(R.color.colorWhite))
                .addItem(new BottomNavigationItem(R.mipmap.meeting, getString(R.string.announcement)).setActiveColorResource(R.color.navagationSelectColor).setInActiveColorResource(R.color.colorWhite))
                .addItem(new BottomNavigationItem(R.mipmap.contacts, getString(R.string.contacts)).setActiveColorResource(R.color.navagationSelectColor).setInActiveColorResource(R.color.colorWhite))
                .addItem(new BottomNavigationItem(R.mipmap.other, getString(R.string.other)).setActiveColorResource(R.color.navagationSelectColor).setInActiveColorResource(R.color.colorWhite))
                .initialise();

        // Each tab position maps to one new fragment instance, a toolbar title and a search-button
        // visibility; only the contacts tab (2) shows the search button.
        bottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                Fragment fragment = null;
                switch (position) {
                    case 0:
                        bottomNavigationBar.setFirstSelectedPosition(position);
                        fragment = MainFragment.newInstance();
                        toolbarSetTitle(getString(R.string.appTitle));
                        setBackButtonVisible(false);
                        buttonSearch.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        bottomNavigationBar.setFirstSelectedPosition(position);
                        fragment = AnnouncementFragment.newInstance();
                        toolbarSetTitle(getString(R.string.announcement));
                        setBackButtonVisible(false);
                        buttonSearch.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        bottomNavigationBar.setFirstSelectedPosition(position);
                        fragment = ContactsFragment.newInstance();
                        toolbarSetTitle(getString(R.string.contacts));
                        setBackButtonVisible(false);
                        buttonSearch.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        bottomNavigationBar.setFirstSelectedPosition(position);
                        fragment = OtherFragment.newInstance();
                        toolbarSetTitle(getString(R.string.other));
                        setBackButtonVisible(false);
                        buttonSearch.setVisibility(View.INVISIBLE);
                        break;
                }
                // The replace is committed without addToBackStack, so the previous tab's fragment
                // is discarded and Back does not return to it.
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fTrans = fm.beginTransaction();
                fTrans.replace(R.id.frame_layout, fragment);
                fTrans.commit();
            }

            // Unselect and reselect are ignored, so tapping the current tab does not reload its
            // fragment.
            @Override
            public void onTabUnselected(int position) {
            }

            @Override
            public void onTabReselected(int position) {
            }
        });
        // getStringExtra returns null when the activity was started without a "fragment" extra.
        // The equals call then throws NullPointerException, and the catch below turns that case
        // into the default home fragment.
        try {
            String fragment = getIntent().getStringExtra("fragment");
            if (fragment.equals("Announcement")) {
                // Index 1 is the announcement tab, added second above; the title and fragment are
                // also set directly here.
                bottomNavigationBar.selectTab(1);

                toolbarSetTitle(getString(R.string.announcement));
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_layout, AnnouncementFragment.newInstance());
                transaction.commit();
            } else if (fragment.equals("Other")) {
                // Index 3 is the last tab, Other.
                bottomNavigationBar.selectTab(3);

                toolbarSetTitle(getString(R.string.other));
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_layout, OtherFragment.newInstance());
                transaction.commit();
            }
        }catch (NullPointerException e){
            // Default start: the home fragment goes into frame_layout when no extra was passed.
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_layout, MainFragment.newInstance());
            transaction.commit();
        }

    }

    @Override
    public void onBackPressed() {
        // The helper is asked first so a fragment can consume Back; the exit dialog is shown only
        // when it returns false.
        if (!BackHandlerHelper.handleBackPress(this)) {
            {
                AlertDialog.Builder builder = new   AlertDialog.Builder(this);
                // Confirm finishes the activity; cancel has an empty handler, so only the dialog
                // closes.
                builder.setMessage("請問您是否要退出?")
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }
}
