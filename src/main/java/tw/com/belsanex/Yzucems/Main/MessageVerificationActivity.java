/*
 * Collects a student ID, the last five characters of an ID card, a country code and a phone
 * number, asks the server to text a code, then submits that code for checking. Clicks from the
 * four buttons and the country-code label all arrive at onClick. onClick checks the fields and
 * passes their text to a MessageVerificationModel, created once in initialize, which does the
 * networking and any screen change. The country code is chosen from a wheel built on two parallel
 * lists, and a touch outside a focused field dismisses the keyboard.
 */
package tw.com.belsanex.Yzucems.Main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.ArrayList;

import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.Setting.ToolbarActivity;

public class MessageVerificationActivity extends ToolbarActivity implements View.OnClickListener {
    //驗證前
    EditText member_student_id, member_identity_card ,editPhone;
    TextView countryCode;
    Button select, send;
    //驗證後
    Button reSend, check;
    EditText verificationCode;

    MessageVerificationModel model;

    /**
     * Display labels for the country picker; the entry at index i pairs with the dialing code at
     * the same index in phoneNumberList.
     */
    private ArrayList<String> phoneList = new ArrayList<>();
    /**
     * Dialing codes written into countryCode when a picker row is chosen, so both lists must be
     * extended together and in the same order.
     */
    private ArrayList<String> phoneNumberList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_verification);
        setToolbar("簡訊驗證", true);
        setBackButtonVisible(false);
        initialize();

    }

    /**
     * Fills the two picker lists, binds the views and attaches this activity as listener; the
     * lists are never cleared, so a second call would append duplicate picker rows.
     */
    public void initialize() {
        phoneList.add("大陸+86");
        phoneList.add("台灣+886");

        phoneNumberList.add("+86");
        phoneNumberList.add("+886");

        countryCode = findViewById(R.id.countryCode);
        countryCode.setOnClickListener(this);
        select = findViewById(R.id.select);
        select.setOnClickListener(this);
        send = findViewById(R.id.send);
        send.setOnClickListener(this);
        reSend = findViewById(R.id.reSend);
        reSend.setOnClickListener(this);
        check = findViewById(R.id.buttonCheck);
        check.setOnClickListener(this);

        member_student_id = findViewById(R.id.member_student_id);
        member_identity_card = findViewById(R.id.member_identity_card);

        editPhone = findViewById(R.id.editPhone);
        verificationCode = findViewById(R.id.verificationCode);
        model = new MessageVerificationModel(MessageVerificationActivity.this);
    }

    @Override
    public void onClick(View view) {
        // Each validation chain stops at the first empty field and shows one toast, so the model
        // is only called when every required field has text; whitespace passes, since only an
        // exact empty string is rejected.
        switch (view.getId()) {
            case R.id.send:
                // Fields are checked as student ID, ID-card digits, then phone, but the model
                // takes country code, ID, card, phone in that order.
                if (member_student_id.getText().toString().equals(""))
                    Toast.makeText(this, "請輸入學號", Toast.LENGTH_SHORT).show();
                else if (member_identity_card.getText().toString().equals(""))
                    Toast.makeText(this, "請輸入身分證後五碼", Toast.LENGTH_SHORT).show();
                else if (editPhone.getText().toString().equals(""))
                    Toast.makeText(this, "請輸入手機號碼", Toast.LENGTH_SHORT).show();
                else
                    model.netWorkingSendMessage(countryCode.getText().toString(),member_student_id.getText().toString(),member_identity_card.getText().toString(),editPhone.getText().toString());
                break;
            case R.id.buttonCheck:
                // Student ID and ID card must also be filled here, though only phone, verification
                // code and country code are passed to the model.
                if (member_student_id.getText().toString().equals(""))
                    Toast.makeText(this, "請輸入學號", Toast.LENGTH_SHORT).show();
                else if (member_identity_card.getText().toString().equals(""))
                    Toast.makeText(this, "請輸入身分證後五碼", Toast.LENGTH_SHORT).show();
                else if (editPhone.getText().toString().equals(""))
                    Toast.makeText(this, "請輸入手機號碼", Toast.LENGTH_SHORT).show();
                else if (verificationCode.getText().toString().equals(""))
                    Toast.makeText(this, "請輸入簡訊驗證碼", Toast.LENGTH_SHORT).show();
                else
                    model.CheckVerification(editPhone.getText().toString(),verificationCode.getText().toString(),countryCode.getText().toString());
                break;
            case R.id.reSend:
                // Resend runs the same checks and the same request as send.
                if (member_student_id.getText().toString().equals(""))
                    Toast.makeText(this, "請輸入學號", Toast.LENGTH_SHORT).show();
                else if (member_identity_card.getText().toString().equals(""))
                    Toast.makeText(this, "請輸入身分證後五碼", Toast.LENGTH_SHORT).show();
                else if (editPhone.getText().toString().equals(""))
                    Toast.makeText(this, "請輸入手機號碼", Toast.LENGTH_SHORT).show();
                else
                    model.netWorkingSendMessage(countryCode.getText().toString(),member_student_id.getText().toString(),member_identity_card.getText().toString(),editPhone.getText().toString());

                break;
            case R.id.select:
            case R.id.countryCode:
                OptionsPickerSeleter();
                break;
        }
    }

    /**
     * Builds a fresh single-column picker on each call; options1 indexes phoneNumberList, e.g.
     * choosing row 1 (台灣+886) writes +886 into the label.
     */
    private void OptionsPickerSeleter() {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分別是三個級別的選中位置
                countryCode.setText(phoneNumberList.get(options1));
            }
        })
                .setCancelText("取消")
                .setSubmitText("確定")
                .setSubmitColor(Color.BLACK)
                .setCancelColor(Color.BLACK)
                .setTitleText("搜尋類別")
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                    }
                })
                .build();
        // Nulls for the second and third columns leave a single wheel of country labels.
        pvOptions.setNPicker(phoneList, null, null);
        // The wheel always opens on row 0, whatever code the label currently shows.
        pvOptions.setSelectOptions(0, 1, 1);
        pvOptions.show();

    }


    /**
     * Sees each touch before the child views do: on a finger-down outside the focused EditText it
     * clears focus and hides the soft keyboard. It then always passes the event on, so the tap
     * still reaches its target, e.g. a button.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            View v = getCurrentFocus();

            //得到當前的view

            if (v instanceof EditText) {//判斷view是否是editText

                Rect r = new Rect();

                v.getGlobalVisibleRect(r);//輸出view在整個螢幕中絕對座標

                if ( !r.contains((int)ev.getRawX(),(int)ev.getRawY())){//判斷手指是否畫在當前view範圍

                    v.clearFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (imm != null) {

                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    }

                }

            }

        }

        return super.dispatchTouchEvent(ev);

    }


}
