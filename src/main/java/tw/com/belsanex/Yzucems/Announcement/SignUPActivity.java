/*
 * Shows the sign-up form for one activity passed in the launching Intent and turns the user's
 * choices into a sign-up request. setUI fills the labels from the ActivitiesBean extra and wires
 * the six counter buttons, the two meal radio buttons and the submit button to onClick. onClick
 * keeps three counters stored as text in TextViews: people, which never drops below 1, and the
 * foraging and vegan counts, which never drop below 0. It also shows or hides the meal counters.
 * signUp checks the meal counts against the people count when group meal is chosen, then passes
 * the array from setAPiValue to SignUpModel, which sends it.
 */
package tw.com.belsanex.Yzucems.Announcement;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import info.hoang8f.android.segmented.SegmentedGroup;

import tw.com.belsanex.Yzucems.Object.ActivitiesObject;
import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.Setting.MethodTool;
import tw.com.belsanex.Yzucems.Setting.ToolbarActivity;

public class SignUPActivity extends ToolbarActivity implements View.OnClickListener {

    /**
     * These are passed to visable().
     */
    final int VISIBLE=View.VISIBLE;
    final int INVISIBILITY=View.INVISIBLE;
    Button buttonForagingMinus,buttonForagingPlus,buttonVeganMinus,buttonVeganPlus,buttonPeopleMinus,buttonPeoplePlus,buttonSignUp;
    TextView textViewForaging,textViewVegan,textViewPeople,textViewPlace,textViewDate,textViewTime,activitiesNameTextView,textViewMealText;
    RadioButton buttonMealNo,buttonMealYes;
    /**
     * Read from the "ActivitiesBean" Intent extra in setUI; the launching Intent must carry it,
     * since setUI reads its fields straight away.
     */
    ActivitiesObject.ActivitiesBean bean;
    EditText editText;
    SegmentedGroup segmented;
    /**
     * Created in onCreate after setContentView, because its constructor looks up the loading views
     * of this layout.
     */
    SignUpModel signUpModel;
    MethodTool methodTool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        methodTool =new MethodTool(this);

        // Must follow setContentView: SignUpModel calls findViewById on this activity, and before
        // the layout is set those lookups find nothing.
        signUpModel=new SignUpModel(this);//初始化

