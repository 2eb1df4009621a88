/*
 * Shows the signed-in user's message events, either stars (tab "S") or comments (tab "C"), as a
 * paged list loaded from the server. From each row the user can open the item that was commented
 * on, reply to the comment, or delete it. onCreate calls initView, which wires the adapter
 * listeners and loads page 1. Pull-down reloads from page 1, and pull-up asks for the next page
 * using the pager from the last response. Replies go through EditCommentActivity with a request
 * code, and onActivityResult uses that code to pick the submit method for the resource kind. Each
 * Call field holds the latest request of its kind, and a new request cancels it.
 */
package com.cylarel.gch.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.circle.EditCommentActivity;
import com.cylarel.gch.activity.information.InformationListDetailActivity;
import com.cylarel.gch.activity.post.PostDetailActivity;
import com.cylarel.gch.activity.project_circle.DynamicDetailActivity;
import com.cylarel.gch.activity.record.RecordDynamicDetailActivity;
import com.cylarel.gch.adapter.CommentsListAdapter;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.information.InformationService;
import com.cylarel.gch.api.information.InformationWrapper;
import com.cylarel.gch.api.message.MessageWrapper;
import com.cylarel.gch.api.project_circle.DynamicNewWrapper;
import com.cylarel.gch.api.record.RecordsWrapper;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.message.Comments;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.DynamicOut;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.MessageService;
import com.cylarel.gch.service.PostService;
import com.cylarel.gch.service.RecordService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.project_circle.DynamicNewService;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.DialogUtils;
import com.cylarel.gch.utils.Strings;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.XListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class ComentsListActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener2<ScrollView> {
    /**
     * Request codes for the reply screen. onActivityResult compares against them to choose the
     * submit method, so each value must stay distinct and must not be 100, which is used for the
     * detail screens.
     */
    public static int TWEET_COMMENT = 2;
    public static int POST_COMMENT = 3;
    public static int RECORD_TWEET_COMMENT = 4;
    public static int RESOURCE_COMMENT_REPLY = 5;
    private AlertView actionsheet;
    CommentsListAdapter adapter;
    /**
     * Each Call field keeps only the latest request of its kind, so that the next call of the same
     * kind can cancel it before starting another.
     */
    private Call<ResponseDto<DynamicNewWrapper>> addCommentCall;

    private Call<ResponseDto<RecordsWrapper>> addCommentRecordCall;
    private Call<ResponseDto<InformationWrapper>> addResoursCommentCall;
    private Call<ResponseDto<MessageWrapper>> commentListCall;
    XListView comment_list_lv;
    List<Comments> data;
    private Call<ResponseDto<DynamicNewWrapper>> deleteEntityCall;

    /**
     * Request parameters for the list: tab comes from the launching intent and page is the 1-based
     * page to fetch. Refresh, paging and delete all change page before calling getDataFromServer.
     */
    DynamicOut dynamicOut;
    private RequestManager glide;

    private boolean isAddComment;
    ImageView no_data_iv;
    TextView no_data_tv;
    PullToRefreshScrollView pull;
    TextView tvTitle;

    UserDto user;
    MessageService messageService = new MessageService();
    DynamicNewService dynamicService = new DynamicNewService();
    /**
     * Replaced by every successful list response that has a non-null body. onPullUpToRefresh reads
     * its currentPage and pages to decide whether another page exists.
     */
    PagerDto pager = new PagerDto();

    /**
     * Used only to defer onRefreshComplete when there is no further page.
     */
    Handler handler = new Handler();
    RecordService recordService = new RecordService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Glide request manager is bound to this activity's lifecycle and is passed to the
        // adapter for the row images.
        glide = Glide.with(this);
        setContentView(R.layout.activity_comment_list);
        initView();
    }

    private void initView() {
        // The current user is needed later so that replying to one's own comment can be skipped.
        user = Sessions.getCurrentUser(this);

        data = new ArrayList<Comments>();

        dynamicOut = new DynamicOut();

        // The "tab" extra is required: it is dereferenced by equals below, so a launch without it
        // fails there.
        dynamicOut.tab = getIntent().getStringExtra("tab");
        dynamicOut.page = 1;

        no_data_tv = (TextView) findViewById(R.id.no_data_tv);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        no_data_iv = (ImageView) findViewById(R.id.no_data_iv);

        comment_list_lv = (XListView) findViewById(R.id.comment_list_lv);

        pull = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_layout);

        // BOTH enables pull-down (reload page 1) and pull-up (next page), which are routed to the
        // two OnRefreshListener2 methods of this class.
        pull.setMode(PullToRefreshBase.Mode.BOTH);

        pull.setOnRefreshListener(this);

        // Only "S" and "C" set the title, analytics title and empty-state art. Any other tab keeps
        // the layout's defaults but is still sent to the server.
        if (dynamicOut.tab.equals("S")) {
            tvTitle.setText("赞");
            mTitle = "消息·点赞";
            no_data_tv.setText(getString(R.string.no_star_for_me));
            no_data_iv.setImageResource(R.drawable.no_praise);
        } else if (dynamicOut.tab.equals("C")) {
            tvTitle.setText("评论");
            mTitle = "消息·评论";
            no_data_tv.setText(getString(R.string.no_comment_for_me));
            no_data_iv.setImageResource(R.drawable.no_comment);
        }

        // The adapter gets the same list instance as data, so getDataFromServer can change data in
        // place and then call notifyDataSetChanged.
        adapter = new CommentsListAdapter(this, glide, data, dynamicOut.tab);

        adapter.setOnDeleteListener(new CommentsListAdapter.OnDeleteListener() {
            @Override
            public void delete(Comments data) {
                // Maps the event action to the entity-type code the delete API expects. A tweet
                // comment and its reply both become "TC", and record ones become "RTC". Any action
                // not listed, such as a star, leaves type empty, so no delete sheet is offered.
                String type = "";
                if ("TWEET_COMMENT".equals(data.action)) type = "TC";
                else if ("TWEET_COMMENT_REPLY".equals(data.action)) type = "TC";

                else if ("POST_COMMENT_REPLY".equals(data.action)) type = "PC";

                else if ("RECORD_TWEET_COMMENT".equals(data.action)) type = "RTC";
                else if ("RECORD_TWEET_COMMENT_REPLY".equals(data.action)) type = "RTC";
                else if ("RESOURCE_COMMENT_REPLY".equals(data.action)) type = "REC";

                if (!Strings.isEmpty(type)) showDeleteView(data.commentId, type);
            }
        });

        comment_list_lv.setAdapter(adapter);

        adapter.setOnDetailClickListener(new CommentsListAdapter.OnDetailClickListener() {
            @Override
            public void onClick(int position, Comments item) {
                // The label depends only on whether the action contains "RECORD". For example,
                // RECORD_TWEET_STAR gives 实录动态, and every other action, including post and
                // resource ones, gives 动态.
                String type = "";
                if (item.action.contains("RECORD")) {
                    type = "实录动态";
                } else {
                    type = "动态";
                }

                // Hidden is checked before deleted, so when both flags are set the system-removal
                // toast is the one shown. Either return stops navigation to a detail screen that
                // no longer exists.
                if (item.resourceResourceHiddened) {
                    CommonUtil.showToast(activity, "*该评论所评论的" + type + "违规已被系统删除*");
                    return;
                }

                if (item.resourceResourceDeleted) {
                    CommonUtil.showToast(activity, "*该评论所评论的" + type + "违规已被用户删除*");
                    return;
                }

                jumpToDetailJudge(item);
            }
        });

        adapter.setOnReplyClickListener(new CommentsListAdapter.OnReplyClickListener() {
            @Override
            public void onClick(int position, Comments entity) {
                // The reply is built only while the resource is not hidden. Each branch fills the
                // draft the same way: id is the resource, at and atName are the comment author,
                // and atId is the comment. Branches skip comments written by the current user.
                // Comment and reply actions of one family share a request code, for example
                // TWEET_COMMENT and TWEET_COMMENT_REPLY both use TWEET_COMMENT. Any action not
                // listed here does nothing.
                if (!entity.resourceHiddened) {
                    if (entity.action.equals("TWEET_COMMENT")) {
                        if (!entity.user.id.equals(user.id)) {
                            AddCommentOut addCommentOut = new AddCommentOut();
                            addCommentOut.id = entity.resourceId;
                            addCommentOut.at = entity.user.id;
                            addCommentOut.atName = entity.user.nickname;
                            addCommentOut.atId = entity.commentId;

                            Intent mIntent = new Intent(ComentsListActivity.this, EditCommentActivity.class);

                            // onActivityResult acts only on result code 1 and reads the completed
                            // draft back under this same "addCommentOut" key.
                            mIntent.putExtra("addCommentOut", addCommentOut);

                            startActivityForResult(mIntent, TWEET_COMMENT);
                        }
                    } else if (entity.action.equals("TWEET_COMMENT_REPLY")) {
                        if (!entity.user.id.equals(user.id)) {
                            AddCommentOut addCommentOut = new AddCommentOut();
                            addCommentOut.id = entity.resourceId;
                            addCommentOut.at = entity.user.id;
                            addCommentOut.atName = entity.user.nickname;
                            addCommentOut.atId = entity.commentId;

                            Intent mIntent = new Intent(ComentsListActivity.this, EditCommentActivity.class);

                            mIntent.putExtra("addCommentOut", addCommentOut);

                            startActivityForResult(mIntent, TWEET_COMMENT);
                        }
                    } else if (entity.action.equals("POST_COMMENT_REPLY")) {
                        if (!entity.user.id.equals(user.id)) {
                            AddCommentOut addCommentOut = new AddCommentOut();
                            addCommentOut.id = entity.resourceId;

                            addCommentOut.at = entity.user.id;
                            addCommentOut.atName = entity.user.nickname;
                            addCommentOut.atId = entity.commentId;

                            Intent mIntent = new Intent(ComentsListActivity.this, EditCommentActivity.class);

                            mIntent.putExtra("addCommentOut", addCommentOut);

                            startActivityForResult(mIntent, POST_COMMENT);
                        }
                    } else if (entity.action.equals("RECORD_TWEET_COMMENT")) {
                        if (!entity.user.id.equals(user.id)) {
                            AddCommentOut addCommentOut = new AddCommentOut();
                            addCommentOut.id = entity.resourceId;

                            addCommentOut.at = entity.user.id;
                            addCommentOut.atName = entity.user.nickname;
                            addCommentOut.atId = entity.commentId;

                            Intent mIntent = new Intent(ComentsListActivity.this, EditCommentActivity.class);

                            mIntent.putExtra("addCommentOut", addCommentOut);

                            startActivityForResult(mIntent, RECORD_TWEET_COMMENT);
                        }
                    } else if (entity.action.equals("RECORD_TWEET_COMMENT_REPLY")) {
                        if (!entity.user.id.equals(user.id)) {
                            AddCommentOut addCommentOut = new AddCommentOut();
                            addCommentOut.id = entity.resourceId;

                            addCommentOut.at = entity.user.id;
                            addCommentOut.atName = entity.user.nickname;
                            addCommentOut.atId = entity.commentId;

                            Intent mIntent = new Intent(ComentsListActivity.this, EditCommentActivity.class);

                            mIntent.putExtra("addCommentOut", addCommentOut);

                            startActivityForResult(mIntent, RECORD_TWEET_COMMENT);
                        }
                    } else if (entity.action.equals("RESOURCE_COMMENT_REPLY")) {
                        if (!entity.user.id.equals(user.id)) {
                            AddCommentOut addCommentOut = new AddCommentOut();
                            addCommentOut.id = entity.resourceId;

                            addCommentOut.at = entity.user.id;
                            addCommentOut.atName = entity.user.nickname;
                            addCommentOut.atId = entity.commentId;

                            Intent mIntent = new Intent(ComentsListActivity.this, EditCommentActivity.class);

                            mIntent.putExtra("addCommentOut", addCommentOut);

                            startActivityForResult(mIntent, RESOURCE_COMMENT_REPLY);
                        }
                    }
                }

            }
        });

        findViewById(R.id.lineLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // First load: page was set to 1 above, so this replaces the empty list.
        getDataFromServer();
    }

    /**
     * Deletion needs two confirmations: the action sheet, then a message dialog. Only the dialog's
     * OK button calls deleteEntity. Position 0 is the single 删除 item; any other position only
     * closes the sheet.
     */
    public void showDeleteView(final String id, final String entityType) {
        actionsheet = new AlertView(null, null, "取消", null, new String[]{"删除"}, activity,
                AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {

                    DialogUtils.ShowMessageDialog(activity, "提示", "是否确认删除", "取消", "确定",
                            new DialogUtils.DialogCancleBack() {

                                @Override
                                public void canclecallBack() {
                                }
                            }, new DialogUtils.DialogokBack() {

                                @Override
                                public void okcallBack() {
                                    deleteEntity(id, entityType);
                                }
                            });

                }
                actionsheet.dismiss();
            }
        });
        actionsheet.show();
    }

    private void deleteEntity(final String id, String entityType) {
        // Cancelling the earlier request stops two deletes from both reloading the list.
        if (deleteEntityCall != null) deleteEntityCall.cancel();
        deleteEntityCall = dynamicService.deleteEntity(id, entityType,
                new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {

                    @Override
                    public void onSuccess(ResponseDto dot) {
                        CommonUtil.showToast(activity, "删除成功");
                        // After a delete the list is reloaded from page 1, so the removed item
                        // disappears and later pages are fetched again in order.
                        dynamicOut.page = 1;

                        getDataFromServer();

                        pull.onRefreshComplete();

                    }

                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtil.showNetIconToast(activity, error.getMessage());
                    }

                    @Override
                    public void onEndToDo() {

                    }
                });
    }

    /**
     * Opens the detail screen for the row's resource, passing both its id and the full event. The
     * target class is chosen by action family: tweet, post, record tweet or resource. Request code
     * 100 lets onActivityResult handle the result code 300 these screens return.
     */
    private void jumpToDetailJudge(Comments entity) {

        Intent intent = new Intent();
        intent.putExtra("id", entity.resourceId);
        intent.putExtra("comments", entity);
        if (entity.action.equals("TWEET_COMMENT") || entity.action.equals("TWEET_STAR")
                || entity.action.equals("TWEET_COMMENT_STAR") || entity.action.equals("TWEET_COMMENT_REPLY")) {
            intent.setClass(this, DynamicDetailActivity.class);
        } else if (entity.action.equals("POST_COMMENT_STAR") || entity.action.equals("POST_COMMENT_REPLY")) {
            intent.setClass(this, PostDetailActivity.class);
        } else if (entity.action.equals("RECORD_TWEET_COMMENT") || entity.action.equals("RECORD_TWEET_STAR")
                || entity.action.equals("RECORD_TWEET_COMMENT_STAR") || entity.action.equals("RECORD_TWEET_COMMENT_REPLY")) {
            intent.setClass(this, RecordDynamicDetailActivity.class);
        } else if (entity.action.equals("RESOURCE_COMMENT_REPLY") || entity.action.equals("RESOURCE_COMMENT_STAR")) {
            intent.setClass(this, InformationListDetailActivity.class);
        }

        startActivityForResult(intent, 100);
    }

    /**
     * Cancelling the previous list request stops a stale page from being added after a newer one.
     * On page 1 the list is cleared before adding results, and on later pages results are
     * appended. For example, after pages 1 and 2 data holds both pages' events in order. A
     * response with null data leaves the list and the pager unchanged.
     */
    public void getDataFromServer() {
        if (commentListCall != null) commentListCall.cancel();
        commentListCall = messageService.commentList(dynamicOut,
                new RetrofitAPI.MyCallback<ResponseDto<MessageWrapper>>() {

                    @Override
                    public void onSuccess(ResponseDto<MessageWrapper> dto) {
                        MessageWrapper messageWrapper = dto.data;
                        if (messageWrapper != null) {
                            pager = messageWrapper.pager;
                            if (dynamicOut.page == 1) {
                                data.clear();
                            }
                            data.addAll(messageWrapper.events);
                            adapter.notifyDataSetChanged();

                            // When the list is empty the tip layout with the tab's empty-state
                            // text and image is shown in place of the list.
                            if (adapter.getCount() > 0) {
                                comment_list_lv.setVisibility(View.VISIBLE);
                                findViewById(R.id.layout_tip).setVisibility(View.GONE);
                            } else {
                                comment_list_lv.setVisibility(View.GONE);
                                findViewById(R.id.layout_tip).setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        CommonUtil.showToast(ComentsListActivity.this, t.getMessage());
                    }

                    @Override
                    public void onEndToDo() {
                        // The pull indicator is stopped here, in onEndToDo, rather than in the
                        // success or failure branch alone.
                        pull.onRefreshComplete();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            if (requestCode == TWEET_COMMENT) {
                AddCommentOut addCommentOut = (AddCommentOut) data.getSerializableExtra("addCommentOut");
                submitTweetComment(addCommentOut);
            } else if (requestCode == RECORD_TWEET_COMMENT) {
                AddCommentOut addCommentOut = (AddCommentOut) data.getSerializableExtra("addCommentOut");
                submitRecordComment(addCommentOut);
            } else if (requestCode == POST_COMMENT) {
                AddCommentOut addCommentOut = (AddCommentOut) data.getSerializableExtra("addCommentOut");
                submitPOstComment(addCommentOut);
            } else if (requestCode == RESOURCE_COMMENT_REPLY) {
                AddCommentOut addCommentOut = (AddCommentOut) data.getSerializableExtra("addCommentOut");
                addResoursComment(addCommentOut);
            }
        }
        // data is checked for null only in this branch. The result-1 branch above reads its extra
        // without that check.
        if (300 == resultCode && 100 == requestCode && data != null) {
            boolean isDelete = data.getBooleanExtra("isDelete", false);
            // A delete on the detail screen triggers a full reload from page 1. Otherwise, if the
            // returned event now marks its resource as deleted, only the first row with the same
            // id is updated in place and the adapter is refreshed.
            if (isDelete) {
                onPullDownToRefresh(pull);
            } else {
                Comments comments = (Comments) data.getSerializableExtra("comments");
                if (comments != null && comments.resourceResourceDeleted == true) {
                    for (int i = 0; this.data != null && i < this.data.size(); i++) {
                        Comments com = this.data.get(i);
                        if (comments.id.equals(com.id)) {
                            com.resourceResourceDeleted = comments.resourceResourceDeleted;
                            this.adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends a reply on a record tweet. The progress dialog shown here is dismissed in onEndToDo.
     * Success only shows a toast and does not reload the list.
     */
    private void submitRecordComment(AddCommentOut addCommentOut) {
        CommonUtil.showProgressDialog(this);
        if (addCommentRecordCall != null) addCommentRecordCall.cancel();
        addCommentRecordCall = recordService.addComment(addCommentOut,
                new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {

                    @Override
                    public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                        CommonUtil.showToast(ComentsListActivity.this, "评论成功");
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        String msg = t.getMessage();
                        // A failure message containing 删除 ("deleted") means the target is gone.
                        // After the user confirms, the list is reloaded from page 1 to drop stale
                        // rows. Any other failure only shows a toast.
                        if (!Utils.stringIsNull(msg) && msg.contains("删除")) {
                            DialogUtils.ShowMessageDialog(activity, "提示", msg, "确定", new DialogUtils.DialogokBack() {
                                @Override
                                public void okcallBack() {
                                    onPullDownToRefresh(pull);
                                }
                            });
                        } else {
                            CommonUtil.showNetIconToast(activity, t.getMessage());
                        }
                    }

                    @Override
                    public void onEndToDo() {
                        CommonUtil.dismissProgressDialog();
                    }
                });
    }

    /**
     * Sends a reply to a resource comment. A new InformationService is created on each call, no
     * progress dialog is shown, and both outcomes only show a toast.
     */
    private void addResoursComment(AddCommentOut addCommentOut) {
        InformationService informationService = new InformationService();
        if (addResoursCommentCall != null) addResoursCommentCall.cancel();
        addResoursCommentCall = informationService.addComment(addCommentOut,
                new RetrofitAPI.MyCallback<ResponseDto<InformationWrapper>>() {

                    @Override
                    public void onSuccess(ResponseDto<InformationWrapper> dto) {
                        CommonUtil.showToast(activity, "评论成功");
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtil.showToast(activity, error.getMessage());
                    }

                    @Override
                    public void onEndToDo() {
                    }
                });
    }

    /**
     * Replies to a post comment by calling the blocking PostService.addComment on a new thread, so
     * the main thread is not held up. A BusinessException shows its message. The finally block
     * dismisses the progress dialog on every path, including the catch path, which also dismisses
     * it.
     */
    private void submitPOstComment(final AddCommentOut addCommentOut) {
        CommonUtil.showProgressDialog(this);
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // the toasts post themselves to the main thread, so this worker thread needs no
                // Looper and ends after the call
                try {
                    PostService postService = new PostService();
                    postService.addComment(addCommentOut);
                    CommonUtil.showToast(ComentsListActivity.this, "评论成功");
                } catch (BusinessException e) {
                    CommonUtil.showNetIconToast(ComentsListActivity.this, e.message);
                    CommonUtil.dismissProgressDialog();
                } finally {
                    CommonUtil.dismissProgressDialog();
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Sends a reply on a tweet. On success it shows a toast, opens the tweet's detail screen using
     * the draft's resource id and finishes this activity. isAddComment is therefore left set on
     * success, since this screen closes.
     */
    private void submitTweetComment(AddCommentOut addCommentOut) {
        // isAddComment stops a second reply while one is running; a failed reply clears it.
        if (!isAddComment) {
            isAddComment = true;
            if (addCommentCall != null) addCommentCall.cancel();
            CommonUtil.showProgressDialog(activity);
            addCommentCall = dynamicService.addComment(addCommentOut,
                    new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {

                        @Override
                        public void onSuccess(ResponseDto dot) {
                            CommonUtil.showToast(ComentsListActivity.this, "回复成功");
                            Intent intent = new Intent(ComentsListActivity.this, DynamicDetailActivity.class);
                            intent.putExtra("id", addCommentOut.id);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            isAddComment = false;
                            String msg = t.getMessage();
                            // Same rule as for record replies: a message mentioning 删除 gets a
                            // dialog whose OK button reloads the list from page 1, and anything
                            // else gets a toast.
                            if (!Utils.stringIsNull(msg) && msg.contains("删除")) {
                                DialogUtils.ShowMessageDialog(activity, "提示", msg, "确定", new DialogUtils.DialogokBack() {
                                    @Override
                                    public void okcallBack() {
                                        onPullDownToRefresh(pull);
                                    }
                                });
                            } else {
                                CommonUtil.showNetIconToast(ComentsListActivity.this, msg);
                            }
                        }

                        @Override
                        public void onEndToDo() {
                            CommonUtil.dismissProgressDialog();
                        }
                    });
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        dynamicOut.page = 1;
        getDataFromServer();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // A next page is requested only while the last response reported more pages. For example,
        // currentPage 2 of 3 fetches page 3, and currentPage 3 of 3 fetches nothing.
        if (pager.currentPage < pager.pages) {
            dynamicOut.page = pager.currentPage + 1;
            getDataFromServer();
        } else {
            // With no further page, the indicator still has to be stopped. Posting the call lets
            // it run after this listener returns, once the view has entered its refreshing state.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pull.onRefreshComplete();
                }
            });
        }
    }
}
