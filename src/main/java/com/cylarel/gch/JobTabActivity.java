package com.cylarel.gch;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.cylarel.gch.adapter.JobListAdapter;
import com.cylarel.gch.adapter.SelectChildrenAdapter;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.work.JobEntity;
import com.cylarel.gch.service.work.JobService;
import com.cylarel.gch.view.ImageSwitchGallery;
import com.cylarel.gch.view.SwitchIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 招聘Tab_Job
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class JobTabActivity extends BaseActivity implements View.OnClickListener,
		BGARefreshLayout.BGARefreshLayoutDelegate {
	private BGARefreshLayout mRefreshLayout;
	/*
	 * 1:筛选变更后需要刷新
	 */
	static public int mNeedRefresh = -1;

	/** 筛选选项适配器 */
	private SelectChildrenAdapter mCategaryAdapter;

	/** 筛选栏 */
	private TextView mTvAddess, mTvTip;
	private RelativeLayout mBtnIndexLeft;
	public RelativeLayout mLayoutParent;
	/** 分类栏 */
	private PopupWindow mPop = null;
	private View mPopView = null;
	private ListView mCategaryListView;
	private TextView[] mTabTexts;
	private TextView[] tv_l;
	private ImageView[] triangle;
	private TextView[] tv_line;
	/**
	 * -1 means no category type has been chosen yet.
	 */
	private int mLastType = -1;

	private JobService service = new JobService();
	private List<JobEntity> listData = new ArrayList<JobEntity>();
	private PagerDto pager = new PagerDto();
	private JobListAdapter adapter;
	private RecyclerView listView;

	private View bannerView;
	private ImageSwitchGallery mRecommendGallery;
	private SwitchIndicator mRecommendIndicator;

	/**筛选条件 */
	private String mRegion, mDistrict, mPosition, mSalary, mDistance;
	private DisplayMetrics dm;
	private RelativeLayout mRlGallery;

	/**
	 * Created when the activity is constructed on the main thread, so posted work runs there.
	 */
	final Handler handler = new Handler();

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(
			BGARefreshLayout refreshLayout) {
		// Returning false tells the refresh layout that no load-more was started.
		return false;
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
	}

}
