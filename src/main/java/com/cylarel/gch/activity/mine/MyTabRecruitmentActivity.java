/*
 * Shows the current user's recruitment postings in a pull-to-refresh scroll view, with one row per
 * posting added to a LinearLayout. loadList fetches page 0 and replaces every row, while
 * appendList fetches the next page and adds its rows below the existing ones. Both pass success
 * work to the UI thread, call judgePage to store the server's pager state in page and totalpages,
 * and then build rows with the inner adapter's getView. The adapter is never attached to a list
 * view; it only inflates rows and wires each row's edit, detail and refresh buttons to other
 * screens and backend calls.
 */
package com.cylarel.gch.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cylarel.gch.ProjectPersonActivity;
import com.cylarel.gch.ProjectPersonDetailActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.utils.AndroidBackend;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.TaskCallback;
import com.cylarel.gch.utils.Utils;

import java.util.List;
import java.util.Map;

public class MyTabRecruitmentActivity extends Activity {

    private PullToRefreshScrollView scrollView;
    private LinearLayout lstMyTabRecruitment;
    private MyTabRecruitmentListAdapter adapter;
    private Handler handler = new Handler();
    private TextView tv_my_tab_recruitment;

    /**
     * Returns true only when the response is non-null and its "data" entry is a Map; a null
     * response, a missing "data" or a non-map value all give false, so callers can safely cast
     * "data" to a Map afterwards.
     */
    private boolean sanity(Map<String, Object> result){
        return result == null || result.get("data") == null || !(result.get("data") instanceof Map) ? false : true;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tab_recruitment);

