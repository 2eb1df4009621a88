/*
 * Lets the user pick a nearby place for a post, or choose to show none, and returns the choice to
 * the caller. onCreate builds a reverse-geocoding request URL from the latitude and longitude
 * extras, and initPOi sends it through HttpClient behind a progress dialog. parseResult unwraps
 * the JSONP reply and, on status "0", rebuilds the list as a fixed first entry followed by the
 * returned points of interest. Tapping a row writes the address and coordinates into the starting
 * intent and finishes with RESULT_OK.
 */
package com.cylarel.gch.activity.project_circle.publish_dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cylarel.gch.BaseActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.project_circle.ChooseAddressAdapter;
import com.cylarel.gch.callback.JSONObjectCallback;
import com.cylarel.gch.entity.project_circle.RenderReverse;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.HttpClient;
import com.cylarel.gch.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class PublishDynamicChooseAddActivity extends BaseActivity {
	ListView choode_addr_lv;
	Button btn_title_left;
	TextView tv_title;
	String request_addr = "";
	List<RenderReverse.Address> address;
	ChooseAddressAdapter addressAdapter;
	double mLatitude,mLongitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_dynamic_choose_addr);
		// Missing extras default to 0, which puts 0,0 into the request.
		mLatitude=getIntent().getDoubleExtra("mLatitude",0);
		mLongitude=getIntent().getDoubleExtra("mLongitude",0);
		// The location parameter is latitude first, then longitude, joined by a comma.
		request_addr=Utils.getMapUrl()+"/geocoder/v2/?ak=YOUR_BAIDU_AK&callback=renderReverse&location="
				+mLatitude+","+mLongitude
				+"&output=json&pois=1&mcode=YOUR_MCODE;com.cylarel.gch";
		initVIew();
		initPOi();
	}

	private void initVIew() {
		tv_title=(TextView)findViewById(R.id.tv_title);
		btn_title_left=(Button)findViewById(R.id.btn_title_left);
		choode_addr_lv=(ListView)findViewById(R.id.choode_addr_lv);
		address=new ArrayList<RenderReverse.Address>();
		tv_title.setText("\u4f4d\u7f6e");
		choode_addr_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reuses the intent that started this screen as the result, so its original extras
				// travel back along with the new ones.
				Intent intent=getIntent();
				// Row 0 is always the fixed entry added in parseResult, so it returns an empty
				// address and "0" strings instead of a place.
				if(position==0){
					intent.putExtra("address", "");
					intent.putExtra("mLatitude", "0");
					intent.putExtra("mLongitude", "0");
				}else {
					intent.putExtra("address", address.get(position).name);
					intent.putExtra("mLatitude", address.get(position).point.x);
					intent.putExtra("mLongitude", address.get(position).point.y);

				}
				address.get(position).ischecked=true;
				addressAdapter.notifyDataSetChanged();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		btn_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initPOi() {
		Map<String,Object> param=new HashMap<>();
		param.put("method","GET");
		param.put("url",request_addr);
		Map<String,Object> param2=new HashMap<>();
		CommonUtil.showProgressDialog(this);
		new HttpClient(this,new JSONObjectCallback(){

			@Override
			public void setServerResult(String mdata) {
				CommonUtil.dismissProgressDialog();
				parseResult(mdata);
			}
		}).execute(param,param2);
	}

	private void parseResult(String mdata) {
		// strip the JSONP wrapper around the geocoder response
		mdata=mdata.replace("(", "");
		mdata=mdata.replace(")", "");
		// Example: renderReverse&&renderReverse({"status":0}) loses its parentheses first and then
		// the prefix, leaving {"status":0}.
		mdata=mdata.replace("renderReverse&&renderReverse", "");
		System.out.println("mdata:"+mdata);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(mdata);
			// Any other status leaves the list and adapter as they were; a parse error is only
			// printed.
			if(jsonObject.getString("status").equals("0")){
				address.clear();
				Gson gson=new Gson();
				RenderReverse renderReverse=gson.fromJson(jsonObject.getString("result"),RenderReverse.class);
				// Address is an inner class, so an enclosing RenderReverse instance is needed to
				// construct one.
				RenderReverse holder=new RenderReverse();
				RenderReverse.Address add=holder.new Address("\u4e0d\u663e\u793a\u4f4d\u7f6e");
				address.add(add);
				// With no pois, the list holds only the fixed first entry.
				if (renderReverse.pois != null
						&& renderReverse.pois.size() > 0) {
					address.addAll(renderReverse.pois);
				}
				// A new adapter is built on every successful parse, over the same address list.
				addressAdapter=new ChooseAddressAdapter(PublishDynamicChooseAddActivity.this, address);
				choode_addr_lv.setAdapter(addressAdapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}


	}
}
