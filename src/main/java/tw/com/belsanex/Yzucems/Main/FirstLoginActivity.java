/*
 * First screen with two routes: tapping the first-login text opens MessageVerificationActivity,
 * and tapping the login button opens LoginActivity. Both views share one click handler and one
 * Intent object, which setClass retargets before each start.
 */
package tw.com.belsanex.Yzucems.Main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import tw.com.belsanex.Yzucems.Other.LoginActivity;
import tw.com.belsanex.Yzucems.R;

public class FirstLoginActivity extends AppCompatActivity implements View.OnClickListener{
    Intent intent;

    TextView firstLogin;
    Button login;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_login);

        initialize();
    }

    public void initialize(){
        // One Intent serves both views, and setClass overwrites the previous target before each
        // startActivity, so a tap goes to the destination chosen in that case.
        intent = new Intent();

        firstLogin = findViewById(R.id.firstLogin);
        firstLogin.setOnClickListener(this);

        login = findViewById(R.id.login);
        login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.firstLogin:
                intent.setClass(this,MessageVerificationActivity.class);
                startActivity(intent);
                break;
            case R.id.login:
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                break;
        }
    }
}
