/*
 * Runs a member search screen. A category picker switches the input between a free-text field and
 * a button that opens a second picker, which is filled from the lists SearchModel holds. The
 * search button then sets SearchModel's listAll flag, search status and table count before calling
 * netWorking. The screen also hides the keyboard on taps outside the focused field and places a
 * phone call to the stored number once call permission is granted.
 */
package tw.com.belsanex.Yzucems.Contacts;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.Setting.MethodTool;
import tw.com.belsanex.Yzucems.Setting.ToolbarActivity;

public class SearchActivity extends ToolbarActivity implements View.OnClickListener{

    Button buttonGroup;
    Button listArrow;
    Button searchText;
    EditText searchEdit;
    Button searchButton;
    MethodTool methodTool;
    SearchModel searchModel;

    /**
     * Labels for the category picker, in picker order: the chosen index arrives as options1, and
     * the label at that index becomes buttonGroup's text, which onClick later matches by exact
     * string.
     */
    private ArrayList<String> list_String=new ArrayList<>();
    /**
     * Records the category last picked so OptionsPickerGroup can choose between a two-level class
     * picker (1) and a one-level list.
     */
    int seleter=0;

    AVLoadingIndicatorView loadingIndicator;
    RelativeLayout loadingLayout;
    RefreshLayout refreshLayout;

