package tw.com.belsanex.Yzucems.Setting;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import tw.com.belsanex.Yzucems.R;

/**
 * Base of the screens that draw their own toolbar (layout/toolbar.xml, included in each screen's
 * layout). The back arrow finishes the screen; buttonSearch stays hidden unless a screen shows it.
 */
public class ToolbarActivity extends AppCompatActivity {

    public void setToolbar(String title, boolean showBack) {
        toolbarSetTitle(title);
        setBackButtonVisible(showBack);
        findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void toolbarSetTitle(String title) {
        ((TextView) findViewById(R.id.toolbarTitle)).setText(title);
    }

    public void setBackButtonVisible(boolean visible) {
        Button buttonBack = findViewById(R.id.buttonBack);
        buttonBack.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
