package tw.com.belsanex.Yzucems.Main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.Setting.ToolbarActivity;

/**
 * Sets the password after SMS verification. MessageVerificationModel starts it with the
 * "member_phone" and "country_code" extras; SetPasswordModel sends them with the new password
 * (A12) and opens LoginActivity on success.
 */
public class SetPasswordActivity extends ToolbarActivity {

    EditText newPassword, sureNewPassword;
    Button buttonSend;

    SetPasswordModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        setToolbar("設定密碼", true);
        model = new SetPasswordModel(this);
        setUI();
    }

    public void setUI() {
        newPassword = (EditText) findViewById(R.id.editTextNewPassword);
        sureNewPassword = (EditText) findViewById(R.id.editTextSureNewPassword);
        buttonSend = (Button) findViewById(R.id.buttonSend);

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same checks, in the same order, as ChangePasswordActivity.
                if (newPassword.getText().toString().equals("")) {
                    Toast.makeText(SetPasswordActivity.this, "新密碼不得為空值", Toast.LENGTH_SHORT).show();
                } else if (newPassword.getText().length() < 6 || sureNewPassword.getText().length() < 6) {
                    Toast.makeText(SetPasswordActivity.this, "密碼至少需要六位數", Toast.LENGTH_SHORT).show();
                } else if (!newPassword.getText().toString().equals(sureNewPassword.getText().toString())) {
                    Toast.makeText(SetPasswordActivity.this, "新密碼及確認新密碼欄位不相同", Toast.LENGTH_SHORT).show();
                } else {
                    Bundle extras = getIntent().getExtras();
                    model.setPassword(extras.getString("country_code"), extras.getString("member_phone"), newPassword.getText().toString());
                }
            }
        });
    }
}
