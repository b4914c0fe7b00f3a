/*
 * Runs the change-password screen. It reads the old password, the new password and its
 * confirmation, and on a Send tap hands them with the member id to ChangePasswordModel, which
 * sends the request and shows the result. onCreate must set the content view before it builds the
 * model, because the model's constructor looks up views by id. A touch outside the focused text
 * field clears that field's focus and hides the keyboard.
 */
package tw.com.belsanex.Yzucems.Other;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.Setting.MethodTool;
import tw.com.belsanex.Yzucems.Setting.ToolbarActivity;

public class ChangePasswordActivity extends ToolbarActivity {

    EditText oldPassword,newPassword,sureNewPassword;
    Button buttonSend;

    ChangePasswordModel model;

    MethodTool tool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setToolbar("修改密碼",true);
        // This must come after setContentView, because the constructor finds the layout, the
        // loading indicator and the overlay by id, and those lookups return null before the layout
        // is set.
        model = new ChangePasswordModel(this);
        tool = new MethodTool(this);
        setUI();
    }

    public void setUI(){
        oldPassword = (EditText) findViewById(R.id.editTextOldPassword);
        newPassword = (EditText) findViewById(R.id.editTextNewPassword);
        sureNewPassword = (EditText) findViewById(R.id.editTextSureNewPassword);
        buttonSend = (Button) findViewById(R.id.buttonSend);

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is sent only when MethodTool's checkNewPassword returns true for the
                // new password and its confirmation; the old password is not checked on this side.
                if(tool.checkNewPassword(newPassword.getText().toString(), sureNewPassword.getText().toString())){
                    model.network(oldPassword.getText().toString(), newPassword.getText().toString(), tool.getMemberId());
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // getGlobalVisibleRect gives screen coordinates, so the touch is tested with
                // getRawX/getRawY, not with the view-relative getX/getY.
                if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
        }
        // The event is always passed on, so the touched view still gets the tap after the keyboard
        // is hidden.
        return super.dispatchTouchEvent( event );
    }
}
