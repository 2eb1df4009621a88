/*
 * Shows the user's history of building projects, fetched from the backend one page at a time with
 * the device's longitude and latitude, in a list inside a pull-to-refresh scroll view. onCreate
 * binds the views and calls loadList, which asks for page 1, replaces the shared mDatas list and
 * uses judgePage to record the current page and to show or hide the load-more text. appendList
 * runs when that text is tapped or the view is pulled up; it asks for the next page and adds those
 * rows to the same list. The inner adapter draws each entry with its tag grid and image, and
 * tapping a row opens the detail screen for that entry's id.
 */
package com.cylarel.gch.activity.history;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cylarel.gch.ProjectDetailActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.SplashActivity;
import com.cylarel.gch.adapter.TagGridAdapter;
import com.cylarel.gch.entity.BuildingEntity;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.AndroidBackend;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.TaskCallback;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.view.XListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称:我的历史项目<br>
 */
public class MyHistoryProjectActivty extends Activity {
    /**
     * The adapter for this list is created only after the first successful response, not in
     * initViews.
     */
    private XListView lstMyHistoryProject;
    /**
     * Pulling down reloads page 1 and pulling up appends the next page; this view is hidden when a
     * reload returns no rows.
     */
    private PullToRefreshScrollView scrollView;
    /**
     * Serves as the load-more control, and judgePage shows it only while pages remain.
     */
    private TextView tv_history_project;
    private MyHistoryProjectListAdapter adapter;
    /**
     * Created once in initViews and shared by reference with the adapter; every change to it
     * happens inside a runOnUiThread block and is followed by adapter creation or
     * notifyDataSetChanged.
     */
    private List<BuildingEntity> mDatas;//最近访问数据集
    /**
     * Stays 0 until a response succeeds, so appendList does nothing before the first load.
     */
    int totalpages;//总页数
    /**
     * Number of the last page loaded; judgePage sets it from currentPage, and appendList raises it
     * while its request is out.
     */
    private int page = 0;
    private TextView no_data_tv;

