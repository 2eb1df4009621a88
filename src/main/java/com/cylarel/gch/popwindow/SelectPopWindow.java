package com.cylarel.gch.popwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.adapter.SelectChildrenAdapter;
import com.cylarel.gch.callback.AdapterCallback;
import com.cylarel.gch.storage.entity.code.CodeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A pop-up at the bottom of the screen listing code choices under a title. The choice taken goes
 * to OnBack with its position and the type it was shown with; the caller dismisses the pop-up (or
 * shows the next list).
 */
public class SelectPopWindow extends PopupWindow {
    private final View parent;
    private final TextView title;
    private final SelectChildrenAdapter adapter;

    public interface OnBack {
        void onDataCallBack(Object product, int position, int type);
    }

    public SelectPopWindow(Activity activity, View parent, final OnBack onBack) {
        super(LayoutInflater.from(activity).inflate(R.layout.pop_select_list, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.parent = parent;
        View view = getContentView();
        title = (TextView) view.findViewById(R.id.select_pop_title_tv);
        ListView list = (ListView) view.findViewById(R.id.select_pop_lv);
        adapter = new SelectChildrenAdapter(activity, new ArrayList<CodeItem>(), new AdapterCallback() {
            @Override
            public void request(Object entity, int position, int type) {
                onBack.onDataCallBack(entity, position, type);
            }

            @Override
            public void request(Object entity, int position) {
            }
        });
        list.setAdapter(adapter);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
    }

    /** Shows the choices under the title; a choice taken is reported with type. */
    public void showCategoryLocation(List<CodeItem> items, int type, String title) {
        this.title.setText(title);
        adapter.changedata(items, type, null);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
