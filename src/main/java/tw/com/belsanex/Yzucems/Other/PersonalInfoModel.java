/*
 * Loads a member's profile from the server into an edit form, lets the user tick which fields are
 * shared, and posts the edited form back. The constructor binds every view and builds two parallel
 * arrays: checkBoxList holds the checkboxes and checkGroup holds the permission keys, matched by
 * index. netWorkMemberInfo fills the form and ticks boxes. netWorkGetPictureUrl uploads an image,
 * stores the returned path in member_pic, then calls netWorkSaveInfo, which sends every field plus
 * the ticked keys. Each request shows the shared loading overlay when it starts, and its callbacks
 * hide it again.
 */
package tw.com.belsanex.Yzucems.Other;

import android.app.Activity;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import tw.com.belsanex.Yzucems.Object.BaseObject;
import tw.com.belsanex.Yzucems.Object.GetPictureUrlObject;
import tw.com.belsanex.Yzucems.Object.MeObject;
import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.Setting.MethodTool;

public class PersonalInfoModel {

    /**
     * Host screen: every view is looked up on it, string resources are read from it, and it is the
     * context for toasts and Glide.
     */
    private Activity activity;

    //net work
    private MeObject meObject;
    /**
     * Response of the most recent save request; only its status code is read.
     */
    private BaseObject baseObject;
    /**
     * Full avatar URL built from two string resources plus the member's picture path.
     */
    private java.net.URL url;
    /**
     * Supplies the member id that netWorkSaveInfo sends.
     */
    private MethodTool tool;
    /**
     * Response of the most recent image upload; its first img_ary entry becomes member_pic.
     */
    private GetPictureUrlObject urlObject;
    /**
     * Server path of an image uploaded by this instance; it stays empty until an upload succeeds
     * and is sent as member_pic on every save.
     */
    private String member_pic = "";

    //activity
    private ConstraintLayout layout;
    /**
     * The indicator and its layout together form the loading overlay shown during each request.
     */
    private AVLoadingIndicatorView loadingIndicator;
    private RelativeLayout loadingLayout;
    private CircleImageView profileImage;
    private TextView memberName;
    private TextView memberDepartmentCompany;
    /**
     * Bound to R.id.memberCompany but loaded from and saved as member_society.
     */
    private EditText memberSociety;
    private EditText memberPhone;
    private EditText memberPhoneBackUp;
    private EditText memberPhoneBackUp2;
    private EditText memberEmail;
    private EditText memberEmailBackUp;
    private EditText memberEmailBackUp2;
    private EditText memberWechatId;
    private EditText memberLineId;
    /**
     * Holds the certification text: it is filled from getMember_certification and saved under
     * member_certification.
     */
    private EditText departmentPrice;
    /**
     * Holds the service text, filled from getMember_service and saved under member_service; like
     * departmentPrice, it scrolls inside itself.
     */
    private EditText companyService;
    private EditText companyName;
    private EditText departmentCompany;
    private EditText companyPosition;
    private EditText companyAddress;
    private EditText companyTel;
    private EditText companyUrl;
    private EditText companyName2;
    private EditText departmentCompany2;
    private EditText companyPosition2;
    private EditText companyAddress2;
    private EditText companyTel2;
    private EditText companyUrl2;