    /**
     * Fetches the page after page and appends its rows. For example, with page 1 and totalpages 3
     * it asks for page 2 and then page 3; once page is 3 the guard fails, so nothing is requested
     * and no dialog is shown.
     */
    private void appendList() {
        if (page < totalpages) {

            CommonUtil.showProgressDialog(MyHistoryProjectActivty.this);
            // page is advanced before the request, so it is the number of the page being asked
            // for. After loadList sets page to 1, the first append asks for page 2. A request that
            // fails or is rejected takes it back.
            page += 1;
            AndroidBackend.instannce.myHistory(
                    new TaskCallback() {
                        @SuppressWarnings({"unchecked", "rawtypes"})
                        @Override
                        public void success(Object message) {
                            Map<String, Object> result = (Map<String, Object>) message;
                            // A response with no Map under "data" counts as a failure: the page
                            // number is rolled back on the UI thread, the dialog is closed and no
                            // rows are added.
                            if (!sanity(result)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        page -= 1;
                                        CommonUtil.dismissProgressDialog();
                                    }
                                });
                                return;
                            }


                            Gson gson = new Gson();

                            JSONObject jsonData;
                            try {
                                // The response Map is wrapped in a JSONObject and its "data" entry
                                // is read back as JSON text, so Gson can parse the "pager" object
                                // and the "historys" array from it.
                                jsonData = new JSONObject(result);

                                JSONObject jsonData1 = new JSONObject(jsonData.getString("data"));
                                PagerDto pager = gson.fromJson(jsonData1.getString("pager"), new TypeToken<PagerDto>() {
                                }.getType());
                                // Only totalpages is refreshed here; judgePage is not called on
                                // append, so page keeps the value set before the request and the
                                // load-more text keeps its current state.
                                totalpages = pager.pages;

                                final List<BuildingEntity> tempdata = gson.fromJson(jsonData1.getString("historys"), new TypeToken<List<BuildingEntity>>() {
                                }.getType());

                                // mDatas is the same list instance the adapter holds, so rows
                                // appended on the UI thread appear once notifyDataSetChanged runs.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDatas.addAll(tempdata);
                                        if (adapter == null) {
                                            adapter = new MyHistoryProjectListAdapter(MyHistoryProjectActivty.this, mDatas);
                                            lstMyHistoryProject.setAdapter(adapter);
                                        } else {
                                            adapter.notifyDataSetChanged();
                                        }

                                    }
                                });
                                CommonUtil.dismissProgressDialog();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A body that cannot be parsed restores the page number, so the
                                // next attempt asks for the same page.
                                page -= 1;
                                CommonUtil.dismissProgressDialog();
                            }

                        }


                        @Override
                        public void fail(Object message) {
                            Log.e("my_history", String.valueOf(message));
                            // A failed request rolls page back in the same way, so the next tap
                            // retries that page.
                            page -= 1;
                            CommonUtil.dismissProgressDialog();
                        }
                    }, "B", page, SplashActivity.mLongitude, SplashActivity.mLatitude);
        }

    }

    /**
     * Reloads from page 1 and replaces the whole list, and resets page and totalpages through
     * judgePage. It runs on creation and on pull-down.
     */
    private void loadList() {


        CommonUtil.showProgressDialog(this);
        // The list is emptied only once a response has been read, so a failed or rejected
        // response leaves the rows already shown.
        AndroidBackend.instannce.myHistory(
                new TaskCallback() {
                    @SuppressWarnings({"unchecked", "rawtypes"})
                    @Override
                    public void success(Object message) {
                        final Map<String, Object> result = (Map<String, Object>) message;
                        // When a response is rejected, only the dialog is closed; the rows and
                        // paging state stay as they were.
                        if (!sanity(result)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtil.dismissProgressDialog();
                                }
                            });
                            return;
                        }

                        Gson gson = new Gson();

                        JSONObject jsonData;
                        try {
                            jsonData = new JSONObject(result);

                            JSONObject jsonData1 = new JSONObject(jsonData.getString("data"));
                            PagerDto pager = gson.fromJson(jsonData1.getString("pager"), new TypeToken<PagerDto>() {
                            }.getType());
                            // judgePage reads pages again from the raw map and overwrites this
                            // value. It also sets page from currentPage.
                            totalpages = pager.pages;

                            final List<BuildingEntity> tempdata = gson.fromJson(jsonData1.getString("historys"), new TypeToken<List<BuildingEntity>>() {
                            }.getType());

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDatas.clear();
                                    mDatas.addAll(tempdata);
                                    // The cast holds because sanity has already checked that
                                    // "data" is a Map.
                                    judgePage((Map<String, Object>) result.get("data"));
                                    if (adapter == null) {
                                        adapter = new MyHistoryProjectListAdapter(MyHistoryProjectActivty.this, mDatas);
                                        lstMyHistoryProject.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                    // With no rows, the scroll view is hidden and layout_tip is
                                    // shown in its place; any rows bring the list back.
                                    if (adapter.getCount() > 0) {
                                        scrollView.setVisibility(View.VISIBLE);
                                        findViewById(R.id.layout_tip).setVisibility(View.GONE);
                                    } else {
                                        scrollView.setVisibility(View.GONE);
                                        findViewById(R.id.layout_tip).setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            CommonUtil.dismissProgressDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtil.dismissProgressDialog();
                        }

                    }


                    @Override
                    public void fail(Object message) {
                        Log.e("my_history", String.valueOf(message));
                        CommonUtil.dismissProgressDialog();
                    }
                }, "B", 1, SplashActivity.mLongitude, SplashActivity.mLatitude);

    }

    /**
     * Returns true only when result is non-null and its "data" entry is a Map; a missing entry
     * also fails the instanceof test.
     */
    private boolean sanity(Map<String, Object> result) {
        return !(result == null || result.get("data") == null || !(result.get("data") instanceof Map));
    }

    private void initViews() {
        lstMyHistoryProject = (XListView) findViewById(R.id.lst_my_history_project);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.scolv_history_project);
        tv_history_project = (TextView) findViewById(R.id.tv_history_project);
        no_data_tv = (TextView) findViewById(R.id.no_data_tv);
        no_data_tv.setText(getString(R.string.nodata1));
        // Created before loadList runs, so the callback always has a list to fill.
        mDatas = new ArrayList<BuildingEntity>();
        tv_history_project.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                appendList();
                // The pull indicator is reset right after the request is started, while the
                // progress dialog shows the loading state.
                scrollView.onRefreshComplete();
            }
        });

        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {

                loadList();
                scrollView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {

                appendList();
                scrollView.onRefreshComplete();
            }
        });

        lstMyHistoryProject.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(MyHistoryProjectActivty.this, ProjectDetailActivity.class);
                        // The row position indexes mDatas directly. The entry's entityId is passed
                        // as text under "id" to ProjectDetailActivity.
                        intent.putExtra("id", mDatas.get(position).entityId.toString());
                        startActivity(intent);
                    }
                });
    }

    /**
     * description :记录当前页数和加载该页需要的数据 <br/>
     */
    public void judgePage(Map<String, Object> data) {
        // 获取pager属性
        Map<String, Object> pager = (Map<String, Object>) data.get("pager");
        // Each value is joined to an empty string before parsing, so an Integer 3 and a String "3"
        // both give 3.
        totalpages = Integer.parseInt("" + pager.get("pages"));
        int currentPage = Integer.parseInt("" + pager.get("currentPage"));
        page = currentPage;
        // With currentPage 1 of 3, the load-more text is shown. With currentPage 3 of 3 it is
        // hidden, and a pull-up then finds page equal to totalpages and does nothing.
        if (currentPage < totalpages) {
            tv_history_project.setVisibility(View.VISIBLE);
            tv_history_project.setText(getString(R.string.click_load_more));
        } else {
            tv_history_project.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the activity's list by reference, so rows added to that list appear once
     * notifyDataSetChanged is called.
     */
    public class MyHistoryProjectListAdapter extends BaseAdapter {
        private List<BuildingEntity> mDatas;
        private LayoutInflater inflater;
        private Activity activity;

        @SuppressWarnings("static-access")
        public MyHistoryProjectListAdapter(Activity activity, List<BuildingEntity> mDatas) {
            super();
            this.mDatas = mDatas;
            this.activity = activity;
            inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is returned as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is passed in. Its child views are
            // looked up once and kept in a ViewHolder stored as the row's tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_order, null);
                viewHolder.mTvDate = (TextView) convertView.findViewById(R.id.tv_date);
                viewHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.mTvArea = (TextView) convertView.findViewById(R.id.tv_area);
                viewHolder.mTvImage = (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.mTvDeveloper = (TextView) convertView.findViewById(R.id.tv_developer);
                viewHolder.mTvAddress = (TextView) convertView.findViewById(R.id.tv_address);
                viewHolder.mTvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
                viewHolder.mTvStructure = (TextView) convertView.findViewById(R.id.tv_structure);
                viewHolder.gridTagsView = (RecyclerView) convertView.findViewById(R.id.grid_view_tag);

                viewHolder.gridTagsView.setHasFixedSize(true);
                // Tags are laid out four to a row.
                RecyclerView.LayoutManager layoutManager = new GridLayoutManager(activity, 4);
                viewHolder.gridTagsView.setLayoutManager(layoutManager);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            BuildingEntity entity = mDatas.get(position);
            TextUtil.setText(viewHolder.mTvName, entity.name);
            TextUtil.setText(viewHolder.mTvDate, entity.startDateFormat + "-", entity.endDateFormat);
            TextUtil.setText(viewHolder.mTvArea, entity.areaFormat);
            TextUtil.setText(viewHolder.mTvDeveloper, entity.developer);
            TextUtil.setText(viewHolder.mTvStructure, entity.structureFormat);
            TextUtil.setText(viewHolder.mTvAddress, entity.address);
            TextUtil.setText(viewHolder.mTvDistance, entity.distance);

            // A new tag adapter is made for this entry on every bind. When tags is null the grid
            // is hidden, so a recycled row does not keep showing tags from an earlier entry.
            if (entity.tags != null) {
                TagGridAdapter mAdapter = new TagGridAdapter(activity, entity.tags, true);
                mAdapter.setOnClickItemListener(new TagGridAdapter.OnClickItemListener() {
					
					@Override
					public void onClick(int position, CodeItem codeItem) {
					}
				});
                viewHolder.gridTagsView.setAdapter(mAdapter);
                viewHolder.gridTagsView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.gridTagsView.setVisibility(View.GONE);
            }

            // The image URL goes through Images.zoomToW200 before Picasso loads it, and the
            // default picture shows until the image arrives.
            if (entity.image != null) {
                Picasso.with(activity).load(Images.zoomToW200(entity.image)).placeholder(R.drawable.item_defaut_img).into(viewHolder.mTvImage);
            } else {
                // With no image, any pending Picasso load for this recycled ImageView is cancelled
                // first, so it cannot later replace the default picture.
                Picasso.with(activity).cancelRequest(viewHolder.mTvImage);
                viewHolder.mTvImage.setImageResource(R.drawable.item_defaut_img);
            }
            return convertView;
        }

        /**
         * Keeps one row's child views so getView can skip findViewById on recycled rows.
         */
        class ViewHolder {
            TextView mTvName;
            TextView mTvDate;
            TextView mTvArea;
            ImageView mTvImage;
            TextView mTvDeveloper;
            TextView mTvAddress;
            TextView mTvDistance;
            TextView mTvStructure;
            RecyclerView gridTagsView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before loadList, because the callback uses mDatas and the views it
        // binds.
        setContentView(R.layout.activity_my_history_project);
        initViews();
        loadList();
    }

}
