/*
 * Shows the user's favorited second-hand goods as a paged list fetched from the backend. loadList
 * requests page 1 and replaces the list contents, while appendList requests the next page and
 * appends to it; both read "pager" and "favorites" from the response's "data" object. The shared
 * state is page, totalpages and listData, and the adapter holds the same listData reference, so
 * notifyDataSetChanged shows each change. Pull-down calls loadList; pull-up and the load-more text
 * call appendList. Tapping a row opens the detail screen for that entity's id.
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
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

//我的收藏
public class MyFavoritesSecondhandActivity extends Activity {
    /**
     * Receives the adapter once, on the first successful load, whichever of loadList or appendList
     * gets there first.
     */
    private XListView lstMyHistorySecondhand;
    /**
     * Stays null until a response succeeds, and is then created lazily inside the UI-thread
     * runnable.
     */
    private MyHistorySecondhandListAdapter adapter;
    /**
     * The last page requested, counting from 1. appendList increments it before sending, fail
     * undoes that, and judgePage overwrites it with the server's currentPage after loadList.
     */
    private int page = 1;
    private PullToRefreshScrollView scrollView;
    /**
     * Backing list shared by reference with the adapter; the shown code clears and fills it only
     * inside runOnUiThread runnables.
     */
    private List<SecondHandEntity> listData = new ArrayList<>();
    private TextView tv_history_second, no_data_tv;
    /**
     * Page count from the server; at its initial 0 the check page < totalpages (1 < 0) fails, so
     * appendList does nothing until a load has succeeded.
     */
    int totalpages;


    /**
     * Loads the next page only while more remain; for example, page 2 with totalpages 3 sends a
     * request for page 3, and page 3 with totalpages 3 does nothing.
     */
    private void appendList() {
        if (page < totalpages) {
            CommonUtil.showProgressDialog(MyFavoritesSecondhandActivity.this);
            page++;
            // page is already incremented, so the request carries the new page number along with
            // "G" and SplashActivity's coordinates.
            AndroidBackend.instannce.myFavorites(new TaskCallback() {
                @Override
                public void success(final Object message) {
                    final Map<String, Object> result = (Map<String, Object>) message;
                    // When the response has no "data" map, the only action is closing the progress
                    // dialog; nothing is appended.
                    if (!sanity(result)) {
                        MyFavoritesSecondhandActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                CommonUtil.dismissProgressDialog();
                            }
                        });
                        return;
                    }
                    Gson gson = new Gson();
                    JSONObject jsonData = null;
                    try {
                        // The Map is wrapped as a JSONObject and "data" is re-read as a string and
                        // parsed again to reach the nested "pager" and "favorites" values.
                        jsonData = new JSONObject(result);
                        JSONObject dataJson = new JSONObject(jsonData.getString("data"));

                        PagerDto pager = gson.fromJson(dataJson.getString("pager"), new TypeToken<PagerDto>() {
                        }.getType());
                        // Refreshed from every response, so the next appendList compares against
                        // the latest page count.
                        MyFavoritesSecondhandActivity.this.totalpages = pager.pages;
                        final List<SecondHandEntity> tempdata = gson.fromJson(dataJson.getString("favorites"), new TypeToken<List<SecondHandEntity>>() {
                        }.getType());
                        // The items are added on the UI thread, right before the adapter is told
                        // of the change inside the Runnable below.
                        MyFavoritesSecondhandActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyFavoritesSecondhandActivity.this.listData.addAll(tempdata);
                                if (adapter == null) {

                                    adapter = new MyHistorySecondhandListAdapter(MyFavoritesSecondhandActivity.this, listData);
                                    lstMyHistorySecondhand.setAdapter(adapter);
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
                    // page is stepped back so that a retry asks for the same page instead of
                    // skipping one.
                    Log.e("my_history", String.valueOf(message));
                    page--;
                    CommonUtil.dismissProgressDialog();
                }
            }, "G", page, SplashActivity.mLongitude, SplashActivity.mLatitude);
        }
    }

    /**
     * Always requests page 1, whatever the current page is; the result replaces the whole list
     * instead of extending it.
     */
    private void loadList() {
        CommonUtil.showProgressDialog(MyFavoritesSecondhandActivity.this);
        AndroidBackend.instannce.myFavorites(new TaskCallback() {
            @Override
            public void success(Object message) {
                final Map<String, Object> result = (Map<String, Object>) message;

                if (!sanity(result)) {
                    MyFavoritesSecondhandActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.dismissProgressDialog();
                        }
                    });
                    return;
                }
                Gson gson = new Gson();
                JSONObject jsonData = null;
                try {
                    jsonData = new JSONObject(result);
                    JSONObject dataJson = new JSONObject(jsonData.getString("data"));

                    PagerDto pager = gson.fromJson(dataJson.getString("pager"), new TypeToken<PagerDto>() {
                    }.getType());
                    MyFavoritesSecondhandActivity.this.totalpages = pager.pages;
                    final List<SecondHandEntity> tempdata = gson.fromJson(dataJson.getString("favorites"), new TypeToken<List<SecondHandEntity>>() {
                    }.getType());
                    MyFavoritesSecondhandActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing here, just before the first page is added, keeps old items
                            // from being duplicated.
                            MyFavoritesSecondhandActivity.this.listData.clear();
                            MyFavoritesSecondhandActivity.this.listData.addAll(tempdata);
                            // Reads the pager from the raw Map (sanity has already confirmed that
                            // "data" is a Map) to reset page and totalpages and to toggle the
                            // load-more text.
                            judgePage((Map<String, Object>) result.get("data"));
                            if (adapter == null) {
                                adapter = new MyHistorySecondhandListAdapter(MyFavoritesSecondhandActivity.this, listData);
                                lstMyHistorySecondhand.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // The row count after the update decides between showing the list's
                            // scroll view and the layout_tip empty-state view.
                            if (adapter.getCount() > 0) {
                                //有数据
                                scrollView.setVisibility(View.VISIBLE);
                                findViewById(R.id.layout_tip).setVisibility(View.GONE);
                            } else {
                                //无数据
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
        }, "G", 1, SplashActivity.mLongitude, SplashActivity.mLatitude);
    }

    /**
     * Returns true only when the result is non-null and its "data" entry is a Map, which both the
     * casts in judgePage and the later parsing rely on.
     */
    private boolean sanity(Map<String, Object> result) {
        if (
                result == null ||
                        result.get("data") == null
                        ||
                        !(result.get("data") instanceof Map)) {
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply every id that initViews and loadList look up.
        setContentView(R.layout.activity_my_history_secondhand);

        initViews();

        // Runs after initViews because the callbacks write to the views and list found there.
        loadList();
    }

    private void initViews() {
        lstMyHistorySecondhand = (XListView) findViewById(R.id.lst_my_history_secondhand);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.scolv_history_secondhand);

        tv_history_second = (TextView) findViewById(R.id.tv_history_second);
        no_data_tv = (TextView) findViewById(R.id.no_data_tv);
        // The text shown inside the empty-state tip when there are no favorites.
        no_data_tv.setText(getString(R.string.no_save_data));

        //加载更多
        tv_history_second.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                appendList();
                // The refresh indicator is reset as soon as appendList returns, not when its
                // callback runs.
                scrollView.onRefreshComplete();
            }
        });
        // 设置PullToRefresh
        scrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        loadList();
                        // Pull-down reloads from page 1, dropping any pages appended earlier.
                        scrollView.onRefreshComplete();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        appendList();
                        scrollView.onRefreshComplete();
                    }
                });
        lstMyHistorySecondhand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyFavoritesSecondhandActivity.this, ProjectSecondHandDetailActivity.class);
                // The click position is used directly as the index into listData, and entityId is
                // passed as a string "id" extra.
                intent.putExtra("id", listData.get(position).entityId.toString());
                startActivity(intent);
            }
        });
    }


    /**
     * Expects map to hold a "pager" map with "pages" and "currentPage". Each value is concatenated
     * with "" before parseInt, so a number or a numeric string are both accepted. For example,
     * pages 3 and currentPage 1 show the load-more text, while pages 1 and currentPage 1 hide it.
     */
    public void judgePage(Map<String, Object> map) {


        Map<String, Object> pager = (Map<String, Object>) map.get("pager");

        totalpages = Integer.parseInt(pager.get("pages") + "");
        page = Integer.parseInt(pager.get("currentPage") + "");
        if (page < totalpages) {
            tv_history_second.setVisibility(View.VISIBLE);
            tv_history_second.setText(
                    getString(R.string.click_load_more));
        } else {
            tv_history_second.setVisibility(View.GONE);
        }
    }

    /**
     * Renders each SecondHandEntity into a list_second row.
     */
    class MyHistorySecondhandListAdapter extends BaseAdapter {
        List<SecondHandEntity> listData;
        private LayoutInflater inflater;
        private Activity activity;

        public MyHistorySecondhandListAdapter(Activity hostActivity, List<SecondHandEntity> values) {
            // Keeps the activity's own list rather than a copy, so the activity's clear and addAll
            // calls show up after notifyDataSetChanged.
            this.listData = values;
            activity = hostActivity;
            inflater = (LayoutInflater) hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            // The position doubles as the row id, because entities expose no numeric id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VIewHolder vIewHolder;
            // A view is inflated and its child lookups are cached in the tag only when there is no
            // recycled view; recycled views reuse the cached holder.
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
            // The name and newLevelFormat are joined as "name(level)"; for example, "Desk" with
            // "90%" gives "Desk(90%)".
            TextUtil.setText(vIewHolder.mTvName, entity.goodsName + "(" + entity.newLevelFormat + ")");
            TextUtil.setText(vIewHolder.mTvQuantity, entity.quantityFormat);
            TextUtil.setText(vIewHolder.mTvPrice, entity.priceFormat);
            TextUtil.setText(vIewHolder.mTvAddress, entity.address);
            TextUtil.setText(vIewHolder.mTvDistance, entity.distance);
            TextUtil.setText(vIewHolder.mTvRefreshTime, entity.refreshTimeFormat);
            // Images with a source load a width-200 variant through Picasso, with the default
            // drawable as placeholder.
            if (entity.image != null) {
                Picasso.with(activity).load(Images.zoomToW200(entity.image)).placeholder(R.drawable.item_defaut_img).into(vIewHolder.mTvImage);
            } else {
                // Cancelling any pending load on this recycled ImageView stops an earlier row's
                // image from replacing the default drawable set next.
                Picasso.with(activity).cancelRequest(vIewHolder.mTvImage);
                vIewHolder.mTvImage.setImageResource(R.drawable.item_defaut_img);
            }
            return convertView;
        }


        /**
         * Caches the child views of one inflated list_second row, so getView skips repeated
         * findViewById calls.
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
