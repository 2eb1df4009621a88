/*
 * Shows a paged list of Dynamic posts requested with the current user's id, with pull-to-refresh,
 * load-more, starring and comment updates. Each server call runs on its own new thread, and worker
 * results reach dynamics and the adapter only through runnables posted to the UI thread.
 * getAllDynamic is the only list loader: refresh resets the page to 1 so the response replaces the
 * list, while load-more asks for the next page and appends it. Results from the detail screen
 * replace the edited entry in place.
 */
package com.cylarel.gch.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.cylarel.gch.BaseActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.project_circle.DynamicDetailActivity;
import com.cylarel.gch.activity.project_circle.publish_dynamic.PublishDynamicNewActivity;
import com.cylarel.gch.adapter.project_circle.DynamicListAdapter;
import com.cylarel.gch.api.project_circle.DynamicWrapper;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.connection.Friend;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.CommendPager;
import com.cylarel.gch.entity.project_circle.Dynamic;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;
import com.cylarel.gch.entity.project_circle.DynamicOut;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.project_circle.DynamicService;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyDynamicActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Request code checked in onActivityResult; together with result code 1 it means the returned
     * intent carries an AddCommentOut to submit.
     */
    public final static int COMMENT = 2;
    /**
     * Request code used when opening DynamicDetailActivity; an OK result carries the updated
     * Dynamic that replaces its list entry.
     */
    public final static int DATA_CHANGED = 3;
    Button btn_title_left;
    TextView tv_title;
    RecyclerView main_list;
    BGARefreshLayout pull_refresh_layout;

    DynamicListAdapter adapter;
    DynamicService dynamicService = new DynamicService();
    /**
     * Created with the activity on the main thread, so runnables posted from the workers run on
     * the UI thread and may change dynamics and the adapter.
     */
    Handler handler = new Handler();
    /**
     * Single list shared with the adapter; each change is pushed to the adapter afterwards with
     * changeData or notifyDataSetChanged.
     */
    List<Dynamic> dynamics;
    /**
     * Request sent to getallTweet: page is the page to ask for and uid is the current user's id.
     */
    DynamicOut dynamicOut;
    UserDto user;
    /**
     * Paging state from the last response; onBGARefreshLayoutBeginLoadingMore compares its
     * currentPage with pages to decide whether another page exists.
     */
    private PagerDto pager = new PagerDto();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_dynamic);
        initVIew();
    }

    private void initVIew() {
        btn_title_left = (Button) findViewById(R.id.btn_title_left);
        tv_title = (TextView) findViewById(R.id.tv_title);
        main_list = (RecyclerView) findViewById(R.id.main_list);
        pull_refresh_layout = (BGARefreshLayout) findViewById(R.id.pull_refresh_layout);
        tv_title.setText("我的动态");
        // 设置列表项不改变列表宽高，防止重复测量列表宽高，提高性能
        main_list.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        main_list.setLayoutManager(layoutManager);

        pull_refresh_layout.setDelegate(this);

        BGARefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(this,true);
        pull_refresh_layout.setRefreshViewHolder(viewHolder);
        viewHolder.setLoadingMoreText("努力加载中...");

        dynamics = new ArrayList<>();
        dynamicOut = new DynamicOut();
        // The first request asks for page 1, so the first response clears the list and then fills
        // it.
        dynamicOut.page=1;

        // The current user's id goes into every list request and also marks this user's entry in
        // star lists.
        user = Sessions.getCurrentUser(this);
        dynamicOut.uid = user.id;

        adapter = new DynamicListAdapter(this, dynamics, null);
        adapter.setOnItemClickListener(new DynamicListAdapter.OnItemClickListener() {

            @Override
            public void onClick(int position, Dynamic entity) {
                Intent intent = new Intent(MyDynamicActivity.this, DynamicDetailActivity.class);
                intent.putExtra("id", entity.id);
                // Opened for a result so that the edited Dynamic coming back is swapped into the
                // list by onActivityResult.
                startActivityForResult(intent, DATA_CHANGED);
            }
        });
        adapter.setOnStarClickListener(new DynamicListAdapter.OnStarClickListener() {

            @Override
            public void onClick(int position, Dynamic entity) {
                // The stared flag picks the call: starred posts are unstarred and the rest are
                // starred; position is the list index used later to update this entry.
                if (entity.stared) {
                    unstarDynamic(entity, position);
                } else {
                    starDynamic(entity, position);
                }
            }
        });
        main_list.setAdapter(adapter);

        btn_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDynamicActivity.this.finish();
            }
        });

        findViewById(R.id.publish_dynamic_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyDynamicActivity.this, PublishDynamicNewActivity.class);
                MyDynamicActivity.this.startActivity(intent);
            }
        });

        getAllDynamic();
    }

    /**
     * Stars the post on the server, then on the UI thread marks the entry stared, adds 1 to stars
     * and appends a Friend built from the current user's id, nickname and photo to starz, creating
     * that list when it is null. A post with stars = 4 and two likers ends with stars = 5 and
     * three. On BusinessException the list is left unchanged and the message is shown.
     */
    private void starDynamic(final Dynamic dynamic, final int position) {
        CommonUtil.showProgressDialog(MyDynamicActivity.this);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    dynamicService.dynamicStar(dynamic.id);
                    CommonUtil.dismissProgressDialog();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // position must still point at the same entry when this runs, since
                            // the list is read by index, not by id.
                            dynamics.get(position).stared = true;
                            dynamics.get(position).stars++;
                            Friend friend = new Friend(user.id, Utils.getUserNickname(MyDynamicActivity.this,user), user.photo);
                            if (dynamics.get(position).starz == null) {
                                dynamics.get(position).starz = new ArrayList<Friend>();
                            }
                            dynamics.get(position).starz.add(friend);
                            adapter.notifyDataSetChanged();

                        }
                    });


                } catch (BusinessException e) {
                    CommonUtil.dismissProgressDialog();
                    CommonUtil.showNetIconToast(MyDynamicActivity.this, e.message);
                } finally {
                    Looper.myLooper().quit();
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Reverse of starDynamic: after the server call succeeds, clears stared, subtracts 1 from
     * stars and removes the first starz entry whose id equals the current user's id. starz must be
     * non-null here, and the loop stops at the first match.
     */
    private void unstarDynamic(final Dynamic dynamic, final int position) {
        CommonUtil.showProgressDialog(MyDynamicActivity.this);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    dynamicService.dynamicunstar(dynamic.id);
                    CommonUtil.dismissProgressDialog();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dynamics.get(position).stared = false;
                            dynamics.get(position).stars--;
                            List<Friend> starz = dynamics.get(position).starz;
                            for (int i = 0; i < starz.size(); i++) {
                                if (starz.get(i).id.equals(user.id)) {
                                    starz.remove(i);
                                    break;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });


                } catch (BusinessException e) {
                    CommonUtil.dismissProgressDialog();
                    CommonUtil.showNetIconToast(MyDynamicActivity.this, e.message);
                } finally {
                    Looper.myLooper().quit();
                }
            }
        };
        new Thread(runnable).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Comment results are matched on result code 1, not RESULT_OK; data must then hold an
        // addCommentOut extra.
        if (resultCode == 1 && requestCode == COMMENT) {
            AddCommentOut addCommentOut = (AddCommentOut) data.getSerializableExtra("addCommentOut");
            submitComment(addCommentOut);
        }
        // data must carry a dynamic extra whenever the detail screen returns RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == DATA_CHANGED) {
            Dynamic dynamic = (Dynamic) data.getSerializableExtra("dynamic");
            for (int i = 0; i < dynamics.size(); i++) {
                //comment changed
                if (dynamics.get(i).id.equals(dynamic.id)) {
                    // Replaces the entry in place: inserting at i pushes the old entry to i + 1,
                    // which is then removed. With [A, B, C] and an updated B', the list goes to
                    // [A, B', B, C] and then [A, B', C]. The method returns after the first id
                    // match, and no match leaves the list as it was.
                    dynamics.add(i, dynamic);
                    dynamics.remove(i + 1);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }

        }
    }

    /**
     * Sends the comment on a worker thread, then on the UI thread finds the post by id and adds 1
     * to its comments count. A post already holding more than 5 comments is only redrawn; with 5
     * or fewer, getMoreCOmment fetches page 1 of its comments again so the new one can appear. The
     * success toast is shown whether or not a post matched.
     */
    private void submitComment(final AddCommentOut addCommentOut) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    dynamicService.addComment(addCommentOut);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < dynamics.size(); i++) {
                                if (addCommentOut.id.equals(dynamics.get(i).id)) {

                                    dynamics.get(i).comments++;
                                    if (dynamics.get(i).commentz.size() > 5) {

                                        adapter.changeData(dynamics);
                                    } else {
                                        getMoreCOmment(dynamics.get(i).id);
                                    }

                                    break;
                                }
                            }
                            // The toast is shown here on the UI thread.
                            Toast.makeText(MyDynamicActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (BusinessException e) {
                    CommonUtil.showNetIconToast(MyDynamicActivity.this, e.message);
                    CommonUtil.dismissProgressDialog();
                } finally {
                    Looper.myLooper().quit();
                }

            }
        };
        new Thread(runnable).start();
    }

    /**
     * Fetches page 1 of the post's comments into a local list on the worker, then on the UI thread
     * replaces commentz of each entry with that id. The loop has no break, so every matching entry
     * gets the same comments. Exceptions other than BusinessException are only printed.
     */
    private void getMoreCOmment(final String dynamic_id) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    final List<DynamicCommentz> comments = new ArrayList<>();
                    comments.addAll(dynamicService.moreComment(dynamic_id, new CommendPager(1)).comments);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < dynamics.size(); i++) {
                                if (dynamic_id.equals(dynamics.get(i).id)) {

                                    dynamics.get(i).commentz.clear();
                                    dynamics.get(i).commentz.addAll(comments);
                                    adapter.changeData(dynamics);
                                }
                            }
                        }
                    });

                } catch (BusinessException e) {
                    CommonUtil.showNetIconToast(MyDynamicActivity.this, e.message);
                    CommonUtil.dismissProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Looper.myLooper().quit();
                }

            }
        };
        new Thread(runnable).start();
    }

    /**
     * Requests the page named in dynamicOut. In the UI-thread callback the response pager replaces
     * the stored one; a currentPage of 1 clears dynamics before the tweets are added, and any
     * other page appends. With pages = 3 after a refresh, load-more asks for page 2 and its tweets
     * go after page 1's. The tip layout shows only when the list ends up empty.
     */
    private void getAllDynamic() {
        CommonUtil.showProgressDialog(MyDynamicActivity.this);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {

                    final DynamicWrapper wraper = dynamicService.getallTweet(dynamicOut);
                    // A null wrapper posts nothing, so the list and the pager stay as they were.
                    if (wraper != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                pager = wraper.pager;
                                if (pager.currentPage == 1) {
                                    dynamics.clear();
                                }
                                dynamics.addAll(wraper.tweets);
                                adapter.changeData(dynamics);
                                if (dynamics != null && dynamics.size() > 0) {
                                    findViewById(R.id.layout_tip).setVisibility(View.GONE);
                                } else {
                                    findViewById(R.id.layout_tip).setVisibility(View.VISIBLE);
                                }
                                CommonUtil.dismissProgressDialog();
                            }
                        });

                    }
                } catch (BusinessException e) {
                    CommonUtil.showNetIconToast(MyDynamicActivity.this, e.message);
                    CommonUtil.dismissProgressDialog();
                } finally {
                    // Runs after success and failure alike, so both the refresh and load-more
                    // indicators are stopped after every request.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pull_refresh_layout.endLoadingMore();
                            pull_refresh_layout.endRefreshing();
                        }
                    });
                    Looper.myLooper().quit();
                }

            }
        };
        new Thread(runnable).start();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Both the stored pager and the request go back to page 1, so the response clears the list
        // before filling it.
        pager.currentPage = 1;
        dynamicOut.page=1;
        CommonUtil.showProgressDialog(MyDynamicActivity.this);
        getAllDynamic();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false tells the layout there is nothing more to load: with currentPage = 3 and
        // pages = 3 no request is made, while currentPage = 2 asks for page 3.
        if (pager.currentPage < pager.pages) {
            dynamicOut.page = pager.currentPage+1;
            CommonUtil.showProgressDialog(MyDynamicActivity.this);
            getAllDynamic();
            return true;
        } else {
            return false;
        }
    }
}
