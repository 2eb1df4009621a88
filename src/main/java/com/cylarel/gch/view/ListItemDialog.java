/*
 * Shows a list of strings in a dialog styled with R.style.MyDialog; the pub_listitemdialog layout
 * is inflated once in the constructor, and setItems fills its ListView with plain text rows and
 * forwards taps to the caller's listener.
 */
package com.cylarel.gch.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.utils.Utils;

public class ListItemDialog extends Dialog {

	Context mContext;
	View contentView;
	ListView listivew;

	public ListItemDialog(Context context) {

		super(context, R.style.MyDialog);

		mContext = context;

		contentView = LayoutInflater.from(context).inflate(
				R.layout.pub_listitemdialog, null);
		listivew = (ListView) contentView
				.findViewById(R.id.pub_dialog_listitem);
		setContentView(contentView);
	}

	public void setTitle(int titleId) {

	}

	public void setTitle(CharSequence title) {

	}

	public void setNoTitle() {

	}

	public void setBtn(android.view.View.OnClickListener Listener) {

	}

	/**
	 * Rows report their position as their id, so the listener's position and id arguments carry
	 * the same index into strItems.
	 */
	public void setItems(final String[] strItems, AdapterView.OnItemClickListener listener) {
		listivew.setOnItemClickListener(listener);
		listivew.setAdapter(new BaseAdapter() {
			public View getView(int position, View convertView, ViewGroup parent) {
				// Styling is applied only when a row is first built; recycled rows keep it and
				// only get new text.
				if (convertView == null) {
					convertView = new TextView(ListItemDialog.this.getContext());
					// Padding is scaled from the value Utils.dip2px returns for 1, giving 15, 10,
					// 5 and 10 times that amount.
					int dp = Utils.dip2px(getContext(), 1);
					convertView.setPadding(15 * dp, 10 * dp, 5 * dp, 10 * dp);
					((TextView) convertView).setTextColor(convertView
							.getResources().getColor(R.color.black4));
					((TextView) convertView).setTextSize(14);
					((TextView) convertView).setGravity(Gravity.CENTER_VERTICAL
							| Gravity.LEFT);
				}
				((TextView) convertView).setText(strItems[position]);
				return convertView;
			}

			public long getItemId(int position) {
				return position;
			}

			public Object getItem(int position) {
				return strItems[position];
			}

			public int getCount() {
				return strItems.length;
			}
		});
	}
}
