/*
 * Shows a paged list of recruitment entries the user has already viewed. The entries come from
 * AndroidBackend.myHistory, called with type "L" and the coordinates held in SplashActivity.
 * loadList fetches page 1 and replaces the list, while appendList fetches the next page and adds
 * to it. Both parse the reply inside the callback and post list changes through runOnUiThread. The
 * fields page and totalpages are shared state: judgePage sets them after a reload, and appendList
 * moves page forward, then steps it back if the request fails. Pull gestures and the load-more
 * text start these loads, the inner adapter draws each LabourEntity, and tapping a row opens the
 * detail screen.
 */
package com.cylarel.gch.activity.history;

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
import com.cylarel.gch.ProjectPersonDetailActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.SplashActivity;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.work.LabourEntity;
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
 * 我浏览过的招工
 */
public class MyHistoryRecruitmentActivity extends Activity {

    /**
     * Total page count from the server's pager. Both load paths update it, and appendList stops
     * requesting pages once page reaches it.
     */
    int totalpages;
    private XListView lstMyHistoryRecruitment;
    private PullToRefreshScrollView scrollView;
    private TextView tv_history_recruitment;
    private TextView no_data_tv;
    /**
     * 当前页
     */
    private int page = 0;

    /**
     * The one list the activity owns. The adapter and the item click handler use this same
     * instance, so clearing or adding here changes both the rows shown and what a tapped position
     * points to.
     */
    private List<LabourEntity> listData;
    private MyHistoryRecruitmentListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_history_recruitment);

        // initViews must run first because it creates listData and finds the views that loadList
        // uses. With the order reversed, listData.clear() would hit a null list.
        initViews();
        loadList();
    }

    /**
     * 校验reply
     */
    private boolean sanity(Map<String, Object> reply){
        // A reply is accepted only if it exists and its "data" entry is a Map. A missing or
        // non-map "data" makes both callers dismiss the progress dialog and return with the list
        // unchanged.
        if(reply == null //
                || reply.get("data") == null //
                || (!(reply.get("data") instanceof Map))){
            return false;
        }
        return true;
    }

    /**
     * 追加列表数据
     */
    private void appendList(){
        if(page < totalpages){  //如果当前页小于总页数，就加载下一页
            CommonUtil.showProgressDialog(MyHistoryRecruitmentActivity.this);
            // page moves forward before the request, so the request asks for the next page. For
            // example, on page 1 of 3 it requests page 2. Every failure path below steps page
            // back, so a retry asks for the same page again.
            page++;
            final TaskCallback callback = new TaskCallback() {
                @SuppressWarnings("unchecked")
                @Override
                public void success(final Object message) {
                    @SuppressWarnings("rawtypes")
                    final Map result = (Map) message;
                    if(sanity(result) == false){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The step back here runs on the UI thread together with
                                // dismissing the dialog, because this branch posts a runnable.
                                page--;
                                CommonUtil.dismissProgressDialog();
                            }
                        });
                        return;
                    }
                    Gson gson = new Gson();
                    try{
                        // The reply map is turned into JSON, "data" is read back as a string and
                        // parsed again, and Gson then reads "pager" and "historys" out of that
                        // object.
                        JSONObject jsonData = new JSONObject(result);
                        JSONObject jsonData1 = new JSONObject(jsonData.getString("data"));
                        PagerDto pager = gson.fromJson(jsonData1.getString("pager"), new TypeToken<PagerDto>() {
                        }.getType());
                        // totalpages is refreshed from every page reply, so the stopping point
                        // follows the latest count the server reports.
                        totalpages = pager.pages;
                        final List<LabourEntity> tempdata = gson.fromJson(jsonData1.getString("historys"), new TypeToken<List<LabourEntity>>() {
                        }.getType());
                        // The adapter holds this same list instance, so adding below and calling
                        // notifyDataSetChanged is enough to show the new rows.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listData.addAll(tempdata);
                                if(adapter == null){
                                    adapter = new MyHistoryRecruitmentListAdapter(MyHistoryRecruitmentActivity.this, listData);
                                    lstMyHistoryRecruitment.setAdapter(adapter);
                                }else{
                                    adapter.notifyDataSetChanged();
                                }
                                // Hides the load-more text once the last page has arrived. For
                                // example, with pages=3 it disappears after page 3 is appended.
                                if(page >= totalpages){
                                    tv_history_recruitment.setVisibility(View.GONE);
                                }
                            }
                        });
                        // Dismissed right after the UI update is posted, not inside the runnable,
                        // so the dialog may close before the new rows are drawn.
                        CommonUtil.dismissProgressDialog();
                    }catch(JSONException e){
                        e.printStackTrace();
                        // A malformed "data", "pager" or "historys" rolls back the page step, the
                        // same as a reply that fails the sanity check.
                        page--;
                        CommonUtil.dismissProgressDialog();
                    }
                }

                @Override
                public void fail(Object message) {
                    Log.e("my_history", String.valueOf(message));
                    // A network or backend failure also gives back the page that was taken, so the
                    // next pull or tap asks for it again.
                    page--;
                    CommonUtil.dismissProgressDialog();
                }
            };

            //请求网络，检索列表数据
            AndroidBackend.instannce.myHistory(callback, "L", page, SplashActivity.mLongitude, SplashActivity.mLatitude);
        }
    }

    private void loadList(){
        CommonUtil.showProgressDialog(MyHistoryRecruitmentActivity.this);
        // The list is emptied and the adapter notified before the request goes out, so old rows
        // disappear while page 1 loads.
        listData.clear();
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }

        final TaskCallback callback = new TaskCallback() {

            @Override
            public void success(final Object message) {
                @SuppressWarnings("rawtypes")

                final Map result = (Map) message;
                if(sanity(result) == false){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.dismissProgressDialog();
                        }
                    });
                    return;
                }

                Gson gson = new Gson();
                try{
                    JSONObject jsonData = new JSONObject(result);
                    JSONObject jsonData1 = new JSONObject(jsonData.getString("data"));
                    PagerDto pager = gson.fromJson(jsonData1.getString("pager"), new TypeToken<PagerDto>() {
                    }.getType());
                    totalpages = pager.pages;
                    final List<LabourEntity> tempdata = gson.fromJson(jsonData1.getString("historys"), new TypeToken<List<LabourEntity>>() {
                    }.getType());
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            listData.addAll(tempdata);
                            // Sets page and totalpages from the raw pager map, so later appendList
                            // calls continue after the page the server says it returned.
                            judgePage((Map<String, Object>) result.get("data"));
                            if(adapter == null){
                                adapter = new MyHistoryRecruitmentListAdapter(MyHistoryRecruitmentActivity.this, listData);
                                lstMyHistoryRecruitment.setAdapter(adapter);
                            }else{
                                adapter.notifyDataSetChanged();
                            }
                            // Picks which view is visible from the row count. For example, zero
                            // entries in "historys" hide the scroll view and show the layout_tip
                            // layout.
                            if(adapter.getCount() > 0){
                                scrollView.setVisibility(View.VISIBLE);
                                findViewById(R.id.layout_tip).setVisibility(View.GONE);
                            }else{
                                scrollView.setVisibility(View.GONE);
                                findViewById(R.id.layout_tip).setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    CommonUtil.dismissProgressDialog();
                }catch(JSONException e){
                    e.printStackTrace();
                    CommonUtil.dismissProgressDialog();
                }
            }

            @Override
            public void fail(Object message) {
                Log.e("my_history", String.valueOf(message));
                CommonUtil.dismissProgressDialog();
            }
        };
        //请求网络，检索列表数据
        AndroidBackend.instannce.myHistory(callback, "L", 1, SplashActivity.mLongitude, SplashActivity.mLatitude);

    }

    /**
     * Reads "pages" and "currentPage" by turning each value into a string and parsing it. For
     * example, pages=3 and currentPage=1 set page to 1 and show the click_load_more text, and
     * appendList then fetches pages 2 and 3.
     */
    public void judgePage(Map<String, Object> data){
        Map<String, Object> pager = (Map<String, Object>) data.get("pager");
        totalpages = Integer.parseInt("" + pager.get("pages"));
        page = Integer.parseInt("" + pager.get("currentPage"));
        if(page < totalpages){
            tv_history_recruitment.setVisibility(View.VISIBLE);
            tv_history_recruitment.setText(getString(R.string.click_load_more));
        }else{
            tv_history_recruitment.setVisibility(View.GONE);
        }
    }

    private void initViews(){
        listData = new ArrayList<LabourEntity>();
        lstMyHistoryRecruitment = (XListView) findViewById(R.id.lst_my_history_recruitment);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.scolv_history_recruitment);
        tv_history_recruitment = (TextView) findViewById(R.id.tv_history_recruitment);
        no_data_tv = (TextView) findViewById(R.id.no_data_tv);
        no_data_tv.setText(getString(R.string.nodata1));
        tv_history_recruitment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                appendList();
                // onRefreshComplete is called right after the request starts, so the pull
                // indicator resets without waiting for the reply.
                scrollView.onRefreshComplete();
            }
        });
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView){
                // Pulling down reloads from page 1, while pulling up appends the next page the
                // same way as tapping the load-more text.
                loadList();
                scrollView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView){
                appendList();
                scrollView.onRefreshComplete();
            }
        });
        lstMyHistoryRecruitment.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id){
                        Intent intent = new Intent(MyHistoryRecruitmentActivity.this, ProjectPersonDetailActivity.class);
                        // position indexes listData directly. This works because the adapter shows
                        // that same list in the same order. The entity's id is passed to the
                        // detail activity as a string under the key "id".
                        intent.putExtra("id", listData.get(position).entityId.toString());
                        startActivity(intent);
                    }
                });
    }

    /**
     * Holds the list it is given, not a copy, so getCount and getView reflect any change to
     * listData once notifyDataSetChanged is called.
     */
    class MyHistoryRecruitmentListAdapter extends BaseAdapter {
        private Activity activity;
        private LayoutInflater inflater;
        private List<LabourEntity> values;

        public MyHistoryRecruitmentListAdapter(Activity activity, List<LabourEntity> values){
            this.values = values;
            this.activity = activity;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount(){
            return values.size();
        }

        @Override
        public Object getItem(int position){
            return values.get(position);
        }

        @Override
        public long getItemId(int position){
            // Each row's id is simply its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            ViewHolder vIewHolder;
            // A new row is inflated and its child views are looked up only when no recycled view
            // is offered. The lookups are stored in the tag, and recycled rows reuse that holder.
            if(convertView == null){
                vIewHolder = new ViewHolder();
                // Inflated with a null parent, so the row's root layout parameters from the XML
                // are not applied against the list.
                convertView = inflater.inflate(R.layout.list_person, null);
                vIewHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                vIewHolder.mTvRefreshTime = (TextView) convertView.findViewById(R.id.tv_refreshTime);
                vIewHolder.mTvPosition = (TextView) convertView.findViewById(R.id.tv_position);
                vIewHolder.mTvStandard = (TextView) convertView.findViewById(R.id.tv_standard);
                vIewHolder.mTvImage = (ImageView) convertView.findViewById(R.id.icon);

                vIewHolder.mTvGroupType = (TextView) convertView.findViewById(R.id.tv_groupType); //班组类别
                vIewHolder.mTvAlaryPaid = (TextView) convertView.findViewById(R.id.tv_alaryPaid); //薪资待遇
                vIewHolder.mTvAddress = (TextView) convertView.findViewById(R.id.tv_address);//地址

                vIewHolder.mTvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
                convertView.setTag(vIewHolder);
            }else{
                vIewHolder = (ViewHolder) convertView.getTag();
            }

            LabourEntity entity = values.get(position); // 获取数据

            // 添加数据到控件
            TextUtil.setText(vIewHolder.mTvTitle, entity.labourTitle);
            TextUtil.setText(vIewHolder.mTvRefreshTime, entity.refreshTimeFormat);
            TextUtil.setText(vIewHolder.mTvPosition, entity.positionFormat);
            TextUtil.setText(vIewHolder.mTvStandard, entity.standardFormat);
            TextUtil.setText(vIewHolder.mTvAddress, entity.address);

            TextUtil.setText(vIewHolder.mTvDistance, entity.distance);
            TextUtil.setText(vIewHolder.mTvGroupType, entity.groupTypeFormat);
            TextUtil.setText(vIewHolder.mTvAlaryPaid, entity.salaryPaidFormat);

            if(entity.buildingImage != null){
                loadImage(entity.buildingImage, vIewHolder.mTvImage);
            }else{
                // When there is no image, any pending Picasso load aimed at this recycled
                // ImageView is cancelled, so an earlier row's picture cannot arrive after the
                // default drawable is set.
                Picasso.with(activity).cancelRequest(vIewHolder.mTvImage);
                vIewHolder.mTvImage.setImageResource(R.drawable.item_defaut_img);
            }

            return convertView;
        }

        /**
         * Loads the image with Picasso through runOnUiThread. getView already runs on the UI
         * thread, where Activity.runOnUiThread runs the task at once. The URL first goes through
         * Images.zoomToW200, and the default drawable shows until the image arrives.
         */
        private void loadImage(final String imageUrl, final ImageView imageView){
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run(){
                    Picasso.with(MyHistoryRecruitmentListAdapter.this.activity).load(Images.zoomToW200(imageUrl)).placeholder(R.drawable.item_defaut_img).into(imageView);
                }
            });

        }

        /**
         * Caches the child views of one list_person row, so getView can fill recycled rows without
         * searching for the views again.
         */
        class ViewHolder {
            TextView mTvTitle;
            TextView mTvRefreshTime;
            TextView mTvPosition;
            TextView mTvStandard;
            ImageView mTvImage;
            TextView mTvGroupType;//班组类别
            TextView mTvAlaryPaid;//薪资待遇
            TextView mTvAddress;//地址
            TextView mTvDistance;
        }
    }
}
