/*
 * Shows the paged list of announcements and opens a detail screen for the one tapped. Each page is
 * fetched by netWorking, which POSTs a JSON body with mode D0, the platform, the member and
 * table_count; table_count is the number of rows already held, used as the offset. A reply for
 * offset zero replaces activitiesObject and builds a new adapter over it, while later replies are
 * appended to that same list and announced through updateData. loadDataFinish stops paging once a
 * page of fewer than 30 rows arrives. Pull-to-refresh, onResume and view creation each send a
 * request from offset zero. The loading overlay and indicator are views of the host activity.
 */
package tw.com.belsanex.Yzucems.Announcement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import tw.com.belsanex.Yzucems.Object.ActivitiesObject;
import tw.com.belsanex.Yzucems.R;
import tw.com.belsanex.Yzucems.Setting.BackHandlerHelper;
import tw.com.belsanex.Yzucems.Setting.EndlessRecyclerOnScrollListener;
import tw.com.belsanex.Yzucems.Setting.FragmentBackHandler;
import tw.com.belsanex.Yzucems.Setting.MethodTool;
import tw.com.belsanex.Yzucems.Setting.UnReadCountApi;

public class AnnouncementFragment extends Fragment implements FragmentBackHandler {
    View fragmentViewAnnouncement;
    RecyclerView announcementRecyclerView;
    AnnouncementAdapter announcementAdapter;
    ActivitiesObject activitiesObject;
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * Set once a page shorter than 30 rows arrives. onLoadMore then sends no request until a
     * refresh or onResume clears it.
     */
    boolean loadDataFinish = false;
    AVLoadingIndicatorView loadingIndicator;
    RelativeLayout loadingLayout;
    /**
     * Offset for the next request: 0 for a fresh load, otherwise the count of rows already in
     * activitiesObject.
     */
    int table_count = 0;
    MethodTool method;
    Context context;
    TextView textViewNoData;
    RefreshLayout refreshLayout;
    UnReadCountApi badgeApi;

    public AnnouncementFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentViewAnnouncement = inflater.inflate(R.layout.fragment_announcement, container, false);
        refreshLayout = fragmentViewAnnouncement.findViewById(R.id.refreshLayout);
        method = new MethodTool(getActivity());
        badgeApi = new UnReadCountApi(getActivity());
        badgeApi.netWork();
        textViewNoData = fragmentViewAnnouncement.findViewById(R.id.textViewNoData);
        // setUI must run before netWorking, because netWorking uses the overlay views, the
        // RecyclerView and the scroll listener that setUI assigns.
        setUI();
        netWorking();


