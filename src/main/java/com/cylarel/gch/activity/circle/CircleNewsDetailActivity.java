/*
 * Shows one circle news item. onCreate reads the item id from the launching intent, and init
 * fetches the item on a worker thread; show then builds a NewsView on the UI thread, which binds
 * the layout and fills it from dto. NewsView handles taps on the star button, comment box, comment
 * list and more button. The comment and reply editors return through onActivityResult, which posts
 * the text on another worker and refetches on success. Workers and the UI thread share dto, id and
 * view, and a reply depends on NewsView.reply having set the target comment first.
 */
package com.cylarel.gch.activity.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.cylarel.gch.BaseActivity;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.circle.CommentListAdapter;
import com.cylarel.gch.entity.InPutTypeEntity;
import com.cylarel.gch.entity.ProjectEntity;
import com.cylarel.gch.entity.circle.CircleNewsDto;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.CircleNewsService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.PicassoImageGetter;
import com.cylarel.gch.utils.Strings;
import com.cylarel.gch.view.XListView;
import com.umeng.analytics.MobclickAgent;

public class CircleNewsDetailActivity extends BaseActivity {
    String id;
    CircleNewsDto dto = null;

    protected NewsView view = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_circle_news_detail);
        // id is the only key the fetch, star, comment and reply calls use; it is null if the
        // intent carries no "id" extra.
        id = getIntent().getStringExtra("id");

        ((TextView) this.findViewById(R.id.tv_title)).setText("资讯详情");

        Button mBtnLeft = (Button) findViewById(R.id.btn_title_left);
        mBtnLeft.setOnClickListener(this);
        mBtnLeft.setVisibility(View.VISIBLE);

        mBtnColleage = (Button) findViewById(R.id.action_collect);

        // The report and collect buttons go to onClick below, along with the back button.
        findViewById(R.id.action_report).setOnClickListener(this);
        mBtnColleage.setOnClickListener(this);

        init();
    }

    void init() {
        // The worker closes this dialog after queuing show. init runs again after each successful
        // comment or reply, and after the comments list reports added comments.
        CommonUtil.showProgressDialog(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // a looper for this worker thread; the toasts post themselves to the UI thread
                Looper.prepare();
                try {
                    CircleNewsService newsService = new CircleNewsService();
                    // dto is written here on the worker and read by show on the UI thread. On a
                    // BusinessException it keeps its previous value, which is null on the first
                    // load, so show then either does nothing or rebuilds from the old item.
                    dto = newsService.get(id);
                } catch (BusinessException e) {
                    CommonUtil.showToast(CircleNewsDetailActivity.this, e.message);
                } finally {
                    // This is posted from finally so show runs on both success and failure, and it
                    // runs on the UI thread because only that thread may touch the views.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            show();
                        }
                    });
                    CommonUtil.dismissProgressDialog();
                    // The looper is quit, so the thread ends.
                    Looper.myLooper().quit();
                }
            }
        }).start();
    }

    void show() {
        if (dto != null) {
            // A new NewsView is built on every successful load, so each refetch rebinds the layout
            // and replaces the holder; this drops any reply target picked earlier.
            view = new NewsView(this);
            changeCollegeBtn();
        }
    }

    @Override
    public void onClick(View v) {
        // The entity is built for every click, back included, from id and the NEW type code.
        ProjectEntity entity = new ProjectEntity(id, ProjectEntity.Type.NEW.getCode());
        switch (v.getId()) {
            case R.id.btn_title_left:
                finish();
                break;
            case R.id.action_report:
                alertProject(CircleNewsDetailActivity.this, entity);
                break;
            case R.id.action_collect:
                submitProject(CircleNewsDetailActivity.this, ProjectEntity.ActionType.FAVORITY.getCode(), entity);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to the Umeng analytics agent.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonUtil.disMissDisconnectPop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results carry the typed text in the "name" extra. Request code 80 posts a new comment,
        // 81 posts a reply, and 1 comes from the comments list opened by more. For 80 and 81 the
        // dto check ignores results that arrive while no item is loaded.
        if (requestCode == NewsView.RESPONSE_CODE && data != null && dto != null) {
            String words = data.getStringExtra("name");
            sendCommentWords(words);
        } else if (requestCode == NewsView.REPLY_RESPONSE_CODE && data != null && dto != null) {
            String reply = data.getStringExtra("name");
            sendReplyComment(reply);
        } else if (requestCode == 1 && data != null) {
            // The extra defaults to false, so the item is refetched only when the comments list
            // reports that comments were added.
            boolean is_add_cmments = data.getBooleanExtra("is_add_cmments", false);
            if (is_add_cmments) {
                init();
            }
        }
    }

    void sendReplyComment(final String reply) {
        // Empty text makes no request and shows no dialog.
        if (!Strings.isEmpty(reply)) {
            CommonUtil.showProgressDialog(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    boolean sent = false;
                    try {
                        CircleNewsService newsService = new CircleNewsService();
                        // The reply target comes from view.reply, which NewsView.reply set when
                        // the user tapped a comment before the editor opened; that comment's user
                        // id and comment id go with the text.
                        newsService.reply(id, reply, view.reply.userId, view.reply.id);
                        CommonUtil.showToast(CircleNewsDetailActivity.this, "回复成功");
                        sent = true;
                    } catch (BusinessException e) {
                        CommonUtil.showToast(CircleNewsDetailActivity.this, e.message);
                    } finally {
                        // The dialog closes on both outcomes, but the refetch runs only when the
                        // reply went through, since a failed post leaves nothing new to show.
                        CommonUtil.dismissProgressDialog();
                        // Refetches so the new reply and counts are shown; posted to the UI
                        // thread, which starts another worker.
                        if (sent) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    init();
                                }
                            });
                        }
                        Looper.myLooper().quit();
                    }
                }
            }).start();
        }
    }

    void sendCommentWords(final String comment) {
        if (!Strings.isEmpty(comment)) {
            CommonUtil.showProgressDialog(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    boolean sent = false;
                    try {
                        CircleNewsService newsService = new CircleNewsService();
                        // Posts a top-level comment; unlike a reply, it needs no target comment.
                        newsService.comment(id, comment);
                        CommonUtil.showToast(CircleNewsDetailActivity.this, "评论成功");
                        sent = true;
                    } catch (BusinessException e) {
                        CommonUtil.showToast(CircleNewsDetailActivity.this, e.message);
                    } finally {
                        CommonUtil.dismissProgressDialog();
                        if (sent) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    init();
                                }
                            });
                        }
                        Looper.myLooper().quit();
                    }
                }
            }).start();
        }
    }

    /**
     * This is a non-static inner class, so it reads the activity's dto and id directly. It must be
     * built only after dto is loaded, because the constructor dereferences dto.
     */
    public class NewsView {
        /**
         * These are the request codes the editors are started with; onActivityResult matches on
         * them to tell comments from replies.
         */
        static final int RESPONSE_CODE = 80;
        static final int REPLY_RESPONSE_CODE = 81;
        UserDto user = null;
        /**
         * The comment picked in the list; sendReplyComment reads its userId and id.
         */
        CircleNewsDto.Comment reply = null;
        Activity activity = null;
        /**
         * starSeq numbers each star tap on the UI thread. starSent holds the highest number whose
         * request has gone out, and it is guarded by this holder's monitor.
         */
        private int starSeq = 0;
        private int starSent = 0;

        NewsView(Activity activity) {
            // Binding first fills the annotated fields below through the generated binder, and
            // every later line in the constructor needs them.
            ButterKnife.bind(this, activity);
            this.activity = activity;
            titleView.setText(dto.title);
            authorView.setText(dto.owner);
            timeView.setText(dto.updatedTimeFormat);
            readsView.setText("阅读(" + dto.views + ")");
            starsTextView.setText("赞(" + dto.stars + ")");
            // favorite may be null, which counts as not favorite.
            if (dto.favorite != null && dto.favorite) {
                isFavorite = true;
            } else {
                isFavorite = false;
            }

            // Only the starred case sets an icon here; otherwise the layout's own icon stays.
            if (dto.star) {
                starsIconView.setImageResource(R.drawable.praised);
            }

            contentView.setText(Html.fromHtml(dto.content, new PicassoImageGetter(contentView), null));
            commentsView.setText("评论(" + dto.comments + ")");
            user = Sessions.getCurrentUser(getApplicationContext());

            // The adapter is set only when the count is positive, and the comment block is hidden
            // otherwise. For example, a count of 0 or null leaves the list without an adapter and
            // the block GONE.
            if (dto.comments != null && dto.comments > 0) {
                CommentListAdapter adapter = new CommentListAdapter(activity, dto.postComment);
                commentListView.setAdapter(adapter);
            }

            contentBlockView.setVisibility(View.VISIBLE);
            commentBlockView.setVisibility((dto.comments != null && dto.comments > 0) ? View.VISIBLE : View.GONE);
            actionBlockView.setVisibility(View.VISIBLE);
        }

        @BindView(R.id.news_title)
        TextView titleView;

        @BindView(R.id.news_author)
        TextView authorView;

        @BindView(R.id.news_time)
        TextView timeView;

        @BindView(R.id.news_reads)
        TextView readsView;

        @BindView(R.id.news_stars_text)
        TextView starsTextView;

        @BindView(R.id.news_stars_icon)
        ImageView starsIconView;

        @BindView(R.id.news_comments)
        TextView commentsView;

        @BindView(R.id.news_comments_list)
        XListView commentListView;

        @BindView(R.id.news_content)
        TextView contentView;

        @BindView(R.id.news_block_content)
        LinearLayout contentBlockView;

        @BindView(R.id.news_block_comment)
        View commentBlockView;

        @BindView(R.id.actions)
        View actionBlockView;

        @BindView(R.id.action_comment)
        EditText commentEditView;

        @OnItemClick(R.id.news_comments_list)
        public void reply(int position, AdapterView<?> parent) {
            // The comment is stored even when nobody is logged in, but the editor opens only for a
            // logged-in user, and there is no redirect to login.
            reply = dto.postComment.get(position);
            if (user != null) {
                CommonUtil.changeActivity(activity, EditCommentActivity.class, "写评论", "回复 " + reply.realName, "", NewsView.REPLY_RESPONSE_CODE, InPutTypeEntity.STRING.getCode());
            }
        }

        @OnClick(R.id.news_stars)
        public void star() {
            if (user == null) {
                CommonUtil.changeActivity(activity, LoginActivity.class);
            } else {
                // The icon and count change at once, before the server answers: for example, 5
                // stars and unstarred become 6 stars and starred. A failed request only shows a
                // toast and leaves this local state as it is.
                dto.star = !dto.star;
                if (dto.star) dto.stars++;
                else dto.stars--;

                starsIconView.setImageResource(dto.star ? R.drawable.praised : R.drawable.praise);
                starsTextView.setText("赞(" + dto.stars + ")");
                final boolean starred = dto.star;
                // starred and seq are captured now, so each thread sends the state of its own tap
                // rather than whatever dto holds when the thread runs.
                final int seq = ++starSeq;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        try {
                            // Uses the state from the tap; a request older than one already
                            // sent is skipped.
                            synchronized (NewsView.this) {
                                // Trace two quick taps: tap 1 (seq 1, star) and tap 2 (seq 2,
                                // unstar) start two threads. If thread 2 takes the lock first, it
                                // unstars and sets starSent to 2; thread 1 then finds 1 > 2 false
                                // and sends nothing, so the server ends on the last tap. The lock
                                // is held across the network call, so requests never overlap.
                                if (seq > starSent) {
                                    // starSent moves before the call, so a request that throws
                                    // still counts as sent.
                                    starSent = seq;
                                    if (starred) {
                                        CircleNewsService service = new CircleNewsService();
                                        service.star(id);
                                    } else {
                                        CircleNewsService service = new CircleNewsService();
                                        service.unstar(id);
                                    }
                                }
                            }
                        } catch (BusinessException e) {
                            CommonUtil.showToast(CircleNewsDetailActivity.this, e.message);
                        } finally {
                            Looper.myLooper().quit();
                        }
                    }
                }).start();
            }
        }

        @OnClick(R.id.action_comment)
        public void comment() {
            if (user == null) {
                CommonUtil.changeActivity(activity, LoginActivity.class);
            } else {
                // The editor's result comes back with request code 80 and is posted by
                // sendCommentWords.
                CommonUtil.changeActivity(activity, EditCommentActivity.class, "写评论", "", "", NewsView.RESPONSE_CODE, InPutTypeEntity.STRING.getCode());
            }
        }

        @OnClick(R.id.news_comment_more)
        public void more() {
            Intent intent = new Intent(activity, CommentMoreActivity.class);
            intent.putExtra("id", id);
            // Request code 1 is the one onActivityResult checks for the "is_add_cmments" flag
            // before refetching.
            activity.startActivityForResult(intent, 1);
        }
    }
}
