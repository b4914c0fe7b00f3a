package tw.com.belsanex.Yzucems.Other;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.Setting.ToolbarActivity;

/**
 * Sign-in screen: phone and password go to LoginModel (A0), which saves the member and opens
 * MainActivity on success.
 */
public class LoginActivity extends ToolbarActivity {

    EditText editTextAccount, editTextPassword;
    Button buttonLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setToolbar("登入", true);
        setUI();
    }

    public void setUI() {
        // LoginModel looks up editTextAccount in this layout too.
        editTextAccount = (EditText) findViewById(R.id.editTextAccount);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        buttonLogin = (Button) findViewById(R.id.buttonLogin);

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = editTextAccount.getText().toString();
                String password = editTextPassword.getText().toString();
                if (phone.equals("")) {
                    Toast.makeText(LoginActivity.this, "請輸入帳號", Toast.LENGTH_SHORT).show();
                } else if (password.equals("")) {
                    Toast.makeText(LoginActivity.this, "請輸入密碼", Toast.LENGTH_SHORT).show();
                } else {
                    new LoginModel(phone, password, LoginActivity.this).netWorking();
                }
            }
        });
    }
}