        return fragmentViewAnnouncement;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment resets paging and fetches the first page again.
        loadDataFinish = false;
        table_count = 0;
        netWorking();
    }

    public static AnnouncementFragment newInstance() {
        return new AnnouncementFragment();
    }

    private void setUI() {

        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // The offset is the number of rows held, for example 60 after two full pages. It
                // is taken before the loadDataFinish check and needs activitiesObject to be loaded
                // already.
                table_count = activitiesObject.getResult().size();
                if (!loadDataFinish) {
                    netWorking();
                }
            }
        };
        // Both views are looked up in the host activity rather than in this fragment's layout, so
        // the activity's layout must contain them.
        loadingIndicator = getActivity().findViewById(R.id.loadingIndicator);

        loadingLayout = getActivity().findViewById(R.id.loadingLayout);
        announcementRecyclerView = fragmentViewAnnouncement.findViewById(R.id.announcementRecycleView);

        // Raised above its siblings so the overlay covers the content whenever it is visible.
        loadingLayout.bringToFront();

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The adapter exists whenever activitiesObject does, because both are set by the
                // first non-empty reply. Emptying the adapter first removes the old rows before
                // the reload starts.
                if (activitiesObject != null) {
                    announcementAdapter.setEmpty();

                }
                loadDataFinish = false;
                table_count = 0;
                badgeApi.netWork();
                netWorking();
            }
        });
        // Further pages come from the scroll listener, not from the refresh layout's own
        // load-more.
        refreshLayout.setEnableLoadMore(false);
    }


    /**
     * Each call builds its own Retrofit client and sends one request. Both callbacks hide the
     * overlay, re-enable clicks, reset the scroll listener's loading flag and end any running
     * refresh.
     */
    public void netWorking() {
        announcementRecyclerView.setClickable(false);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.smoothToShow();


        // The scalars converter is added first, so the String body is sent as written rather than
        // re-encoded as a JSON string literal; Gson parses the reply.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(this.getResources().getString(R.string.hjiUrl) + "api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();


        final ActivitiesInterface ai = retrofit.create(ActivitiesInterface.class);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mode", "D0");
            jsonObject.put("platform_id", getString(R.string.platform_id));
            jsonObject.put("member_id", method.getMemberId());
            // The offset is sent as a string, for example "30" for the second page.
            jsonObject.put("table_count", String.valueOf(table_count));
            Call<ActivitiesObject> call = ai.getCall(jsonObject.toString());
            // The reply is read with the offset it was asked for, whatever table_count holds by then.
            final int sentCount = table_count;

            call.enqueue(new Callback<ActivitiesObject>() {
                @Override
                public void onResponse(Call<ActivitiesObject> call, Response<ActivitiesObject> response) {
                    // An HTTP error has no body: handled as a failed request.
                    if (response.body() == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }

                    // Round-tripping the body through JSON lets each fromJson call make new
                    // objects: a temporary copy used for the checks and, at offset zero, a
                    // separate copy kept as activitiesObject.
                    String json = new Gson().toJson(response.body());
                    Gson gson = new Gson();


                    tw.com.belsanex.Yzucems.Object.ActivitiesObject activitiesObjectTemp = gson.fromJson(json, tw.com.belsanex.Yzucems.Object.ActivitiesObject.class);
                    // && binds tighter than ||, so the reply counts as empty when it has no rows,
                    // or exactly one row whose activities_id is empty. An empty later page also
                    // lands here and shows the no-data text while earlier rows stay listed.
                    if (activitiesObjectTemp.getResult().size() == 1 && activitiesObjectTemp.getResult().get(0).getActivities_id().equals("")
                            || activitiesObjectTemp.getResult().size() == 0) {
                        textViewNoData.setVisibility(View.VISIBLE);
                    } else {
                        textViewNoData.setVisibility(View.GONE);
                        // Offset zero means a first page: the list is replaced and a new adapter
                        // wraps it. Later pages extend the list that the current adapter already
                        // holds.
                        if (sentCount == 0) {
                            activitiesObject = gson.fromJson(json, tw.com.belsanex.Yzucems.Object.ActivitiesObject.class);
                            setRecycleView();
                        } else {
                            activitiesObject.getResult().addAll(activitiesObjectTemp.getResult());
                        }

                        // Both branches announce the new rows. A page of exactly 30 rows leaves
                        // paging open, and a shorter one ends it. For example, a first page of 12
                        // rows gives updateData(12), which announces rows 0–11 and sets
                        // loadDataFinish.
                        if (activitiesObjectTemp.getResult().size() == 30) {
                            announcementAdapter.updateData(activitiesObjectTemp.getResult().size());
                        } else if (activitiesObjectTemp.getResult().size() < 30) {
                            announcementAdapter.updateData(activitiesObjectTemp.getResult().size());
                            loadDataFinish = true;
                        }
                    }
                    // The scroll listener's loading flag is reset on every reply, empty or not.
                    endlessRecyclerOnScrollListener.setLoading(false);


                    loadingIndicator.smoothToHide();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    announcementRecyclerView.setClickable(true);
                    refreshLayout.finishRefresh();
                }

                @Override
                public void onFailure(Call<ActivitiesObject> call, Throwable t) {
                    // Any failure, including an HTTP error passed on from onResponse, shows the
                    // no-data text even when rows from earlier pages are still listed.
                    endlessRecyclerOnScrollListener.setLoading(false);
                    textViewNoData.setVisibility(View.VISIBLE);
                    // A detached fragment has no activity to show the toast on; the overlay,
                    // which belongs to the activity, is still cleared below.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "請求逾時", Toast.LENGTH_SHORT).show();
                    }
                    Log.e("TAG/onFailure", "請求失敗" + t.getMessage());
                    loadingIndicator.smoothToHide();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    announcementRecyclerView.setClickable(true);
                    refreshLayout.finishRefresh();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called for each first page after activitiesObject is replaced, so the new adapter and its
     * click handler both read the new list.
     */
    public void setRecycleView() {
        announcementRecyclerView.setHasFixedSize(true);

//  使用 Adapter 設定  recyclerView 的資料
        announcementAdapter = new AnnouncementAdapter(activitiesObject);


        announcementAdapter.setOnItemClickListener(new AnnouncementAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The bean at the tapped position is passed as a Serializable extra under the key
                // MainDetailActivity reads.
                bundle.putSerializable("ActivitiesBean", activitiesObject.getResult().get(position));
                intent.putExtras(bundle);
                // Uses the context kept by onAttach; that field is null after onDetach.
                intent.setClass(context, MainDetailActivity.class);
                startActivity(intent);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        announcementRecyclerView.setLayoutManager(layoutManager);

        announcementRecyclerView.setAdapter(announcementAdapter);
        announcementRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);
    }



    @Override
    public boolean onBackPressed() {
        // Returns whatever BackHandlerHelper decides for this fragment.
        return BackHandlerHelper.handleBackPress(this);
    }
}
