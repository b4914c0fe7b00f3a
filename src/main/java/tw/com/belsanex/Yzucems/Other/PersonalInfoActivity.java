package tw.com.belsanex.Yzucems.Other;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import tw.com.belsanex.Yzucems.Chat.util.GlideImagePickerLoader;
import tw.com.belsanex.Yzucems.Contacts.MemberImageActivity;
import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.Setting.MethodTool;
import tw.com.belsanex.Yzucems.Setting.ToolbarActivity;

/**
 * The member's own profile: PersonalInfoModel loads and saves the fields; this screen adds the
 * toolbar's save button and viewing or changing the profile picture.
 */
public class PersonalInfoActivity extends ToolbarActivity implements View.OnClickListener {

    private static final int REQUEST_CODE_SELECT = 100;

    Button save;
    CircleImageView profileImage;

    MethodTool tool;

    PersonalInfoModel model;

    // The picture chosen in this screen; null until one is chosen.
    File pictureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model looks up its views in this layout, so it is built after setContentView.
        setContentView(R.layout.activity_personal_info);
        setToolbar("個人資料", true);
        model = new PersonalInfoModel(this);
        tool = new MethodTool(this);
        setUI();
        model.netWorkMemberInfo(tool.getMemberId());
    }

    public void setUI() {
        // The save action reuses the buttonSearch view, given a save icon and made visible.
        save = (Button) findViewById(R.id.buttonSearch);
        save.setOnClickListener(this);
        save.setBackgroundResource(R.mipmap.save);
        save.setVisibility(View.VISIBLE);

        profileImage = (CircleImageView) findViewById(R.id.profileImage);
        profileImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonSearch:
                model.netWorkSaveInfo();
                break;
            case R.id.profileImage:
                dialogPicture();
                break;
        }
    }

    // 檢視或更換照片
    private void dialogPicture() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new String[]{"檢視照片", "更換照片"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    showPicture();
                } else {
                    GlideImagePickerLoader.pickOnePicture(PersonalInfoActivity.this, REQUEST_CODE_SELECT);
                }
            }
        });
        builder.create().show();
    }

    // A picture chosen here is shown from its file; otherwise the server's picture by its name.
    private void showPicture() {
        Intent intent = new Intent(this, MemberImageActivity.class);
        if (pictureFile != null) {
            intent.putExtra("picture", Uri.fromFile(pictureFile).toString());
            intent.putExtra("isCropPicture", true);
        } else {
            intent.putExtra("picture", model.getMemberPicture());
            intent.putExtra("isCropPicture", false);
        }
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT && resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            if (images != null && images.size() > 0) {
                pictureFile = new File(images.get(0).path);
                Glide.with(this).load(pictureFile).into(profileImage);
                // Uploads the picture, then saves the profile with the new member_pic.
                model.netWorkGetPictureUrl(Uri.fromFile(pictureFile));
            }
        }
    }
}