    //check box
    private CheckBox MEMBER_PIC;
    /**
     * Each checkbox's position in checkBoxList, not its field name, decides which checkGroup key
     * it stands for.
     */
    private CheckBox MEMBER_LEVEL_DEPARTMENT;
    private CheckBox MEMBER_SOCIETY;
    private CheckBox MEMBER_PHONE;
    private CheckBox MEMBER_PHONE_BACKUP;
    private CheckBox MEMBER_PHONE_BACKUP2;
    private CheckBox MEMBER_EMAIL;
    private CheckBox MEMBER_EMAIL_BACKUP;
    private CheckBox MEMBER_EMAIL_BACKUP2;
    private CheckBox MEMBER_WECHAT_ID;
    private CheckBox MEMBER_LINE_ID;
    private CheckBox MEMBER_COMPANY_PRICE;
    private CheckBox MEMBER_COMPANY_SERVICE;
    private CheckBox MEMBER_COMPANY_NAME;
    private CheckBox MEMBER_COMPANY_DEPARTMENT;
    private CheckBox MEMBER_COMPANY_POSITION;
    private CheckBox MEMBER_COMPANY_ADDRESS;
    private CheckBox MEMBER_COMPANY_TEL;
    private CheckBox MEMBER_COMPANY_URL;
    private CheckBox MEMBER_COMPANY_NAME2;
    private CheckBox MEMBER_COMPANY_DEPARTMENT2;
    private CheckBox MEMBER_COMPANY_POSITION2;
    private CheckBox MEMBER_COMPANY_ADDRESS2;
    private CheckBox MEMBER_COMPANY_TEL2;
    private CheckBox MEMBER_COMPANY_URL2;
    /**
     * Index i here pairs with checkGroup[i]; both arrays must stay the same length and in the same
     * order.
     */
    private List<CheckBox> checkBoxList = new ArrayList<>();
    /**
     * Permission keys as the server sends and expects them; several differ from the checkbox
     * names, e.g. index 11 MEMBER_COMPANY_PRICE maps to "MEMBER_CERTIFICATION".
     */
    private String[] checkGroup;

    /**
     * The activity's content view must already be set, since initialize looks up every view right
     * away.
     */
    PersonalInfoModel(Activity activity) {
        this.activity = activity;
        this.tool = new MethodTool(this.activity);

        initialize();
    }

