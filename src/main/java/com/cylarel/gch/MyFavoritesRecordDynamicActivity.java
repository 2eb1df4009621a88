/*
 * Shows the current user's favorited record dynamics in a list that loads page by page from
 * RecordService.myFavorite. Pull-down and start-up call onBGARefreshLayoutBeginRefreshing, which
 * resets saveEntity.page to 1, while load-more moves the page forward from the last pager.
 * getDynamicListFromServer fills the dynamics list and clears it only for page 1. Tapping an item
 * opens the detail screen with request code 100, and that screen's result either reloads the list,
 * replaces the item or removes it. A result with request code 4 and result code 1 posts a comment
 * and adds one to the matching item's comment count locally.
 */
package com.cylarel.gch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cylarel.gch.activity.base.BaseActivity;
import com.cylarel.gch.activity.record.RecordDynamicDetailActivity;
import com.cylarel.gch.adapter.record.RecordDynamicListAdapter;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.record.RecordsWrapper;
import com.cylarel.gch.entity.SaveEntity;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.record.RecordDynamic;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.RecordService;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.DialogUtils;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 我的收藏·实录
 */
public class MyFavoritesRecordDynamicActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate{

	EmptyRecyclerView main_list;
	List<RecordDynamic> dynamics;
	private int page=1;
	int totalpages;
	private boolean isEmptyView;
	private BGARefreshLayout pull_refresh_layout;
	private RecordDynamicListAdapter adapter;
	/**
	 * Paging info from the latest successful fetch; it is null until one arrives, which keeps
	 * load-more from starting.
	 */
	PagerDto pager;
	RequestManager glide;
	Handler handler=new Handler();
	RecordService recordService=new RecordService();
	/**
	 * Request body reused for every fetch; only its page changes between requests, while
	 * entityType stays as set in initView.
	 */
	SaveEntity saveEntity;
	UserDto user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		glide = Glide.with(this);
		setContentView(R.layout.my_favorite_tab);
		initView();		
		mTitle="我的收藏·实录";
	}

	private void initView() {
		main_list=(EmptyRecyclerView) findViewById(R.id.main_list);
		pull_refresh_layout=(BGARefreshLayout) findViewById(R.id.pull_refresh_layout);
		dynamics=new ArrayList<>();
		saveEntity=new SaveEntity();
		saveEntity.page=1;
		saveEntity.entityType="RT";
		user=Sessions.getCurrentUser(this);
		initRecyclerVIew();
		// Shows the refresh header, then calls the delegate method directly so the first page is
		// requested as soon as the screen opens.
		pull_refresh_layout.beginRefreshing();
		onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
	}
	private void initRecyclerVIew() {
		main_list.setHasFixedSize(true);
		RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(this);
		main_list.setLayoutManager(layoutManager);
		pull_refresh_layout.setDelegate(this);
		// 设置刷新UI  
		BGARefreshViewHolder viewHolder=new BGANormalRefreshViewHolder(this,true);
		viewHolder.setLoadingMoreText(this.getString(R.string.load_moreing));
		pull_refresh_layout.setRefreshViewHolder(viewHolder);
		// A new list replaces the one made in initView; this is the instance the adapter is built
		// with and the one the fetch callbacks later fill.
		dynamics=new ArrayList<>();
		adapter = new RecordDynamicListAdapter(this,glide,dynamics,null);
		adapter.setOnItemClickListener(new RecordDynamicListAdapter.OnItemClickListener() {
			@Override
			public void onClick(int position, RecordDynamic entity) {
				Intent intent = new Intent(MyFavoritesRecordDynamicActivity.this,RecordDynamicDetailActivity.class);
				intent.putExtra("id", entity.id);
				// Request code 100 ties this launch to the branch in onActivityResult that applies
				// the detail screen's changes.
				startActivityForResult(intent,100);
			}
		});
		main_list.setAdapter(adapter);
		View emptyVIew = findViewById(R.id.layout_tip);
		TextView no_data_tv=(TextView) emptyVIew.findViewById(R.id.no_data_tv);
		ImageView no_data_iv=(ImageView) emptyVIew.findViewById(R.id.no_data_iv);
		no_data_iv.setImageResource(R.drawable.no_collection);
		no_data_tv.setText(this.getString(R.string.no_save_data));
		main_list.setEmptyView(emptyVIew);
	}
	/**
	 * Pending comment request; submitComment cancels it before sending another.
	 */
	private Call<ResponseDto<RecordsWrapper>> addCommentRecordCall;
	private void submitComment(final AddCommentOut addCommentOut) {
		CommonUtil.showProgressDialog(activity);
		if(addCommentRecordCall!=null){
			addCommentRecordCall.cancel();
		}
		addCommentRecordCall=recordService.addComment(addCommentOut, new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {
			@Override
			public void onSuccess(ResponseDto<RecordsWrapper> dto) {
				// Finds the commented item by id and adds one to its count locally instead of
				// refetching, e.g. comments 3 becomes 4; only the first match changes.
				for (int i = 0; i < dynamics.size(); i++) {
					if(addCommentOut.id.equals(dynamics.get(i).id)){
						dynamics.get(i).comments++;
						adapter.changeData(dynamics);
						break;
					}
				}
				CommonUtil.showToast(MyFavoritesRecordDynamicActivity.this, "评论成功");
			}

			@Override
			public void onFailure(Throwable t) {
				String message=t.getMessage();
				// A non-empty message containing 删除 gets a dialog whose OK button reloads the list
				// from page 1; any other failure gets a network toast.
				if(!Utils.stringIsNull(message) && message.contains("删除")){
					DialogUtils.ShowMessageDialog(activity, "提示", message, "确定", new DialogUtils.DialogokBack() {
						@Override
						public void okcallBack() {
							pull_refresh_layout.beginRefreshing();
							onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
						}
					});
				}else{
					CommonUtil.showNetIconToast(activity,t.getMessage());
				}

			}
			@Override
			public void onEndToDo() {
				// Closes the progress dialog opened at the top of submitComment.
				CommonUtil.dismissProgressDialog();
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data)
	{
		// Result code 1 with request code 4 carries the comment to post in the addCommentOut
		// extra.
		if (resultCode == 1&& requestCode == 4) {
			AddCommentOut addCommentOut=(AddCommentOut) data.getSerializableExtra("addCommentOut");
			submitComment(addCommentOut);
		}
		if (resultCode == RESULT_OK && requestCode == 100) {
			if(data!=null){
				LogUtils.e("dynamiclist");
				RecordDynamic dynamic=(RecordDynamic) data.getSerializableExtra("recordDynamic");
				boolean isDelete=data.getBooleanExtra("isDelete", false);
				// For a deleted item the list reloads from page 1 and the method returns early,
				// skipping the per-item update.
				if(isDelete){
					pull_refresh_layout.beginRefreshing();
					onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
					return;
				}
				if(dynamic!=null){
					for (int i = 0; i < dynamics.size(); i++) {
						// The returned copy replaces the item with the same id; if it is no longer
						// favorited it is taken out of this favorites list instead, and then the
						// adapter gets the changed list.
						if(dynamics.get(i).id.equals(dynamic.id)){
							dynamics.set(i, dynamic);
							if(dynamic.favorited==false){
								dynamics.remove(i);
							}
							adapter.changeData(dynamics);
							break;
						}
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Pending list request, kept so the next fetch can cancel it.
	 */
	private Call<ResponseDto<RecordsWrapper>> myFavoriteCall;
	private void getDynamicListFromServer(){
		// Cancelling the earlier request before starting a new one keeps a refresh and a load-more
		// from running at the same time.
		if(myFavoriteCall!=null){
			myFavoriteCall.cancel();
		}
		myFavoriteCall=recordService.myFavorite(saveEntity, new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {
			@Override
			public void onSuccess(ResponseDto<RecordsWrapper> entity) {
				RecordsWrapper wraper =entity.data;
				if(wraper!=null){
					pager=wraper.pager;
					// Page 1 means a fresh load, so the old items are cleared first and the list
					// scrolls back to the top after adding; later pages are appended to what is
					// already shown.
					if(pager.currentPage==1){
						dynamics.clear();
					}
					dynamics.addAll(wraper.favorites);
					adapter.changeData(dynamics);
					if(pager.currentPage==1){
						main_list.scrollToPosition(0);
					}
				}
			}

			@Override
			public void onFailure(Throwable t) {
				CommonUtil.showNetIconToast(MyFavoritesRecordDynamicActivity.this, t.getMessage());
			}

			@Override
			public void onEndToDo() {
				// Closes the progress dialog and ends both loading states, whichever one started
				// the request.
				CommonUtil.dismissProgressDialog();
				pull_refresh_layout.endLoadingMore();
				pull_refresh_layout.endRefreshing();
			}
		});
	}
	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// Always restarts from page 1; the success callback then clears the list because
		// pager.currentPage is 1.
		saveEntity.page=1;
		getDynamicListFromServer();
	}
	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// Asks for the next page only while the last one loaded is not the final one, e.g.
		// currentPage 2 of pages 5 requests page 3; at 5 of 5, or before any pager arrives, it
		// returns false and nothing loads.
		if(pager!=null && pager.currentPage<pager.pages){
			saveEntity.page=pager.currentPage+1;
			getDynamicListFromServer();
			return true;
		}
		return false;
	}
}