        setToolbar("我要報名",true);//設定ToolBar
        setUI();//設定UI
    }

    //設定UI
    public void setUI(){
        //讀取放在 Intent 中的 ActivitiesBean 物件
       bean = (ActivitiesObject.ActivitiesBean) getIntent().getSerializableExtra("ActivitiesBean");

        //設定活動名稱
        activitiesNameTextView=(TextView)findViewById(R.id.textView);
        activitiesNameTextView.setText(bean.getActivities_name());

        //設定日期
        textViewDate=(TextView)findViewById(R.id.textViewDate);
        textViewDate.setText("日期 : "+bean.getActivities_date());

        //設定時間
        textViewTime=(TextView)findViewById(R.id.textViewTime);
        textViewTime.setText("時間 : "+bean.getActivities_starttime()+"~"+bean.getActivities_endtime());

        //設定地點
        textViewPlace=(TextView)findViewById(R.id.textViewPlace);
        textViewPlace.setText("地點 : "+bean.getActivities_addr());

        //報名者數量
        textViewPeople=(TextView)findViewById(R.id.textViewPeople2);
        // People starts at 1 and onClick never lowers it below that, so a sign-up always covers at
        // least one person.
        textViewPeople.setText("1");// 初始值
        buttonPeopleMinus=(Button)findViewById(R.id.toggleButton2);
        buttonPeopleMinus.setOnClickListener(this);
        buttonPeoplePlus=(Button)findViewById(R.id.toggleButton3);
        buttonPeoplePlus.setOnClickListener(this);

        //是否團體用餐
        buttonMealNo =(RadioButton)findViewById(R.id.radioButtonNo);
        buttonMealNo.setOnClickListener(this);
        // No starts checked, so unless the user picks Yes, setAPiValue sends meal "2" with zero
        // counts.
        buttonMealNo.setChecked(true);//初始狀態
        buttonMealYes=(RadioButton)findViewById(R.id.radioButtonYes);
        buttonMealYes.setOnClickListener(this);

        //報名素食者葷食者數量
        textViewForaging=(TextView)findViewById(R.id.textViewForaging2);
        textViewForaging.setText("0");//初始值
        buttonForagingMinus=(Button)findViewById(R.id.toggleButton4);
        buttonForagingMinus.setOnClickListener(this);
        buttonForagingPlus=(Button)findViewById(R.id.toggleButton5);
        buttonForagingPlus.setOnClickListener(this);

        textViewVegan=(TextView)findViewById(R.id.textViewVegan2);
        textViewVegan.setText("0");//初始值
        buttonVeganMinus=(Button)findViewById(R.id.toggleButton6);
        buttonVeganMinus.setOnClickListener(this);
        buttonVeganPlus=(Button)findViewById(R.id.toggleButton7);
        buttonVeganPlus.setOnClickListener(this);

        //自訂訊息
        editText=(EditText)findViewById(R.id.mainDetailTextView);

        //判斷是否開放用餐
        segmented=(SegmentedGroup)findViewById(R.id.segmented2);
        segmented.setTintColor(getResources().getColor(R.color.themeColor));
        textViewMealText=(TextView)findViewById(R.id.textViewMealText);
        // Only the value "1" opens meal choice. Any other value hides the segmented group and
        // keeps No checked, so the request always goes out without meals.
        if(bean.getActivities_meal().equals("1")) {
            segmented.setVisibility(View.VISIBLE);
        }else{
            segmented.setVisibility(View.INVISIBLE);
            textViewMealText.setText("不開放用餐");
        }

        buttonSignUp=(Button)findViewById(R.id.buttonSignUp);
        buttonSignUp.setOnClickListener(this);
    }

    //實作click判斷
    @Override
    public void onClick(View v) {
        // The outer switch sorts buttons into minus (2, 4, 6) and plus (3, 5, 7) groups; the inner
        // switch picks which counter the button drives.
        switch (v.getId()){
            case R.id.toggleButton2:
            case R.id.toggleButton4:
            case R.id.toggleButton6:
                //減一
                switch (v.getId()){
                    case R.id.toggleButton2:
                        // People is lowered only above 1, for example 2 becomes 1, but 1 stays 1;
                        // the meal counts rely on numberMinus alone and may reach 0.
                        if(Integer.valueOf(textViewPeople.getText().toString())>1){
                            numberMinus(textViewPeople);
                        }
                        break;

                    case R.id.toggleButton4:
                        numberMinus(textViewForaging);
                        break;

                    case R.id.toggleButton6:
                        numberMinus(textViewVegan);
                        break;
                }
                break;
            case R.id.toggleButton3:
            case R.id.toggleButton5:
            case R.id.toggleButton7:
                //加一
                switch (v.getId()) {
                    case R.id.toggleButton3:
                        numberPlus(textViewPeople);
                        break;

                    case R.id.toggleButton5:
                        numberPlus(textViewForaging);
                        break;

                    case R.id.toggleButton7:
                        numberPlus(textViewVegan);
                        break;
                }
                break;

            case R.id.radioButtonNo:
                // The checked option stops taking clicks and the other is enabled again, so only
                // the unchecked option reacts to a tap.
                buttonMealNo.setClickable(false);
                buttonMealYes.setClickable(true);
                visable(INVISIBILITY);
                break;
            case R.id.radioButtonYes:
                buttonMealYes.setClickable(false);
                buttonMealNo.setClickable(true);
                visable(VISIBLE);
                break;
            case R.id.buttonSignUp:
                signUp();
                break;
        }
    }

    //做動態減法
    public void numberMinus(TextView textView){
        // The text is parsed back to a number on each press; only setUI and these two methods
        // write it, so it always holds digits.
        int number=Integer.valueOf(textView.getText().toString());
        // Floors the count at 0: a press at 0 leaves the text unchanged.
        if(number>0){
            number -=1;
            textView.setText(String.valueOf(number));
        }
    }

    //做動態加法
    public void numberPlus(TextView textView){
        // No upper bound: each press adds one.
        int number=Integer.valueOf(textView.getText().toString());
            number +=1;
            textView.setText(String.valueOf(number));
    }

    //隱藏or顯示
    public void visable(int i){
        // Covers the six views of the foraging and vegan counters; the meal label and the radio
        // buttons stay visible.
        textViewForaging.setVisibility(i);
        buttonForagingMinus.setVisibility(i);
        buttonForagingPlus.setVisibility(i);
        textViewVegan.setVisibility(i);
        buttonVeganMinus.setVisibility(i);
        buttonVeganPlus.setVisibility(i);
    }

    //報名按鈕
    public void signUp(){
        int peopleNumber=Integer.valueOf(textViewPeople.getText().toString());
        // Example: people 2, foraging 2, vegan 1 gives a meal total of 3.
        int mealNumber=Integer.valueOf(textViewForaging.getText().toString())+Integer.valueOf(textViewVegan.getText().toString());

        // With No checked the meal counts are not compared, since setAPiValue sends "0" for both.
        if(buttonMealNo.isChecked() == true){
            //團體用餐沒被勾選
            signUpModel.netWorkSignUp(setAPiValue());
        }else{
            //團體用餐有被勾選
            if(mealNumber>peopleNumber){
                // With the example above, 3 > 2, so only this toast appears and no request is
                // sent; equal totals, such as 2 and 2, pass.
                Toast.makeText(this, "葷食及速食人數超過報名人數", Toast.LENGTH_SHORT).show();
            }else{
                signUpModel.netWorkSignUp(setAPiValue());
            }
        }
    }

    //實作點選螢幕外圍即會隱藏鍵盤
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press starting outside the focused EditText's visible rectangle clears focus and
        // hides the keyboard; touches inside it keep editing.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so the tapped view still handles it.
        return super.dispatchTouchEvent(ev);
    }

    //設定報名model Json內容
    public String[] setAPiValue(){
        // The meal value is "1" when Yes is checked and "2" otherwise; the counts stay "0" unless
        // Yes is checked.
        String meal;
        String foragingCount="0";//預設0
        String veganCount="0";//預設0

        String memberId= methodTool.getMemberId();//取得會員id
        String activity_id=bean.getActivities_id();//取得活動id
        String peopleCount=textViewPeople.getText().toString();//取的報名幾人
        if(buttonMealYes.isChecked() == true){
            meal="1";
            foragingCount=textViewForaging.getText().toString();
            veganCount=textViewVegan.getText().toString();
        }else{
            meal="2";
        }
        String memo=editText.getText().toString();//取的使用者自訂內容

        // The order is fixed: SignUpModel.netWorkSignUp reads the values by index 0 to 6, so
        // changing it changes which JSON field gets which value.
        return new String[]{memberId, activity_id, peopleCount, meal, foragingCount, veganCount, memo};
    }
}
