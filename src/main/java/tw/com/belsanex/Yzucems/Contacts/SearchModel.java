/*
 * Drives the contact search screen by posting JSON requests through Retrofit and showing the
 * member replies in a RecyclerView that loads more rows as it scrolls. netWorking is the main
 * path: listAll picks the request mode, and tableCount is the row offset. A reply for offset 0
 * replaces memberObject and rebuilds the adapter, while a reply for any other offset is added to
 * the list the adapter already holds. The scroll listener built in setUI uses the current list
 * size as the next offset and stops asking once loadDataFinish is set. Group, society and class
 * requests flatten their replies into shared code and name lists, and row taps send a click count,
 * mark a favorite, dial a number or prefill a new contact.
 */
package tw.com.belsanex.Yzucems.Contacts;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Intents;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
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
import tw.com.belsanex.Yzucems.Object.ClassObject;
import tw.com.belsanex.Yzucems.Object.GroupObject;
import tw.com.belsanex.Yzucems.Object.MemberObject;
import tw.com.belsanex.Yzucems.Object.SocietyObject;
import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.Setting.EndlessRecyclerOnScrollListener;

public class SearchModel {
    /**
     * The same object as activity, cast so that setTextCall and REQUEST_CALL_PHONE can be reached;
     * constructing this class with any other Activity type throws ClassCastException.
     */
    private SearchActivity searchActivity;
    private Activity activity;
    private RecyclerView searchRecyclerView;
    private ContactsAdapter searchAdapter;
    /**
     * The member list the adapter is built on. It stays null until the first non-empty first page
     * arrives, is replaced on each later first page, and is appended to for every other page.
     */
    private MemberObject memberObject;
    private GroupObject groupObject;
    private SocietyObject societyObject;
    private ClassObject classObject;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * Made visible when a first page comes back empty or when any member request fails, and hidden
     * again by the next non-empty page.
     */
    TextView textViewNoData;
    private RefreshLayout refreshLayout;

    private AVLoadingIndicatorView loadingIndicator;
    private RelativeLayout loadingLayout;

    //群組
    final ViewGroup nullParent = null;
    /**
     * Parallel lists: index i of getBeanCode and index i of getBeanName describe the same entry.
     * setGroupBean, setSocietyBean and setClassBean each clear and refill them, so they hold
     * whichever of the three replies arrived last.
     */
    ArrayList<String> getBeanCode = new ArrayList<>();
    ArrayList<String> getBeanName = new ArrayList<>();

    //班級
    ArrayList<ArrayList<String>> classListName = new ArrayList<>();
    /**
     * Together with classListName, holds one inner list per class, at the same index as that class
     * in getBeanCode; each inner list carries the team keys, and classListName carries the team
     * names.
     */
    ArrayList<ArrayList<String>> classListCode = new ArrayList<>();
    ArrayList<ArrayList<ClassObject.ClassBean.TeamBean>> groupObjectList = new ArrayList<>();
    private String keyword;
    private String memberId;
    /**
     * Offset sent as table_count; 0 asks for a first page, and onLoadMore sets it to the number of
     * rows already loaded.
     */
    private int tableCount = 0;
    /**
     * Sent as search_status only in keyword mode (listAll false).
     */
    private int searchStatus;
    /**
     * Once true, onLoadMore sends no request; a first page with rows, setUI or doRefreshLayout
     * sets it back to false.
     */
    private boolean loadDataFinish = false;
    /**
     * true sends mode "E0" with no keyword fields, and false sends "E2" with search_status and
     * search_s.
     */
    boolean listAll = true;

    /**
     * Views are looked up at once through setUI, so the activity's layout must already be set when
     * this runs; otherwise loadingLayout is null and bringToFront throws.
     */
    SearchModel(Activity activity, String memberId) {
        this.activity = activity;
        this.memberId = memberId;
        searchActivity = (SearchActivity) activity;

        setUI();
    }

