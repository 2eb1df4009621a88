/*
 * Lists every member of the circle whose id comes from the launching intent. A worker thread
 * fetches the members and appends them to the data list, then posts filledData to the main thread
 * through the handler. filledData tags each member with an uppercase initial taken from the pinyin
 * of their nickname, sorts the list with PinyinUserComparator and shows it. When the list is empty
 * or the fetch fails, a tip layout is shown instead.
 */
package com.cylarel.gch.activity.circle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.circle.CircleMemberListAdapter;
import com.cylarel.gch.api.project_circle.CircleNewWrapper;
import com.cylarel.gch.entity.project_circle.DynamicUser;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.project_circle.CircleServiceNew;
import com.cylarel.gch.utils.CharacterParser;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.PinyinUserComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CircleMembersActicity extends BaseFragmentActivity {
	PullToRefreshListView my_person_data_list_lv;
	TextView no_data_tv;
	/**
	 * Filled on the worker thread before filledData is posted, so the list is complete by the time
	 * it is tagged and sorted on the main thread.
	 */
	List<DynamicUser> data;

	CircleMemberListAdapter adapter;
	PinyinUserComparator pinyinComparator;
	String id;

	CircleServiceNew connectionService = new CircleServiceNew();
	Handler handler = new Handler();
	private RequestManager glide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		glide = Glide.with(this);
		setContentView(R.layout.activity_my_persondata_list);
		id = this.getIntent().getStringExtra("id");
		initView();
	}

	private CharacterParser characterParser;
	TextView tvTitle;
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
		no_data_tv.setText(getString(R.string.nodata1));
		my_person_data_list_lv = (PullToRefreshListView) findViewById(R.id.my_person_data_list_lv);
		tvTitle.setText("圈子成员");
		mTitle = "圈子成员";
		// With pull-to-refresh disabled, the members load only once, from initView.
		my_person_data_list_lv.setMode(PullToRefreshBase.Mode.DISABLED);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinUserComparator();
		data = new ArrayList<>();
		getAllMyFriends();
		findViewById(R.id.lineLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 获取圈子成员
	 */
	private void getAllMyFriends() {
		CommonUtil.showProgressDialog(this);
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					//获取圈子成员
					CircleNewWrapper wrapper = connectionService.circleMember(id);
					// A null wrapper hides the list and shows the tip. A wrapper with null users
					// leaves data empty, and filledData then shows the tip.
					if (wrapper != null) {
						if(wrapper.users != null)
							data.addAll(wrapper.users);
						handler.post(new Runnable() {

							@Override
							public void run() {
								CommonUtil.dismissProgressDialog();
								filledData();
							}

						});

					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								my_person_data_list_lv.setVisibility(View.GONE);
								findViewById(R.id.layout_tip).setVisibility(View.VISIBLE);
							}
						});
					}
				} catch (BusinessException e) {
					CommonUtil.dismissProgressDialog();
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							my_person_data_list_lv.setVisibility(View.GONE);
							findViewById(R.id.layout_tip).setVisibility(View.VISIBLE);
						}
					});
				} finally {
					// The dialog is dismissed here on every path, which can happen before the
					// posted filledData runs.
					CommonUtil.dismissProgressDialog();
				}
			}

		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	private void filledData() {
		for (int i = 0; i < data.size(); i++) {
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(data.get(i).nickname);
			// Only the first pinyin letter is used; for example, a result of "li" gives "L", and
			// one starting with "7" fails the check below and becomes "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				data.get(i).sortLetters = sortString.toUpperCase();
			} else {
				data.get(i).sortLetters = "#";
			}

		}
		// 根据a-z进行排序源数据
		Collections.sort(data, pinyinComparator);
		adapter = new CircleMemberListAdapter(this,glide, data);
		my_person_data_list_lv.setAdapter(adapter);
		// Visibility follows the adapter count, so an empty member list shows the no-data tip
		// instead of a blank list.
		if (adapter.getCount()>0) {
			my_person_data_list_lv.setVisibility(View.VISIBLE);
			findViewById(R.id.layout_tip).setVisibility(View.GONE);
		}else {
			my_person_data_list_lv.setVisibility(View.GONE);
			findViewById(R.id.layout_tip).setVisibility(View.VISIBLE);
		}

	}

}
