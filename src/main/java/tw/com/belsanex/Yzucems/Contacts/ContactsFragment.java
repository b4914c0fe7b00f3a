/*
 * Shows the signed-in member's contact list in pages fetched from the server, and lets the user
 * open, call, follow or save a contact. onCreateView picks a guest layout when the stored member
 * id is -1. Otherwise initialize wires the views and calls netWorking, which posts a JSON request
 * with the current group mode and the tableCount offset, then fills or extends memberObject.
 * tableCount, loadDataFinish and inAllMemberGroup are shared by scrolling, pull-to-refresh, the
 * group radio buttons and onResume; each of these resets or advances them before calling
 * netWorking. Row taps reach the listener set in setRecyclerView, which starts the click-count,
 * follow, dial and add-contact actions.
 */
package tw.com.belsanex.Yzucems.Contacts;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import tw.com.belsanex.Yzucems.Object.BaseObject;
import tw.com.belsanex.Yzucems.Object.MemberObject;
import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.Setting.EndlessRecyclerOnScrollListener;
import tw.com.belsanex.Yzucems.Setting.MethodTool;
import tw.com.belsanex.Yzucems.Setting.UnReadCountApi;

public class ContactsFragment extends Fragment implements View.OnClickListener{

    UnReadCountApi badgeApi;
    MethodTool methodTool;
    Button buttonSearch;
    View fragmentViewContacts;
    RecyclerView contactRecyclerView;
    /**
     * Rows received so far for the current group. It is replaced on each non-empty first page and
     * appended to on later pages, and stays null until the first non-empty first page arrives.
     */
    MemberObject memberObject;
    ContactsAdapter contactsAdapter;
    AVLoadingIndicatorView loadingIndicator;
    RelativeLayout loadingLayout;
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * Set to true once a page shorter than 30 rows or the empty marker arrives. onLoadMore then
     * stops requesting until a refresh, a group switch or onResume clears it.
     */
    boolean loadDataFinish = false;
    /**
     * Offset sent as table_count: 0 asks for the first page; otherwise it is the number of rows
     * already held.
     */
    int tableCount = 0;
    RadioButton allMember;
    RadioButton usedMember;
    /**
     * Chooses the request modes (E0/E1 and E10/E11) and is passed to each new adapter. Only the
     * radio buttons change it.
     */
    boolean inAllMemberGroup = true;
    final ViewGroup nullParent = null;
    /**
     * Row whose phone is dialled in onRequestPermissionsResult once the call permission is
     * granted.
     */
    private int callPositionCount;
    /**
     * Must match the code checked in onRequestPermissionsResult.
     */
    private final int REQUEST_CALL_PHONE = 5277;//撥打電話檢查權限
    RefreshLayout refreshLayout;
    TextView textViewNoData;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        methodTool = new MethodTool(getActivity());

        badgeApi = new UnReadCountApi(getActivity());
        badgeApi.netWork();

