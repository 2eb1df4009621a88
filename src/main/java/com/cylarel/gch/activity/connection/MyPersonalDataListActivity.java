/*
 * Loads the friends returned by `ConnectionService.getAllMyFriends` and shows them sorted by the
 * first letter of each name's pinyin. `initView` sets up the title, the back button and the shared
 * `data` list, then calls `getAllMyFriends`. That method fetches on a new worker thread, appends
 * the result to `data`, and posts `filledData` to the main thread through `handler`. `filledData`
 * sets each friend's `sortLetters`, sorts the list and attaches a new adapter. It then shows
 * either the list or the `layout_tip` view, depending on whether any rows exist.
 */
package com.cylarel.gch.activity.connection;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cylarel.gch.BaseActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.MyPersonalDataListAdapter;
import com.cylarel.gch.api.connection.ConnectionWrapper;
import com.cylarel.gch.entity.connection.Friend;
import com.cylarel.gch.service.connection.ConnectionService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.CharacterParser;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.PinyinFriendComparator;
import com.cylarel.gch.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyPersonalDataListActivity extends BaseActivity {
	Button btn_title_left;
	TextView no_data_tv;
	TextView tv_title;
	PullToRefreshListView my_person_data_list_lv;

	MyPersonalDataListAdapter adapter;

	/**
	 * Written once on the worker thread by `addAll`. It is read, modified and sorted on the main
	 * thread only in `filledData`, which is posted after `addAll` returns.
	 */
	List<Friend> data;

	ConnectionService connectionService = new ConnectionService();

	/**
	 * Created during field initialisation, which runs on the main thread when the activity is
	 * constructed, so every runnable posted to it touches views on the UI thread.
	 */
	Handler handler = new Handler();

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	PinyinFriendComparator pinyinComparator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_persondata_list);
		initView();
	}

	private void initView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
		no_data_tv.setText(getString(R.string.no_personal_data));
		my_person_data_list_lv = (PullToRefreshListView) findViewById(R.id.my_person_data_list_lv);
		tv_title.setText("我的人脉");
		// `Mode.DISABLED` turns off both pull directions, so the list is loaded once per activity
		// creation and never refreshed.
		my_person_data_list_lv.setMode(PullToRefreshBase.Mode.DISABLED);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinFriendComparator();
		data = new ArrayList<Friend>();
		getAllMyFriends();
		btn_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getAllMyFriends() {
		// Shown on the main thread and dismissed from the worker thread in the `finally` block
		// below; on success it is also dismissed again inside the posted runnable.
		CommonUtil.showProgressDialog(this);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					ConnectionWrapper wrapper = connectionService
							.getAllMyFriends();
					// A null wrapper is treated as no data: the list is hidden and `layout_tip` is
					// shown, and `filledData` is never called.
					if (wrapper != null) {
						// Null `friends` leave `data` empty, so `filledData` still runs and falls
						// through to the empty branch that shows `layout_tip`.
						if (wrapper.friends != null) {
							data.addAll(wrapper.friends);
						}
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
								findViewById(R.id.layout_tip).setVisibility(
										View.VISIBLE);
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
							findViewById(R.id.layout_tip).setVisibility(
									View.VISIBLE);
						}
					});
				} finally {
					// Runs after success, a null wrapper and a `BusinessException` alike, so the
					// dialog is dismissed on every path.
					CommonUtil.dismissProgressDialog();
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * 为ListView填充数据
	 */
	private void filledData() {
		// Example: an empty nickname is replaced by `contact.mobile`; a name whose pinyin starts
		// with "z" gets "Z"; a mobile such as "138..." gives "1", which fails `[A-Z]`, so it gets
		// "#".
		for (int i = 0; i < data.size(); i++) {
			// 汉字转换成拼音
			if (Utils.stringIsNull(data.get(i).nickname)) {
				data.get(i).nickname = data.get(i).contact.mobile;
			}
			String pinyin = characterParser.getSelling(data.get(i).nickname);
			// `substring(0, 1)` requires a non-empty pinyin string; an empty one throws
			// `StringIndexOutOfBoundsException` and aborts the whole fill.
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

		// A fresh adapter is built over the same `data` list, since this method runs once after
		// the fetch.
		adapter = new MyPersonalDataListAdapter(this, data);
		my_person_data_list_lv.setAdapter(adapter);
		// The adapter's count, not `data` directly, decides whether the list or the `layout_tip`
		// placeholder is visible.
		if (adapter.getCount() > 0) {
			my_person_data_list_lv.setVisibility(View.VISIBLE);
			findViewById(R.id.layout_tip).setVisibility(View.GONE);
		} else {
			my_person_data_list_lv.setVisibility(View.GONE);
			findViewById(R.id.layout_tip).setVisibility(View.VISIBLE);
		}
	}

}
