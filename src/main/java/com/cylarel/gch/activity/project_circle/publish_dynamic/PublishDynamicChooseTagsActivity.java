/*
 * Lets the user pick a tag for a post, either from all tags the service returns or as the text
 * they typed, and returns it as the "tag" extra with RESULT_OK. getData fetches the tags on a
 * worker thread and always posts back through the handler, where the tags are merged and
 * fillListData binds the adapter once and dismisses the dialog. Typing in the search box rebuilds
 * the shown list from tags. shownTags records that list so a click resolves against what is on
 * screen.
 */
package com.cylarel.gch.activity.project_circle.publish_dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylarel.gch.BaseActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.project_circle.ChooseTagAdapter;
import com.cylarel.gch.api.project_circle.CircleWrapper;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.project_circle.CircleService;
import com.cylarel.gch.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class PublishDynamicChooseTagsActivity extends BaseActivity {
	ListView choose_tag_lv;
	EditText choose_tag_search_ed;
	Button btn_title_left;
	TextView tv_title;
	List<String> tags;
	/**
	 * Null until the first filter run; until then clicks resolve against tags.
	 */
	List<String> shownTags;
	ChooseTagAdapter adapter;
	LinearLayout choose_recommend_ll;
	Handler handler = new Handler();
	CircleService circleService = new CircleService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_dynamic_choose_tag);
		initVIew();
		getData();
	}

	private void initVIew() {
		tags = new ArrayList<String>();
		tv_title=(TextView)findViewById(R.id.tv_title);
		btn_title_left=(Button)findViewById(R.id.btn_title_left);
		choose_tag_search_ed=(EditText)findViewById(R.id.choose_tag_search_ed);
		choose_tag_lv=(ListView)findViewById(R.id.choose_tag_lv);
		choose_recommend_ll=(LinearLayout)findViewById(R.id.choose_recommend_ll);
		tv_title.setText("\u6dfb\u52a0\u6807\u7b7e");
		btn_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		choose_tag_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=getIntent();
				// Picks from the list the adapter currently shows, so the position lines up with
				// the clicked row.
				intent.putExtra("tag", (shownTags != null ? shownTags : tags).get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		choose_tag_search_ed.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// the typed text itself is offered first, followed by matching tags
				List<String> result = new ArrayList<String>();
				// Example: tags [ab, bc, a] and input " a " give [a, ab, a]; empty input gives an
				// empty string followed by every tag, because every string contains the empty
				// string.
				result.clear();
				result.add(choose_tag_search_ed.getText().toString()
						.trim());
				for (String str : tags) {
					if (str
							.contains(choose_tag_search_ed.getText().toString()
									.trim())) {
						result.add(str);
					}
				}
				// Before the fetch binds an adapter, typing changes nothing on screen and
				// shownTags stays null.
				if (adapter != null) {
					shownTags = result;
					adapter.changeData(result);
				}
			}
		});
	}
	public void getData(){
		// The progress dialog shown here is dismissed in fillListData once the fetch ends.
		CommonUtil.showProgressDialog(this);
		Runnable runnable=new Runnable() {
			@Override
			public void run() {
				// Looper.prepare gives the worker thread a message queue. It is quit in finally,
				// so the thread ends.
				Looper.prepare();
				// Collected locally and merged into tags only on the handler's thread, so the
				// adapter's list is changed there alone.
				final List<String> fetched = new ArrayList<String>();
				try{
					CircleWrapper wraper = circleService.getAlltags();
					if (wraper != null) {
						String[]  tagsstr = wraper.tags;
						if(tagsstr!=null&&tagsstr.length>0){
							for (int i = 0; i < tagsstr.length; i++) {
								fetched.add(tagsstr[i]);
							}
						}
					}
				}catch (BusinessException e) {
					// A failed fetch leaves fetched empty, but the finally block still posts it,
					// so the dialog is dismissed either way.
					CommonUtil.showNetIconToast(PublishDynamicChooseTagsActivity.this, e.message);
				}finally{
					// Posting from finally also covers exceptions other than BusinessException,
					// which are not caught here but still pass through this block.
					handler.post(new Runnable() {
						@Override
						public void run() {
							tags.addAll(fetched);
							fillListData();
						}
					});
					Looper.myLooper().quit();
				}
			}
		};
		new Thread(runnable).start();

	}
	private void fillListData() {
		// Built once over tags; later filtering swaps its data through changeData instead.
		if(adapter == null){
			adapter = new ChooseTagAdapter(this,tags);
			choose_tag_lv.setAdapter(adapter);
		}
		CommonUtil.dismissProgressDialog();
	}
}