        // A stored member id of -1 marks a guest. The guest layout is shown, initialize is skipped
        // and only the search button is wired, so the list views and the loading overlay stay
        // null.
        if (Integer.valueOf(methodTool.getMemberId()) != -1) {
            fragmentViewContacts = inflater.inflate(R.layout.fragment_contacts,container,false);
            initialize();
        }else {
            fragmentViewContacts = inflater.inflate(R.layout.fragment_contacts_guest,container,false);
            // The search button belongs to the host activity's layout, not to this fragment's
            // view.
            buttonSearch = (Button) getActivity().findViewById(R.id.buttonSearch);
            buttonSearch.setOnClickListener(this);
        }
        return fragmentViewContacts;
    }

    public ContactsFragment() {
        // Required empty public constructor
    }

    public static ContactsFragment newInstance() {
        ContactsFragment fragment = new ContactsFragment();
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        //每次回到聯絡人刷新
        loadDataFinish = false;
        tableCount = 0;
        // Same guest check as onCreateView. netWorking uses views that only initialize sets up,
        // and guests never run initialize.
        if (Integer.valueOf(methodTool.getMemberId()) != -1) {
            netWorking();
        }
    }

    public void initialize(){

        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // tableCount becomes the number of rows held, e.g. 30 after one full page, so the
                // next request starts from there. memberObject is already set here, because
                // setRecyclerView assigns it before it adds this listener.
                tableCount = memberObject.getMember().size();
                if (!loadDataFinish) {
                    netWorking();
                }
                Log.e("TAG","滾"+tableCount+"..."+loadDataFinish);
            }
        };
        buttonSearch = (Button) getActivity().findViewById(R.id.buttonSearch);
        buttonSearch.setOnClickListener(this);
        textViewNoData = (TextView) fragmentViewContacts.findViewById(R.id.textViewNoData);
        allMember = (RadioButton) fragmentViewContacts.findViewById(R.id.allMember);
        allMember.setOnClickListener(this);
        // The all-members group starts selected, matching the initial value of inAllMemberGroup.
        allMember.setChecked(true);
        usedMember = (RadioButton) fragmentViewContacts.findViewById(R.id.usedMember);
        usedMember.setOnClickListener(this);
        contactRecyclerView = (RecyclerView) fragmentViewContacts.findViewById(R.id.contactsRecycleView);

        // The loading overlay belongs to the host activity; bringToFront keeps it drawn above the
        // fragment's views.
        loadingIndicator = (AVLoadingIndicatorView)getActivity().findViewById(R.id.loadingIndicator);
        loadingLayout = (RelativeLayout)getActivity(). findViewById(R.id.loadingLayout);
        loadingLayout.bringToFront();

        refreshLayout = (RefreshLayout) fragmentViewContacts.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // contactsAdapter is created together with memberObject in setRecyclerView, so a
                // non-null memberObject means there is an adapter to clear.
                if (memberObject!=null) {
                    contactsAdapter.setEmpty();
                }
                loadDataFinish = false;
                Log.e("TAG","自動刷新"+loadDataFinish);
                tableCount = 0;
                netWorking();
            }
        });
        // Paging is done by the scroll listener, so only pull-to-refresh is enabled on this
        // layout.
        refreshLayout.setEnableLoadMore(false);

        netWorking();
    }

    public void netWorking(){
        // Clicks are blocked and the overlay is shown until a reply arrives; both callbacks undo
        // these steps.
        contactRecyclerView.setClickable(false);
        //顯示讀取動畫
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.smoothToShow();
        // E0 is sent while the all-members group is selected, E1 otherwise.
        String mode  = (inAllMemberGroup == true)?"E0":"E1";

        // A new Retrofit client is built on each call, with the base URL made from the hjiUrl
        // string resource plus api/.
        ContactsInterface contactsInterface = new Retrofit.Builder().baseUrl(getString(R.string.hjiUrl)+"api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ContactsInterface.class);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mode", mode);
            jsonObject.put("member_id", methodTool.getMemberId());
            // The offset is sent as a string, not as a number.
            jsonObject.put("table_count", String.valueOf(tableCount));

            Call<MemberObject> call = contactsInterface.getCall(jsonObject.toString());
            // The reply is read with the offset it was asked for, whatever tableCount holds by then.
            final int sentCount = tableCount;
            call.enqueue(new Callback<MemberObject>() {
                @Override
                public void onResponse(Call<MemberObject> call, Response<MemberObject> response) {
                    // An HTTP error has no body: handled as a failed request.
                    if (response.body() == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    // The body is written back to JSON and parsed again, which gives an object
                    // separate from the one Retrofit returned.
                    String strJson = new Gson().toJson(response.body());
                    Gson gson = new Gson();
                    MemberObject object = gson.fromJson(strJson,MemberObject.class);
                    // A single member with an empty member_id marks an empty result and ends
                    // paging. An empty first page shows the no-data text and clears the rows on
                    // screen; an empty later page leaves the list as it is.
                    if (object.getMember().size() ==1 && object.getMember().get(0).getMember_id().equals("")){
                       if (sentCount == 0) textViewNoData.setVisibility(View.VISIBLE);
                       loadDataFinish = true;
                       if (sentCount == 0 && memberObject != null) contactsAdapter.setEmpty();
                    }else {
                        textViewNoData.setVisibility(View.GONE);
                        if (sentCount == 0) {
                            // On a first page, memberObject is parsed once more from the same
                            // JSON, so it shares no list with object. setRecyclerView then builds
                            // a new adapter around it, and that adapter picks up the current
                            // inAllMemberGroup.
                            memberObject = gson.fromJson(strJson, MemberObject.class);
                            setRecyclerView();
                        } else {
                            // Later pages are appended to memberObject, the object the adapter was
                            // constructed with.
                            memberObject.getMember().addAll(object.getMember());
                        }
                        // A full page of 30 rows leaves paging open. A shorter page, e.g. 12 rows,
                        // is passed to updateData and sets loadDataFinish.
                        if (object.getMember().size() == 30) {
                            contactsAdapter.updateData(object.getMember().size());
                        } else if (object.getMember().size() < 30) {
                            contactsAdapter.updateData(object.getMember().size());
                            loadDataFinish = true;
                        }
                    }
                    // Clearing the scroll listener's loading flag lets the next scroll to the end
                    // call onLoadMore again.
                    endlessRecyclerOnScrollListener.setLoading(false);
                    loadingIndicator.smoothToHide();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    contactRecyclerView.setClickable(true);
                    refreshLayout.finishRefresh();
                }

                @Override
                public void onFailure(Call<MemberObject> call, Throwable t) {
                    // A failure leaves loadDataFinish and tableCount unchanged, so a later scroll
                    // retries the same offset.
                    endlessRecyclerOnScrollListener.setLoading(false);
                    textViewNoData.setVisibility(View.VISIBLE);
                    // The fragment may be detached by the time the reply arrives, so the toast is
                    // shown only while an activity is attached.
                    if (getActivity() != null) Toast.makeText(getActivity(),"請求逾時",Toast.LENGTH_SHORT).show();
                    loadingIndicator.smoothToHide();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    contactRecyclerView.setClickable(true);
                    refreshLayout.finishRefresh();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void netWorkingFavorite(final int position){
        // E10 is sent in the all-members group and E11 otherwise. The tapped row's member_id goes
        // in as common_member_id.
        String mode  = (inAllMemberGroup == true)?"E10":"E11";
        Log.e("TAG/MODE",mode+"");
        contactRecyclerView.setClickable(false);
        //顯示讀取動畫
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.smoothToShow();

        ContactsFavoriteInterface favoriteInterface = new Retrofit.Builder().baseUrl(getString(R.string.hjiUrl)+"api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ContactsFavoriteInterface.class);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mode", mode);
            jsonObject.put("member_id", methodTool.getMemberId());
            jsonObject.put("common_member_id", memberObject.getMember().get(position).getMember_id());

            Call<BaseObject> call = favoriteInterface.getCall(jsonObject.toString());
            call.enqueue(new Callback<BaseObject>() {
                @Override
                public void onResponse(Call<BaseObject> call, Response<BaseObject> response) {
                    // An HTTP error has no body: handled as a failed request.
                    if (response.body() == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    String strJson = new Gson().toJson(response.body());
                    Gson gson = new Gson();
                    BaseObject object = gson.fromJson(strJson,BaseObject.class);
                    // Status 200 is silent; 1010 and every other code show a toast. The list is
                    // not reloaded here.
                    switch (object.getStatus_code()) {
                        case "200":
                            break;
                        case "1010":
                            Toast.makeText(getActivity(),"沒有資料",Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(getActivity(), "連線失敗", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    loadingIndicator.smoothToHide();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    contactRecyclerView.setClickable(true);
                    refreshLayout.finishRefresh();
                }

                @Override
                public void onFailure(Call<BaseObject> call, Throwable t) {
                    if (getActivity() != null) Toast.makeText(getActivity(),"請求失敗",Toast.LENGTH_SHORT).show();
                    loadingIndicator.smoothToHide();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    contactRecyclerView.setClickable(true);
                    refreshLayout.finishRefresh();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on each non-empty first page. It builds a new adapter from memberObject and
     * inAllMemberGroup and routes the four row actions back to this fragment.
     */
    public void setRecyclerView(){
        contactRecyclerView.setHasFixedSize(true);
        contactsAdapter = new ContactsAdapter(memberObject,inAllMemberGroup,getActivity());
        contactsAdapter.setOnItemClickListener(new ContactsAdapter.ClickListener() {
            @Override
            public void onRecyclerView(int position,View v) {
                // The click count is posted for the tapped member while the detail screen opens;
                // the screen does not wait for the reply.
                netWorkClickCount(position);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The tapped member is passed whole as a Serializable extra under MemberBean.
                bundle.putSerializable("MemberBean", memberObject.getMember().get(position));
                intent.putExtras(bundle);
                intent.setClass(getActivity(),MemberInfoActivity.class);
                startActivity(intent);
            }

            @Override
            public void onItemClickFavorite(int Position, View v) {
                // tableCount is reset so that the next load starts from the first page.
                tableCount = 0;
                // The request reads the member id from memberObject, so it has to run before
                // deleteItem removes the row.
                netWorkingFavorite(Position);
                // The tapped control is hidden at once, without waiting for the server reply.
                v.setVisibility(View.INVISIBLE);
                if (inAllMemberGroup == false){//如果黨按鈕是個人追蹤中聯絡人就要從列表移除
                    contactsAdapter.deleteItem(Position);
                }
            }

            @Override
            public void onImageClickCall(final int Position,View v) {
                // Saved so that onRequestPermissionsResult can dial the same row when the
                // permission has to be requested first.
                callPositionCount = Position;
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                // No dialog is shown when the member has no phone number.
                if (!memberObject.getMember().get(Position).getMember_phone().equals("")){
                    alertDialog.setMessage(memberObject.getMember().get(Position).getMember_phone())
                            .setPositiveButton("通話", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        // Without the permission the call is not placed here;
                                        // onRequestPermissionsResult places it once the permission
                                        // is granted.
                                        requestPermissions(
                                                new String[]{android.Manifest.permission.CALL_PHONE},
                                                REQUEST_CALL_PHONE);
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + checkPhone(memberObject.getMember().get(Position).getMember_phone())));
                                        startActivity(intent);
                                    }

                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    alertDialog.create().show();
                }
            }

            @Override
            public void onImageClickAddContact(int Position,View v) {

                // Opens the system screen for inserting a contact, prefilled with name, company
                // and job title. The phone number goes in as a separate data row through
                // Insert.DATA.
                Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION)
                        .setType(ContactsContract.RawContacts.CONTENT_TYPE)
                        .putExtra(ContactsContract.Intents.Insert.NAME, memberObject.getMember().get(Position).getMember_name())
                    .putExtra(ContactsContract.Intents.Insert.COMPANY, memberObject.getMember().get(Position).getMember_company())
                    .putExtra(ContactsContract.Intents.Insert.JOB_TITLE, memberObject.getMember().get(Position).getMember_company_position());
                ArrayList<ContentValues> contactData = new ArrayList<ContentValues>();
                ContentValues values = new ContentValues();
                values.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, memberObject.getMember().get(Position).getMember_phone());
                contactData.add(values);
                intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, contactData);
                startActivity(intent);
            }
        });
        contactRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        contactRecyclerView.setAdapter(contactsAdapter);

        //把監聽器新增至 RecyclerView
        contactRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);
    }

    /**
     * Posts mode E12 with the tapped member's id as member_id, not the signed-in user's id. The
     * loading overlay stays up until a reply or a failure.
     */
    public void netWorkClickCount(int Position){
        contactRecyclerView.setClickable(false);
        //顯示讀取動畫
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.smoothToShow();

        ContactsFavoriteInterface favoriteInterface = new Retrofit.Builder().baseUrl(getString(R.string.hjiUrl)+"api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ContactsFavoriteInterface.class);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mode", "E12");
            jsonObject.put("member_id", memberObject.getMember().get(Position).getMember_id());

            Call<BaseObject> call = favoriteInterface.getCall(jsonObject.toString());
            call.enqueue(new Callback<BaseObject>() {
                @Override
                public void onResponse(Call<BaseObject> call, Response<BaseObject> response) {
                    // An HTTP error has no body: handled as a failed request.
                    if (response.body() == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    String strJson = new Gson().toJson(response.body());
                    Gson gson = new Gson();
                    BaseObject object = gson.fromJson(strJson,BaseObject.class);
                    // Only codes 200 and 1006 are logged. Any other code is ignored, and the
                    // overlay is hidden in every case.
                    if (object.getStatus_code().equals("200")){
                        Log.e("TAG/netWorkClickCount","成功");

                    }else if (object.getStatus_code().equals("1006")){
                        Log.e("TAG/netWorkClickCount","失敗");
                    }
                    loadingIndicator.smoothToHide();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    contactRecyclerView.setClickable(true);
                    refreshLayout.finishRefresh();
                }

                @Override
                public void onFailure(Call<BaseObject> call, Throwable t) {
                    if (getActivity() != null) Toast.makeText(getActivity(),"請求失敗",Toast.LENGTH_SHORT).show();
                    loadingIndicator.smoothToHide();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    contactRecyclerView.setClickable(true);
                    refreshLayout.finishRefresh();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.allMember:
                //設定按鈕不能連續點擊
                allMember.setClickable(false);
                usedMember.setClickable(true);

                // Switching group restarts paging at offset 0 with loadDataFinish cleared. The
                // reply comes back with sentCount 0, so netWorking rebuilds the adapter for the
                // new group.
                tableCount = 0;
                inAllMemberGroup = true;
                loadDataFinish = false;
                netWorking();
                break;
            case R.id.usedMember:
                //設定按鈕不能連續點擊
                usedMember.setClickable(false);
                allMember.setClickable(true);

                tableCount = 0;
                inAllMemberGroup = false;
                loadDataFinish = false;
                netWorking();
                break;
            case R.id.buttonSearch:
                // Guests (member id -1) get a toast instead of the search screen.
                if (Integer.valueOf(methodTool.getMemberId()) != -1) {
                    Intent intent = new Intent(getActivity(),SearchActivity.class);
                    startActivity(intent);
                }else {
                    Toast.makeText(getActivity(),"請先登入",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    //requestCode就是在requestPermissions帶入的int值。
    //grantResults[0] == PackageManager.PERMISSION_GRANTED 判斷使用者是否允許

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CALL_PHONE:    //撥打電話權限
                // grantResults can be empty when the request is interrupted, so its length is
                // checked before the first entry is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Dials the row that onImageClickCall saved in callPositionCount.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + checkPhone(memberObject.getMember().get(callPositionCount).getMember_phone())));
                    startActivity(intent);
                }
                break;
        }
    }
    /**
     * Removes spaces and dashes and turns # into a comma before the number is put into a tel: URI;
     * e.g. 02-1234 5678#9 becomes 0212345678,9.
     */
    public String checkPhone(String value){
        value = value.replace(" ","");
        value = value.replace("-","");
        value = value.replace("#",",");
        return value;
    }
}
