/*
 * Lists the user's second-hand goods, fetched page by page through AndroidBackend.mySecondhands.
 * Each item is inflated by the adapter into a row, and the row is added directly to a LinearLayout
 * inside a PullToRefreshScrollView. loadList requests page 0 and replaces every row. appendList
 * requests the next page and adds rows below the existing ones. Both pass the response to
 * judgePage, which records totalpages and the current page. Each row can open a detail or edit
 * screen, or ask the backend to refresh that listing.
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
import com.cylarel.gch.ProjectSecondHandDetailActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.SecondHandActivity;
import com.cylarel.gch.utils.AndroidBackend;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.TaskCallback;

import java.util.List;
import java.util.Map;

/**
 * 二手馆列表
 */
public class MyTabSecondHandActivity extends Activity {
    /**
     * A new adapter is built for each response and holds only that response's items. It is used
     * only to build row views, not attached to any list view.
     */
    private MyTabSecondhandListAdapter adapter;
    private LinearLayout lstMyTabSecondhand;
    private PullToRefreshScrollView scrollView;
    private TextView tv_my_tab_secondhand;
    /**
     * Zero until the first response, so appendList fetches nothing before loadList has succeeded.
     */
    int totalpages;//创建总页数的变量
    /**
     * After each response this holds the server's currentPage, set by judgePage.
     */
    private int page = 0;
    /**
     * Created on the main thread, so posted toasts run on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. Any screen opened with request code 4129 or 17 that
        // returns 74565 triggers a full reload.
        if (resultCode == 74565) {
            loadList();
        }
    }

    private boolean sanity(Map<String, Object> result) {
        // Returns true only for a non-null result whose "data" entry is a Map. A missing "data",
        // or a list in its place, returns false.
        if (result != null && result.get("data") != null && result.get("data") instanceof Map) {
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tab_second_hand);
        // initViews must run first, because the load callback writes into lstMyTabSecondhand and
        // scrollView.
        initViews();

        loadList();
    }

    /**
     * 加载更多
     */
    private void appendList() {
        // Both branches dismiss this dialog: through the callbacks when a request is made, or
        // directly when no pages remain.
        CommonUtil.showProgressDialog(this);
        // Example: page 2 with totalpages 3 requests page 3. At page 3 of 3 nothing is requested.
        if(page<totalpages){
            page++;
            AndroidBackend.instannce.mySecondhands(new TaskCallback() {
                public void success(Object message) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> result = (Map<String, Object>) message;
                    if (!sanity(result)) {
                        runOnUiThread(new Runnable() {

                            public void run() {

                                // A malformed response rolls back the increment, so the same page
                                // is asked for next time.
                                page--;
                                CommonUtil.dismissProgressDialog();
                            }
                        });
                        return;
                    }
                    @SuppressWarnings("unchecked")
                    final Map<String, Object> data = (Map<String, Object>) result.get("data");

                    adapter = new MyTabSecondhandListAdapter(MyTabSecondHandActivity.this, (List<Map<String, Object>>) data
                            .get("goodss"));

                    if (adapter.getCount() > 0) {
                        page++;
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {

                            // judgePage sets page to the server's currentPage, replacing any local
                            // increments made before this point.
                            judgePage(data);

                            // Rows are added after the existing ones, because appendList, unlike
                            // loadList, does not clear the container.
                            for (int i = 0; i < adapter.getCount(); i++) {
                                View v = adapter.getView(i, null, null);
                                final Map<String, Object> item = (Map<String, Object>) adapter.getItem(i);
                                v.setClickable(true);
                                v.setOnClickListener(new View.OnClickListener() {

                                    public void onClick(View v) {
                                        Intent intent = new Intent(MyTabSecondHandActivity.this,
                                                ProjectSecondHandDetailActivity.class);
                                        intent.putExtra("id", String.valueOf(item.get("id")));
                                        startActivityForResult(intent, 4129);
                                    }
                                });
                                lstMyTabSecondhand.addView(v);
                            }
                            // The scroll view stays visible only while the container holds at
                            // least one row.
                            if (lstMyTabSecondhand.getChildCount() > 0) {
                                scrollView.setVisibility(View.VISIBLE);
                            } else {
                                scrollView.setVisibility(View.GONE);
                            }
                            CommonUtil.dismissProgressDialog();
                        }
                    });

                }

                public void fail(Object message) {
                    Log.e("my_favorites", String.valueOf(message));
                    // A failed request also rolls back the page increment.
                    page--;
                    CommonUtil.dismissProgressDialog();
                }
            }, page);
        }else{
            CommonUtil.dismissProgressDialog();
        }
    }
    private void loadList() {
        CommonUtil.showProgressDialog(this);
        // Always asks for page 0 and rebuilds every row, whatever page was reached before.
        AndroidBackend.instannce.mySecondhands(new TaskCallback() {
            public void success(Object message) {

                @SuppressWarnings("unchecked")
                Map<String, Object> result = (Map<String, Object>) message;
                if (!sanity(result)) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            CommonUtil.dismissProgressDialog();
                        }
                    });
                    return;
                }
                @SuppressWarnings("unchecked")
                final Map<String, Object> data = (Map<String, Object>) result.get("data");
                adapter = new MyTabSecondhandListAdapter(MyTabSecondHandActivity.this, (List<Map<String, Object>>) data
                        .get("goodss"));

                runOnUiThread(new Runnable() {
                    public void run() {
                        // The container is cleared first, so a reload does not repeat rows already
                        // shown.
                        lstMyTabSecondhand.removeAllViews();
                        judgePage(data);

                        for (int i = 0; i < adapter.getCount(); i++) {
                            View v = adapter.getView(i, null, null);
                            final Map<String, Object> item = (Map<String, Object>) adapter.getItem(i);
                            v.setClickable(true);
                            v.setOnClickListener(new View.OnClickListener() {

                                public void onClick(View v) {
                                    Intent intent = new Intent(MyTabSecondHandActivity.this,
                                            ProjectSecondHandDetailActivity.class);
                                    intent.putExtra("id", String.valueOf(item.get("id")));
                                    startActivityForResult(intent, 4129);
                                }
                            });
                            lstMyTabSecondhand.addView(v);
                        }
                        if (lstMyTabSecondhand.getChildCount() > 0) {
                            scrollView.setVisibility(View.VISIBLE);
                        } else {
                            scrollView.setVisibility(View.GONE);
                        }
                        CommonUtil.dismissProgressDialog();
                    }
                });

            }

            public void fail(Object message) {
                Log.e("my_tab", String.valueOf(message));
                CommonUtil.dismissProgressDialog();
            }
        }, 0);
    }

    private void initViews() {
        scrollView = (PullToRefreshScrollView) findViewById(R.id.scolv_my_tab_secondhand);
        // Pull-down reloads from the start and pull-up appends. onRefreshComplete is called as
        // soon as the load call returns, so the callbacks close only the progress dialog.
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
        lstMyTabSecondhand = (LinearLayout) findViewById(R.id.lst_my_tab_secondhand);
        tv_my_tab_secondhand = (TextView) findViewById(R.id.tv_my_tab_secondhand);
        // Tapping this text works like a pull-up and appends the next page.
        tv_my_tab_secondhand.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                appendList();
                scrollView.onRefreshComplete();
            }
        });
    }
    /**
     * 计算页码
     * @param data
     */
    public void judgePage(Map<String, Object> data){
        @SuppressWarnings("unchecked")
        Map<String, Object> pager = (Map<String, Object>) data.get("pager");//处理分页问题
        totalpages = Integer.parseInt(pager.get("pages") + "");
        int currentPage = Integer.parseInt(pager.get("currentPage") + "");
        page = currentPage;
    }

    class MyTabSecondhandListAdapter extends BaseAdapter {
        private List<Map<String, Object>> values;
        private android.app.Activity activity = null;
        private LayoutInflater inflater = null;

        /**
         * The list is kept as given and must be non-null, because getCount reads its size.
         */
        public MyTabSecondhandListAdapter(Activity context, List<Map<String, Object>> values) {
            this.values = values;
            this.activity = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            return this.values.size();
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            return this.values.get(position);
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Callers here always pass null, so every row is freshly inflated.
            View v = convertView;
            if (v == null) {
                v = inflater.inflate(R.layout.item_my_tab_secondhand, null);
            }

            TextView itemTitle = (TextView) v.findViewById(R.id.tv_my_tab_secondhand_title);
            TextView itemViews = (TextView) v.findViewById(R.id.tv_my_tab_sencondhand_viewed);
            TextView itemRefreshTime = (TextView) v.findViewById(R.id.tv_my_tab_secondhand_publish_date);
            TextView itemStatus = (TextView) v.findViewById(R.id.tv_my_tab_secondhand_status);


            final Map<String, Object> item = this.values.get(position);
            // The status is captured so the edit click can pick its target screen later.
            final String status = (String) item.get("status");

            RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.rl_my_tab_edit_second);
            rl.setClickable(true);
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(MyTabSecondHandActivity.this, SecondHandActivity.class);
                    // Passed (P) and refused (R) items open the detail screen. Any other status
                    // opens SecondHandActivity. Both use request code 17.
                    if("P".equals(status) ||"R".equals(status)){
                        intent=new Intent(MyTabSecondHandActivity.this, ProjectSecondHandDetailActivity.class);
                    }
                    // The id is looked up through getItem when the click happens, reading this
                    // adapter's list at that position.
                    intent.putExtra("id",String.valueOf(((Map<String, Object>) getItem(position)).get("id")));
                    startActivityForResult(intent, 17);
                }
            });

            RelativeLayout rl1 = (RelativeLayout) v.findViewById(R.id.rl_my_tab_refresh_secondhand);
            rl1.setClickable(true);

            final String id = String.valueOf(item.get("id"));
            rl1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Asks the backend to refresh only this item's listing. Success and failure
                    // each post a toast to the main thread, and the list is not reloaded.
                    AndroidBackend.instannce.refreshGoods(new TaskCallback() {

                        @Override
                        public void success(Object message) {
                            Log.i("my_tab", String.valueOf(message));
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    CommonUtil.showToast(activity, "刷新成功!");
                                }
                            });
                        }

                        @Override
                        public void fail(Object message) {
                            Log.e("my_tab", String.valueOf(message));
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    CommonUtil.showToast(activity, "刷新失败!");
                                }
                            });

                        }
                    }, id);
                }
            });

            itemTitle.setText(String.valueOf(item.get("title")));
            itemViews.setText(item.get("views") + "次");
            itemRefreshTime.setText(item.get("refreshTimeFormat") + "发布");

            //按钮的状态和点击事件的判断
            if ("P".equals(item.get("status"))) {
                itemStatus.setText("已通过");
                itemStatus.setTextColor(ContextCompat.getColor(MyTabSecondHandActivity.this, R.color.status_pass));
                TextView itemEdit=(TextView)v.findViewById(R.id.tv_edit_title);
                itemEdit.setText("查看");
            }
            if ("R".equals(item.get("status"))) {
                itemStatus.setText("已拒绝");
                itemStatus.setTextColor(ContextCompat.getColor(MyTabSecondHandActivity.this, R.color.status_disabled));
                TextView itemEdit=(TextView)v.findViewById(R.id.tv_edit_title);
                itemEdit.setText("查看");
            }
            if ("N".equals(item.get("status"))) {
                itemStatus.setText("审核中");
                itemStatus.setTextColor(ContextCompat.getColor(MyTabSecondHandActivity.this, R.color.status_highlight));
                TextView itemEdit=(TextView)v.findViewById(R.id.tv_edit_title);
                itemEdit.setText("修改");
            }
            return v;
        }
    }
}
