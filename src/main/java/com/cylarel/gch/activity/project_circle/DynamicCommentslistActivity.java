/*
 * Shows all comments on one dynamic post, whose id comes from the "id" intent extra, as a paged
 * pull-to-refresh list with a separate hot-comments section above it. Each server call runs on its
 * own new worker thread and posts its result through handler to the main thread. There, commentz
 * and hotCommentz are changed and passed to their adapters. A pull-down resets commendpage to page
 * 1 and reloads both lists, and a pull-up asks for the next page only while pager reports more
 * pages. Starring, replying and re-sorting all work on these shared lists and on commendpage, and
 * signed-out users are sent to LoginActivity with request code 200.
 */
package com.cylarel.gch.activity.project_circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.FirstRefresh;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cylarel.gch.BaseActivity;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.circle.EditCommentActivity;
import com.cylarel.gch.adapter.project_circle.DynamicDetailCommentlistAdapter;
import com.cylarel.gch.api.project_circle.DynamicNewWrapper;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.CommendPager;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.project_circle.DynamicNewService;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态评论列表
 */
public class DynamicCommentslistActivity extends BaseActivity {

    /**
     * Hosts both comment lists in one scroll view; its refresh listener is the single place that
     * starts a list reload.
     */
    PullToRefreshScrollView pull_refresh_layout;
    XListView all_comment_list, hot_comment_list;
    LinearLayout sord_ll, hot_comment_ll;
    ImageView sord_iv;
    Button btn_title_left;
    TextView tv_title;
    /**
     * Backing lists shared by reference with the two adapters, so they are only changed inside
     * handler posts on the main thread.
     */
    List<DynamicCommentz> commentz, hotCommentz;
    DynamicDetailCommentlistAdapter allCommentsAdapter, hotCommentsAdapter;
    /**
     * Does blocking network calls, so every use below is on a worker thread.
     */
    DynamicNewService dynamicService = new DynamicNewService();
    /**
     * Request paging sent to moreComment: page is the page to fetch and orderFlag picks the sort
     * (2 at start, toggled with 1 by sord_ll).
     */
    CommendPager commendpage;
    /**
     * Created while the activity is built on the main thread, so its posts run on the main thread
     * where views and adapters may be touched.
     */
    Handler handler = new Handler();
    /**
     * Id of the post whose comments are shown; copied into every AddCommentOut built here.
     */
    String dynamicId;
    /**
     * Paging info from the last moreComment reply; pull-up compares currentPage with pages to
     * decide whether another page exists.
     */
    private PagerDto pager = new PagerDto();
    /**
     * Current session user, used to block replying to one's own comment; reloaded after a
     * successful login.
     */
    UserDto user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initVIew, which looks up all views from it.
        setContentView(R.layout.activity_dynamic_detail_commentslist);
        dynamicId = getIntent().getStringExtra("id");
        initVIew();

    }

    /**
     * Binds views, sets up paging state and both adapters with their click listeners, then starts
     * the first refresh.
     */
    private void initVIew() {
        pull_refresh_layout = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_layout);
        btn_title_left = (Button) findViewById(R.id.btn_title_left);
        tv_title = (TextView) findViewById(R.id.tv_title);
        hot_comment_ll = (LinearLayout) findViewById(R.id.hot_comment_ll);
        sord_iv = (ImageView) findViewById(R.id.sord_iv);
        sord_ll = (LinearLayout) findViewById(R.id.sord_ll);
        hot_comment_list = (XListView) findViewById(R.id.hot_comment_list);
        findViewById(R.id.comment_dynamic_rl).setOnClickListener(this);
        sord_ll.setOnClickListener(this);
        all_comment_list = (XListView) findViewById(R.id.all_comment_list);

        tv_title.setText("全部评论");
        btn_title_left.setOnClickListener(this);
        // Page 1 with orderFlag 2 is the starting request; onActivityResult restores the same
        // state after login.
        commendpage = new CommendPager(1);
        commendpage.orderFlag = 2;
        commentz = new ArrayList<>();
        hotCommentz = new ArrayList<>();
        user = Sessions.getCurrentUser(this);


        pull_refresh_layout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down always restarts at page 1, so getDataFromServer clears and refills
                // commentz instead of appending.
                commendpage.page = 1;
                getDataFromServer();
                gethotCOmment();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Example: with pager.currentPage 2 and pager.pages 3, page 3 is requested; at 3
                // of 3 the spinner is simply stopped.
                if (pager.currentPage < pager.pages) {
                    commendpage.page = pager.currentPage + 1;
                    getDataFromServer();
                } else {
                    pull_refresh_layout.onRefreshComplete();
                }
            }
        });

        // The adapter gets the same list object that later code clears and refills, so changeData
        // works on shared data.
        hotCommentsAdapter = new DynamicDetailCommentlistAdapter(this, hotCommentz);
        hot_comment_list.setAdapter(hotCommentsAdapter);
        // Not focusable, so the nested list does not take focus and make the scroll view jump.
        hot_comment_list.setFocusable(false);
        hotCommentsAdapter.setOnStarClickListener(new DynamicDetailCommentlistAdapter.OnStarClickListener() {
            @Override
            public void onClick(int position, DynamicCommentz entity) {
                if (Utils.isLogin(DynamicCommentslistActivity.this)) {
                    // The entity's stared flag picks the action: a starred comment is unstarred,
                    // any other is starred.
                    if (entity.stared) {
                        unstarComment(position, entity);
                    } else {
                        starComment(position, entity);
                    }
                } else {
                    Intent intent = new Intent(DynamicCommentslistActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 200);
                }
            }
        });
        hotCommentsAdapter.setOnItemClickListener(new DynamicDetailCommentlistAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, DynamicCommentz entity) {
                if (Utils.isLogin(DynamicCommentslistActivity.this)) {
                    // Tapping one's own comment does nothing; a reply is only built for other
                    // users' comments.
                    if (!hotCommentz.get(position).user.id.equals(user.id)) {
                        AddCommentOut addCommentOut = new AddCommentOut();
                        addCommentOut.id = dynamicId;
                        // at, atName and atId name the replied-to user and comment; a top-level
                        // comment from onClick leaves them unset.
                        addCommentOut.at = hotCommentz.get(position).user.id;
                        addCommentOut.atName = hotCommentz.get(position).user.nickname;
                        addCommentOut.atId = hotCommentz.get(position).id;
                        //跳转到添加评论页面
                        Intent intent = new Intent(DynamicCommentslistActivity.this, EditCommentActivity.class);
                        intent.putExtra("addCommentOut", addCommentOut);
                        // Request code 4 means a comment was edited; onActivityResult submits it
                        // when the editor returns result code 1.
                        startActivityForResult(intent, 4);
                    }
                } else {
                    Intent intent = new Intent(DynamicCommentslistActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 200);
                }
            }
        });

        // Same wiring as the hot list, except replies read from commentz.
        allCommentsAdapter = new DynamicDetailCommentlistAdapter(this, commentz);
        all_comment_list.setAdapter(allCommentsAdapter);
        all_comment_list.setFocusable(false);
        allCommentsAdapter.setOnStarClickListener(new DynamicDetailCommentlistAdapter.OnStarClickListener() {
            @Override
            public void onClick(int position, DynamicCommentz entity) {
                if (Utils.isLogin(DynamicCommentslistActivity.this)) {
                    if (entity.stared) {
                        unstarComment(position, entity);
                    } else {
                        starComment(position, entity);
                    }
                } else {
                    Intent intent = new Intent(DynamicCommentslistActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 200);
                }
            }
        });
        allCommentsAdapter.setOnItemClickListener(new DynamicDetailCommentlistAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, DynamicCommentz entity) {
                if (Utils.isLogin(DynamicCommentslistActivity.this)) {
                    // The position indexes commentz, the list this adapter was built with.
                    if (!commentz.get(position).user.id.equals(user.id)) {
                        AddCommentOut addCommentOut = new AddCommentOut();
                        addCommentOut.id = dynamicId;
                        addCommentOut.at = commentz.get(position).user.id;
                        addCommentOut.atName = commentz.get(position).user.nickname;
                        addCommentOut.atId = commentz.get(position).id;
                        //跳转到添加评论页面
                        Intent intent = new Intent(DynamicCommentslistActivity.this, EditCommentActivity.class);
                        intent.putExtra("addCommentOut", addCommentOut);
                        startActivityForResult(intent, 4);
                    }
                } else {
                    Intent intent = new Intent(DynamicCommentslistActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 200);
                }
            }
        });

        // Runs last, once the refresh listener and both adapters exist.
        FirstRefresh.start(pull_refresh_layout, true);

    }

    /**
     * 评论点赞
     *
     * @param position
     * @param entity
     */
    private void starComment(int position, DynamicCommentz entity) {
        // The star request runs off the main thread; the local counters change only after the
        // server call returns without a BusinessException.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // 为当前线程准备消息循环
                Looper.prepare();
                try {
                    dynamicService.dynamicCommentstar(entity.id);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.dismissProgressDialog();
                            // The same comment can be in both the hot list and the full list, so
                            // each list is searched by id and the first match updated, keeping
                            // both counts in step. Example: stars 5 becomes 6 in each list holding
                            // that comment.
                            for (int i = 0; i < hotCommentz.size(); i++) {
                                if (hotCommentz.get(i).id == entity.id) {
                                    hotCommentz.get(i).stars = hotCommentz.get(i).stars + 1;
                                    hotCommentz.get(i).stared = true;
                                    hotCommentsAdapter.changeData(hotCommentz);
                                    break;
                                }
                            }
                            for (int i = 0; i < commentz.size(); i++) {
                                if (commentz.get(i).id == entity.id) {
                                    commentz.get(i).stars = commentz.get(i).stars + 1;
                                    commentz.get(i).stared = true;
                                    allCommentsAdapter.changeData(commentz);
                                    break;
                                }
                            }
                        }
                    });
                } catch (BusinessException e) {
                    // On failure nothing is posted, so no list or count changes.
                    CommonUtil.showNetIconToast(DynamicCommentslistActivity.this, e.message);
                    return;
                } finally {
                    // Quitting the prepared Looper in finally frees it whether the call succeeded
                    // or threw.
                    Looper.myLooper().quit();
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * 取消点赞
     *
     * @param position
     * @param entity
     */
    private void unstarComment(int position, DynamicCommentz entity) {
        // Mirror of starComment that calls the unstar service and lowers counts.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // 为当前线程准备消息循环
                Looper.prepare();
                try {
                    dynamicService.dynamicCommentunstar(entity.id);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.dismissProgressDialog();
                            for (int i = 0; i < hotCommentz.size(); i++) {
                                if (hotCommentz.get(i).id == entity.id) {
                                    // Example: stars 6 becomes 5 and stared becomes false in each
                                    // list that holds the comment.
                                    hotCommentz.get(i).stars = hotCommentz.get(i).stars - 1;
                                    hotCommentz.get(i).stared = false;
                                    hotCommentsAdapter.changeData(hotCommentz);
                                    break;
                                }
                            }
                            for (int i = 0; i < commentz.size(); i++) {
                                if (commentz.get(i).id == entity.id) {
                                    commentz.get(i).stars = commentz.get(i).stars - 1;
                                    commentz.get(i).stared = false;
                                    allCommentsAdapter.changeData(commentz);
                                    break;
                                }
                            }
                        }
                    });
                } catch (BusinessException e) {
                    CommonUtil.showNetIconToast(DynamicCommentslistActivity.this, e.message);
                    return;
                } finally {
                    Looper.myLooper().quit();
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * 获取最热评论
     */
    private void gethotCOmment() {
        // Fetches the hot comments on a worker thread; pull-down calls it together with
        // getDataFromServer.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // 为当前线程准备消息循环
                Looper.prepare();

                try {
                    // wrapper is final so the posted runnable can read it after this thread moves
                    // on.
                    final DynamicNewWrapper wrapper = dynamicService.hotComment(dynamicId);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The hot list is emptied before refilling, on the main thread where
                            // the adapter reads it, so a reply with no hot comments leaves it
                            // empty and hides the section below.
                            hotCommentz.clear();
                            // A null or empty hotComments leaves the list empty after the clear.
                            if (wrapper.hotComments != null && wrapper.hotComments.size() > 0) {
                                hotCommentz.addAll(wrapper.hotComments);
                            }
                            if (hotCommentz.size() > 0) {
                                hot_comment_ll.setVisibility(View.VISIBLE);
                                hotCommentsAdapter.changeData(hotCommentz);
                            } else {
                                // GONE hides the whole hot section, so a post without hot comments
                                // shows no empty block.
                                hot_comment_ll.setVisibility(View.GONE);
                            }


                        }
                    });
                } catch (final BusinessException e) {
                    // Errors only show a toast; the hot list keeps whatever it held before.
                    CommonUtil.showNetIconToast(DynamicCommentslistActivity.this, e.message);
                    CommonUtil.dismissProgressDialog();
                    return;
                } catch (Exception e) {
                    // Any other exception is printed and the hot list is left unchanged.
                    e.printStackTrace();
                    return;
                } finally {
                    DynamicCommentslistActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    Looper.myLooper().quit();
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * 全部评论
     */
    private void getDataFromServer() {
        // Loads the page named by commendpage on a worker thread and, in every outcome, updates
        // the empty view and ends the refresh spinner.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // 为当前线程准备消息循环
                Looper.prepare();
                try {
                    final DynamicNewWrapper wrapper = dynamicService.moreComment(dynamicId, commendpage);
                    // The page is read on the worker thread before posting, because
                    // commendpage.page may change again before the posted code runs.
                    final boolean first = commendpage.page == 1;
                    // pager is replaced here on the worker thread, so the next pull-up decides
                    // against the latest reply.
                    pager = wrapper.pager;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only page 1 clears the list; later pages are appended, so pull-up
                            // loading extends what is already shown. The list changes here on the
                            // main thread, where the adapter reads it.
                            if (first) {
                                commentz.clear();
                            }
                            if (wrapper.comments != null && wrapper.comments.size() > 0) {
                                commentz.addAll(wrapper.comments);
                            }
                            // changeData is skipped when the list is still empty; the empty view
                            // below handles that case.
                            if (commentz.size() > 0) {
                                allCommentsAdapter.changeData(commentz);
                            }
                        }
                    });
                } catch (final BusinessException e) {
                    CommonUtil.showNetIconToast(DynamicCommentslistActivity.this, e.message);
                    CommonUtil.dismissProgressDialog();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    // This finally also runs after a return in a catch, so every load, even a
                    // failed one, ends the spinner and updates the empty view.
                    DynamicCommentslistActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.dismissProgressDialog();
                            // Queued behind the handler post above on the main thread, so on
                            // success the count check sees the newly added comments.
                            DynamicCommentslistActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    View emptyVIew = findViewById(R.id.layout_tip);
                                    TextView no_data_tv = (TextView) emptyVIew.findViewById(R.id.no_data_tv);
                                    ImageView no_data_iv = (ImageView) emptyVIew.findViewById(R.id.no_data_iv);
                                    no_data_iv.setImageResource(R.drawable.no_comment);
                                    no_data_tv.setText(getString(R.string.no_comment1_data));
                                    // An adapter with no rows hides all_comments_rl and shows the
                                    // no-comment tip in its place.
                                    if (allCommentsAdapter.getCount() == 0) {
                                        findViewById(R.id.all_comments_rl).setVisibility(View.GONE);
                                        emptyVIew.setVisibility(View.VISIBLE);
                                    } else {
                                        findViewById(R.id.all_comments_rl).setVisibility(View.VISIBLE);
                                        emptyVIew.setVisibility(View.GONE);
                                    }
                                    // onRefreshComplete is delayed by 300 ms after the views are
                                    // updated.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            CommonUtil.dismissProgressDialog();
                                            pull_refresh_layout.onRefreshComplete();
                                        }
                                    }, 300);
                                }
                            });
                        }
                    });
                    Looper.myLooper().quit();
                }
            }
        };
        new Thread(runnable).start();
    }

    @Override
    public void onClick(View view) {
        // Handles the back button, the new-comment bar and the sort toggle; the views were
        // registered with this listener in initVIew.
        switch (view.getId()) {
            case R.id.btn_title_left:
                finish();
                break;
            case R.id.comment_dynamic_rl:
                if (Utils.isLogin(this)) {
                    // A new top-level comment carries only the post id, with no reply target.
                    AddCommentOut addCommentOut = new AddCommentOut();
                    addCommentOut.id = dynamicId;
                    //跳转到添加评论页面
                    Intent intent = new Intent(DynamicCommentslistActivity.this, EditCommentActivity.class);
                    intent.putExtra("addCommentOut", addCommentOut);
                    startActivityForResult(intent, 4);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 200);
                }
                break;
            case R.id.sord_ll:
                // Flips orderFlag between 2 and 1, sets the matching icon and refreshes so the
                // list reloads in the new order.
                if (commendpage.orderFlag == 2) {
                    commendpage.orderFlag = 1;
                    sord_iv.setImageResource(R.drawable.rise);
                } else {
                    commendpage.orderFlag = 2;
                    sord_iv.setImageResource(R.drawable.descending);
                }
                FirstRefresh.start(pull_refresh_layout, true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The comment editor reports success with result code 1, not RESULT_OK; only request code
        // 4 then submits the returned comment.
        if (resultCode == 1) {
            if (requestCode == 4) {//新增评论成功
                // The editor hands back the AddCommentOut it was given, so reply fields set by
                // this screen come back too.
                AddCommentOut addCommentOut = (AddCommentOut) data.getSerializableExtra("addCommentOut");
                submitComment(addCommentOut);
            }

        }
        // After login the user and paging are reset to their start state and the lists reload, so
        // star flags fit the newly signed-in user.
        if (resultCode == RESULT_OK && requestCode == 200) {//成功登录
            user = Sessions.getCurrentUser(DynamicCommentslistActivity.this);
            commendpage = new CommendPager(1);
            commendpage.orderFlag = 2;
            FirstRefresh.start(pull_refresh_layout, true);
        }
    }

    /**
     * 提交评论并刷新列表
     *
     * @param addCommentOut
     */
    private void submitComment(AddCommentOut addCommentOut) {
        // Posts the comment on a worker thread and, on success, reloads the list from page 1.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // 为当前线程准备消息循环
                Looper.prepare();
                try {
                    dynamicService.addComment(addCommentOut);
                    // The Toast is shown on the main thread through handler.
                    // After a successful comment the list goes back to orderFlag 2 and refreshes
                    // from the top.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Toast and refresh run on the main thread through handler because
                            // they touch UI.
                            Toast.makeText(DynamicCommentslistActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                            commendpage.orderFlag = 2;
                            FirstRefresh.start(pull_refresh_layout, true);
                            // Scrolls back to the top so the reloaded list is seen from its start.
                            pull_refresh_layout.getRefreshableView().scrollTo(0,0);
                        }
                    });

                } catch (final BusinessException e) {
                    // On failure a toast is shown and the list is not reloaded.
                    CommonUtil.showNetIconToast(DynamicCommentslistActivity.this, e.message);
                    CommonUtil.dismissProgressDialog();
                } finally {
                    // Quits the Looper prepared above whether addComment succeeded or threw.
                    Looper.myLooper().quit();
                }
            }
        };
        new Thread(runnable).start();
    }

}
