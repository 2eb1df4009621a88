/*
 * Runs a people search and shows the matches in a pull-to-refresh list that loads more pages as
 * the user scrolls. The keyword comes from the launching intent or the edit box and is sent
 * through UserService.searchPeople. A pull-down or the IME search key resets to page 1 and
 * replaces the list; pulling up asks for the page after the last PagerDto the server sent. Tapping
 * a person opens their detail page, and the relationship it returns is written back into the
 * matching row. Tapping the star follows or unfollows on a background thread, then posts the new
 * relationship to the main thread through the shared Handler.
 */
package com.cylarel.gch.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.mine.PersonDataDetailActivity;
import com.cylarel.gch.adapter.search.SearchPeopleAdapter;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.user.UserWrapper;
import com.cylarel.gch.entity.FollowsBean;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.project_circle.DynamicOut;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.UserService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.ClearEditText;
import com.cylarel.gch.view.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 找人
 */
public class SearchPeopleResultNewActivity extends BaseFragmentActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    EmptyRecyclerView main_list;
    BGARefreshLayout pull_refresh_layout;
    /**
     * Request object shared by every search call. Its page and keyword are changed in place before
     * each request, and the adapter also reads its keyword.
     */
    DynamicOut dynamicOut;
    UserService userService = new UserService();
    /**
     * Backing list handed to the adapter. It is cleared and refilled on page 1, appended to on
     * later pages, and edited in place when a relationship changes.
     */
    List<FollowsBean> users;
    SearchPeopleAdapter adapter;
    UserDto user;
    String content;
    ClearEditText title_cleared;
    private RequestManager glide;
    public static final int STAR_dYNAMIC = 0x0D;
    /**
     * Created on the main thread when the activity is built, so runnables posted from the follow
     * threads run on the main thread, where the list and adapter are touched.
     */
    Handler handler = new Handler();
    /**
     * Last search request, kept so a new search can cancel one that is still pending.
     */
    private Call<ResponseDto<UserWrapper>> searchPeopleCall;
    /**
     * Paging state from the latest successful response. Until the first one arrives, load-more
     * compares the currentPage and pages of a freshly built PagerDto.
     */
    private PagerDto pager = new PagerDto();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Glide manager tied to this activity. It must exist before initView builds the adapter
        // that receives it.
        glide = Glide.with(this);
        setContentView(R.layout.activity_search_recult_new);
        initView();
        mTitle = "搜索找人";
    }

    private void initView() {
        // Null when the intent carries no "content" extra; Utils.stringIsNull guards each later
        // use.
        content = getIntent().getStringExtra("content");
        title_cleared = (ClearEditText) findViewById(R.id.title_cleared);
        pull_refresh_layout = (BGARefreshLayout) findViewById(R.id.pull_refresh_layout);
        main_list = (EmptyRecyclerView) findViewById(R.id.main_list);
        // The keyword starts as the intent text so the adapter built in initRecyclerVIew gets it;
        // every page-1 search later overwrites it from the edit box.
        dynamicOut = new DynamicOut();
        dynamicOut.page = 1;
        dynamicOut.keyword = content;
        user = Sessions.getCurrentUser(this);
        initRecyclerVIew();

        title_cleared.setHint("找人");

        this.findViewById(R.id.lineLeft).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // At this point the box holds only the layout's text, because the intent text is copied in
        // just below.
        if (!Utils.stringIsNull(title_cleared.getText().toString())) {
            pull_refresh_layout.beginRefreshing();
            onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
        }
        // The intent keyword must be in the box before the refresh at the end of this method,
        // because a page-1 request reads its keyword from the box.
        if (!Utils.stringIsNull(content)) {
            title_cleared.setText(content);
            title_cleared.setSelection(title_cleared.getText().toString().length());
        }
        title_cleared.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        title_cleared.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the search key is handled, and it is consumed even when the box is empty,
                // so an empty query does nothing.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!Utils.stringIsNull(title_cleared.getText().toString())) {
                        // The dialog is dismissed in onEndToDo when the request finishes, whether
                        // it succeeds or fails.
                        CommonUtil.showProgressDialog(SearchPeopleResultNewActivity.this);
                        pull_refresh_layout.beginRefreshing();
                        onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
                    }
                    return true;
                }
                return false;
            }
        });
        // Loads the first page straight away when the intent supplied a keyword;
        // getDynamicListFromServer cancels any request already pending, so only the newest one
        // stays active.
        if (!Utils.stringIsNull(content)) {
            pull_refresh_layout.beginRefreshing();
            onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
        }
    }

    private void initRecyclerVIew() {
        main_list.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        main_list.setLayoutManager(layoutManager);
        pull_refresh_layout.setDelegate(this);
        // The true argument turns on the load-more footer, whose text is set on the next line.
        BGARefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(this, true);
        viewHolder.setLoadingMoreText(getString(R.string.load_moreing));
        pull_refresh_layout.setRefreshViewHolder(viewHolder);
        users = new ArrayList<FollowsBean>();
        // The adapter gets the same users instance, so changeData after an in-place edit redraws
        // from this list.
        adapter = new SearchPeopleAdapter(this, glide, users, null, dynamicOut.keyword);
        adapter.setOnItemClickListener(new SearchPeopleAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, FollowsBean entity) {
                Intent intent = new Intent(SearchPeopleResultNewActivity.this, PersonDataDetailActivity.class);
                intent.putExtra("id", entity.user.id);
                // Request code 100 routes the detail page's result to the relationship update in
                // onActivityResult.
                startActivityForResult(intent, 100);
            }
        });
        adapter.setOnStarClickListener(new SearchPeopleAdapter.OnStarClickListener() {
            @Override
            public void onClick(int position, FollowsBean entity) {
                // F or RF leads to unfollow, S or RM to follow, and any other value does nothing.
                // The relationship is read without a null check.
                if (entity.relationship.equals("F") || entity.relationship.equals("RF")) {
                    unfollowUser(entity, position);
                } else if (entity.relationship.equals("S") || entity.relationship.equals("RM")) {
                    followUser(entity, position);
                }
            }
        });

        main_list.setAdapter(adapter);
        // Registered as the list's empty view, with the no-search image and text.
        View emptyVIew = findViewById(R.id.layout_tip);
        TextView no_data_tv = (TextView) emptyVIew.findViewById(R.id.no_data_tv);
        ImageView no_data_iv = (ImageView) emptyVIew.findViewById(R.id.no_data_iv);
        no_data_iv.setImageResource(R.drawable.no_search);
        no_data_tv.setText(getString(R.string.no_search_data));
        main_list.setEmptyView(emptyVIew);
    }

    /**
     * Calls the blocking followFriend off the main thread. On success it finds the row by user id
     * rather than by the tapped position and stores the relationship the server returned.
     */
    private void followUser(final FollowsBean followsBean, final int position) {
        CommonUtil.showProgressDialog(SearchPeopleResultNewActivity.this);
        Runnable runnable1 = new Runnable() {
            @Override
            public void run() {
                // Gives this worker thread its own Looper, because the progress dialog helper is
                // called from here rather than from the main thread. The finally block quits it so
                // the thread can end.
                Looper.prepare();
                try {
                    final UserWrapper wrapper = userService.followFriend(followsBean.user.id);
                    // Dismissed from the worker thread, before the list update is posted.
                    CommonUtil.dismissProgressDialog();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Stops at the first row whose user id matches, so any later duplicate
                            // keeps its old relationship; if no row matches, nothing is redrawn.
                            for (int i = 0; i < users.size(); i++) {
                                if (users.get(i).user.id.equals(followsBean.user.id)) {
                                    users.get(i).relationship = wrapper.relationship;
                                    adapter.changeData(users, dynamicOut.keyword);
                                    break;
                                }
                            }
                        }
                    });
                } catch (BusinessException e) {
                    // On a BusinessException the dialog closes and its message is shown; the list
                    // is left unchanged.
                    CommonUtil.dismissProgressDialog();
                    CommonUtil.showNetIconToast(SearchPeopleResultNewActivity.this, e.message);
                } finally {
                    // Runs on both paths so the Looper prepared above does not keep the thread
                    // alive.
                    Looper.myLooper().quit();
                }
            }
        };
        new Thread(runnable1).start();
    }

    /**
     * Same as followUser but calls unFollowFriend, with the same threading, Looper handling and
     * id-based row update.
     */
    private void unfollowUser(final FollowsBean followsBean, final int position) {
        CommonUtil.showProgressDialog(SearchPeopleResultNewActivity.this);
        Runnable runnable1 = new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    final UserWrapper wrapper = userService.unFollowFriend(followsBean.user.id);
                    CommonUtil.dismissProgressDialog();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < users.size(); i++) {
                                if (users.get(i).user.id.equals(followsBean.user.id)) {
                                    users.get(i).relationship = wrapper.relationship;
                                    adapter.changeData(users, dynamicOut.keyword);
                                    break;
                                }
                            }
                        }
                    });
                } catch (BusinessException e) {
                    CommonUtil.dismissProgressDialog();
                    CommonUtil.showNetIconToast(SearchPeopleResultNewActivity.this, e.message);
                } finally {
                    Looper.myLooper().quit();
                }
            }
        };
        new Thread(runnable1).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                // 个人资料页返回
                LogUtils.e("relationship");

                // Both extras come from the person detail page; the id is compared to each row's
                // user id.
                String relationship = data.getStringExtra("relationship");
                String id = data.getStringExtra("id");
                for (int i = 0; i < users.size(); i++) {
                    if (users.get(i).user.id.equals(id)) {
                        users.get(i).relationship = relationship;
                        // Only the first matching row is updated; with no match the list stays as
                        // it was.
                        adapter.changeData(users, dynamicOut.keyword);
                        break;
                    }
                }
            } else if (requestCode == 200) {
                // A request-code 200 result reloads from page 1, using whatever text is in the box
                // now.
                pull_refresh_layout.beginRefreshing();
                onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Every refresh restarts at page 1, which also makes the next request read the keyword
        // from the box.
        dynamicOut.page = 1;
        getDynamicListFromServer();
    }

    private void getDynamicListFromServer() {
        // The keyword comes from the edit box, not from the intent extra, when page 1 is asked
        // for. A load-more keeps the keyword of the search it continues.
        if (dynamicOut.page == 1) {
            dynamicOut.keyword = title_cleared.getText().toString();
        }
        // Only one search stays active: a pending one is cancelled before the new one is sent.
        if (searchPeopleCall != null) {
            searchPeopleCall.cancel();
        }
        searchPeopleCall = userService.searchPeople(dynamicOut, new RetrofitAPI.MyCallback<ResponseDto<UserWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<UserWrapper> dto) {
                UserWrapper wraper = dto.data;
                // A response without data leaves the list and pager untouched.
                if (wraper != null) {
                    pager = wraper.pager;
                    // Clearing depends on the page the server reports, not the one requested. For
                    // example, replies for pages 1 and then 2 show page 1's rows followed by page
                    // 2's.
                    if (pager.currentPage == 1) {
                        users.clear();
                    }
                    users.addAll(wraper.users);
                    adapter.changeData(users, dynamicOut.keyword);
                    // Jumps to the top only for a new search, so a load-more keeps the scroll
                    // position.
                    if (dynamicOut.page == 1) {
                        main_list.scrollToPosition(0);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(SearchPeopleResultNewActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                // Stops whichever indicator started the request (IME dialog, pull-down header or
                // load-more footer), on success and on failure alike.
                CommonUtil.dismissProgressDialog();
                pull_refresh_layout.endLoadingMore();
                pull_refresh_layout.endRefreshing();
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // With currentPage 2 of 3 pages this asks for page 3 and returns true. With 3 of 3 it
        // returns false, telling the layout there is nothing more to load.
        if (pager.currentPage < pager.pages) {
            dynamicOut.page = pager.currentPage + 1;
            getDynamicListFromServer();
            return true;
        }
        return false;
    }
}
