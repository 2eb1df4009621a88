/*
 * Lists CodeItem entries as rows showing their names. The row whose code matches the selected code
 * is drawn in a fixed blue and the rest in gray. changedata swaps in a new list, type and selected
 * code, and a row click passes the item, its position and the current type to the AdapterCallback.
 * Any exception while building a row is caught and printed, and the view as built so far is
 * returned.
 */
package com.cylarel.gch.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.callback.AdapterCallback;
import com.cylarel.gch.emojikeyboard.EmojiCommonUtils;
import com.cylarel.gch.storage.entity.code.CodeItem;

import java.util.List;

public class SelectChildrenAdapter extends BaseAdapter {
	/**
	 * Reassigned on every getView call to the holder of the row being built; it is only meaningful
	 * within that call.
	 */
	private ViewHolder viewholder;
	private Activity context;
	private List<CodeItem> datas;
	private AdapterCallback callback;
	private String code;
	private int type;
	
	public SelectChildrenAdapter(Activity context,List<CodeItem> datas,AdapterCallback callback){
		this.context = context;
		this.datas = datas;
		this.callback = callback;
	}

	public void changedata(List<CodeItem> datas,int type,String code){
		this.datas = datas;	
		this.type = type;
		notifyDataSetChanged();
		this.code = code;
	}	
	
	public int getType(){
		return type;
	}
	
	@Override
	public int getCount() {
		// A null or empty list gives a count of 0, so getView is not asked for rows.
		return datas!=null&&!datas.isEmpty()?datas.size():0;
	}

	@Override
	public Object getItem(int position) {
		return datas!=null&&!datas.isEmpty()?datas.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.item_select_category, null);
				viewholder.itemTitle = (TextView)convertView.findViewById(R.id.tv_subject);
				viewholder.img = (ImageView)convertView.findViewById(R.id.img_arrow);
				viewholder.ll = (LinearLayout)convertView.findViewById(R.id.ll);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			
			final CodeItem entity = datas.get(position);
			EmojiCommonUtils.spannableEmoticonFilter(viewholder.itemTitle, entity.realmGet$name());
			// While code is null, such as before any changedata call, no row is highlighted.
			if(code!=null&&code.equals(entity.realmGet$code())){
				viewholder.itemTitle.setTextColor(Color.parseColor("#12b7f5"));
			}else{
				viewholder.itemTitle.setTextColor(context.getResources().getColor(R.color.gray));
			}
			// The arrow image is hidden on every row in this adapter.
			viewholder.img.setVisibility(View.GONE);
			viewholder.ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// datas and type are read when the click happens, not when the row was built,
					// so after changedata the callback gets values from the current data.
					callback.request(datas.get(position), position,type);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return convertView;
	}

	static class ViewHolder {
		public TextView itemTitle;
		public ImageView img;
		public LinearLayout ll;
	}
	
}
