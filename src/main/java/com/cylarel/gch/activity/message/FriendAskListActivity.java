/*
 * Fetches a list of FriendAsk entries once when the screen opens and shows them in a
 * pull-to-refresh list with pulling turned off. initVIew wires the views and calls
 * getDataFromServer. That method runs the request on a new thread and hands every view change back
 * to the main thread through handler. The worker appends to the shared data list before posting,
 * so the adapter and the empty-tip check read the same list.
 */
package com.cylarel.gch.activity.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cylarel.gch.BaseActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.message.FriendAskListAdapter;
import com.cylarel.gch.api.message.MessageWrapper;
import com.cylarel.gch.entity.message.FriendAsk;
import com.cylarel.gch.service.MessageService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendAskListActivity extends BaseActivity {

    TextView tv_title;
    PullToRefreshListView friend_ask_lv;

    MessageService messageService = new MessageService();
    /**
     * Backing list shared by the worker thread, which appends to it, and the adapter, which reads
     * it.
     */
    List<FriendAsk> data;
    FriendAskListAdapter adapter;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * there and may touch views.
     */
    Handler handler = new Handler();
    TextView no_data_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frient_ask_list);

        initVIew();
    }

    private void initVIew() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        friend_ask_lv = (PullToRefreshListView) findViewById(R.id.friend_ask_lv);
        // Pulling is disabled, so the list is filled only by the single getDataFromServer call
        // made below.
        friend_ask_lv.setMode(PullToRefreshBase.Mode.DISABLED);
        data = new ArrayList<>();
        tv_title.setText("新人脉");
        no_data_tv = (TextView) findViewById(R.id.no_data_tv);
        no_data_tv.setText(getString(R.string.no_new_person_data));
        getDataFromServer();
        findViewById(R.id.btn_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FriendAskListActivity.this.finish();
            }
        });
    }

    private void getDataFromServer() {
        // The dialog shown here is dismissed on every path of the worker: in the try, in the catch
        // and again in the finally.
        CommonUtil.showProgressDialog(FriendAskListActivity.this);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The worker thread prepares a Looper of its own; the finally block quits it, so the
                // thread ends after the request.
                Looper.prepare();
                try {
                    MessageWrapper asks = messageService.friendAsk();
                    // A null result adds nothing, and the finally block then shows the empty tip
                    // because data stays empty.
                    if (asks != null) {
                        data.addAll(asks.askings);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The first successful load creates the adapter over data; a later
                                // load only notifies it, since it already wraps the same list.
                                if (adapter == null) {
                                    adapter = new FriendAskListAdapter(FriendAskListActivity.this, data);
                                    friend_ask_lv.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                    CommonUtil.dismissProgressDialog();
                } catch (BusinessException e) {
                    CommonUtil.dismissProgressDialog();
                    // The toast text is the message carried by the BusinessException.
                    CommonUtil.showToast(FriendAskListActivity.this, e.message);
                    e.printStackTrace();
                } finally {
                    CommonUtil.dismissProgressDialog();
                    // Runs after success and failure alike, so the tip layout always matches the
                    // final contents of data: GONE with at least one entry, VISIBLE with none.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (data.size() > 0) {
                                findViewById(R.id.layout_tip).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.layout_tip).setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    // The looper is quit, so the thread ends.
                    Looper.myLooper().quit();
                }
            }
        };
        new Thread(runnable).start();
    }
}
