/*
 * Shows search results for circle posts for the keyword passed in the "content" extra, in a
 * pull-to-refresh list. getAllDynamic() sends the page and keyword held in dynamicOut to
 * DynamicService.getallTweet on a new thread and posts the results back through handler; page 1
 * replaces the rows in dynamics and later pages append. Star taps from the adapter call
 * starDynamic or unstarDynamic depending on the row's stared flag. After the server call returns
 * without error, these change that row's flag, count and list of starring users in place rather
 * than reloading. A result code of 1 for request code COMMENT posts the returned comment through
 * submitComment.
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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cylarel.gch.BaseActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.project_circle.DynamicDetailActivity;
import com.cylarel.gch.adapter.search.SearchDynamicAdapter;
import com.cylarel.gch.api.project_circle.DynamicWrapper;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.connection.Friend;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.Dynamic;
import com.cylarel.gch.entity.project_circle.DynamicOut;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.project_circle.DynamicService;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class SearchDynamicResultActivity extends BaseActivity {

    public static final int COMMENT = 2;// 写评论界面

    public static final int DATA_CHANGED = 3;// 返回值
    PullToRefreshListView search_result_lv;
    TextView search_result_tv;
    ClearEditText title_cleared;
    Button btn_title_left;
    String content;
    SearchDynamicAdapter adapter;
    UserDto user;
    DynamicService dynamicService = new DynamicService();
    /**
     * Backing list handed to the adapter; every change to it happens inside runnables posted to
     * handler, on the main thread.
     */
    List<Dynamic> dynamics;
    /**
     * Request object for getallTweet: callers set its page before calling getAllDynamic(), and
     * page 1 also makes it reload the keyword from the box.
     */
    DynamicOut dynamicOut;
    /**
     * Paging info from the last non-null response, replaced on the main thread, and read by
     * pull-up to decide whether another page exists.
     */
    private PagerDto pager = new PagerDto();
    /**
     * Built while the activity is constructed, so it is bound to the main thread's looper and
     * runnables posted to it may update views.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        initView();
    }

    private void initView() {
        dynamics = new ArrayList<>();
        content = getIntent().getStringExtra("content");
        search_result_lv = (PullToRefreshListView) findViewById(R.id.search_result_lv);
        title_cleared = (ClearEditText) findViewById(R.id.title_cleared);
        btn_title_left = (Button) findViewById(R.id.btn_title_left);
        search_result_tv = (TextView) findViewById(R.id.search_result_tv);
        search_result_tv.setText("圈子动态");
        title_cleared.setText(content);
        dynamicOut = new DynamicOut();
        dynamicOut.page = 1;
        user = Sessions.getCurrentUser(this);
        search_result_lv
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Page 1 makes getAllDynamic() re-read the keyword, and a response with
                        // currentPage 1 clears the old rows.
                        dynamicOut.page = 1;
                        getAllDynamic();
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
                        // Example: with currentPage 1 of 2 the request page becomes 2 and the
                        // indicator closes after 1000 ms; at 2 of 2 nothing is sent and the
                        // indicator closes at once.
                        if (pager.currentPage < pager.pages) {
                            dynamicOut.page++;
                            getAllDynamic();
                            search_result_lv.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    search_result_lv.onRefreshComplete();
                                }
                            }, 1000);
                        } else {
                            search_result_lv.onRefreshComplete();
                        }
                    }

                });
        search_result_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // the list's first row is the pull-to-refresh header
                Intent intent = new Intent(SearchDynamicResultActivity.this,
                        DynamicDetailActivity.class);
                // Position 1 maps to index 0 of dynamics because of that header row.
                intent.putExtra("id", dynamics.get(position - 1).id);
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
                // The search key counts as handled even when the box is empty and nothing is sent.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!Utils.stringIsNull(title_cleared.getText().toString())) {
                        dynamicOut.page = 1;
                        getAllDynamic();
                    }
                    isEnter = true;
                }
                return isEnter;
            }
        });
        adapter = new SearchDynamicAdapter(SearchDynamicResultActivity.this, dynamics);
        search_result_lv.setAdapter(adapter);

        // The adapter's own item callback opens the detail screen for a result, with DATA_CHANGED
        // (3) as the request code.
        adapter.setOnItemClickListener(new SearchDynamicAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, Dynamic entity) {
                Intent intent = new Intent(SearchDynamicResultActivity.this,
                        DynamicDetailActivity.class);
                intent.putExtra("id", entity.id);
                startActivityForResult(intent, DATA_CHANGED);
            }
        });
        // The row's current stared flag picks the opposite action, and position is passed on so
        // the same row is updated when the call succeeds.
        adapter.setOnStarClickListener(new SearchDynamicAdapter.OnStarClickListener() {
            @Override
            public void onClick(int position, Dynamic entity) {
                if (entity.stared) {
                    unstarDynamic(entity, position);
                } else {
                    starDynamic(entity, position);
                }
            }
        });
        // The first search runs only if the text passed in the extra is not empty.
        if (!Utils.stringIsNull(title_cleared.getText().toString())) {
            getAllDynamic();
        }

    }

    // 回复评论
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 1 for request code COMMENT is handled; its data must then carry a
        // serializable "addCommentOut" extra, and any other result is ignored.
        if (resultCode == 1 && requestCode == COMMENT) {
            AddCommentOut addCommentOut = (AddCommentOut) data
                    .getSerializableExtra("addCommentOut");
            submitComment(addCommentOut);

        }
    }

    /**
     * Posts the comment on a worker thread and toasts the outcome on the main thread.
     */
    private void submitComment(final AddCommentOut addCommentOut) {
        // The rows in dynamics are not changed or reloaded after a comment is posted.
        Runnable runable = new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                try {
                    // If addComment throws a BusinessException, the success toast is skipped and
                    // its message is shown instead.
                    dynamicService.addComment(addCommentOut);
                    CommonUtil.showToast(SearchDynamicResultActivity.this, "评论成功");

                } catch (BusinessException e) {
                    CommonUtil.showNetIconToast(
                            SearchDynamicResultActivity.this, e.message);
                    CommonUtil.dismissProgressDialog();
                } finally {
                    Looper.myLooper().quit();
                }

            }
        };
        new Thread(runable).start();

    }

    /**
     * Sends the page already set in dynamicOut. For page 1 the keyword is read from the box on the
     * calling thread; a load-more keeps the keyword of the search it continues.
     */
    private void getAllDynamic() {
        if (dynamicOut.page == 1) {
            dynamicOut.keyword = title_cleared.getText().toString();
        }
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                try {
                    final DynamicWrapper wraper = dynamicService
                            .getallTweet(dynamicOut);
                    CommonUtil.dismissProgressDialog();
                    if (wraper != null) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Replaced on the main thread, so the pull-up handler, which also
                                // runs there, never reads it while it is being changed.
                                pager = wraper.pager;
                                // Rows are replaced based on the page the response reports: a
                                // response with currentPage 1 clears the list first, and any later
                                // page is appended after the current rows.
                                if (pager.currentPage == 1) {
                                    dynamics.clear();
                                }
                                dynamics.addAll(wraper.tweets);
                                // An empty list after the update shows the tip layout and hides
                                // the list.
                                if (dynamics.size() == 0) {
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
                                // The keyboard is closed once results are shown.
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(
                                        title_cleared.getWindowToken(), 0);
                            }
                        });
                    } else {
                        // With no response object only the tip and list visibility change;
                        // existing rows stay in dynamics.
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
                    CommonUtil.showNetIconToast(SearchDynamicResultActivity.this, e.message);
                    CommonUtil.dismissProgressDialog();
                } finally {
                    CommonUtil.dismissProgressDialog();
                    Looper.myLooper().quit();
                }

            }
        };
        new Thread(runnable).start();

    }

    private void starDynamic(final Dynamic dynamic, final int position) {
        // The dialog opened here is closed after the service call returns or in the catch block.
        CommonUtil.showProgressDialog(this);
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                try {
                    // Local state is changed only after this call returns without throwing, so a
                    // failed star leaves the row as it was.
                    dynamicService.dynamicStar(dynamic.id);
                    CommonUtil.dismissProgressDialog();
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // position is used directly as an index into dynamics, as the adapter
                            // reported it, with no header offset.
                            dynamics.get(position).stared = true;
                            // Example: a row with 4 stars shows 5, and the current user's id,
                            // nickname and photo are added to its starz list, which is created
                            // first if it is null.
                            dynamics.get(position).stars++;
                            Friend dynamicStarz = new Friend(user.id,
                                    Utils.getUserNickname(SearchDynamicResultActivity.this, user),
                                    user.photo);
                            if (dynamics.get(position).starz == null) {
                                dynamics.get(position).starz = new ArrayList<Friend>();
                            }
                            dynamics.get(position).starz.add(dynamicStarz);
                            adapter.notifyDataSetChanged();
                        }
                    });

                } catch (BusinessException e) {
                    CommonUtil.showNetIconToast(SearchDynamicResultActivity.this, e.message);
                    CommonUtil.dismissProgressDialog();
                } finally {
                    Looper.myLooper().quit();
                }

            }
        };
        new Thread(runnable).start();

    }

    private void unstarDynamic(final Dynamic dynamic, final int position) {
        CommonUtil.showProgressDialog(this);
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                try {
                    // As with starring, the row is changed only if this call returns without
                    // throwing.
                    dynamicService.dynamicunstar(dynamic.id);
                    CommonUtil.dismissProgressDialog();
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            dynamics.get(position).stared = false;
                            // Example: a row with 5 stars shows 4.
                            dynamics.get(position).stars--;
                            List<Friend> dynamicStarzs = dynamics.get(position).starz;
                            // Only the first entry whose id equals the current user's id is
                            // removed; if there is no such entry the list is left unchanged.
                            for (int i = 0; i < dynamicStarzs.size(); i++) {
                                if (dynamicStarzs.get(i).id.equals(user.id)) {
                                    dynamicStarzs.remove(i);
                                    break;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });

                } catch (BusinessException e) {
                    CommonUtil.showNetIconToast(SearchDynamicResultActivity.this, e.message);
                    CommonUtil.dismissProgressDialog();
                } finally {
                    Looper.myLooper().quit();
                }

            }
        };
        new Thread(runnable).start();

    }

}
