/*
 * Shows the user's second-hand history as a paged list fetched from AndroidBackend.myHistory with
 * the "G" argument, a page number and the coordinates held by SplashActivity. loadList asks for
 * page 1 and replaces listData, while appendList asks for the next page and adds to it. Both read
 * the reply's data into a PagerDto and a list of SecondHandEntity, then post list changes with
 * runOnUiThread. The page and totalpages fields are shared by both paths and decide whether
 * appendList does anything. The inner adapter holds the same listData instance, so
 * notifyDataSetChanged after a change is enough to redraw.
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cylarel.gch.ProjectSecondHandDetailActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.SplashActivity;
import com.cylarel.gch.entity.SecondHandEntity;
import com.cylarel.gch.entity.base.PagerDto;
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

public class MyHistorySecondhandActivity extends Activity {
    private XListView lstMyHistorySecondhand;
    private MyHistorySecondhandListAdapter adapter;
    private PullToRefreshScrollView scrollView;
    /**
     * Number of the last page added to listData. appendList raises it before a request and lowers
     * it again when the request gives nothing usable.
     */
    private int page = 1;
    /**
     * Handed by reference to the adapter, and only changed inside runOnUiThread runnables before
     * the adapter is notified.
     */
    private List<SecondHandEntity> listData = new ArrayList<SecondHandEntity>();
    private TextView tv_history_second;
    private TextView no_data_tv;
    /**
     * Page count from the latest reply's pager. It stays 0 until the first reply arrives, which
     * keeps appendList from doing anything before then.
     */
    int totalpages;

    /**
     * Loads the page after page and appends its entries. When page is not below totalpages it does
     * nothing and shows no dialog. For example, with page 1 and totalpages 3 it asks for page 2;
     * if that fails, page goes back to 1 so the same page is asked for next time.
     */
    private void appendList() {
        if (page < totalpages) {
            CommonUtil.showProgressDialog(this);
            // Raised before the call because the argument list below reads page, so the request
            // carries the new number.
            page++;
            AndroidBackend.instannce.myHistory(new TaskCallback() {

                @Override
                public void success(Object message) {
                    @SuppressWarnings("unchecked")
                    final Map<String, Object> result = (Map<String, Object>) message;
                    // sanity rejects a null reply or one whose data is not a map. The step back of
                    // page is posted to the UI thread together with closing the dialog.
                    if (!sanity(result)) {
                        MyHistorySecondhandActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                page--;
                                CommonUtil.dismissProgressDialog();
                            }
                        });
                    } else {
                        final Gson gson = new Gson();
                        try {
                            // The reply map is wrapped as a JSONObject and its data member read
                            // back as text, so Gson can parse the pager and historys members from
                            // JSON strings.
                            JSONObject jsonData = new JSONObject(result);
                            JSONObject jsonData1 = new JSONObject(jsonData.getString("data"));
                            PagerDto pager = gson.fromJson(jsonData1.getString("pager"), new TypeToken<PagerDto>() {
                            }.getType());
                            // Refreshes the page count so later appends stop at the server's last
                            // page.
                            totalpages = pager.pages;

                            final List<SecondHandEntity> tempdata = gson.fromJson(jsonData1.getString("historys"), new TypeToken<List<SecondHandEntity>>() {
                            }.getType());
                            MyHistorySecondhandActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // New entries go after the existing ones. Since listData is
                                    // the adapter's own list, notifyDataSetChanged is enough once
                                    // the adapter exists.
                                    listData.addAll(tempdata);
                                    if (adapter == null) {
                                        adapter = new MyHistorySecondhandListAdapter(MyHistorySecondhandActivity.this, listData);
                                        lstMyHistorySecondhand.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                            });

                            CommonUtil.dismissProgressDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply, such as a missing pager or historys key, undoes
                            // the page increment so the next pull asks for the same page.
                            page--;
                            CommonUtil.dismissProgressDialog();
                        }
                    }
                }

                @Override
                public void fail(Object message) {
                    Log.e("my_history", "" + message);
                    page--;
                    CommonUtil.dismissProgressDialog();
                }
            }, "G", page, SplashActivity.mLongitude, SplashActivity.mLatitude);
        }
    }

    /**
     * Fetches page 1 and lets judgePage set the paging state and the load-more label. It then
     * switches between the list and the empty tip.
     */
    private void loadList() {
        CommonUtil.showProgressDialog(this);
        // The list is emptied once a usable reply arrives, and the request always asks for page 1.
        // A pull-down therefore replaces everything that was loaded by earlier appends.
        AndroidBackend.instannce.myHistory(new TaskCallback() {
            @Override
            public void success(Object message) {
                @SuppressWarnings("unchecked")
                final Map<String, Object> result = (Map<String, Object>) message;
                if (!sanity(result)) {
                    MyHistorySecondhandActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            CommonUtil.dismissProgressDialog();
                        }
                    });
                } else {
                    final Gson gson = new Gson();
                    try {
                        JSONObject jsonData = new JSONObject(result);
                        JSONObject jsonData1 = new JSONObject(jsonData.getString("data"));
                        PagerDto pager = gson.fromJson(jsonData1.getString("pager"), new TypeToken<PagerDto>() {
                        }.getType());
                        totalpages = pager.pages;

                        final List<SecondHandEntity> tempdata = gson.fromJson(jsonData1.getString("historys"), new TypeToken<List<SecondHandEntity>>() {
                        }.getType());
                        MyHistorySecondhandActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                listData.clear();
                                listData.addAll(tempdata);
                                // judgePage reads the raw data map, not the parsed PagerDto, and
                                // overwrites both totalpages and page, so after a reload page
                                // equals the server's currentPage.
                                judgePage((Map<String, Object>) result.get("data"));
                                if (adapter == null) {
                                    adapter = new MyHistorySecondhandListAdapter(MyHistorySecondhandActivity.this, listData);
                                    lstMyHistorySecondhand.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }

                                // With zero entries, for example a first page whose historys array
                                // is empty, the scroll view is hidden and the tip layout shown
                                // instead.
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
            }

            @Override
            public void fail(Object message) {
                Log.e("my_history", "" + message);
                CommonUtil.dismissProgressDialog();
            }
        }, "G", 1, SplashActivity.mLongitude, SplashActivity.mLatitude);
    }

    /**
     * Accepts a reply only when it is non-null and its data value is a Map. Both fetch paths then
     * convert data and expect pager and historys inside it.
     */
    private boolean sanity(Map<String, Object> result) {
        return result != null && result.get("data") != null && (result.get("data") instanceof Map<?, ?>);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_history_secondhand);
        // Views must be bound before loadList, since the reply handlers use the list view, scroll
        // view and label found in initViews.
        initViews();
        loadList();
    }

    private void initViews() {
        lstMyHistorySecondhand = (XListView) this.findViewById(R.id.lst_my_history_secondhand);
        scrollView = (PullToRefreshScrollView) this.findViewById(R.id.scolv_history_secondhand);
        tv_history_second = (TextView) this.findViewById(R.id.tv_history_second);
        no_data_tv = (TextView) this.findViewById(R.id.no_data_tv);
        no_data_tv.setText(getString(R.string.nodata1));
        tv_history_second.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                appendList();
                // onRefreshComplete runs right after the request starts, not when it finishes, so
                // only the progress dialog shows that loading is still going on.
                scrollView.onRefreshComplete();
            }

        });
        // Pull-down reloads from page 1 and pull-up appends the next page. Both close the pull
        // indicator at once.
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
        lstMyHistorySecondhand.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(MyHistorySecondhandActivity.this,
                        ProjectSecondHandDetailActivity.class);
                // The clicked position indexes listData directly, and the entity id goes to the
                // detail screen as a string extra named "id".
                intent.putExtra("id", listData.get(position).entityId.toString());
                startActivity(intent);
            }

        });
    }

    /**
     * Reads pages and currentPage from the pager map by turning each value into text and parsing
     * it as an int. For example, pages 3 and currentPage 1 give totalpages 3 and page 1, and the
     * load-more label is shown. With a single page in total, page equals totalpages and the label
     * is hidden.
     */
    public void judgePage(Map<String, Object> data) {
        @SuppressWarnings("unchecked")
        Map<String, Object> pager = (Map<String, Object>) data.get("pager");
        totalpages = Integer.parseInt("" + pager.get("pages"));
        page = Integer.parseInt("" + pager.get("currentPage"));
        if (page < totalpages) {
            tv_history_second.setVisibility(View.VISIBLE);
            tv_history_second.setText(getString(R.string.click_load_more));
        } else {
            tv_history_second.setVisibility(View.GONE);
        }
    }

    /**
     * Lists SecondHandEntity rows using the list_second layout and a view holder. It keeps the
     * list reference it is given, so it sees each change the activity makes to listData.
     */
    class MyHistorySecondhandListAdapter extends BaseAdapter {
        List<SecondHandEntity> listData;
        private LayoutInflater inflater;
        private Activity activity;

        public MyHistorySecondhandListAdapter(Activity context, List<SecondHandEntity> values) {
            listData = values;
            activity = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so an id names a row slot, not an entity, and can point
            // to a different entry after a reload.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VIewHolder vIewHolder;
            // A new row is inflated and its child views are looked up once, then stored as the
            // view's tag. Recycled rows reuse the stored holder and skip the lookups.
            if (convertView == null) {
                vIewHolder = new VIewHolder();
                convertView = inflater.inflate(R.layout.list_second, null);
                vIewHolder.ll = (LinearLayout) convertView.findViewById(R.id.ll_item);
                vIewHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                vIewHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
                vIewHolder.mTvQuantity = (TextView) convertView.findViewById(R.id.tv_quantity);
                vIewHolder.mTvImage = (ImageView) convertView.findViewById(R.id.icon);
                vIewHolder.mTvPrice = (TextView) convertView.findViewById(R.id.tv_price);
                vIewHolder.mTvAddress = (TextView) convertView.findViewById(R.id.tv_address);
                vIewHolder.mTvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
                vIewHolder.mTvRefreshTime = (TextView) convertView.findViewById(R.id.tv_refreshTime);

                convertView.setTag(vIewHolder);
            } else {
                vIewHolder = (VIewHolder) convertView.getTag();
            }
            SecondHandEntity entity = listData.get(position);
            TextUtil.setText(vIewHolder.mTvTitle, entity.goodsTitle);
            // 旧机皮 (99新)
            TextUtil.setText(vIewHolder.mTvName, entity.goodsName + "(" + entity.newLevelFormat + ")");
            TextUtil.setText(vIewHolder.mTvQuantity, entity.quantityFormat);
            TextUtil.setText(vIewHolder.mTvPrice, entity.priceFormat);
            TextUtil.setText(vIewHolder.mTvAddress, entity.address);
            TextUtil.setText(vIewHolder.mTvDistance, entity.distance);
            TextUtil.setText(vIewHolder.mTvRefreshTime, entity.refreshTimeFormat);

            // Picasso loads the URL returned by Images.zoomToW200, showing the default picture
            // until the load completes.
            if (entity.image != null) {
                Picasso.with(activity).load(Images.zoomToW200(entity.image)).placeholder(R.drawable.item_defaut_img)
                        .into(vIewHolder.mTvImage);
            } else {
                // Without an image the default picture is set explicitly, so a recycled row does
                // not keep the picture of the entry it showed before.
                vIewHolder.mTvImage.setImageResource(R.drawable.item_defaut_img);
            }
            return convertView;
        }

        /**
         * Holds the child views of one row so getView does not search the layout on every bind.
         */
        class VIewHolder {
            LinearLayout ll;
            TextView mTvTitle;
            TextView mTvName;
            TextView mTvQuantity;
            ImageView mTvImage;
            TextView mTvPrice;
            TextView mTvAddress;
            TextView mTvDistance;
            TextView mTvRefreshTime;
        }

    }
}