    public void setUI() {
        textViewNoData = activity.findViewById(R.id.textViewNoData);
        searchRecyclerView = activity.findViewById(R.id.contactsRecycleView);
        refreshLayout = activity.findViewById(R.id.refreshLayout);

        loadingIndicator = activity.findViewById(R.id.loadingIndicator);
        loadingLayout = activity.findViewById(R.id.loadingLayout);
        // Keeps the loading overlay drawn above its siblings, including the list, so it covers the
        // rows while a request is in flight.
        loadingLayout.bringToFront();

        // Built once here but attached to the RecyclerView only in setRecyclerView, after
        // memberObject exists, so onLoadMore can read its size.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // The next offset is the number of rows already held. For example, after one full
                // page of 30 rows the next request sends table_count "30".
                tableCount = memberObject.getMember().size();
                // loadDataFinish is set once a page comes back shorter than 30, which stops
                // further paging until the next first page clears it.
                if (!loadDataFinish) {
                    netWorking();
                }
            }
        };
        loadDataFinish = false;
    }

    /**
     * Set keyword and searchStatus before calling this in keyword mode, and set tableCount to 0
     * for a fresh list; doRefreshLayout does the reset.
     */
    public void netWorking() {
        searchRecyclerView.setClickable(false);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.smoothToShow();
        String routing = "E2";
        if (listAll)
            routing = "E0";
        Log.e("TAG/listAll", "" + listAll);
        // A new client and service are built on each call. The Scalars converter is added first so
        // the String body is sent as written instead of being quoted again by Gson.
        ContactsInterface contactsInterface = new Retrofit
                .Builder()
                .baseUrl(activity.getString(R.string.hjiUrl) + "api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ContactsInterface.class);

        try {
            JSONObject obj = new JSONObject();
            if (listAll) {
                obj.put("mode", routing);
                obj.put("member_id", memberId);
                // table_count is sent as a string, while search_status goes out as a number.
                obj.put("table_count", String.valueOf(tableCount));
            } else {
                obj.put("mode", routing);
                obj.put("search_status", searchStatus);
                obj.put("search_s", keyword);
                obj.put("member_id", memberId);
                obj.put("table_count", String.valueOf(tableCount));
            }

            Log.e("TAG", obj.toString());
            // The reply is read with the offset it was asked for, whatever tableCount holds by then.
            final int sentCount = tableCount;

            // On Android, Retrofit delivers enqueue callbacks on the main thread, so the views can
            // be changed directly inside them.
            contactsInterface.getCall(obj.toString()).enqueue(new Callback<MemberObject>() {
                @Override
                public void onResponse(Call<MemberObject> call, Response<MemberObject> response) {

                    // An HTTP error has no body: handled as a failed request.
                    if (response.body() == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    // The body is turned back into JSON and parsed again, which gives result as a
                    // separate object from response.body(); memberObject is parsed once more below
                    // and so shares no list with result.
                    String jsonStr = new Gson().toJson(response.body()); //解析後的資料放置到str
                    Gson gson = new Gson();
                    MemberObject result = gson.fromJson(jsonStr, MemberObject.class);

                    // The server reports no match as a single member with an empty member_id, so
                    // that list is not shown and paging ends. An empty first page shows the no-data
                    // text and clears the rows on screen; an empty later page leaves the list as is.
                    if (result.getMember().size() == 1 && result.getMember().get(0).getMember_id().equals("")) {
                        if (sentCount == 0) textViewNoData.setVisibility(View.VISIBLE);
                        loadDataFinish = true;
                        if (sentCount == 0 && memberObject != null) searchAdapter.setEmpty();
                    } else {
                        textViewNoData.setVisibility(View.GONE);
                        // An offset of 0 means a first page: it replaces memberObject, builds a
                        // new adapter and lets paging start again. Any other offset appends to the
                        // list the adapter already holds.
                        if (sentCount == 0) {
                            memberObject = gson.fromJson(jsonStr, MemberObject.class);//解析後的資料
                            loadDataFinish = false;

                            setRecyclerView();
                        } else {
                            memberObject.getMember().addAll(result.getMember());
                        }


                        // updateData receives the page size. A page of exactly 30 leaves paging
                        // open because more rows may follow; a shorter page, such as 12 rows, also
                        // sets loadDataFinish, so scrolling sends no further request.
                        if (result.getMember().size() == 30) {
                            searchAdapter.updateData(result.getMember().size());
                        } else if (result.getMember().size() < 30) {
                            searchAdapter.updateData(result.getMember().size());
                            loadDataFinish = true;
                        }

                    }

                    // Lets the scroll listener call onLoadMore again. The failure path does the
                    // same, so a failed page can be asked for again by scrolling.
                    endlessRecyclerOnScrollListener.setLoading(false);
                    loadingIndicator.smoothToHide();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    searchRecyclerView.setClickable(true);

                    refreshLayout.finishRefresh();
                }

                @Override
                public void onFailure(Call<MemberObject> call, Throwable t) {
                    // loadDataFinish is left unchanged here, so the same offset can be requested
                    // again; the no-data text is shown even if earlier pages are still on screen.
                    Toast.makeText(activity, "請求逾時", Toast.LENGTH_SHORT).show();
                    endlessRecyclerOnScrollListener.setLoading(false);
                    textViewNoData.setVisibility(View.VISIBLE);
                    loadingIndicator.smoothToHide();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    searchRecyclerView.setClickable(true);

                    refreshLayout.finishRefresh();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the row at index, which must be a valid position in memberObject, using mode "E10"
     * with the user's own member_id and that row's id as common_member_id. The reply only produces
     * a toast; the list is not reloaded.
     */
    private void netWorkingFavorite(int index) {
        searchRecyclerView.setClickable(false);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.smoothToShow();
        ContactsFavoriteInterface contactsInterface = new Retrofit
                .Builder()
                .baseUrl(activity.getString(R.string.hjiUrl) + "api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ContactsFavoriteInterface.class);

        try {
            JSONObject obj = new JSONObject();

            obj.put("mode", "E10");
            obj.put("member_id", memberId);
            obj.put("common_member_id", memberObject.getMember().get(index).getMember_id());

            contactsInterface.getCall(obj.toString()).enqueue(new Callback<BaseObject>() {
                @Override
                public void onResponse(Call<BaseObject> call, Response<BaseObject> response) {

                    // An HTTP error has no body: handled as a failed request.
                    if (response.body() == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    String jsonStr = new Gson().toJson(response.body()); //解析後的資料放置到str
                    Gson gson = new Gson();
                    BaseObject result = gson.fromJson(jsonStr, BaseObject.class);

                    // "200" is silent, "1010" shows the no-data toast, and any other code shows
                    // the connection-failure toast.
                    switch (result.getStatus_code()) {
                        case "200":

                            break;
                        case "1010":
                            Toast.makeText(activity, "沒有資料", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(activity, "連線失敗", Toast.LENGTH_SHORT).show();
                            break;
                    }

                    loadingIndicator.smoothToHide();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    searchRecyclerView.setClickable(true);

                    refreshLayout.finishRefresh();
                }

                @Override
                public void onFailure(Call<BaseObject> call, Throwable t) {
                    Toast.makeText(activity, "請求失敗", Toast.LENGTH_SHORT).show();

                    loadingIndicator.smoothToHide();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    searchRecyclerView.setClickable(true);

                    refreshLayout.finishRefresh();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Runs only for a first page: it wraps the new memberObject in a new adapter and wires the row
     * actions to positions in that same list.
     */
    private void setRecyclerView() {
        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // changing the data does not trigger a layout pass for the view's size.
        searchRecyclerView.setHasFixedSize(true);
        searchAdapter = new ContactsAdapter(memberObject, true, activity);
        searchAdapter.setOnItemClickListener(new ContactsAdapter.ClickListener() {
            @Override
            public void onRecyclerView(int position, View v) {
                // The click-count request is sent and MemberInfoActivity is started right away;
                // that request's callback hides the overlay whenever its reply arrives.
                netWorkClickCount(position);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                // The tapped member is handed over under the key "MemberBean" as a Serializable
                // extra, so the member type must be Serializable.
                bundle.putSerializable("MemberBean", memberObject.getMember().get(position));
                intent.putExtras(bundle);
                intent.setClass(activity, MemberInfoActivity.class);
                activity.startActivity(intent);
            }

            @Override
            public void onItemClickFavorite(int position, View v) {
                // A page already requested is still read with the offset it was sent with
                // (sentCount in netWorking), so its reply is appended, not taken as a first page.
                tableCount = 0;
                // The favorite view is hidden at once, whatever the server later answers.
                netWorkingFavorite(position);

                v.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onImageClickCall(int position, View v) {
                // The activity receives the cleaned number from checkPhone, while the dialog
                // message shows the number as stored.
                searchActivity.setTextCall(checkPhone(memberObject.getMember().get(position).getMember_phone()));
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(memberObject.getMember().get(position).getMember_phone())
                        .setPositiveButton("通話", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // ACTION_CALL needs CALL_PHONE. Without it this branch only asks
                                // for the permission with request code REQUEST_CALL_PHONE and places no call, so
                                // the user has to tap again.
                                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    // 撥號權限的請求碼
                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, searchActivity.REQUEST_CALL_PHONE);
                                } else {
                                    // The dialed number goes through checkPhone, so "03-1234
                                    // 567#89" is dialed as "031234567,89".
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + checkPhone(memberObject.getMember().get(position).getMember_phone()))); //從list根據index拿回phone
                                    activity.startActivity(intent);
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();

                // The toast repeats the number as stored, not the cleaned one.
                Toast.makeText(activity, "" + memberObject.getMember().get(position).getMember_phone(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onImageClickAddContact(int position, View v) {
                //在intent建置一個ContactsContract.Intents.Insert的subclass，
                // type設定“vnd.android.cursor.dir/raw_contact"，
                // 則裡面會有我要的select by input screen包含之的資訊。
                Intent intent = new Intent(Intents.Insert.ACTION)
                        .setType(ContactsContract.RawContacts.CONTENT_TYPE)
                        .putExtra(Intents.Insert.NAME, memberObject.getMember().get(position).getMember_name())//姓名
                        .putExtra(Intents.Insert.COMPANY, memberObject.getMember().get(position).getMember_company())//公司
                        .putExtra(Intents.Insert.JOB_TITLE, memberObject.getMember().get(position).getMember_company_position());//職稱

                //上面沒有電話欄位需手動設置，放在ContentValues再放在一個ArrayList內
                ArrayList<ContentValues> data = new ArrayList<>();

                //填入Phone資訊
                ContentValues phone = new ContentValues();
                // The phone number is sent as a Data row: the MIMETYPE marks the row as a phone
                // entry, and NUMBER carries the value as stored, without checkPhone.
                phone.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                phone.put(Phone.NUMBER, memberObject.getMember().get(position).getMember_phone());
                data.add(phone);

                intent.putParcelableArrayListExtra(Intents.Insert.DATA, data);

                activity.startActivity(intent);
            }
        });

        searchRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        searchRecyclerView.setAdapter(searchAdapter);
        // Once attached, reaching the end of the list calls onLoadMore, which asks for the next
        // offset.
        searchRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);
    }

    /**
     * Sends mode "E12" with the tapped row's member_id, not the user's own memberId. The result is
     * only logged: "200" and "1006" each get a log line, and other codes get none.
     */
    private void netWorkClickCount(int index) {
        searchRecyclerView.setClickable(false);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.smoothToShow();
        ContactsFavoriteInterface contactsFavoriteInterface = new Retrofit
                .Builder()
                .baseUrl(activity.getString(R.string.hjiUrl) + "api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())//json解析
                .build()
                .create(ContactsFavoriteInterface.class);

        try {
            JSONObject obj = new JSONObject();

            obj.put("mode", "E12");
            obj.put("member_id", memberObject.getMember().get(index).getMember_id());

            contactsFavoriteInterface.getCall(obj.toString()).enqueue(new Callback<BaseObject>() {
                @Override
                public void onResponse(Call<BaseObject> call, Response<BaseObject> response) {

                    // An HTTP error has no body: handled as a failed request.
                    if (response.body() == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    String jsonStr = new Gson().toJson(response.body()); //解析後的資料放置到str
                    Gson gson = new Gson();
                    BaseObject result = gson.fromJson(jsonStr, BaseObject.class);
                    if (result.getStatus_code().equals("200"))
                        Log.e("TAG/netWorkClickCount", "成功");
                    else if (result.getStatus_code().equals("1006"))
                        Log.e("TAG/netWorkClickCount", "失敗");

                    loadingIndicator.smoothToHide();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    searchRecyclerView.setClickable(true);

                    refreshLayout.finishRefresh();
                }

                @Override
                public void onFailure(Call<BaseObject> call, Throwable t) {
                    Toast.makeText(activity, "請求失敗", Toast.LENGTH_SHORT).show();

                    loadingIndicator.smoothToHide();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    searchRecyclerView.setClickable(true);

                    refreshLayout.finishRefresh();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * The caller supplies the mode string. The reply replaces groupObject and is flattened by
     * setGroupBean into getBeanCode and getBeanName, overwriting whatever society or class entries
     * they held.
     */
    public void netWorkingGroup(String listAllGroupSociety) {
        searchRecyclerView.setClickable(false);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.smoothToShow();
        SearchGroup contactsInterface = new Retrofit
                .Builder()
                .baseUrl(activity.getString(R.string.hjiUrl) + "api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())//json解析
                .build()
                .create(SearchGroup.class);

        try {
            JSONObject obj = new JSONObject();

            obj.put("mode", listAllGroupSociety);
            obj.put("member_id", memberId);

            contactsInterface.getCall(obj.toString()).enqueue(new Callback<GroupObject>() {
                @Override
                public void onResponse(Call<GroupObject> call, Response<GroupObject> response) {

                    // An HTTP error has no body: handled as a failed request.
                    if (response.body() == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    String jsonStr = new Gson().toJson(response.body()); //解析後的資料放置到str
                    Gson gson = new Gson();
                    groupObject = gson.fromJson(jsonStr, GroupObject.class);//解析後的資料

                    setGroupBean();

                    searchRecyclerView.setClickable(true);
                    loadingLayout.setVisibility(View.INVISIBLE);
                    loadingIndicator.smoothToHide();
                    refreshLayout.finishRefresh();
                }

                @Override
                public void onFailure(Call<GroupObject> call, Throwable t) {
                    Toast.makeText(activity, "請求失敗" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    searchRecyclerView.setClickable(true);
                    loadingLayout.setVisibility(View.INVISIBLE);
                    loadingIndicator.smoothToHide();
                    refreshLayout.finishRefresh();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as netWorkingGroup, but the reply replaces societyObject and is flattened by
     * setSocietyBean.
     */
    public void netWorkingSociety(String listAllGroupSociety) {
        searchRecyclerView.setClickable(false);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.smoothToShow();
        SearchSociety contactsInterface = new Retrofit
                .Builder()
                .baseUrl(activity.getString(R.string.hjiUrl) + "api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())//json解析
                .build()
                .create(SearchSociety.class);

        try {
            JSONObject obj = new JSONObject();

            obj.put("mode", listAllGroupSociety);
            obj.put("member_id", memberId);

            contactsInterface.getCall(obj.toString()).enqueue(new Callback<SocietyObject>() {
                @Override
                public void onResponse(Call<SocietyObject> call, Response<SocietyObject> response) {

                    // An HTTP error has no body: handled as a failed request.
                    if (response.body() == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    String jsonStr = new Gson().toJson(response.body()); //解析後的資料放置到str
                    Gson gson = new Gson();
                    societyObject = gson.fromJson(jsonStr, SocietyObject.class);//解析後的資料

                    setSocietyBean();

                    searchRecyclerView.setClickable(true);
                    loadingLayout.setVisibility(View.INVISIBLE);
                    loadingIndicator.smoothToHide();
                    refreshLayout.finishRefresh();
                }

                @Override
                public void onFailure(Call<SocietyObject> call, Throwable t) {
                    Toast.makeText(activity, "請求失敗" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    searchRecyclerView.setClickable(true);
                    loadingLayout.setVisibility(View.INVISIBLE);
                    loadingIndicator.smoothToHide();
                    refreshLayout.finishRefresh();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the fixed mode "E4". The reply replaces classObject, and setClassBean rebuilds both the
     * flat class lists and the nested team lists.
     */
    public void netWorkingClass() {
        searchRecyclerView.setClickable(false);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.smoothToShow();
        SearchClass contactsInterface = new Retrofit
                .Builder()
                .baseUrl(activity.getString(R.string.hjiUrl) + "api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(SearchClass.class);


        try {
            JSONObject obj = new JSONObject();

            obj.put("mode", "E4");
            obj.put("member_id", memberId);

            contactsInterface.getCall(obj.toString()).enqueue(new Callback<ClassObject>() {
                @Override
                public void onResponse(Call<ClassObject> call, Response<ClassObject> response) {

                    // An HTTP error has no body: handled as a failed request.
                    if (response.body() == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    String jsonStr = new Gson().toJson(response.body()); //解析後的資料放置到str
                    Gson gson = new Gson();
                    classObject = gson.fromJson(jsonStr, ClassObject.class);//解析後的資料

                    setClassBean();

                    searchRecyclerView.setClickable(true);
                    loadingLayout.setVisibility(View.INVISIBLE);
                    loadingIndicator.smoothToHide();
                    refreshLayout.finishRefresh();
                }

                @Override
                public void onFailure(Call<ClassObject> call, Throwable t) {
                    Toast.makeText(activity, "請求失敗" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    searchRecyclerView.setClickable(true);
                    loadingLayout.setVisibility(View.INVISIBLE);
                    loadingIndicator.smoothToHide();
                    refreshLayout.finishRefresh();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both lists are cleared first so that entries never pile up across replies; each organization
     * adds its key and its name at the same index.
     */
    private void setGroupBean() {
        int size = groupObject.getOrganizetion().size();
        getBeanCode.clear();
        getBeanName.clear();

        for (int i = 0; i < size; i++) {
            getBeanCode.add(groupObject.getOrganizetion().get(i).getOrganizetion_key());
            getBeanName.add(groupObject.getOrganizetion().get(i).getOrganizetion_name());
        }
    }

    /**
     * Same as setGroupBean, filled from the society code and name of each entry.
     */
    private void setSocietyBean() {
        int size = societyObject.getSociety().size();
        getBeanCode.clear();
        getBeanName.clear();

        for (int i = 0; i < size; i++) {
            getBeanCode.add(societyObject.getSociety().get(i).getSociety_code());
            getBeanName.add(societyObject.getSociety().get(i).getSociety_name());
        }
    }

    /**
     * Example: two classes, the first with three teams and the second with none, give getBeanName
     * of size 2 and classListName of [[t1, t2, t3], []]. An inner list is added even when it is
     * empty, so the outer index always matches the class index.
     */
    private void setClassBean() {
        int size = classObject.getOrganizetion().size();//class array size

        classListName.clear();
        classListCode.clear();
        getBeanCode.clear();
        getBeanName.clear();

        for (int i = 0; i < size; i++) {//class array
            ArrayList<String> group = new ArrayList<>();
            ArrayList<String> code = new ArrayList<>();

            getBeanCode.add(classObject.getOrganizetion().get(i).getOrganizetion_key());
            getBeanName.add(classObject.getOrganizetion().get(i).getOrganizetion_name());

            int groupSize = classObject.getOrganizetion().get(i).getOrganizetion_second_ary().size();//team array size

            for (int j = 0; j < groupSize; j++) {//team array
                group.add(classObject.getOrganizetion().get(i).getOrganizetion_second_ary().get(j).getOrganizetion_name());
                Log.e("吃香蕉", classObject.getOrganizetion().get(i).getOrganizetion_second_ary().get(j).getOrganizetion_name()
                        + i + "/" + j);

                code.add(classObject.getOrganizetion().get(i).getOrganizetion_second_ary().get(j).getOrganizetion_key());
            }

            classListName.add(group);
            //組合class array
            classListCode.add(code);
            //組合class array
        }
    }

    /**
     * Removes spaces and hyphens and turns each '#' into ','; for example "03-1234 567#89" becomes
     * "031234567,89". phone must not be null.
     */
    public String checkPhone(String phone) {
        phone = phone.replace(" ", "");

        phone = phone.replace("-", "");

        phone = phone.replace("#", ",");

        return phone;
    }

    // 刷新
    public void doRefreshLayout() {
        // An adapter exists only once memberObject has been set, because both are created together
        // for a first page; this check keeps setEmpty from being called before then.
        if(memberObject!=null)
            searchAdapter.setEmpty();

        // Resetting the flag and the offset makes the reply count as a first page, so it replaces
        // the list and paging can start again.
        loadDataFinish = false;
        tableCount = 0;
        netWorking();
    }

    /**
     * Read only in keyword mode (listAll false), and only when netWorking next builds its request.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSearchStatus(int searchStatus) {
        this.searchStatus = searchStatus;
    }

    /**
     * Offset used by the next netWorking call; 0 makes its reply replace the whole list.
     */
    public void setTableCount(int tableCount) {
        this.tableCount = tableCount;
    }
}
