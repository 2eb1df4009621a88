/*
 * Shows the signed-in user's own projects as a pull-to-refresh list of rows built from backend
 * pages. loadList fetches page 0 and rebuilds the list, while appendList fetches the next page and
 * adds its rows below the ones already shown. Both hand each server response to judgePage, which
 * resets the shared page and totalpages counters from the response's pager. Rows come from the
 * inner adapter but are added straight into a LinearLayout rather than a ListView. Each row opens
 * a project screen, and a matching result code on return triggers a full reload.
 */
package com.cylarel.gch.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.cylarel.gch.ProjectActivity;
import com.cylarel.gch.ProjectDetailActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.utils.AndroidBackend;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.TaskCallback;

import java.util.List;
import java.util.Map;

public class MyTabProjectActivity extends Activity {

    private LinearLayout lstMyTabProject;
    private TextView tv_my_tab_project;
    private PullToRefreshScrollView scrollView;
    private MyTabProjectListAdapter adapter;
    /**
     * Index of the page most recently loaded. judgePage overwrites it with the server's
     * currentPage after every successful load, so the local increments only last until a response
     * arrives.
     */
    private int page = 0;
    /**
     * Page count reported by the server. It stays 0 until the first load succeeds, so appendList
     * does nothing before then.
     */
    int totalpages;

