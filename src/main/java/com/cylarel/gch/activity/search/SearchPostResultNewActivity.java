/*
 * Runs a post search: the keyword from the launching intent or the edit box is sent with a channel
 * code through PostService.getallPost, and the posts are shown in a list that refreshes and loads
 * more pages. A pull-down or the IME search key reloads page 1; pulling up asks for the page after
 * the last PagerDto's currentPage. Each post's read flag is filled from the local PostRead store
 * when it arrives and set when the post is opened. When the detail page returns, its comments
 * value is copied into the matching row.
 */
package com.cylarel.gch.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.cylarel.gch.activity.post.PostDetailActivity;
import com.cylarel.gch.adapter.search.SearchPostListAdapter;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.post.Postwrapper;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.post.PostBean;
import com.cylarel.gch.entity.post.PostOut;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.PostService;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.storage.entity.PostRead;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.ClearEditText;
import com.cylarel.gch.view.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class SearchPostResultNewActivity extends BaseFragmentActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    EmptyRecyclerView main_list;
    BGARefreshLayout pull_refresh_layout;
    /**
     * Request object reused for every call. Its page and keyword are changed in place, and its
     * channel is set once in initView.
     */
    PostOut postOut;
    PostService postService = new PostService();
    /**
     * Backing list shared with the adapter. It is cleared on page 1, appended to on later pages,
     * and edited in place after the detail page returns.
     */
    List<PostBean> posts;
    SearchPostListAdapter adapter;
    UserDto user;
    String content;
    ClearEditText title_cleared;
    private RequestManager glide;
    Handler handler = new Handler();
    /**
     * Last post request, kept so a new search can cancel one still pending.
     */
    private Call<ResponseDto<Postwrapper>> getallPostCall;
    /**
     * Paging state from the latest successful response, which onBGARefreshLayoutBeginLoadingMore
     * reads.
     */
    private PagerDto pager = new PagerDto();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glide = Glide.with(this);
        setContentView(R.layout.activity_search_recult_new);
        initView();
        mTitle = "搜索头条";
    }

    private void initView() {
        content = getIntent().getStringExtra("content");
        title_cleared = (ClearEditText) findViewById(R.id.title_cleared);
        pull_refresh_layout = (BGARefreshLayout) findViewById(R.id.pull_refresh_layout);
        main_list = (EmptyRecyclerView) findViewById(R.id.main_list);
        postOut = new PostOut();
        postOut.page = 1;
        // The channel is the code of the second child item of POST_TYPE, and is set only when at
        // least two children exist; otherwise it keeps the value a new PostOut holds.
        ArrayList<CodeItem> childCategory = new ArrayList<>();
        childCategory.addAll(Code.childrenOfExtra(Code.Function.POST_TYPE));
        if (childCategory.size() > 1)
            postOut.channel = childCategory.get(1).realmGet$code();
        user = Sessions.getCurrentUser(this);
        initRecyclerVIew();
        title_cleared.setHint("搜头条");

        this.findViewById(R.id.lineLeft).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The box holds only the layout's text here; the intent keyword is copied in just below,
        // before the final refresh reads it.
        if (!Utils.stringIsNull(title_cleared.getText().toString())) {
            pull_refresh_layout.beginRefreshing();
            onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
        }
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
                        CommonUtil.showProgressDialog(SearchPostResultNewActivity.this);
                        pull_refresh_layout.beginRefreshing();
                        onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
                    }
                    return true;
                }
                return false;
            }
        });
        // With a keyword from the intent, page 1 loads at once; the cancel step in
        // getPostListFromServer leaves only the newest request active.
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
        BGARefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(this, true);
        viewHolder.setLoadingMoreText(getString(R.string.load_moreing));
        pull_refresh_layout.setRefreshViewHolder(viewHolder);
        posts = new ArrayList<PostBean>();
        // postOut.keyword is not set yet at this point. The adapter receives the real keyword each
        // time onSuccess runs.
        adapter = new SearchPostListAdapter(this, glide, posts, null, 2, postOut.keyword);
        adapter.setOnItemClickListener(new SearchPostListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, PostBean entity) {
                Intent intent = new Intent(SearchPostResultNewActivity.this, PostDetailActivity.class);
                intent.putExtra("id", entity.id);
                startActivityForResult(intent, 100);
                // The post is marked read in memory and in PostRead as soon as it is opened, and
                // only its row is redrawn.
                entity.isRead = true;
                PostRead.save(entity.id, true);
                adapter.notifyItemChanged(position);
            }
        });
        main_list.setAdapter(adapter);
        View emptyVIew = findViewById(R.id.layout_tip);
        TextView no_data_tv = (TextView) emptyVIew.findViewById(R.id.no_data_tv);
        ImageView no_data_iv = (ImageView) emptyVIew.findViewById(R.id.no_data_iv);
        no_data_iv.setImageResource(R.drawable.no_search);
        no_data_tv.setText(getString(R.string.no_search_data));
        main_list.setEmptyView(emptyVIew);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                // 详情页返回
                LogUtils.e("postbean");
                // Only the comments value is copied from the returned post; the row's other fields
                // stay as they were loaded.
                PostBean post = (PostBean) data.getSerializableExtra("postbean");
                // Rows are matched by post id, stopping at the first match; with no match, nothing
                // changes.
                for (int i = 0; i < posts.size(); i++) {
                    if (posts.get(i).id.equals(post.id)) {
                        posts.get(i).comments = post.comments;
                        adapter.changeData(posts, postOut.keyword);
                        break;
                    }
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Every refresh restarts at page 1, which also re-reads the keyword from the box.
        postOut.page = 1;
        getPostListFromServer();
    }

    private void getPostListFromServer() {
        // The keyword comes from the edit box, not from the intent extra, when page 1 is asked
        // for. A load-more keeps the keyword of the search it continues.
        if (postOut.page == 1) {
            postOut.keyword = title_cleared.getText().toString();
        }
        // A pending request is cancelled before the new one is sent, so only one search stays
        // active.
        if (getallPostCall != null) {
            getallPostCall.cancel();
        }
        getallPostCall = postService.getallPost(postOut, new RetrofitAPI.MyCallback<ResponseDto<Postwrapper>>() {
            @Override
            public void onSuccess(ResponseDto<Postwrapper> dto) {
                Postwrapper wraper = dto.data;
                if (wraper != null) {
                    pager = wraper.pager;
                    // Clearing depends on the page the server reports, so a page-1 reply always
                    // replaces the list.
                    if (pager.currentPage == 1) {
                        posts.clear();
                    }
                    // Read flags are looked up before the posts are added, so rows show their read
                    // state on the first draw. A null posts list skips this step and the append,
                    // leaving only the clear.
                    for (int i = 0; wraper.posts != null && i < wraper.posts.size(); i++) {
                        PostBean postBean = wraper.posts.get(i);
                        postBean.isRead = PostRead.isRead(postBean.id);
                    }
                    if (wraper.posts != null) {
                        posts.addAll(wraper.posts);
                    }
                    // The keyword is stored on the adapter directly and also passed to changeData.
                    adapter.keyword = postOut.keyword;
                    adapter.changeData(posts, postOut.keyword);
                    // The scroll to the top also depends on the reported page, so load-more pages
                    // keep the scroll position.
                    if (pager.currentPage == 1) {
                        main_list.scrollToPosition(0);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(SearchPostResultNewActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                // Stops both the pull-down header and the load-more footer, on success and on
                // failure.
                pull_refresh_layout.endLoadingMore();
                pull_refresh_layout.endRefreshing();
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // With currentPage 1 of 4 pages this requests page 2 and returns true. With 4 of 4 it
        // returns false, and the layout shows no loading footer.
        if (pager.currentPage < pager.pages) {
            postOut.page = pager.currentPage + 1;
            getPostListFromServer();
            return true;
        }
        return false;
    }
}
