/*
 * Shows the user's saved job listings in a paged list, loaded from the backend's favorites call
 * with type "J" and the location held in SplashActivity. loadList fetches page 1 and replaces the
 * rows, while appendList fetches the next page and adds to them. Both read the "pager" and
 * "favorites" entries of the reply's "data" map and post list changes to the UI thread. The data
 * list is shared by reference with the adapter, so notifyDataSetChanged shows each change. The
 * page and totalpages fields carry paging state between calls. Pulling down reloads; pulling up or
 * tapping the load-more text appends.
 */
package com.cylarel.gch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.work.JobEntity;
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

public class MyFavoritesEmploymentActivity extends Activity {

    private XListView lstMyHistoryEmployment;
    private PullToRefreshScrollView scrollView;
    private TextView tv_history_employment;
    private TextView no_data_tv;

    /**
     * The same list object the adapter reads as values. It is only changed inside runOnUiThread
     * blocks, after which the adapter is refreshed.
     */
    private List<JobEntity> data;
    /**
     * The last page requested or reported, starting at 1. appendList raises it before requesting,
     * and judgePage resets it from the server's currentPage.
     */
    private int page = 1;
    private MyHistoryEmploymentListAdapter adapter;
    /**
     * The page count from the last parsed pager. It starts at 0, so appendList's page < totalpages
     * check blocks appending until a load has succeeded.
     */
    int totalpages;

    /**
     * Accepts a reply only when its "data" entry is itself a map, because both load paths and
     * judgePage read "pager" and "favorites" from inside it.
     */
    private boolean sanity(final Map<String, Object> result) {
        return result != null && result.get("data") != null && result.get("data") instanceof Map<?, ?>;
    }

