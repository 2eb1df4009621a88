/*
 * Shows a post's comments page by page in a pull-to-refresh list and lets a signed-in user add a
 * comment or reply to one. onCreate reads the user and the post id, then load fetches the current
 * page on a worker thread and show merges it into the list on the UI thread. A pull-down resets
 * page to 1, load-more advances it only while MORE is set, and a successful comment or reply also
 * reloads from page 1. Leaving through the title button or the back key returns is_add_cmments to
 * the caller.
 */
package com.cylarel.gch.activity.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.circle.CommentListAdapter;
import com.cylarel.gch.api.circle.CircleNewsWrapper;
import com.cylarel.gch.entity.InPutTypeEntity;
import com.cylarel.gch.entity.circle.CircleNewsDto;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.CircleNewsService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.format.DateTimeFormat;

public class CommentMoreActivity extends Activity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    @BindView(R.id.comment_list) ListView listView;
    @BindView(R.id.bingoo_refresh) BGARefreshLayout refreshView;

    CommentListAdapter adapter = null;
    UserDto user = null;
    String id = null;
    /**
     * 1-based page number shared by the refresh callbacks, show, and the worker thread in load,
     * which reads it when the request is made.
     */
    int page = 1;
    /**
     * Request codes passed to EditCommentActivity; onActivityResult uses them to tell a reply from
     * a new comment.
     */
    final int REPLY_RESPONSE_CODE = 91;
    final int RESPONSE_CODE = 90;
    /**
     * Set by show from the last pager, and checked by onBGARefreshLayoutBeginLoadingMore.
     */
    AtomicBoolean MORE = new AtomicBoolean(false);
    /**
     * The comment picked by reply(position); reply(String) reads its post, user and comment ids
     * when posting.
     */
    protected CircleNewsDto.Comment comment;
    /**
     * Backing list for the adapter: the first non-empty page's list, replaced by later page 1
     * results and appended to for higher pages.
     */
    protected List<CircleNewsDto.Comment> comments;
    /**
     * Becomes true after a comment or reply is posted without an exception, and is returned to the
     * caller on exit.
     */
    boolean is_add_cmments = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_more_list);
        ButterKnife.bind(this);

        TextView mTitile = (TextView) findViewById(R.id.tv_title);
        mTitile.setText("评论详情");

        Button mBtnLeft = (Button) findViewById(R.id.btn_title_left);
        mBtnLeft.setOnClickListener(this);
        mBtnLeft.setVisibility(View.VISIBLE);

        user = Sessions.getCurrentUser(this);
        id = this.getIntent().getStringExtra("id");

        initRefreshEnv();
        load();
    }

    void initRefreshEnv() {
        refreshView.setDelegate(this);
        // The second argument turns on the load-more footer, whose text is set below.
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        refreshView.setRefreshViewHolder(refreshViewHolder);
        refreshViewHolder.setLoadingMoreText("努力加载中...");
    }

    private void load() {
        CommonUtil.showProgressDialog(CommentMoreActivity.this);
        final Activity activity = CommentMoreActivity.this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();

                try {
                    final CircleNewsWrapper wrapper = new CircleNewsService().comments(id, page);
                    // show and the finally block's runnable go to the same main-thread queue in
                    // that order, so the list data is updated before notifyDataSetChanged and the
                    // scroll reset run.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            show(wrapper);
                        }
                    });
                } catch (BusinessException e) {
                    // On failure show is never posted and the list keeps its rows, but the finally
                    // block still ends both refresh indicators.
                    CommonUtil.showToast(activity, e.message);
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // no adapter yet when the first page came back empty or failed
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            // Jumps to the top only when the first page was loaded.
                            if (page <= 1) {
                                listView.setSelection(0);
                            }
                            refreshView.endLoadingMore();
                            refreshView.endRefreshing();
                        }
                    });

                    CommonUtil.dismissProgressDialog();
                    // The toast posts itself to the UI thread, so the looper is quit, letting
                    // this thread end.
                    Looper.myLooper().quit();
                }
            }
        }).start();
    }

    void show(CircleNewsWrapper wrapper) {
        // MORE is true only while the pager's current page is below its page count: page 1 of 3
        // allows load-more, while 3 of 3 or a missing pager does not.
        boolean more = wrapper != null && wrapper.pager != null && wrapper.pager.currentPage < wrapper.pager.pages;
        MORE.set(more);
        // A null or empty page changes no rows, so a refresh that returns nothing keeps the old
        // comments on screen.
        if(wrapper != null && wrapper.postComments != null && !wrapper.postComments.isEmpty()) {
            if(adapter == null) {
                // The first non-empty page creates the adapter, and comments then points at the
                // same list the adapter was given.
                adapter = new CommentListAdapter(this, wrapper.postComments);
                listView.setAdapter(adapter);

                comments = wrapper.postComments;
            } else {
                if(comments == null) {
                    comments = new ArrayList<>();
                }

                // Page 1 swaps in the server list, and later pages append to the current one; for
                // example, 20 comments plus a page 2 of 10 gives 30.
                if(page <= 1) {
                    comments = wrapper.postComments;
                } else {
                    comments.addAll(wrapper.postComments);
                }

                adapter.changeData(comments);
            }
        }
    }
    @OnItemClick(R.id.comment_list)  public void reply(int position) {
        // position is used directly as the index into comments, so the rows must stay in the same
        // order as that list.
        comment = comments.get(position);
        // Signed-out users go to the login screen instead of the editor; the picked comment is
        // still stored.
        if(user != null){
            CommonUtil.changeActivity(this, EditCommentActivity.class, "写评论", "回复 " + comment.realName,
                    "", REPLY_RESPONSE_CODE, InPutTypeEntity.STRING.getCode());
        }else{
            CommonUtil.changeActivity(this, LoginActivity.class);
        }
    }

    @OnClick(R.id.action_comment) public void comment() {
        if(user == null) {
            CommonUtil.changeActivity(this, LoginActivity.class);
        } else {
            CommonUtil.changeActivity(this, EditCommentActivity.class, "写评论", "我也说一句", "", RESPONSE_CODE, InPutTypeEntity.STRING.getCode());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches need result data and a signed-in user, and the reply branch also needs a
        // comment picked by reply(position). The typed text comes back in the "name" extra.
        if(requestCode == RESPONSE_CODE && data != null && user != null) {
            String words = data.getStringExtra("name");
            comment(words);
        }else if(requestCode == REPLY_RESPONSE_CODE && data != null && comment != null && user != null) {
            String reply = data.getStringExtra("name");
            reply(reply);
        }
    }

    void reply(final String reply) {
        // Empty text posts nothing and shows no dialog.
        if(!Strings.isEmpty(reply)) {
            CommonUtil.showProgressDialog(this);
            final Activity activity = CommentMoreActivity.this;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        CircleNewsService service = new CircleNewsService();
                        // Uses the picked comment's own postId rather than this activity's id
                        // field, along with that comment's userId and id.
                        service.reply(comment.postId, reply, comment.userId, comment.id);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "回复成功", Toast.LENGTH_SHORT).show();
                                // Reloads from the first page. The flag is set only after the
                                // service call returns without an exception.
                                page = 1;
                                load();
                            }
                        });
                        is_add_cmments = true;
                    } catch (BusinessException e) {
                        CommonUtil.showToast(activity, e.message);
                    } finally {
                        CommonUtil.dismissProgressDialog();
                        Looper.myLooper().quit();
                    }
                }
            }).start();
        }
    }

    void changeData(String content){
        CircleNewsDto news = new CircleNewsDto();
        CircleNewsDto.Comment c = news.new Comment();
        c.postId = this.id;
        c.realName = user.realname;
        c.photo = user.photo;
        // The pattern prints month and day joined by a colon, then hours and minutes.
        c.createdTimeFormat = DateTimeFormat.forPattern("MM:dd HH:mm").print(System.currentTimeMillis());
        c.contentFormat = content;
        c.content = content;

        // comments and user must already be non-null when this runs; the new comment goes to the
        // end and shows only if an adapter exists.
        comments.add(c);
        if(adapter != null){
            adapter.changeData(comments);
        }
    }

    void comment(final String comment) {
        if(!Strings.isEmpty(comment)) {
            CommonUtil.showProgressDialog(this);
            final Activity activity = CommentMoreActivity.this;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        CircleNewsService service = new CircleNewsService();
                        // Posts to the post id taken from the intent; on success the list reloads
                        // from page 1, the same as after a reply.
                        service.comment(id, comment);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "评论成功", Toast.LENGTH_SHORT).show();

                                page = 1;
                                load();
                            }
                        });
                        // Reached only when the service call returned without a BusinessException.
                        is_add_cmments = true;

                    } catch (BusinessException e) {
                        CommonUtil.showToast(activity, e.message);
                    } finally {
                        CommonUtil.dismissProgressDialog();
                        Looper.myLooper().quit();
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_title_left:
                // The title button leaves the same way as the back key, returning the flag with
                // RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra("is_add_cmments",is_add_cmments);
                setResult(RESULT_OK,intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // A pull-down always restarts at page 1, so show replaces the list instead of appending to
        // it.
        page = 1;
        load();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // page advances only when the last pager reported more pages, and the return value tells
        // the layout whether loading began. At page 3 of 3, page stays at 3 and false is returned.
        if(MORE.get()) {
            page += 1;
            load();
        }
        return MORE.get();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) returns the result; repeats from a held key
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("is_add_cmments",is_add_cmments);
            setResult(RESULT_OK,intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
