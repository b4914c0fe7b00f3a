package tw.com.belsanex.Yzucems.Main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.Setting.MethodTool;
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
                if (new MethodTool(SetPasswordActivity.this).checkNewPassword(newPassword.getText().toString(), sureNewPassword.getText().toString())) {
                    Bundle extras = getIntent().getExtras();
                    model.setPassword(extras.getString("country_code"), extras.getString("member_phone"), newPassword.getText().toString());
                }
            }
        });
    }
}