        // initViews must run before loadList, because the load callback writes into
        // lstMyTabRecruitment and scrollView.
        initViews();
        loadList();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 74565 causes a full reload, and the request code is not checked, so
        // either child screen (both started with 4129) can trigger it; any other result keeps the
        // current rows.
        if(resultCode == 74565){
            loadList();
        }
    }

    /**
     * page holds the page index last confirmed by judgePage, and totalpages holds the server's
     * page count; both start at 0, so appendList does nothing until a load has succeeded.
     */
    private int page=0;
    int totalpages;
    /**
     * Opens the progress dialog, then requests the next page only while page < totalpages; for
     * example, page 0 with totalpages 3 becomes page 1, and page 1 is requested. On success,
     * judgePage then overwrites page with the server's currentPage.
     */
    private void appendList(){

         CommonUtil.showProgressDialog(this);
        if (page < totalpages) {
            page++;
            AndroidBackend.instannce.myRecruitments(new TaskCallback() {
                @Override
                public void success(Object message) {
                    final Map<String, Object> result = (Map<String, Object>) message;

                    // On an invalid response, the earlier increment is undone on the UI thread, so
                    // the same page is requested again next time.
                    if (!sanity(result)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                page--;
                                CommonUtil.dismissProgressDialog();
                            }
                        });

                        return;
                    }
                    final Map<String, Object> data = (Map<String, Object>) result.get("data");

                    // A new local adapter wraps only this page's "labours" list, and its rows are
                    // appended after those already shown.
                    final MyTabRecruitmentListAdapter adapter = new MyTabRecruitmentListAdapter(MyTabRecruitmentActivity.this, (List<Map<String, Object>>) data.get("labours"));
                    if (adapter.getCount() > 0) {
                        page++;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            judgePage(data);
                            // Each row is built with a null convertView, so a fresh layout is
                            // inflated for it; tapping the row opens the detail screen with the
                            // item's id as text.
                            for (int i = 0; i < adapter.getCount(); i++) {
                                View v = adapter.getView(i, null, null);
                                final Map<String, Object> item = (Map<String, Object>) adapter.getItem(i);
                                v.setClickable(true);
                                v.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(MyTabRecruitmentActivity.this, ProjectPersonDetailActivity.class);
                                        intent.putExtra("id", String.valueOf(item.get("id")));
                                        startActivityForResult(intent, 4129);
                                    }
                                });
                                lstMyTabRecruitment.addView(v);
                            }
                            // The scroll view is hidden when no rows exist at all and shown as
                            // soon as there is at least one.
                            if(lstMyTabRecruitment.getChildCount() > 0){
                                scrollView.setVisibility(View.VISIBLE);
                            }else{
                                scrollView.setVisibility(View.GONE);
                            }
                            CommonUtil.dismissProgressDialog();
                        }
                    });

                }

                @Override
                public void fail(Object message) {
                    Log.e("my_favorites", String.valueOf(message));
                    // A failed request also rolls page back so the page can be requested again.
                    page--;
                    CommonUtil.dismissProgressDialog();
                }
            },page);
        }else {
            // Closes the dialog opened at the top of this method when there are no more pages;
            // otherwise it would stay on screen.
            CommonUtil.dismissProgressDialog();
        }
    }


    /**
     * Always requests page 0; on success it clears all rows before adding new ones, so a pull-down
     * or a return with result 74565 replaces the list instead of duplicating it.
     */
    private void loadList() {
        CommonUtil.showProgressDialog(this);
        AndroidBackend.instannce.myRecruitments(new TaskCallback() {
            @Override
            public void success(Object message) {
                final Map<String, Object> result = (Map<String, Object>) message;

                // On an invalid response, only the dialog is closed and the rows already shown
                // stay as they are.
                if (!sanity(result)) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.dismissProgressDialog();
                        }
                    });
                    return;
                }
                final Map<String, Object> data = (Map<String, Object>) result.get("data");

                final MyTabRecruitmentListAdapter adapter = new MyTabRecruitmentListAdapter(MyTabRecruitmentActivity.this, (List<Map<String, Object>>) data.get("labours"));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lstMyTabRecruitment.removeAllViews();
                        judgePage(data);
                        for(int i=0;i<adapter.getCount();i++) {
                            View v = adapter.getView(i, null, null);
                            final Map<String, Object> item = (Map<String, Object>) adapter.getItem(i);
                            v.setClickable(true);
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                   Intent intent = new Intent(MyTabRecruitmentActivity.this,ProjectPersonDetailActivity.class);
                                   intent.putExtra("id",String.valueOf(item.get("id")));
                                   startActivityForResult(intent,4129);
                                }
                            });
                            lstMyTabRecruitment.addView(v);
                        }
                        if(lstMyTabRecruitment.getChildCount() > 0){
                            scrollView.setVisibility(View.VISIBLE);
                        }else{
                            scrollView.setVisibility(View.GONE);
                        }
                        CommonUtil.dismissProgressDialog();
                    }
                });

            }

            @Override
            public void fail(Object message) {
                // A network failure leaves the list and the pager state unchanged.
                Log.e("my_tab", String.valueOf(message));
                CommonUtil.dismissProgressDialog();
            }
        },0);
    }

    /**
     * Pulling down reloads the list, and pulling up or tapping the text view loads the next page.
     * onRefreshComplete is called right after the request starts, so the pull indicator stops
     * before the data arrives.
     */
    private void initViews(){
	    scrollView = (PullToRefreshScrollView) findViewById(R.id.scolv_my_tab_recruitment);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadList();
                scrollView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                appendList();
                scrollView.onRefreshComplete();
            }
        });
        lstMyTabRecruitment = (LinearLayout) findViewById(R.id.lst_my_tab_recruitment);
        tv_my_tab_recruitment = (TextView) findViewById(R.id.tv_my_tab_recruitment);
        tv_my_tab_recruitment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendList();

                scrollView.onRefreshComplete();
            }
        });
    }

    /**
     * Reads pager.pages and pager.currentPage from the response and converts each with + "" and
     * parseInt. A missing pager map throws a NullPointerException, and a missing key becomes the
     * text "null", so parseInt throws a NumberFormatException.
     */
    public void judgePage(Map<String, Object> data) {
        Map<String, Object> pager = (Map<String, Object>) data.get("pager");
        totalpages = Integer.parseInt(pager.get("pages") + "");
        int currentPage = Integer.parseInt(pager.get("currentPage") + "");
        page = currentPage;
    }


    /**
     * Wraps one page of postings as maps; getItemId is simply the position. The list passed in
     * must be non-null, because getCount calls size on it.
     */
    class MyTabRecruitmentListAdapter extends BaseAdapter {
        private Activity activity;
        private List<Map<String, Object>> values;
        private LayoutInflater inflater;

        public MyTabRecruitmentListAdapter(Activity activity, List<Map<String, Object>> values) {
            this.values = values;
            this.activity = activity;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public class ViewHolder {
            TextView
                    itemTitle,
                    itemViews,
                    itemPublishDate,
                    itemProject,
                    itemStatus;
        }

        @Override
        public int getCount() {
            return this.values.size();
        }

        @Override
        public Object getItem(int position) {
            return this.values.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Uses the ViewHolder tag when a view is reused, but callers in this activity always
            // pass null, so each call inflates a new row.
            View v = convertView;
            ViewHolder holder;
            if (v == null) {
                v = inflater.inflate(R.layout.item_my_tab_recruitment, null);
                holder = new ViewHolder();

                holder.itemTitle = (TextView) v.findViewById(R.id.tv_my_tab_recruitment_title);
                holder.itemViews = (TextView) v.findViewById(R.id.tv_my_tab_recruitment_viewed);
                holder.itemPublishDate = (TextView) v.findViewById(R.id.tv_my_tab_recruitment_publish_date);
                holder.itemProject = (TextView) v.findViewById(R.id.tv_my_tab_recruitment_project);
                holder.itemStatus = (TextView) v.findViewById(R.id.tv_my_tab_recruitment_status);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            final Map<String, Object> item = this.values.get(position);
            RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.rl_my_tab_edit_recruitment);
            final String status = (String) item.get("status");
            rl.setClickable(true);
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By default the edit screen opens; status is captured when the row is built,
                    // so a later change on the server is not seen until the rows are rebuilt.
                    Intent intent = new Intent(MyTabRecruitmentActivity.this, ProjectPersonActivity.class);
                    //已通过或已拒绝的招聘只打开详情页

                    if("P".equals(status) || "R".equals(status)) {

                        intent = new Intent(MyTabRecruitmentActivity.this, ProjectPersonDetailActivity.class);
                    }
                    intent.putExtra("id", String.valueOf(((Map<String, Object>) getItem(position)).get("id")));
                    startActivityForResult(intent, 4129);
                }
            });
            // The item id as text, or "null" when missing, is sent to refreshRecruitments when the
            // refresh button is tapped.
            final String id = String.valueOf(item.get("id"));

            RelativeLayout rlRefresh = (RelativeLayout) v.findViewById(R.id.rl_my_tab_refresh_recruitment);
            rlRefresh.setClickable(true);
            rlRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AndroidBackend.instannce.refreshRecruitments(new TaskCallback() {
                        @Override
                        public void success(Object message) {
                            Log.i("my_tab", String.valueOf(message));
                            // The toast is posted through the activity's Handler, created when the
                            // activity is constructed on the main thread, so it runs there
                            // whichever thread delivers the callback.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtil.showToast(activity,"刷新成功！");
                                }
                            });
                        }

                        @Override
                        public void fail(Object message) {
                            Log.e("my_tab", String.valueOf(message));
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtil.showToast(activity,"刷新失败！");
                                }
                            });
                        }
                    },id);
                }
            });

            holder.itemTitle.setText(String.valueOf(item.get("title")));
            // String.valueOf turns a missing buildingName into the text "null", and that text is
            // what Utils.stringIsNull checks before the project label is set.
            if(Utils.stringIsNull(String.valueOf(item.get("buildingName")))){
                holder.itemProject.setText("");
            }else{
                holder.itemProject.setText(String.valueOf(item.get("buildingName")));
            }
            // Views and publish date are shown with fixed suffixes; a missing value appears as
            // "null" followed by the suffix.
            holder.itemViews.setText(item.get("views")+"次");
            holder.itemPublishDate.setText(item.get("refreshTimeFormat")+"发布");

            // Statuses P, R and N each set the label, its color and the edit button's caption; any
            // other status leaves the inflated layout's defaults.
            if("P".equals(item.get("status"))){
                holder.itemStatus.setText("已通过");
                holder.itemStatus.setTextColor(ContextCompat.getColor(MyTabRecruitmentActivity.this,R.color.status_pass));
                ((TextView)v.findViewById(R.id.tv_edit_title)).setText("查看");
            }
            if("R".equals(item.get("status"))){
                holder.itemStatus.setText("已拒绝");
                holder.itemStatus.setTextColor(ContextCompat.getColor(MyTabRecruitmentActivity.this,R.color.status_disabled));
                ((TextView)v.findViewById(R.id.tv_edit_title)).setText("查看");
            }
            if("N".equals(item.get("status"))){
                holder.itemStatus.setText("审核中");
                holder.itemStatus.setTextColor(ContextCompat.getColor(MyTabRecruitmentActivity.this,R.color.status_highlight));
                ((TextView)v.findViewById(R.id.tv_edit_title)).setText("修改");
            }

            return v;
        }
    }
}
