/*
 * Lets the user edit a list of tag strings received in the "tags" string-array extra, and hands
 * the edited array back as the activity result. The tags are kept in list with a trailing "+添加"
 * entry. The flow layout is rebuilt from list after each change, one view per entry, so the last
 * view is the add button. Tapping a tag removes it. Tapping the add view opens EditTagActivity
 * with request code CHOOSETAG, and onActivityResult inserts the returned name before the add
 * entry. Saving strips the add entry and returns the rest when there are at most five.
 */
package com.cylarel.gch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylarel.gch.activity.project_circle.publish_dynamic.EditTagActivity;
import com.cylarel.gch.entity.InPutTypeEntity;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 *  修改个人信息标签
 */
public class EditUserInfoTagsActivity extends BaseActivity{
	/**
	 * Request code for EditTagActivity; onActivityResult acts only on results that carry this
	 * code.
	 */
	public static final int CHOOSETAG = 2;
	Button save_bt,btn_title_left;
	TextView tv_title;
	String[] tags;
	/**
	 * Working copy of the tags plus the "+添加" placeholder, which must stay the last element
	 * because the index checks compare against list.size() - 1.
	 */
	List<String> list = new ArrayList<String>();
	FlowLayout person_data_tag_flow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_userinfo_tags);
		// Null when the caller passes no extra; initView then starts with only the add entry.
		tags = getIntent().getStringArrayExtra("tags");
		initView();
	}

	private void initView() {
		save_bt = (Button) findViewById(R.id.save_bt);
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		person_data_tag_flow = (FlowLayout) findViewById(R.id.person_data_tag_flow);
		save_bt.setOnClickListener(this);
		btn_title_left.setOnClickListener(this);
		tv_title.setText("行业标签");
		if(tags!=null&&tags.length>0){
			for(int i=0;i<tags.length;i++){
				list.add(tags[i]);
			}
		}
		list.add("+添加");
		for(int i = 0; i < list.size(); i++){
			addFlowlayout(i);
		}
	}
	
	/**
	 * Inflates one view for list.get(index) and appends it to the flow layout. The index is
	 * captured by the click listener, so it is valid only until list changes, which is why every
	 * change recreates all views.
	 */
	private void addFlowlayout(final int index) {
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The horizontal margins are 5dp converted to pixels; the vertical ones are 10 raw pixels.
		lp.setMargins(Utils.dip2px(this, 5), 10, Utils.dip2px(this, 5), 10);
		View view = LayoutInflater.from(this).inflate(
				R.layout.item_publish_tag, null);
		TextView publish_content_tv = (TextView) view
				.findViewById(R.id.publish_content_tv);
		ImageView publish_delete_tag_iv = (ImageView) view
				.findViewById(R.id.publish_delete_tag_iv);
		RelativeLayout publish_tag_rl = (RelativeLayout) view
				.findViewById(R.id.publish_tag_rl);
		publish_delete_tag_iv.setVisibility(View.GONE);
		// The last position is the add entry: it gets the add background and empty text instead of
		// its label.
		if (index == list.size() - 1) {
			publish_tag_rl.setBackgroundResource(R.drawable.add_information);
			publish_content_tv.setText("");
		} else {
			publish_content_tv.setTextColor(getResources().getColor(R.color.white));
			publish_tag_rl.setBackgroundResource(R.drawable.label_box_data);
			publish_content_tv.setText(list.get(index));
		}
		publish_tag_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (index == list.size() - 1) {
					CommonUtil.changeActivity(EditUserInfoTagsActivity.this,EditTagActivity.class,
								"添加标签", "标签名最多4个字","", CHOOSETAG,InPutTypeEntity.STRING.getCode());
				} else {
					// Removing shifts later indexes down by one, so all views are recreated with
					// fresh indexes; removing index 1 of [a, b, c, +] leaves [a, c, +].
					list.remove(index);
					person_data_tag_flow.removeAllViews();
					for(int i = 0; i < list.size(); i++){
						addFlowlayout(i);
					}
				}
				
			}
		});
		person_data_tag_flow.addView(view, lp);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK && requestCode == CHOOSETAG) {
			String tag = data.getStringExtra("name");
			// Drops the add entry, appends the new tag, then restores the add entry so it stays
			// last: [a, +] becomes [a, new, +].
			list.remove(list.size()-1);
			list.add(tag);
			list.add("+添加");
			person_data_tag_flow.removeAllViews();
			for(int i = 0; i < list.size(); i++){
				addFlowlayout(i);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
	    case R.id.btn_title_left:
		    finish();
		break;
		case R.id.save_bt:
			// The add entry is removed before counting, so the limit applies to real tags only;
			// six tags plus the add entry give size 6 after removal, which triggers the toast.
			list.remove(list.size()-1);
			if(list.size()>5){
				// 恢复末尾的“添加”项，保持列表与界面一致
				list.add("+添加");
				CommonUtil.showToast(this, "行业标签最多添加5个");
			}else{
				// The result reuses the launching intent, replacing its "tags" extra. An empty
				// list returns a zero-length array rather than leaving the extra out.
				Intent intent = getIntent();
				if(list.size()>0){
					String[] tags1 = new String[list.size()];
					for(int i = 0;i < list.size();i++){
						tags1[i]= list.get(i);
					}
					intent.putExtra("tags", tags1);
				}else{
					intent.putExtra("tags", new String[0]);
				}
				
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			break;
			
		}
	}
}
