/*
 * Shows a paged list of system messages with pull-down refresh and pull-up loading. onCreate
 * builds the views and adapter, then requests page 1. Each request goes through getData, whose
 * HTTP callback passes the response body to parseJson. parseJson either replaces or extends mData,
 * turns pull-up on only after a full page, hands the list to the adapter and shows the tip view
 * when the list is empty. mPageIndex, mCount and mData are shared state that parseJson updates as
 * responses arrive.
 */
package com.cylarel.gch;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cylarel.gch.adapter.MessageAdapter;
import com.cylarel.gch.callback.JSONObjectCallback;
import com.cylarel.gch.entity.OperateTypeEntity;
import com.cylarel.gch.utils.API;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.utils.Constants;
import com.cylarel.gch.utils.DateTimeUtil;
import com.cylarel.gch.utils.HttpClient;
import com.cylarel.gch.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统消息activity
 */
public class MessageActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    // 头部
    private Button mBtnLeft;
    private TextView mTvTitle;
    private TextView mTvTip;

    private ListView mListView;

    private PullToRefreshView mPullToRefreshView;

    private List<HashMap<String, Object>> mData;
    private MessageAdapter mAdapter;

    /**
     * Page number requested on the next pull-up. It starts at 2 because the initial load and every
     * pull-down fetch page 1. It is reset to 2 after those responses and incremented after each
     * pull-up response that carries data.
     */
    private int mPageIndex = 2;
    /**
     * Page size used to judge whether more pages may exist; the server's pager.pageSize replaces
     * it when present. With 20, a page of 20 messages keeps pull-up enabled, while a page of 19
     * disables it.
     */
    private int mCount = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ComponentsManager.getComponentManager().pushComponent(this);
        mBtnLeft = (Button) findViewById(R.id.btn_title_left);
        mBtnLeft.setOnClickListener(this);

        mBtnLeft.setVisibility(View.VISIBLE);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("系统消息");

        mListView = (ListView) findViewById(R.id.list);
        mTvTip = (TextView) findViewById(R.id.tv_tip);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        mPullToRefreshView.setPullRefreshEnable(true);
        mPullToRefreshView.setPullLoadEnable(true);

        mData = new ArrayList<HashMap<String, Object>>();

        mAdapter = new MessageAdapter(this, mData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // The INIT type also makes getData show a progress dialog.
        getData(OperateTypeEntity.INIT, 1);

        // Marks both the header and footer refresh as complete; parseJson does the same when each
        // response arrives.
        onLoad();

    }

    /**
     * 
     * 获取系统消息
     * 
     * 刷新操作标志：pageIndex = 1 上拉操作标志：pageIndex 每次加 1，并把返回后台的数据追加到原数据集合
     * 
     * **/
    private void getData(final OperateTypeEntity oType, int pageIndex) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("method", "GET");
        // The page number is added with a leading "&" as one more query parameter.
        String url = Constants.shopMessage + "&page=" + pageIndex;
        param.put("url", url);
        // The token is sent only when a non-empty one is stored in preferences.
        if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
            param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
        }
        Map<String, Object> extra = new HashMap<String, Object>();

        // Only the initial load shows the progress dialog.
        if (oType.equals(OperateTypeEntity.INIT)) {
            CommonUtil.showProgressDialog(this);
        }

        new HttpClient(this, new JSONObjectCallback() {

            @Override
            public void setServerResult(String data) {
                // The operation type captured here tells parseJson whether to replace the list or
                // append to it.
                parseJson(oType, data);
            }
        }).execute(param, extra);

    }

    private void parseJson(OperateTypeEntity oType, String data) {
        // Runs on every response, including pull requests for which no dialog was shown.
        CommonUtil.dismissProgressDialog();
        @SuppressWarnings("unchecked")
        Map<String, Object> map = API.ShowToast(this, data);
        onLoad();
        // When the parsed map is null or has no data entry, an initial load or refresh clears the
        // list, while a pull-up keeps what is already shown.
        if (map != null && map.get("data") != null) {
            @SuppressWarnings("unchecked")
            Map<String, Object> mapdata = (Map<String, Object>) map.get("data");

            if (mapdata != null) {

                @SuppressWarnings("unchecked")
                HashMap<String, Object> pager = (HashMap<String, Object>) mapdata.get("pager");

                if (pager.get("pageSize") != null)
                    mCount = Integer.parseInt(pager.get("pageSize").toString());

                // A pull-up advances the page counter and appends the new page. Pull-up stays
                // enabled only if that page had at least mCount items.
                if (oType.equals(OperateTypeEntity.PULL_UP)) {
                    mPageIndex++;
                    List<HashMap<String, Object>> newMessages = getMessage(mapdata);

                    if (newMessages != null && newMessages.size() >= mCount) {
                        mPullToRefreshView.setPullLoadEnable(true);
                    } else {
                        mPullToRefreshView.setPullLoadEnable(false);

                    }

                    if (newMessages != null) {
                        if (mData == null) {
                            mData = new ArrayList<HashMap<String, Object>>();
                        }
                        mData.addAll(newMessages);
                    }
                } else if (oType.equals(OperateTypeEntity.INIT)) {
                    // INIT and PULL_DOWN are handled the same way: page 1 replaces the whole list
                    // and the next page is reset to 2.
                    mPageIndex = 2;
                    mData = getMessage(mapdata);

                    if (mData != null && mData.size() >= mCount) {
                        mPullToRefreshView.setPullLoadEnable(true);
                    } else {
                        mPullToRefreshView.setPullLoadEnable(false);

                    }
                } else if (oType.equals(OperateTypeEntity.PULL_DOWN)) {
                    mPageIndex = 2;
                    mData = getMessage(mapdata);

                    if (mData != null && mData.size() >= mCount) {
                        mPullToRefreshView.setPullLoadEnable(true);
                    } else {
                        mPullToRefreshView.setPullLoadEnable(false);

                    }
                }

            } else if (!oType.equals(OperateTypeEntity.PULL_UP)) {
                mData = null;
            }
        } else if (!oType.equals(OperateTypeEntity.PULL_UP)) {
            mData = null;
        }

        // The adapter gets the current list after every response, even when it is null; the tip is
        // shown for a null or empty list.
        mAdapter.changeData(mData);
        if (mData == null || mData.size() == 0) {
            mTvTip.setVisibility(View.VISIBLE);
        } else {
            mTvTip.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the "messages" list from the data map, or null when it is absent. Each non-null
     * createdTime is parsed as a long and replaced in place with DateTimeUtil.convert's result, so
     * the returned items are the same maps that were parsed.
     */
    private List<HashMap<String, Object>> getMessage(Map<String, Object> mapdata) {
        @SuppressWarnings("unchecked")
        List<HashMap<String, Object>> messages = (List<HashMap<String, Object>>) mapdata.get("messages");
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {

                if (messages.get(i).get("createdTime") != null) {
                    messages.get(i).put(
                            "createdTime",
                            DateTimeUtil.convert(Long.parseLong(messages.get(i).get("createdTime").toString())));
                }

            }
        }

        return messages;
    }

    private void onLoad() {
        mPullToRefreshView.onHeaderRefreshComplete();
        mPullToRefreshView.onFooterRefreshComplete();

    }

    @Override
    public void onClick(View v) {
        // Only the title's left button is handled, and it closes this screen.
        switch (v.getId()) {
        case R.id.btn_title_left:
            MessageActivity.this.finish();
            break;

        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // A pull-up requests the page stored in mPageIndex.
        getData(OperateTypeEntity.PULL_UP, mPageIndex);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A pull-down always reloads from page 1.
        getData(OperateTypeEntity.PULL_DOWN, 1);
    }

}