    /**
     * Request code that onRequestPermissionsResult matches to know the result belongs to the call
     * permission.
     */
    public final int REQUEST_CALL_PHONE = 5277;
    /**
     * Number dialled once call permission is granted; it is filled through setTextCall.
     */
    private String textCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        methodTool=new MethodTool(this);
        // methodTool must exist before this line because the model is built with the current
        // member id it returns.
        searchModel=new SearchModel(this,methodTool.getMemberId());
        setToolbar("搜尋成員",true);
        initialize();
    }

    public void initialize(){
        buttonGroup = (Button)findViewById(R.id.buttonGroup);
        buttonGroup.setOnClickListener(this);
        listArrow=(Button)findViewById(R.id.listArrow);
        listArrow.setOnClickListener(this);
        searchText = (Button)findViewById(R.id.searchText);
        searchText.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.editText);
        searchButton = (Button)findViewById(R.id.searchButton);
        searchButton.setOnClickListener(this);

        // Order matters: index 0 is keyword mode and index 1 is class mode, matching the options1
        // checks in OptionsPickerSeleter.
        list_String.add("關鍵字搜尋");
        list_String.add("班級搜尋");

        loadingIndicator = (AVLoadingIndicatorView)findViewById(R.id.loadingIndicator);
        loadingLayout = (RelativeLayout)findViewById(R.id.loadingLayout);
        // Keeps the loading overlay drawn above the list and the other views.
        loadingLayout.bringToFront();

        refreshLayout = (RefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                searchModel.doRefreshLayout();
            }
        });
        // Only pull-to-refresh is wired; pull-up loading is turned off.
        refreshLayout.setEnableLoadMore(false);
        // Runs the first query as soon as the screen opens.
        searchModel.netWorking();
    }


    /**
     * Shows the category picker. On confirm it stores the choice in seleter and swaps which input
     * is visible. For a non-keyword choice it clears the old selection text and asks the model to
     * fetch that category's options.
     */
    private void OptionsPickerSeleter(){
        OptionsPickerView pvNoLinkOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                buttonGroup.setText(list_String.get(options1));
                // Example: picking "班級搜尋" gives options1 = 1, so the selection button is shown,
                // the text box is hidden and the class list is requested.
                if(options1==1){
                    seleter=1;
                    searchText.setVisibility(View.VISIBLE);
                    searchText.setText("");
                    searchEdit.setVisibility(View.INVISIBLE);
                    searchText.setHint("請選擇班級");
                    searchModel.netWorkingClass();
                }else if(options1==2){
                    seleter=2;
                    searchText.setVisibility(View.VISIBLE);
                    searchText.setText("");
                    searchEdit.setVisibility(View.INVISIBLE);
                    searchText.setHint("請選擇學系");
                    searchModel.netWorkingGroup("E5");
                }else if(options1==3){
                    seleter=3;
                    searchText.setVisibility(View.VISIBLE);
                    searchText.setText("");
                    searchEdit.setVisibility(View.INVISIBLE);
                    searchText.setHint("請選擇社團");
                    searchModel.netWorkingSociety("E6");
                }else{
                    // Keyword mode: the free-text field is shown again and the selection button is
                    // hidden.
                    seleter=0;
                    searchText.setVisibility(View.INVISIBLE);
                    searchEdit.setVisibility(View.VISIBLE);
                    searchText.setHint(null);
                }
            }
        })
                .setCancelText("取消")
                .setSubmitText("確定")
                .setSubmitColor(0xFF000000)
                .setCancelColor(0xFF000000)
                .setTitleText("搜尋類別")
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {

                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {

                    }
                })
                .build();
        // A single column with no linked sub-lists. setSelectOptions(0,1,1) starts on the first
        // label, and the other two values refer to columns that are not shown.
        pvNoLinkOptions.setNPicker(list_String, null, null);
        pvNoLinkOptions.setSelectOptions(0,1,1);
        pvNoLinkOptions.show();
    }

    /**
     * Shows the option picker for the current category, reading whatever SearchModel's lists hold
     * at that moment. The chosen code is stored as the model keyword, so the search button only
     * needs to set the status.
     */
    private void OptionsPickerGroup(){
        OptionsPickerView pvNoLinkOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if(seleter==1) {
                    // Example: options1 = 2 and option2 = 0 show "getBeanName[2]
                    // classListName[2][0]" and set the keyword to classListCode[2][0].
                    searchText.setText(searchModel.getBeanName
                            .get(options1)+" "+searchModel.classListName
                            .get(options1).get(option2));
                    searchModel.setKeyword(searchModel.classListCode
                            .get(options1).get(option2));
                }else {
                    // One-level case: name and code come from the same index of the parallel
                    // getBeanName and getBeanCode lists.
                    searchText.setText(searchModel.getBeanName.get(options1));
                    searchModel.setKeyword(searchModel.getBeanCode.get(options1));
                }
            }
        })
                .setCancelText("取消")
                .setSubmitText("確定")
                .setSubmitColor(0xFF000000)
                .setCancelColor(0xFF000000)
                .setTitleText("選擇群組")
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {

                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {

                    }
                })
                .build();
        if(seleter==1){
            // Two linked columns: each entry of getBeanName owns the inner list at the same index
            // of classListName.
            pvNoLinkOptions.setPicker(searchModel.getBeanName, searchModel.classListName);
            pvNoLinkOptions.setSelectOptions(0,0,1);
        }else{
            pvNoLinkOptions.setNPicker(searchModel.getBeanName, null, null);
            pvNoLinkOptions.setSelectOptions(0,1,1);
        }
        pvNoLinkOptions.show();
    }
    @Override
    public void onClick(View v) {
        // buttonGroup and listArrow both open the category picker.
        switch (v.getId()){
            case R.id.buttonGroup:
                OptionsPickerSeleter();
                break;
            case  R.id.listArrow:
                OptionsPickerSeleter();
                break;
            case R.id.searchText:
                OptionsPickerGroup();
                break;
            case R.id.searchButton:
                // The switch runs on the displayed label, so these strings must stay identical to
                // the ones in list_String.
                switch (buttonGroup.getText().toString()){
                    case "關鍵字搜尋":
                        // Clears the other input so a stale class selection is not left on screen.
                        searchText.setText(null);
                        // An empty field means list everything, and the previous keyword is left
                        // untouched.
                        if(searchEdit.getText().length()==0){
                            searchModel.listAll=true;
                        } else{
                            searchModel.listAll=false;
                            searchModel.setKeyword(searchEdit.getText().toString());
                            searchModel.setSearchStatus(1);
                        }
                        // Resets the model's table count to 0 before each new query is sent.
                        searchModel.setTableCount(0);
                        searchModel.netWorking();
                        break;
                    case "班級搜尋":
                        searchEdit.setText(null);
                        // In class mode the keyword was already set by OptionsPickerGroup, so only
                        // the status is set here.
                        if(searchText.getText().length()==0){
                            searchModel.listAll=true;
                        }else{
                            searchModel.listAll=false;
                            searchModel.setSearchStatus(2);
                        }
                        searchModel.setTableCount(0);
                        searchModel.netWorking();
                        break;
                    case "師長搜尋":
                        searchEdit.setText(null);
                        if(searchText.getText().length()==0){
                            searchModel.listAll=true;
                        }else{
                            searchModel.listAll=false;
                            searchModel.setSearchStatus(3);
                        }
                        searchModel.setTableCount(0);
                        searchModel.netWorking();
                        break;
                    case "社團搜尋":
                        searchEdit.setText(null);
                        if(searchText.getText().length()==0){
                            searchModel.listAll=true;
                        }else{
                            searchModel.listAll=false;
                            searchModel.setSearchStatus(4);
                        }
                        searchModel.setTableCount(0);
                        searchModel.netWorking();
                        break;
                }
                break;
        }
    }

    /**
     * On a press outside the focused EditText, removes focus and hides the soft keyboard. The
     * event is still passed to super, so the tapped view receives it as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // The raw screen coordinates are compared against the field's global visible
                // rectangle, so both use screen space.
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CALL_PHONE: {
                // grantResults can be empty when the request is cancelled, hence the length check
                // before index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // ACTION_CALL dials straight away. A SecurityException thrown here is
                        // logged and the call is skipped.
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + textCall)));
                    }
                    catch(SecurityException e){
                        Log.e("TAG", ""+e.toString());
                    }
                }
            }
        }
    }

    /**
     * Must be called before the permission result arrives, or the call uses whatever number was
     * stored last.
     */
    public void setTextCall(String textCall) {
        this.textCall = textCall;
    }
}