    /**
     * Binds views, sets up the two internally scrolling text fields, and builds the parallel
     * checkbox/key arrays.
     */
    private void initialize() {

        this.urlObject = new GetPictureUrlObject();

        // find views by id
        this.layout = this.activity.findViewById(R.id.layout);
        this.loadingIndicator = this.activity.findViewById(R.id.loadingIndicator);
        this.loadingLayout = this.activity.findViewById(R.id.loadingLayout);
        // Raises the overlay above the form so it covers the form when it becomes visible.
        this.loadingLayout.bringToFront();
        this.profileImage = this.activity.findViewById(R.id.profileImage);
        this.memberName = this.activity.findViewById(R.id.memberName);
        this.memberDepartmentCompany = this.activity.findViewById(R.id.memberDepartmentCompany);
        this.memberSociety = this.activity.findViewById(R.id.memberCompany);
        this.memberPhone = this.activity.findViewById(R.id.memberPhone);
        this.memberPhoneBackUp = this.activity.findViewById(R.id.memberPhoneBackUp);
        this.memberPhoneBackUp2 = this.activity.findViewById(R.id.memberPhoneBackUp2);
        this.memberEmail = this.activity.findViewById(R.id.memberEmail);
        this.memberEmailBackUp = this.activity.findViewById(R.id.memberEmailBackUp);
        this.memberEmailBackUp2 = this.activity.findViewById(R.id.memberEmailBackUp2);
        this.memberWechatId = this.activity.findViewById(R.id.memberWechatId);
        this.memberLineId = this.activity.findViewById(R.id.memberLineId);
        this.departmentPrice = this.activity.findViewById(R.id.departmentPrice);
        // Lets the field scroll its own text instead of growing, which is what canVerticalScroll
        // measures.
        this.departmentPrice.setMovementMethod(ScrollingMovementMethod.getInstance());
        // keep the parent from stealing the touch while the text itself can still scroll
        this.departmentPrice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the text can still scroll, the parent is told not to intercept the
                // gesture, so a drag moves the text rather than the screen; on ACTION_UP the
                // parent gets control back for the next gesture.
                if (v == departmentPrice) {
                    if (canVerticalScroll(departmentPrice)) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_UP)
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                // Returning false still passes the event to the EditText, so cursor placement and
                // its own scrolling keep working.
                return false;
            }
        });
        this.companyService = this.activity.findViewById(R.id.companyService);
        this.companyService.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Same parent-intercept handling as departmentPrice, for the service field.
        this.companyService.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == companyService) {
                    if (canVerticalScroll(companyService)) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_UP)
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        });
        this.companyName = this.activity.findViewById(R.id.companyName);
        this.departmentCompany = this.activity.findViewById(R.id.departmentCompany);
        this.companyPosition = this.activity.findViewById(R.id.companyPosition);
        this.companyAddress = this.activity.findViewById(R.id.companyAddress);
        this.companyTel = this.activity.findViewById(R.id.companyTel);
        this.companyUrl = this.activity.findViewById(R.id.companyUrl);
        this.companyName2 = this.activity.findViewById(R.id.companyName2);
        this.departmentCompany2 = this.activity.findViewById(R.id.departmentCompany2);
        this.companyPosition2 = this.activity.findViewById(R.id.companyPosition2);
        this.companyAddress2 = this.activity.findViewById(R.id.companyAddress2);
        this.companyTel2 = this.activity.findViewById(R.id.companyTel2);
        this.companyUrl2 = this.activity.findViewById(R.id.companyUrl2);
        // Checkbox ids match the field names; the server keys they stand for come from checkGroup
        // below.
        this.MEMBER_PIC = this.activity.findViewById(R.id.MEMBER_PIC);
        this.MEMBER_LEVEL_DEPARTMENT = this.activity.findViewById(R.id.MEMBER_LEVEL_DEPARTMENT);
        this.MEMBER_SOCIETY = this.activity.findViewById(R.id.MEMBER_SOCIETY);
        this.MEMBER_PHONE = this.activity.findViewById(R.id.MEMBER_PHONE);
        this.MEMBER_PHONE_BACKUP = this.activity.findViewById(R.id.MEMBER_PHONE_BACKUP);
        this.MEMBER_PHONE_BACKUP2 = this.activity.findViewById(R.id.MEMBER_PHONE_BACKUP2);
        this.MEMBER_EMAIL = this.activity.findViewById(R.id.MEMBER_EMAIL);
        this.MEMBER_EMAIL_BACKUP = this.activity.findViewById(R.id.MEMBER_EMAIL_BACKUP);
        this.MEMBER_EMAIL_BACKUP2 = this.activity.findViewById(R.id.MEMBER_EMAIL_BACKUP2);
        this.MEMBER_WECHAT_ID = this.activity.findViewById(R.id.MEMBER_WECHAT_ID);
        this.MEMBER_LINE_ID = this.activity.findViewById(R.id.MEMBER_LINE_ID);
        this.MEMBER_COMPANY_PRICE = this.activity.findViewById(R.id.MEMBER_COMPANY_PRICE);
        this.MEMBER_COMPANY_SERVICE = this.activity.findViewById(R.id.MEMBER_COMPANY_SERVICE);
        this.MEMBER_COMPANY_NAME = this.activity.findViewById(R.id.MEMBER_COMPANY_NAME);
        this.MEMBER_COMPANY_DEPARTMENT = this.activity.findViewById(R.id.MEMBER_COMPANY_DEPARTMENT);
        this.MEMBER_COMPANY_POSITION = this.activity.findViewById(R.id.MEMBER_COMPANY_POSITION);
        this.MEMBER_COMPANY_ADDRESS = this.activity.findViewById(R.id.MEMBER_COMPANY_ADDRESS);
        this.MEMBER_COMPANY_TEL = this.activity.findViewById(R.id.MEMBER_COMPANY_TEL);
        this.MEMBER_COMPANY_URL = this.activity.findViewById(R.id.MEMBER_COMPANY_URL);
        this.MEMBER_COMPANY_NAME2 = this.activity.findViewById(R.id.MEMBER_COMPANY_NAME2);
        this.MEMBER_COMPANY_DEPARTMENT2 = this.activity.findViewById(R.id.MEMBER_COMPANY_DEPARTMENT2);
        this.MEMBER_COMPANY_POSITION2 = this.activity.findViewById(R.id.MEMBER_COMPANY_POSITION2);
        this.MEMBER_COMPANY_ADDRESS2 = this.activity.findViewById(R.id.MEMBER_COMPANY_ADDRESS2);
        this.MEMBER_COMPANY_TEL2 = this.activity.findViewById(R.id.MEMBER_COMPANY_TEL2);
        this.MEMBER_COMPANY_URL2 = this.activity.findViewById(R.id.MEMBER_COMPANY_URL2);

        // add to list
        this.checkBoxList.add(this.MEMBER_PIC);
        // This add order is the index order that getCheckedList and the permission loop in
        // netWorkMemberInfo depend on.
        this.checkBoxList.add(this.MEMBER_LEVEL_DEPARTMENT);
        this.checkBoxList.add(this.MEMBER_SOCIETY);
        this.checkBoxList.add(this.MEMBER_PHONE);
        this.checkBoxList.add(this.MEMBER_PHONE_BACKUP);
        this.checkBoxList.add(this.MEMBER_PHONE_BACKUP2);
        this.checkBoxList.add(this.MEMBER_EMAIL);
        this.checkBoxList.add(this.MEMBER_EMAIL_BACKUP);
        this.checkBoxList.add(this.MEMBER_EMAIL_BACKUP2);
        this.checkBoxList.add(this.MEMBER_WECHAT_ID);
        this.checkBoxList.add(this.MEMBER_LINE_ID);
        this.checkBoxList.add(this.MEMBER_COMPANY_PRICE);
        this.checkBoxList.add(this.MEMBER_COMPANY_SERVICE);
        this.checkBoxList.add(this.MEMBER_COMPANY_NAME);
        this.checkBoxList.add(this.MEMBER_COMPANY_DEPARTMENT);
        this.checkBoxList.add(this.MEMBER_COMPANY_POSITION);
        this.checkBoxList.add(this.MEMBER_COMPANY_ADDRESS);
        this.checkBoxList.add(this.MEMBER_COMPANY_TEL);
        this.checkBoxList.add(this.MEMBER_COMPANY_URL);
        this.checkBoxList.add(this.MEMBER_COMPANY_NAME2);
        this.checkBoxList.add(this.MEMBER_COMPANY_DEPARTMENT2);
        this.checkBoxList.add(this.MEMBER_COMPANY_POSITION2);
        this.checkBoxList.add(this.MEMBER_COMPANY_ADDRESS2);
        this.checkBoxList.add(this.MEMBER_COMPANY_TEL2);
        this.checkBoxList.add(this.MEMBER_COMPANY_URL2);

        // Twenty-five keys, one for each of the twenty-five checkboxes added above, in the same
        // order.
        this.checkGroup = new String[]{
                "MEMBER_PIC",
                "MEMBER_LEVEL_DEPARTMENT",
                "MEMBER_SOCIETY",
                "MEMBER_PHONE",
                "MEMBER_PHONE_BACKUP",
                "MEMBER_PHONE_BACKUP_TWO",
                "MEMBER_EMAIL",
                "MEMBER_EMAIL_BACKUP",
                "MEMBER_EMAIL_BACKUP_TWO",
                "MEMBER_WECHAT_ID",
                "MEMBER_LINE_ID",
                "MEMBER_CERTIFICATION",
                "MEMBER_SERVICE",
                "MEMBER_COMPANY",
                "MEMBER_COMPANY_DEPARTMENT",
                "MEMBER_COMPANY_POSITION",
                "MEMBER_COMPANY_ADDRESS",
                "MEMBER_COMPANY_TEL",
                "MEMBER_COMPANY_URL",
                "MEMBER_COMPANY_BACKUP",
                "MEMBER_COMPANY_DEPARTMENT_BACKUP",
                "MEMBER_COMPANY_POSITION_BACKUP",
                "MEMBER_COMPANY_ADDRESS_BACKUP",
                "MEMBER_COMPANY_TEL_BACKUP",
                "MEMBER_COMPANY_URL_BACKUP",
        };
    }

    /**
     * Requests the profile for member_id with mode "E3", fills the form from the reply, and ticks
     * the boxes for the permission keys it returns.
     */
    public void netWorkMemberInfo(String member_id) {

        // show loading icon
        this.layout.setClickable(false);
        // The overlay and the non-clickable layout stay in place until one of the callbacks below
        // undoes both.
        this.loadingLayout.setVisibility(View.VISIBLE);
        this.loadingIndicator.smoothToShow();

        // creat retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(this.activity.getString(R.string.hjiUrl) + "api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // The scalars converter is registered first, so the String body argument is sent as raw
        // text, while Gson parses the MeObject reply.
        MeInterface meInterface = retrofit.create(MeInterface.class);

        try {

            // creat json object
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mode", "E3");
            jsonObject.put("member_id", member_id);

            // The request body is the JSON object serialized as a single string, e.g.
            // {"mode":"E3","member_id":"..."}.
            Call<MeObject> call = meInterface.getCall(jsonObject.toString());
            // Retrofit on Android runs these callbacks on the main thread, so the views can be
            // updated directly.
            call.enqueue(new Callback<MeObject>() {
                @Override
                public void onResponse(Call<MeObject> call, Response<MeObject> response) {
                    // An HTTP error has no body: handled as a failed request.
                    if (response.body() == null) {
                        // Routing here means the user sees the same toast and the overlay is
                        // released in one place.
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }

                    // change object to json then change json to object
                    Gson gson = new Gson();
                    String _jsonString = gson.toJson(response.body());
                    gson = new Gson();
                    // Serializing the body and parsing it back with Gson stores a freshly built
                    // MeObject in the field.
                    meObject = gson.fromJson(_jsonString, MeObject.class);

                    // check if member picture exist
                    try {
                        // An empty picture path skips the load and leaves whatever image
                        // profileImage already shows.
                        if (!meObject.getMember_pic().equals("")) {
                            StringBuilder sb = new StringBuilder();
                            // The three parts are joined with no separator added, so any slashes
                            // must already be in the resources or the path.
                            sb.append(activity.getString(R.string.hjiUrl));
                            sb.append(activity.getString(R.string.imageUrl));
                            sb.append(meObject.getMember_pic());
                            url = new URL(sb.toString());

                            //when url pic can not connect, load default picture
                            RequestOptions options = new RequestOptions()
                                    .error(R.mipmap.avatar);

                            // Glide loads in the background; if the URL cannot be fetched, the
                            // R.mipmap.avatar image from the options is shown instead.
                            Glide.with(activity)
                                    .load(url)
                                    .apply(options)
                                    .into(profileImage);
                        }

                    } catch (MalformedURLException e) {
                        // A malformed URL only gets logged; the rest of the form is still filled
                        // below.
                        Log.e("TAG", "" + e.toString());
                    }

                    // set data to  activity
                    memberName.setText(meObject.getMember_name());
                    memberDepartmentCompany.setText(meObject.getMember_level_department());
                    memberSociety.setText(meObject.getMember_society());
                    memberPhone.setText(meObject.getMember_phone());
                    memberPhoneBackUp.setText(meObject.getMember_phone_backup());
                    memberPhoneBackUp2.setText(meObject.getMember_phone_backup_two());
                    memberEmail.setText(meObject.getMember_email());
                    memberEmailBackUp.setText(meObject.getMember_email_backup());
                    memberEmailBackUp2.setText(meObject.getMember_email_backup_two());
                    memberWechatId.setText(meObject.getMember_wechat_id());
                    memberLineId.setText(meObject.getMember_line_id());
                    // The server text carries a literal backslash followed by n; this turns each
                    // one into a real line break, e.g. "A\nB" as five characters shows as A and B
                    // on two lines.
                    departmentPrice.setText(meObject.getMember_certification().replace("\\n", "\n"));
                    companyService.setText(meObject.getMember_service().replace("\\n", "\n"));
                    companyName.setText(meObject.getMember_company());
                    departmentCompany.setText(meObject.getMember_company_department());
                    companyPosition.setText(meObject.getMember_company_position());
                    companyAddress.setText(meObject.getMember_company_address());
                    companyTel.setText(meObject.getMember_company_tel());
                    companyUrl.setText(meObject.getMember_company_url());
                    companyName2.setText(meObject.getMember_company_backup());
                    departmentCompany2.setText(meObject.getMember_company_department_backup());
                    companyPosition2.setText(meObject.getMember_company_position_backup());
                    companyAddress2.setText(meObject.getMember_company_address_backup());
                    companyTel2.setText(meObject.getMember_company_tel_backup());
                    companyUrl2.setText(meObject.getMember_company_url_backup());

                    // check col check box
                    if (meObject.getMember_column_permission_ary().size() != 0) {

                        // check object from what have this member had
                        for (int i = 0; i < meObject.getMember_column_permission_ary().size(); i++) {

                            // check this member permission by "checkGroup" from top
                            for (int j = 0; j < checkGroup.length; j++) {

                                // while data match checkbox, check teh checkbox
                                if (meObject.getMember_column_permission_ary().get(i).equals(checkGroup[j])) {
                                    // Each returned key is compared against every checkGroup
                                    // entry, and the box at the matching index is ticked, e.g.
                                    // "MEMBER_PHONE" matches j = 3 and ticks MEMBER_PHONE. Unknown
                                    // keys tick nothing. Boxes are only ever ticked here, never
                                    // cleared, so boxes ticked earlier stay ticked.
                                    checkBoxList.get(j).setChecked(true);
                                }
                            }
                        }
                    }

                    // release loadingIndicator
                    loadingIndicator.smoothToHide();
                    // INVISIBLE keeps the overlay's layout space but hides it; the form accepts
                    // clicks again.
                    loadingLayout.setVisibility(View.INVISIBLE);
                    layout.setClickable(true);
                }


                @Override
                public void onFailure(Call<MeObject> call, Throwable t) {
                    // Shows the same short timeout toast for network errors and for replies
                    // rerouted from onResponse, then releases the overlay.
                    Toast.makeText(activity, "請求逾時", Toast.LENGTH_SHORT).show();
                    System.out.println("請求失敗");
                    System.out.println(t.getMessage());

                    // release loadingIndicator
                    loadingIndicator.smoothToHide();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    layout.setClickable(true);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the image at uriFile. On success, it keeps the returned server path and immediately
     * saves the whole form with it.
     */
    public void netWorkGetPictureUrl(Uri uriFile) {

        // show loading icon
        this.layout.setClickable(false);
        this.loadingLayout.setVisibility(View.VISIBLE);
        this.loadingIndicator.smoothToShow();

        //set a single file
        File providerFile = new File(uriFile.getPath());
        List<File> filesToUpload = new ArrayList<>();
        filesToUpload.add(providerFile);

        //get multipartBody parts' list
        List<MultipartBody.Part> files = filesToMultipartBodyParts(filesToUpload);

        //Push the mode
        RequestBody fileMode = RequestBody.create(MediaType.parse("text/plain"), "0");

        //Get an instance of retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(this.activity.getResources().getString(R.string.hjiUrl) + "api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Only Gson is registered, because both request parts are already RequestBody objects.
        GetPictureUrl pictureUrl = retrofit.create(GetPictureUrl.class);

        Call<GetPictureUrlObject> call = pictureUrl.uploadFile(fileMode, files);
        call.enqueue(new Callback<GetPictureUrlObject>() {
            @Override
            public void onResponse(Call<GetPictureUrlObject> call, Response<GetPictureUrlObject> response) {
                // An HTTP error has no body, and an empty list means nothing was stored: handled as
                // a failed request.
                if (response.body() == null || response.body().getImg_ary().isEmpty()) {
                    // Returning here also guarantees that get(0) below always finds an element.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // change object to json then change json to object
                Gson gson = new Gson();
                String _jsonString = gson.toJson(response.body());
                gson = new Gson();
                urlObject = gson.fromJson(_jsonString, GetPictureUrlObject.class);

                // get picture url on server
                member_pic = urlObject.getImg_ary().get(0);


                // netWorkSaveInfo
                netWorkSaveInfo();

                // release loadingIndicator
                loadingIndicator.smoothToHide();
                loadingLayout.setVisibility(View.INVISIBLE);
                layout.setClickable(true);
            }

            @Override
            public void onFailure(Call<GetPictureUrlObject> call, Throwable t) {
                Toast.makeText(activity, "請求逾時", Toast.LENGTH_SHORT).show();
                System.out.println("請求失敗");
                System.out.println(t.getMessage());

                // release loadingIndicator
                loadingIndicator.smoothToHide();
                loadingLayout.setVisibility(View.INVISIBLE);
                layout.setClickable(true);
            }
        });
    }

    /**
     * Wraps each file as a multipart form part named "file[]", using the file's own name and an
     * image/png media type whatever the real format. An empty list gives an empty part list.
     */
    public static List<MultipartBody.Part> filesToMultipartBodyParts(List<File> files) {
        // Sized up front because there is exactly one part per file.
        List<MultipartBody.Part> parts = new ArrayList<>(files.size());
        for (File file : files) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
            MultipartBody.Part part = MultipartBody.Part.createFormData("file[]", file.getName(), requestBody);
            parts.add(part);
        }
        return parts;
    }

    /**
     * Sends mode "E14" with every form field as currently typed, the stored member_pic and the
     * ticked permission keys, and shows a toast when the server reports success.
     */
    public void netWorkSaveInfo() {

        // show loading icon
        this.layout.setClickable(false);
        this.loadingLayout.setVisibility(View.VISIBLE);
        this.loadingIndicator.smoothToShow();

        // creat retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(this.activity.getResources().getString(R.string.hjiUrl) + "api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        SaveInfoInterface saveInfoInterface = retrofit.create(SaveInfoInterface.class);

        try {

            // creat json object
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mode", "E14");
            // Uses the member id from MethodTool, not necessarily the one passed to
            // netWorkMemberInfo.
            jsonObject.put("member_id", tool.getMemberId());
            // Empty unless netWorkGetPictureUrl succeeded on this instance.
            jsonObject.put("member_pic", member_pic);
            jsonObject.put("member_society", memberSociety.getText().toString());
            jsonObject.put("member_phone", memberPhone.getText().toString());
            jsonObject.put("member_phone_backup", memberPhoneBackUp.getText().toString());
            jsonObject.put("member_phone_backup_two", memberPhoneBackUp2.getText().toString());
            jsonObject.put("member_email", memberEmail.getText().toString());
            jsonObject.put("member_email_backup", memberEmailBackUp.getText().toString());
            jsonObject.put("member_email_backup_two", memberEmailBackUp2.getText().toString());
            jsonObject.put("member_wechat_id", memberWechatId.getText().toString());
            jsonObject.put("member_line_id", memberLineId.getText().toString());
            // The line breaks restored on load are now real newline characters, which JSONObject
            // writes as the escape \n in the body.
            jsonObject.put("member_certification", departmentPrice.getText().toString());
            jsonObject.put("member_service", companyService.getText().toString());
            jsonObject.put("member_company", companyName.getText().toString());
            jsonObject.put("member_company_department", departmentCompany.getText().toString());
            jsonObject.put("member_company_position", companyPosition.getText().toString());
            jsonObject.put("member_company_address", companyAddress.getText().toString());
            jsonObject.put("member_company_tel", companyTel.getText().toString());
            jsonObject.put("member_company_url", companyUrl.getText().toString());
            jsonObject.put("member_company_backup", companyName2.getText().toString());
            jsonObject.put("member_company_department_backup", departmentCompany2.getText().toString());
            jsonObject.put("member_company_position_backup", companyPosition2.getText().toString());
            jsonObject.put("member_company_address_backup", companyAddress2.getText().toString());
            jsonObject.put("member_company_tel_backup", companyTel2.getText().toString());
            jsonObject.put("member_company_url_backup", companyUrl2.getText().toString());
            // Only the keys of ticked boxes are sent, so an unticked box is left out of the array
            // rather than sent as false.
            jsonObject.put("member_column_permission_ary", new JSONArray(getCheckedList()));

            // As with the profile request, the body is the whole JSON object as one string,
            // converted by the scalars factory.
            Call<BaseObject> call = saveInfoInterface.getCall(jsonObject.toString());
            call.enqueue(new Callback<BaseObject>() {
                @Override
                public void onResponse(Call<BaseObject> call, Response<BaseObject> response) {
                    // An HTTP error has no body: handled as a failed request.
                    if (response.body() == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }

                    // change object to json then change json to object
                    Gson gson = new Gson();
                    String _jsonString = gson.toJson(response.body());
                    gson = new Gson();
                    baseObject = gson.fromJson(_jsonString, BaseObject.class);

                    // Success is the string "200" in the body's status code; any other value just
                    // releases the overlay without a message.
                    if (baseObject.getStatus_code().equals("200")) {
                        Toast.makeText(activity, "儲存成功", Toast.LENGTH_SHORT).show();
                    }

                    // release loadingIndicator
                    loadingIndicator.smoothToHide();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    layout.setClickable(true);
                }

                @Override
                public void onFailure(Call<BaseObject> call, Throwable t) {
                    Toast.makeText(activity, "請求逾時", Toast.LENGTH_SHORT).show();
                    System.out.println("請求失敗");
                    System.out.println(t.getMessage());

                    // release loadingIndicator
                    loadingIndicator.smoothToHide();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    layout.setClickable(true);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the two parallel arrays and collects the key of each ticked box, e.g. boxes 0 and 3
     * ticked give ["MEMBER_PIC", "MEMBER_PHONE"]; with none ticked the list is empty.
     */
    private List<String> getCheckedList() {
        List<String> list = new ArrayList<>();

        for (int i = 0; i < this.checkBoxList.size(); i++) {
            if (this.checkBoxList.get(i).isChecked()) {
                list.add(this.checkGroup[i]);
            }
        }

        return list;
    }

    /**
     * Reports whether the text is taller than the visible area and can move in at least one
     * direction. Example: height 300 with top and bottom padding of 10 each leaves a 280 viewport;
     * text 500 tall allows 220 of scroll, so scrollY 0 gives 0 < 219, which is true. Text shorter
     * than the viewport makes the difference negative, so with scrollY 0 both tests are false.
     */
    private boolean canVerticalScroll(TextView textView) {
        // scrollY is how much we have scrolled down
        int scrollY = textView.getScrollY();
        // 'viewport' is how much of the text we are actually viewing
        int scrollViewport = textView.getHeight() - textView.getCompoundPaddingTop() - textView.getCompoundPaddingBottom();
        // 'content' is the size of all the text
        int scrollContent = textView.getLayout().getHeight();
        // check if there is text outside the viewport
        if (scrollContent - scrollViewport == 0) {
            // Text exactly as tall as the viewport cannot scroll, so the parent keeps handling the
            // touch.
            return false;
        }
        // True once scrolled down at all, or while still more than one pixel above the bottom.
        return scrollY > 0 || scrollY < scrollContent - scrollViewport - 1;
    }

    /**
     * Returns the picture path from the last loaded profile, not member_pic, so
     * netWorkMemberInfo's reply must have arrived first; until then meObject is null.
     */
    public String getMemberPicture() {
        return meObject.getMember_pic().toString();
    }
}
