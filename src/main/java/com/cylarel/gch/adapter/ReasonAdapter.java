/*
 * Lists reasons as rows, each with a check icon and a label. A row whose select string equals
 * "true" gets the pressed icon and red text. Selection lives in each Reason's select field. A tap
 * only hands the row position to the SelectCallback, and the list redraws after changedata swaps
 * in a list.
 */
package com.cylarel.gch.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.callback.SelectCallback;
import com.cylarel.gch.entity.ReasonEntity.Reason;

import java.util.ArrayList;

public class ReasonAdapter extends BaseAdapter {

    int index = -1;
    private Activity context;
    private ArrayList<Reason> data;
    /**
     * The holder is reassigned on each getView call, so its value means something only within a
     * single call.
     */
    private ViewHolder viewholder;
    private SelectCallback selectCallback;

    public ReasonAdapter(Activity c, ArrayList<Reason> list, SelectCallback selectCallback) {
        context = c;
        data = list;
        this.selectCallback = selectCallback;
    }

    @Override
    public int getCount() {
        // Null and empty lists both give zero rows.
        return data != null && !data.isEmpty() ? data.size() : 0;
    }

    public void changedata(ArrayList<Reason> list) {
        data = list;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise the position must be in range.
        return data != null && !data.isEmpty() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Any exception during binding is printed and swallowed. convertView is still returned,
        // possibly freshly inflated but not filled in.
        try {
            if (convertView == null) {
                viewholder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_reason, null);
                viewholder.itemName = (TextView) convertView.findViewById(R.id.tv_0);
                viewholder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
                viewholder.ll_check = (LinearLayout) convertView.findViewById(R.id.ll_check);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }

            final Reason item = data.get(position);
            if (item != null) {
                viewholder.itemName.setText(item.reason);

                // Anything other than exactly "true", including null, shows the unchecked icon and
                // gray text.
                if (item.select != null && item.select.equals("true")) {
                    viewholder.iv_check.setImageResource(R.drawable.check2_pres);
                    viewholder.itemName.setTextColor(context.getResources().getColor(R.color.red_dan));
                } else {
                    viewholder.iv_check.setImageResource(R.drawable.check2_nor);
                    viewholder.itemName.setTextColor(context.getResources().getColor(R.color.gray_dan));
                }
                // The listener is rebuilt on every bind, so a recycled row reports its current
                // position.
                viewholder.ll_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        selectCallback.select(position);
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    static final class ViewHolder {
        TextView itemName;
        ImageView iv_check;
        LinearLayout ll_check;
    }

}
