/*
 * Shows a splash screen for two seconds, then opens one of three screens and closes itself.
 * checkIsFirstStart reads a flag from the Contact preferences before the timer thread starts. The
 * thread uses that flag and the member id from MethodTool to choose the destination, and onDestroy
 * interrupts it.
 */
package tw.com.belsanex.Yzucems.Main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.Setting.MethodTool;

public class WelcomeActivity extends AppCompatActivity {
    SharedPreferences sharedPreferences;
    MethodTool methodTool;
    String isFirstStart;
    Thread splash;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        methodTool  = new MethodTool(this);
        checkIsFirstStart();
        // Forces the light theme for this activity whatever the system night setting is.
        getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        splash = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    // Only the exact string "true" counts as a first start; a missing key also
                    // yields "true" through the default in checkIsFirstStart.
                    if (isFirstStart.equals("true")){   //是不是第一次開APP
                        startActivity(new Intent().setClass(WelcomeActivity.this,FirstStartAppActivity.class));
                        finish();
                    } else {
                        // A member id of "-1" leads to FirstLoginActivity; any other id goes
                        // straight to MainActivity.
                        if (methodTool.getMemberId().equals("-1")) { //是不是第一次登入
                            startActivity(new Intent().setClass(WelcomeActivity.this, FirstLoginActivity.class));
                            finish();
                        } else {
                            startActivity(new Intent().setClass(WelcomeActivity.this, MainActivity.class));
                            finish();
                        }
                    }
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        splash.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash (Back) interrupts the wait, so no next screen opens after the user left.
        splash.interrupt();
    }
    /**
     * Must run before splash.start(), since the thread reads isFirstStart and would otherwise see
     * null.
     */
    public void checkIsFirstStart(){
        sharedPreferences = getApplicationContext().
                getSharedPreferences("Contact", Context.MODE_PRIVATE);
        isFirstStart = sharedPreferences.getString(this.getString(R.string.isFirstStart),"true");

    }
}
