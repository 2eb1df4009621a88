/*
 * Shows a list of code/name items and tracks which of them are selected, matching items to the
 * selection only by their code string. The full row list lives in data and the selection in
 * mSelectData. The change and changeSingle methods toggle the selection by row position,
 * removeSelectArray drops one entry by code, and getView paints each row selected or unselected by
 * scanning the selection. Each method that alters the selection calls notifyDataSetChanged so
 * visible rows repaint. Entries added by change and changeSingle are new CodeItem copies that hold
 * only code and name.
 */
package com.cylarel.gch.adapter.certificate;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.TextUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TagAdapter extends BaseAdapter {

    /**
     * Selected items, compared with rows by code alone. The constructors and setters never assign
     * null here, so the toggle loops can iterate it directly; a list passed in is kept by
     * reference, so later toggles also change the caller's list.
     */
    private List<CodeItem> mSelectData = new ArrayList<>();

    /**
     * Rows to display; the second and third constructors keep the caller's list itself rather than
     * a copy.
     */
    private List<CodeItem> data;

    private LayoutInflater mInflater = null;

    public TagAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.data = new ArrayList<>();
    }

    public TagAdapter(Context context, List<CodeItem> data) {
        this.mInflater = LayoutInflater.from(context);
        this.data = data;
    }

    public TagAdapter(Context context, List<CodeItem> data, List<CodeItem> selectArray) {
        this.mInflater = LayoutInflater.from(context);
        this.data = data;
        // A null or empty selection keeps the default empty list.
        if (selectArray != null && selectArray.size() > 0) {
            mSelectData = selectArray;
        }

    }

    /**
     * When the adapter has no rows yet, each selected item is copied into data so the selection
     * shows up as rows. A null or empty selectArray leaves the old selection in place and triggers
     * no repaint.
     */
    public void changeSelectArray(List<CodeItem> selectArray) {
        if (data.size() == 0 && selectArray != null) {
            for (CodeItem c : selectArray) {
                CodeItem children = new CodeItem();
                children.realmSet$name(c.realmGet$name());
                children.realmSet$code(c.realmGet$code());
                data.add(children);
            }
        }
        if (selectArray != null && selectArray.size() > 0) {
            mSelectData = selectArray;
            notifyDataSetChanged();
        }
    }

    public void removeSelectArray(String code) {
        if (mSelectData != null && mSelectData.size() > 0) {
            for (Iterator<CodeItem> iterator = mSelectData.iterator(); iterator.hasNext(); ) {
                CodeItem codeItem = iterator.next();
                // StringUtils.equals treats two null codes as equal, and only the first match is
                // removed.
                if (StringUtils.equals(codeItem.realmGet$code(), code)) {
                    iterator.remove();
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    public void removeAllSelectArray() {
        mSelectData = new ArrayList<>();
        notifyDataSetChanged();
    }

    public List<CodeItem> getSelect() {
        // Returns null instead of an empty list when nothing is selected, and otherwise the live
        // list.
        return mSelectData.size() == 0 ? null : mSelectData;
    }

    /**
     * Multi-select toggle: with selection [A, B], tapping B leaves [A], and tapping C then gives
     * [A, C].
     */
    public void change(int position) {
        CodeItem children = getItem(position);

        boolean isSelect = false;
        for (Iterator<CodeItem> iterator = mSelectData.iterator(); iterator.hasNext(); ) {
            CodeItem item = iterator.next();
            if (StringUtils.equals(item.realmGet$code(), children.realmGet$code())) {
                iterator.remove();
                isSelect = true;
                break;
            }
        }
        if (!isSelect) {
            CodeItem code = new CodeItem();
            code.realmSet$code(children.realmGet$code());
            code.realmSet$name(children.realmGet$name());
            mSelectData.add(code);
        }
        notifyDataSetChanged();
    }

    /**
     * Single-select toggle: with selection [A], tapping B replaces it with [B], and tapping B
     * again leaves [].
     */
    public void changeSingle(int position) {
        CodeItem children = getItem(position);

        boolean isSelect = false;
        for (Iterator<CodeItem> iterator = mSelectData.iterator(); iterator.hasNext(); ) {
            CodeItem item = iterator.next();
            if (StringUtils.equals(item.realmGet$code(), children.realmGet$code())) {
                iterator.remove();
                isSelect = true;
                break;
            }
        }
        if (!isSelect) {
            mSelectData = new ArrayList<>();
            CodeItem code = new CodeItem();
            code.realmSet$code(children.realmGet$code());
            code.realmSet$name(children.realmGet$name());
            mSelectData.add(code);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public CodeItem getItem(int position) {
        // A position at or past the end yields null instead of throwing.
        return data != null && position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CodeItem item = data.get(position);

        ViewHolder holder;
        try {
            // Inflates a row only when there is no recycled view, and keeps its holder in the view
            // tag for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_hot, null);
                holder.itemView = (TextView) convertView.findViewById(R.id.item_textView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Records which item this possibly recycled row now shows, so the selection check
            // below compares against it.
            holder.code = item.realmGet$code();
            TextUtil.setText(holder.itemView, item.realmGet$name());
            boolean isSelect = false;
            for (CodeItem entity : mSelectData) {
                if (StringUtils.equals(holder.code, entity.realmGet$code())) {
                    holder.itemView.setBackgroundResource(R.drawable.label_release_selected);
                    holder.itemView.setTextColor(Color.parseColor("#51CBF5"));
                    isSelect = true;
                    break;
                }
            }

            // Unselected rows must be reset explicitly, because a recycled view may still carry
            // the selected background and colour.
            if (!isSelect) {
                holder.itemView.setBackgroundResource(R.drawable.label_release);
                holder.itemView.setTextColor(Color.parseColor("#B3B3B3"));
            }
        } catch (Exception e) {
            // Any failure while binding is printed, and the view is still returned as far as it
            // got.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches the row's text view and the code of the item currently bound to it.
     */
    static final class ViewHolder {
        String code;
        TextView itemView;
    }
}
