/*
 * Runs the public group settings screen: a three-row list of groups with checkboxes, a select-all
 * checkbox and a save button in the toolbar. setUI asks GroupSettingModel to load the member's
 * current settings. setRecyclerView builds the adapter from a CheckGroupObject, so
 * groupSettingAdapter exists only after that method has run. Taps on select-all and on each row
 * change the adapter's state, and save passes the member id to the model's networkSave.
 */
package tw.com.belsanex.Yzucems.Other;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tw.com.belsanex.Yzucems.Object.CheckGroupObject;
import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.Setting.MethodTool;
import tw.com.belsanex.Yzucems.Setting.ToolbarActivity;

public class GroupSettingActivity extends ToolbarActivity implements View.OnClickListener {

    Button save;
    RecyclerView groupRecyclerView;
    GroupSettingAdapter groupSettingAdapter;
    CheckBox checkBoxAll;

    MethodTool tool;

    GroupSettingModel groupSettingModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_setting);
        setToolbar("公開群組",true);
        setUI();
    }

    public void setUI(){
        // The toolbar's search button is reused as the save button: it gets the save icon and is
        // made visible, and onClick still matches it by the buttonSearch id.
        save = (Button) findViewById(R.id.buttonSearch);
        save.setOnClickListener(this);
        save.setBackgroundResource(R.mipmap.save);
        save.setVisibility(View.VISIBLE);

        checkBoxAll = (CheckBox) findViewById(R.id.checkBoxAll);
        checkBoxAll.setOnClickListener(this);

        groupRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        tool = new MethodTool(this);
        groupSettingModel = new GroupSettingModel(this);
        // This starts the load; groupSettingAdapter is assigned only in setRecyclerView, so it
        // stays null until that method runs.
        groupSettingModel.networkCheckGroup(tool.getMemberId());
    }

    public void setRecyclerView(CheckGroupObject object){
        // The three row labels are fixed here, and the adapter gets them together with the loaded
        // CheckGroupObject.
        List<String> groupList = new ArrayList<>();
        groupList.add("師長");
        groupList.add("班級");
        groupList.add("社團");

        groupRecyclerView.setHasFixedSize(true);
        groupSettingAdapter = new GroupSettingAdapter(groupList,object,this);

        // A tap on a row's checkbox is passed back to the adapter by row position, and the adapter
        // updates that row.
        groupSettingAdapter.setOnItemClickListener(new GroupSettingAdapter.ClickListener() {
            @Override
            public void onCheckBoxClick(int position) {
                groupSettingAdapter.setCheckBox(position);
            }
        });
        groupRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        groupRecyclerView.setAdapter(groupSettingAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.buttonSearch:
                groupSettingModel.networkSave(tool.getMemberId());
                break;
            case R.id.checkBoxAll:
               // By the time onClick runs, the click has already toggled the checkbox, so its new
               // state is applied to every row.
               if(checkBoxAll.isChecked()){
                   setCheckBoxStatus(true);
               }else{
                   setCheckBoxStatus(false);
               }
                break;
        }
    }

    /**
     * true is sent to the adapter's selectAll as "1" and false as "2".
     */
    public void setCheckBoxStatus(boolean b){
        if(b){
            groupSettingAdapter.selectAll("1");
        }else{
            groupSettingAdapter.selectAll("2");
        }
    }
}