    /**
     * A response is usable only when it is non-null and its "data" entry is itself a Map;
     * otherwise both loaders just close the progress dialog.
     */
    private boolean sanity(Map<String, Object> result) {
        return result != null && result.get("data") != null && result.get("data") instanceof Map;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tab_project);
        initViews();
        loadList();
    }


    /**
     * Adds the next page of projects below the rows already shown. The progress dialog is shown
     * first and every branch, including the no-more-pages one, dismisses it.
     */
    private void appendList() {
        CommonUtil.showProgressDialog(this);
        // Example: with page 1 and totalpages 3, page becomes 2 and page 2 is requested; with page
        // 3 and totalpages 3 nothing is fetched.
        if (page < totalpages) {
            // Incremented before the request so the callback can roll it back when the response is
            // rejected or the call fails.
            page++;
            AndroidBackend.instannce.myProjects(new TaskCallback() {
                @Override
                public void success(Object message) {
                    Map<String, Object> result = (Map<String, Object>) message;
                    if (!sanity(result)) {
                        MyTabProjectActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                page--;
                                CommonUtil.dismissProgressDialog();
                            }
                        });
                        return;
                    }
                    final Map<String, Object> data = (Map<String, Object>) result.get("data");
                    // The adapter is rebuilt from this page's buildings only, so the loop below
                    // produces rows for the new items alone.
                    adapter = new MyTabProjectListAdapter(MyTabProjectActivity.this, (List<Map<String, Object>>) data.get("buildings"));

                    // Any local change to page here is replaced by judgePage on the UI thread just
                    // after.
                    if (adapter.getCount() > 0) {
                        page++;
                    }

                    MyTabProjectActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Syncs page and totalpages from the response's pager before rows are
                            // added, so the next pull-up starts from the server's view of the
                            // position.
                            judgePage(data);

                            // Rows are built with no recycled view and no parent, so each item
                            // gets a freshly inflated view that is added directly to the layout.
                            for (int i = 0; i < adapter.getCount(); i++) {
                                View v = adapter.getView(i, null, null);
                                final Map<String, Object> item = (Map<String, Object>) adapter.getItem(i);
                                v.setClickable(true);
                                v.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(MyTabProjectActivity.this, ProjectDetailActivity.class);
                                        intent.putExtra("id", String.valueOf(item.get("id")));
                                        startActivityForResult(intent, 4129);
                                    }
                                });
                                lstMyTabProject.addView(v);
                            }
                            // The scroll view is hidden whenever the layout ends up with no rows,
                            // such as when the first page is empty.
                            if (lstMyTabProject.getChildCount() > 0) {
                                scrollView.setVisibility(View.VISIBLE);
                            } else {
                                scrollView.setVisibility(View.GONE);
                            }
                            CommonUtil.dismissProgressDialog();

                        }
                    });

                }

                @Override
                public void fail(Object message) {
                    Log.e("my_favorites", String.valueOf(message));
                    // Rolls back the increment from before the request so the same page is retried
                    // on the next pull-up.
                    page--;
                    CommonUtil.dismissProgressDialog();
                }
            }, page);
        } else {
            CommonUtil.dismissProgressDialog();
        }

    }

    /**
     * Requests page 0 and, on the UI thread, replaces every existing row. Pull-down and a matching
     * activity result both call it.
     */
    private void loadList() {
        CommonUtil.showProgressDialog(this);
        AndroidBackend.instannce.myProjects(new TaskCallback() {
            @Override
            public void success(Object message) {
                Map<String, Object> result = (Map<String, Object>) message;
                if (!sanity(result)) {
                    MyTabProjectActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.dismissProgressDialog();
                        }
                    });
                    return;
                }
                final Map<String, Object> data = (Map<String, Object>) result.get("data");
                adapter = new MyTabProjectListAdapter(MyTabProjectActivity.this, (List<Map<String, Object>>) data.get("buildings"));

                MyTabProjectActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first keeps a reload from stacking a second copy of page 0
                        // under the old rows.
                        lstMyTabProject.removeAllViews();
                        judgePage(data);

                        for (int i = 0; i < adapter.getCount(); i++) {
                            View v = adapter.getView(i, null, null);
                            final Map<String, Object> item = (Map<String, Object>) adapter.getItem(i);
                            v.setClickable(true);
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(MyTabProjectActivity.this, ProjectDetailActivity.class);
                                    intent.putExtra("id", String.valueOf(item.get("id")));
                                    startActivityForResult(intent, 4129);
                                }
                            });
                            lstMyTabProject.addView(v);
                        }
                        if (lstMyTabProject.getChildCount() > 0) {
                            scrollView.setVisibility(View.VISIBLE);
                        } else {
                            scrollView.setVisibility(View.GONE);
                        }
                        CommonUtil.dismissProgressDialog();

                    }
                });
            }

            @Override
            public void fail(Object message) {
                Log.e("my_tab", String.valueOf(message));
                CommonUtil.dismissProgressDialog();
            }
        }, 0);
    }

    private void initViews() {
        scrollView = (PullToRefreshScrollView) findViewById(R.id.scolv_my_tab_project);
        // Pull-down reloads from page 0 and pull-up appends the next page. onRefreshComplete is
        // called right after the asynchronous request starts, not when its result arrives.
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
        lstMyTabProject = (LinearLayout) findViewById(R.id.lst_my_tab_project);

        // Tapping this text view loads the next page, the same as a pull-up.
        tv_my_tab_project = (TextView)findViewById(R.id.tv_my_tab_project);
        tv_my_tab_project.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                appendList();
                scrollView.onRefreshComplete();
            }
        });

    }

    /**
     * Reads "pages" and "currentPage" from data's "pager" map by converting each to a string and
     * parsing it, so the server may send numbers or numeric strings. A missing pager or a
     * non-numeric value throws.
     */
    public void judgePage(Map<String, Object> data){
        Map<String,Object> pager = (Map<String, Object>)data.get("pager");
        this.totalpages = Integer.parseInt(pager.get("pages")+"");
        int currentPage = Integer.parseInt(pager.get("currentPage")+"");
        this.page = currentPage;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a child activity finishing with result code 74565 reloads the list; other results
        // leave the rows as they are.
        if(resultCode== 74565)
            loadList();
    }

    /**
     * Turns each building map into a row view. getView is called by this activity itself rather
     * than by a list widget.
     */
    class MyTabProjectListAdapter extends BaseAdapter {

        private List<Map<String, Object>> values;
        private Activity activity;
        private LayoutInflater inflater;

        public MyTabProjectListAdapter(Activity activity, List<Map<String, Object>> values) {
            super();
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is always null from this activity's callers, so every call inflates a
            // new row.
            View v = convertView;
            if (v == null) {
                v = inflater.inflate(R.layout.item_my_tab_project, null);
            }

            TextView itemTitle = (TextView) v.findViewById(R.id.tv_my_tab_project_title);
            TextView itemViews = (TextView) v.findViewById(R.id.tv_my_tab_project_viewed);
            TextView itemPublishDate = (TextView) v.findViewById(R.id.tv_my_tab_project_publish_date);
            TextView itemValidateDate = (TextView) v.findViewById(R.id.tv_my_tab_project_validate_date);
            TextView itemStatus = (TextView) v.findViewById(R.id.tv_my_tab_project_status);

            final Map<String, Object> item = values.get(position);

            RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.rl_my_tab_edit_project);
            // Status is read once when the row is built, so the edit button's target is fixed at
            // that point.
            final String status = (String) item.get("status");

            rl.setClickable(true);
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyTabProjectActivity.this, ProjectActivity.class);
                    // Projects with status "P" or "R" open the detail screen; any other status,
                    // including none, opens the project editing screen.
                    if("P".equals(status) || "R".equals(status))
                        intent = new Intent(MyTabProjectActivity.this, ProjectDetailActivity.class);
                    // The id goes through String.valueOf, so a missing id is sent as the text
                    // "null".
                    intent.putExtra("id", String.valueOf(((Map) getItem(position)).get("id")));
                    startActivityForResult(intent, 4129);
                }
            });
            itemTitle.setText(String.valueOf(item.get("name")));
            itemViews.setText(item.get("views") + "次");
            itemValidateDate.setText(String.valueOf(item.get("startEndDateFormat")));
            itemPublishDate.setText(item.get("refreshTimeFormat") + "发布");
            // The three status checks are independent ifs. An item with any other status keeps the
            // layout's default status and button text.
            if ("P".equals(item.get("status"))) {
                itemStatus.setText("已通过");
                itemStatus.setTextColor(ContextCompat.getColor(MyTabProjectActivity.this, R.color.status_pass));
                ((TextView)v.findViewById(R.id.tv_edit_title)).setText("查看");
            }
            if ("R".equals(item.get("status"))) {
                itemStatus.setText("已拒绝");
                itemStatus.setTextColor(ContextCompat.getColor(MyTabProjectActivity.this, R.color.status_disabled));
                ((TextView)v.findViewById(R.id.tv_edit_title)).setText("查看");
            }
            if ("N".equals(item.get("status"))) {
                itemStatus.setText("审核中");
                itemStatus.setTextColor(ContextCompat.getColor(MyTabProjectActivity.this, R.color.status_highlight));
                ((TextView)v.findViewById(R.id.tv_edit_title)).setText("修改");
            }
            return v;
        }
    }

}
