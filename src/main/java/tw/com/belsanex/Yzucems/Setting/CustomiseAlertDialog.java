package tw.com.belsanex.Yzucems.Setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tw.com.belsanex.Yzucems.R;

/**
 * The dialog_tips dialog, shown on an activity.
 */
public class CustomiseAlertDialog {

    private Activity activity;

    public CustomiseAlertDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the message; the dialog's button finishes the activity.
     */
    public void dialogTipsFinishActivity(String message) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_tips, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        final AlertDialog alert = builder.create();

        TextView textMessage = view.findViewById(R.id.textMessage);
        textMessage.setText(message);

        Button buttonDialog = view.findViewById(R.id.buttonDialog);
        buttonDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                activity.finish();
            }
        });
        alert.show();
    }
}
