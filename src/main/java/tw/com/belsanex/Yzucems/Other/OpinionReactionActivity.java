package tw.com.belsanex.Yzucems.Other;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.Setting.ToolbarActivity;

/**
 * Feedback screen: prefills the member's company, name and phones, and sends the message through
 * OpinionReactionModel.
 */
public class OpinionReactionActivity extends ToolbarActivity {

    EditText message;
    Button buttonSend;

    OpinionReactionModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model looks up its views in this layout, so it is built after setContentView.
        setContentView(R.layout.activity_opinion_reaction);
        setToolbar("意見反應", true);
        model = new OpinionReactionModel(this);
        setUI();
        model.netWorkMemberInfo();
    }

    public void setUI() {
        message = (EditText) findViewById(R.id.message);
        buttonSend = (Button) findViewById(R.id.buttonSend);

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty message is not sent.
                if (message.getText().toString().equals("")) {
                    Toast.makeText(OpinionReactionActivity.this, "請輸入反應內容", Toast.LENGTH_SHORT).show();
                } else {
                    model.netWorkSendMessage();
                }
            }
        });
    }
}
