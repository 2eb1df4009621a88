/*
 * One page of a four-page welcome pager. The index picks the page's title, tagline and image.
 * Pages 0 to 2 show a skip link and page 3 shows a start button. Both buttons start
 * SplashActivity, store first_login as true and finish the host activity.
 */
package com.cylarel.gch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.SplashActivity;
import com.cylarel.gch.utils.SpUtils;

public class WelcomeFragment extends Fragment {

	int index = 0;
	TextView skip_tv;
	TextView name_tv;
	TextView intro_tv;
	TextView experence_tv; //立即体验
	ImageView image;
	/**
	 * The system uses this empty constructor when it recreates the fragment. The index then comes
	 * from the arguments.
	 */
	public WelcomeFragment()
	{
	}

	/**
	 * Saving the index in the arguments lets a recreated page know which page it is.
	 */
	public WelcomeFragment(int index)
	{
		this.index = index;
		Bundle args = new Bundle();
		args.putInt("index", index);
		setArguments(args);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A page made again after a rotation or a restore gets its index back from its arguments.
		index = getArguments().getInt("index");
		// The view is inflated without a parent, so layout params from the root of frag_welcome
		// are not applied.
		View v = inflater.inflate(R.layout.frag_welcome, null);
		skip_tv = (TextView)v.findViewById(R.id.skip_tv);
		name_tv = (TextView) v.findViewById(R.id.name_tv);
		intro_tv = (TextView) v.findViewById(R.id.intro_tv);
		experence_tv = (TextView) v.findViewById(R.id.experence_tv);
		image = (ImageView)v.findViewById(R.id.image);
		
		skip_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), SplashActivity.class);
				startActivity(intent);
				// Storing first_login marks the welcome pages as seen. The host activity finishes
				// so back does not return here.
				SpUtils.putBoolean(getActivity(), "first_login",true);
				getActivity().finish();
			}
		});
		
		experence_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), SplashActivity.class);
				startActivity(intent);
				SpUtils.putBoolean(getActivity(), "first_login",true);
				getActivity().finish();
			}
		});
		
		// An index outside 0 to 3 leaves the texts, image and button visibility as the layout sets
		// them.
		if (index==0){
			skip_tv.setVisibility(View.VISIBLE);
			experence_tv.setVisibility(View.GONE);
			
			name_tv.setText("工程实录");
			intro_tv.setText("十年后给自己一份回忆录");
			image.setImageResource(R.drawable.case_history);
		}else if (index==1){
			skip_tv.setVisibility(View.VISIBLE);
			experence_tv.setVisibility(View.GONE);
			
			name_tv.setText("头条");
			intro_tv.setText("你所关心的行业最新资讯");
			image.setImageResource(R.drawable.the_headlines);
		}else if (index==2){
			skip_tv.setVisibility(View.VISIBLE);
			experence_tv.setVisibility(View.GONE);
			
			name_tv.setText("动态");
			intro_tv.setText("6000万从业者共同的朋友圈");
			image.setImageResource(R.drawable.dynamic);
		}else if (index==3){
			// Only the last page swaps the skip link for the start button.
			skip_tv.setVisibility(View.GONE);
			experence_tv.setVisibility(View.VISIBLE);
			
			name_tv.setText("圈子");
			intro_tv.setText("立即找到和你志趣相投的人");
			image.setImageResource(R.drawable.wel_circle);
		}
		
		return v;
	}
	
}