    /**
     * Requests page + 1 and appends its favorites. For example, with page 1 and totalpages 3 it
     * asks for page 2; at page 3 it returns with no request and no progress dialog.
     */
    private void appendList() {
        if (page < totalpages) {
            CommonUtil.showProgressDialog(this);
            // The counter is advanced before the request so that the call below asks for the next
            // page.
            page += 1;
            AndroidBackend.instannce.myFavorites(new TaskCallback() {
                @Override
                public void success(final Object message) {
                    final Map<String, Object> result = (Map<String, Object>) message;
                    // A reply without a usable "data" map only closes the progress dialog, and the
                    // rows already shown stay.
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
                    try {
                        // The map is turned into a JSONObject, and the text form of "data" is
                        // parsed again so Gson can bind "pager" and "favorites" into typed
                        // objects.
                        JSONObject jsonData = new JSONObject(result);
                        JSONObject jsonData2 = new JSONObject(jsonData.getString("data"));
                        PagerDto pager = gson.fromJson(jsonData2.getString("pager"), new TypeToken<PagerDto>(){}.getType());
                        // Only the page count is taken from this reply. page keeps its locally
                        // raised value, and since judgePage is not called, the load-more text
                        // keeps its current visibility.
                        totalpages = pager.pages;
                        final List<JobEntity> tempdata = gson.fromJson(jsonData2.getString("favorites"), new TypeToken<List<JobEntity>>(){}.getType());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                data.addAll(tempdata);
                                // The adapter is built lazily by whichever load succeeds first,
                                // then reused for later changes.
                                if (adapter == null) {
                                    adapter = new MyHistoryEmploymentListAdapter(MyFavoritesEmploymentActivity.this, data);
                                    lstMyHistoryEmployment.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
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
                    // A failed request is only logged and the dialog closed.
                    Log.e("my_history", String.valueOf(message));
                    CommonUtil.dismissProgressDialog();
                }
            }, "J", page, SplashActivity.mLongitude, SplashActivity.mLatitude);
        }
    }

    /**
     * Fetches page 1. On success it replaces the list contents, updates paging from the reply and
     * chooses between showing the list and the empty-state tip.
     */
    private void loadList() {
        CommonUtil.showProgressDialog(this);
        AndroidBackend.instannce.myFavorites(new TaskCallback() {
            @Override
            public void success(final Object message) {

                final Map<String, Object> result = (Map<String, Object>) message;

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
                try {
                    JSONObject jsonData = new JSONObject(result);
                    JSONObject jsonData2 = new JSONObject(jsonData.getString("data"));
                    PagerDto pager = gson.fromJson(jsonData2.getString("pager"), new TypeToken<PagerDto>(){}.getType());
                    totalpages = pager.pages;
                    final List<JobEntity> tempdata = gson.fromJson(jsonData2.getString("favorites"), new TypeToken<List<JobEntity>>(){}.getType());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list is emptied only when the first page arrives, so a failed or
                            // rejected refresh keeps the rows shown.
                            data.clear();
                            data.addAll(tempdata);
                            // judgePage reads the raw reply map rather than the Gson pager, and it
                            // resets page to the server's currentPage, so appending after a reload
                            // continues from the reported page.
                            judgePage((Map<String, Object>)result.get("data"));
                            if (adapter == null) {
                                adapter = new MyHistoryEmploymentListAdapter(MyFavoritesEmploymentActivity.this, data);
                                lstMyHistoryEmployment.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }

                            // With zero favorites, the scroll view is hidden and the tip layout is
                            // shown instead.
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
        }, "J", 1, SplashActivity.mLongitude, SplashActivity.mLatitude);
    }

    /**
     * Binds the views and wires the three paging triggers. data is created first because the click
     * handler and the load callbacks use it.
     */
    private void initViews() {
        data = new ArrayList<JobEntity>();
        lstMyHistoryEmployment = (XListView) findViewById(R.id.lst_my_history_employment);

        scrollView = (PullToRefreshScrollView) findViewById(R.id.scolv_history_employment);

        tv_history_employment = (TextView) findViewById(R.id.tv_history_employment);

        no_data_tv = (TextView) findViewById(R.id.no_data_tv);

        no_data_tv.setText(getString(R.string.no_save_data));

        // Tapping the load-more text appends the next page, the same as pulling up.
        tv_history_employment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendList();
                scrollView.onRefreshComplete();
            }
        });

        // OnRefreshListener2 gives separate callbacks for pulling down (reload from page 1) and
        // pulling up (append).
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                loadList();
                scrollView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                appendList();
                scrollView.onRefreshComplete();
            }
        });
        lstMyHistoryEmployment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyFavoritesEmploymentActivity.this, ProjectJobDetailActivity.class);
                // The clicked row's entityId is sent as a string "id" extra to the detail screen.
                // position is used directly as an index into data.
                intent.putExtra("id", data.get(position).entityId.toString());
                startActivity(intent);
            }
        });
    }

    /**
     * The parameter shadows the data field and holds the reply's "data" map. Each pager value is
     * turned into its string form before parsing, so both numbers and numeric strings are
     * accepted. For example, pages 3 with currentPage 1 shows the load-more text, while pages 1
     * with currentPage 1 hides it. A missing key becomes the text "null", which parseInt rejects
     * with NumberFormatException.
     */
    public void judgePage(Map<String, Object> data) {
        Map<String, Object> pager = (Map<String, Object>) data.get("pager");
        totalpages = Integer.parseInt(pager.get("pages") + "");
        page = Integer.parseInt(pager.get("currentPage") + "");
        if (page < totalpages) {
            tv_history_employment.setVisibility(View.VISIBLE);
            tv_history_employment.setText(getString(R.string.click_load_more));
        } else {
            tv_history_employment.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_history_employment);

        // initViews must run before loadList, because the load callbacks use the data list, list
        // view and scroll view that it sets up.
        initViews();

        loadList();
    }

    //收藏职位列表的适配器
    class MyHistoryEmploymentListAdapter extends BaseAdapter {
        /**
         * Caches a row's child views in the row's tag so that recycled rows skip the findViewById
         * lookups.
         */
        class VIewHOlder {
            TextView mTvTitle;
            TextView mTvRefreshTime;
            TextView mTvPosition;
            TextView mTvSalary;
            TextView mTvEducation;
            TextView mTvExperience;
            TextView mTvPersons;
            TextView mTvAddress;
            TextView mTvDistance;
            ImageView mTvImage;
        }

        private LayoutInflater inflater; //填充器
        private List<JobEntity> values; // 选项
        private Activity activity;

        /**
         * values is kept by reference, not copied, so the activity's edits to its data list appear
         * here once notifyDataSetChanged is called.
         */
        public MyHistoryEmploymentListAdapter(Activity activity, List<JobEntity> values) {
            this.values = values;
            this.activity = activity;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Object getItem(int position) {
            return values.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so the same id can point to a different job after a
            // reload.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            VIewHOlder holder;

            // A new row is inflated only when the list has no recycled view to offer; otherwise
            // the cached holder is reused.
            if (convertView == null) {

                holder = new VIewHOlder();
                convertView = inflater.inflate(R.layout.list_job, null);
                holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.mTvRefreshTime = (TextView) convertView.findViewById(R.id.tv_refreshTime);
                holder.mTvPosition = (TextView) convertView.findViewById(R.id.tv_position);
                holder.mTvSalary = (TextView) convertView.findViewById(R.id.tv_salary);
                holder.mTvImage = (ImageView) convertView.findViewById(R.id.icon);
                holder.mTvEducation = (TextView) convertView.findViewById(R.id.tv_education);
                holder.mTvExperience = (TextView) convertView.findViewById(R.id.tv_experience);
                holder.mTvPersons = (TextView) convertView.findViewById(R.id.tv_persons);
                holder.mTvAddress = (TextView) convertView.findViewById(R.id.tv_address);
                holder.mTvDistance = (TextView) convertView.findViewById(R.id.tv_distance);

                convertView.setTag(holder);
            } else {

                holder = (VIewHOlder) convertView.getTag();
            }

            TextUtil.setText(holder.mTvTitle, values.get(position).title);
            TextUtil.setText(holder.mTvRefreshTime, values.get(position).refreshTimeFormat);
            TextUtil.setText(holder.mTvPosition, values.get(position).positionFormat);
            TextUtil.setText(holder.mTvSalary, values.get(position).salaryFormat);
            TextUtil.setText(holder.mTvAddress, values.get(position).address);
            TextUtil.setText(holder.mTvDistance, values.get(position).distance);
            TextUtil.setText(holder.mTvEducation, values.get(position).educationFormat);
            TextUtil.setText(holder.mTvPersons, values.get(position).personsFormat);
            TextUtil.setText(holder.mTvExperience, values.get(position).experienceFormat);

            // Rows are recycled, so a job without an image must reset the icon to the default, or
            // it would keep the previous row's picture.
            if(values.get(position).image !=null){
                loadImage(values.get(position).image, holder.mTvImage);
            }else {
                holder.mTvImage.setImageResource(R.drawable.item_defaut_img);
            }
            return convertView;
        }

        /**
         * getView runs on the main thread, so runOnUiThread runs this load at once. Picasso loads
         * the URL returned by Images.zoomToW200 and shows the default drawable until the image
         * arrives.
         */
        private void loadImage(final String images, final ImageView imageView) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Picasso.with(activity).load(Images.zoomToW200(images)).placeholder(R.drawable.item_defaut_img).into(imageView);
                }
            });
        }
    }
}
