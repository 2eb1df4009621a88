/*
 * Shows contact search results for the keyword passed in the "content" extra, in a pull-to-refresh
 * list. Every search goes through searchFriend(), which sends the page and keyword held in the
 * searchFriend request object to ConnectionService.friendSearch on a new thread. It then posts the
 * list and view changes back through handler. Pull-down and the keyboard's search key reset the
 * page to 1, while pull-up moves to the next page only while pager reports more pages. A response
 * for page 1 replaces the rows in friends, later pages append, and an empty list shows the tip
 * layout instead of the list; tapping a row opens that friend's detail screen by id.
 */
package com.cylarel.gch.activity.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cylarel.gch.BaseActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.connection.PersonalDataDeatailActivity;
import com.cylarel.gch.adapter.search.SearchContactAdapter;
import com.cylarel.gch.api.connection.ConnectionWrapper;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.connection.Friend;
import com.cylarel.gch.entity.connection.SearchFriend;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.connection.ConnectionService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class SearchContactActivity extends BaseActivity {

    public static final int COMMENT = 2;// 写评论界面

    public static final int DATA_CHANGED = 3;// 返回值
    PullToRefreshListView search_result_lv;
    TextView search_result_tv;
    ClearEditText title_cleared;
    Button btn_title_left;
    String content;
    /**
     * Request object shared by the UI callbacks and the worker thread: callers set its page before
     * calling searchFriend(), and page 1 also makes searchFriend() reload the keyword from the
     * box.
     */
    SearchFriend searchFriend;
    UserDto user;
    ConnectionService connectionService = new ConnectionService();
    /**
     * Backing list handed to the adapter below; rows are added and cleared only inside runnables
     * posted to handler, and row clicks read it by position.
     */
    List<Friend> friends;
    SearchContactAdapter adapter;
    /**
     * Paging info from the last non-null search response, compared as currentPage < pages to
     * decide whether pull-up may load another page.
     */
    private PagerDto pager = new PagerDto();
    /**
     * Created during field initialisation, so it is bound to the looper of the thread that builds
     * the activity, the main thread, and runnables posted to it may touch views.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        initView();
    }

    private void initView() {
        friends = new ArrayList<>();
        content = getIntent().getStringExtra("content");
        search_result_lv = (PullToRefreshListView) findViewById(R.id.search_result_lv);
        title_cleared = (ClearEditText) findViewById(R.id.title_cleared);
        btn_title_left = (Button) findViewById(R.id.btn_title_left);
        search_result_tv = (TextView) findViewById(R.id.search_result_tv);
        search_result_tv.setText("人脉信息");
        title_cleared.setText(content);
        searchFriend = new SearchFriend();
        // Starting at page 1 makes the first search below take its keyword from the box, which was
        // just filled from the extra.
        searchFriend.page = 1;
        user = Sessions.getCurrentUser(this);

        search_result_lv
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Going back to page 1 makes searchFriend() re-read the keyword, and a
                        // response whose currentPage is 1 clears the old rows before the new ones
                        // are added.
                        searchFriend.page = 1;
                        searchFriend();
                        // The refresh indicator is closed after a fixed 1000 ms, whether or not
                        // the request has finished by then.
                        search_result_lv.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                search_result_lv.onRefreshComplete();
                            }
                        }, 1000);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Example: after a response with currentPage 2 and pages 3 the request
                        // page becomes 3 and a search is sent; at 3 of 3 nothing is sent, but the
                        // indicator below still closes after 1000 ms.
                        if (pager.currentPage < pager.pages) {
                            searchFriend.page++;
                            searchFriend();
                        }
                        search_result_lv.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                search_result_lv.onRefreshComplete();
                            }
                        }, 1000);
                    }

                });
        search_result_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // the list's first row is the pull-to-refresh header
                Intent intent = new Intent(SearchContactActivity.this,
                        PersonalDataDeatailActivity.class);
                // Position 1 is the first friend at index 0 because of that header row.
                intent.putExtra("id", friends.get(position - 1).id);
                startActivity(intent);
            }
        });
        btn_title_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_cleared.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        title_cleared.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean isEnter = false;
                // The search key is reported as handled even when the box is empty and no search
                // is sent, so the editor takes no further default action for it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!Utils.stringIsNull(title_cleared.getText().toString())) {
                        searchFriend.page = 1;
                        searchFriend();
                    }
                    isEnter = true;
                }
                return isEnter;
            }
        });
        adapter = new SearchContactAdapter(this, friends);
        search_result_lv.setAdapter(adapter);
        // The first search runs only if the text passed in the extra is not empty.
        if (!Utils.stringIsNull(title_cleared.getText().toString())) {
            searchFriend();
        }
    }

    /**
     * Sends the page already set in searchFriend. For page 1 the keyword is read from the box on the
     * calling thread; a load-more keeps the keyword of the search it continues.
     */
    private void searchFriend() {
        if (searchFriend.page == 1) {
            searchFriend.keyword = title_cleared.getText().toString();
        }
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // The worker thread prepares its own Looper and quits it in the finally block so
                // the thread ends once the request is done.
                Looper.prepare();
                try {
                    final ConnectionWrapper wraper = connectionService
                            .friendSearch(searchFriend);
                    CommonUtil.dismissProgressDialog();
                    if (wraper != null) {
                        // Stored on the worker thread before the UI update is posted, so a pull-up
                        // that comes after this point already sees the new page count.
                        pager = wraper.pager;
                        // The handler was created with the activity on the main thread, so the
                        // rows the list shows and the view updates change there.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Whether rows are replaced is decided by the page the response
                                // reports, not by the page that was requested; for example, a
                                // response with currentPage 1 clears the list even after several
                                // load-mores.
                                if (wraper.pager.currentPage == 1) {
                                    friends.clear();
                                }
                                // A null or empty friends list in the response adds nothing, so
                                // with page 1 the list ends up empty and the tip is shown.
                                if (wraper.friends != null && wraper.friends.size() > 0) {
                                    friends.addAll(wraper.friends);
                                }
                                if (friends.size() == 0) {
                                    findViewById(R.id.layout_tip).setVisibility(
                                            View.VISIBLE);
                                    search_result_lv.setVisibility(View.GONE);
                                } else {
                                    findViewById(R.id.layout_tip).setVisibility(
                                            View.GONE);
                                    search_result_lv
                                            .setVisibility(View.VISIBLE);
                                }
                                adapter.notifyDataSetChanged();
                                // The keyboard is closed once results are shown so the list is not
                                // covered.
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(
                                        title_cleared.getWindowToken(), 0);
                            }
                        });
                    } else {
                        // With no response object the tip is shown and the list hidden, but the
                        // rows already in friends are kept and the adapter is not notified.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                findViewById(R.id.layout_tip).setVisibility(
                                        View.VISIBLE);
                                search_result_lv.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (BusinessException e) {
                    // The message is shown from the worker thread, which has its own prepared
                    // Looper; the list and tip stay as they were.
                    CommonUtil.showNetIconToast(SearchContactActivity.this,
                            e.message);
                    CommonUtil.dismissProgressDialog();
                } finally {
                    CommonUtil.dismissProgressDialog();
                    Looper.myLooper().quit();
                }

            }
        };
        // Each call starts its own thread, so two quick searches run at the same time and their
        // results are applied in the order the requests finish.
        new Thread(runnable).start();

    }

}
