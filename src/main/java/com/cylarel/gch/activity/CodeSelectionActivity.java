/*
 * Wraps a single-column options picker over a list of CodeItem entries. The constructor copies the
 * list, preselects the entry whose code matches the given code, and on confirm passes the chosen
 * item to the listener. The caller then calls show() to display it.
 */
package com.cylarel.gch.activity;

import android.app.Activity;

import com.bigkoo.pickerview.OptionsPickerView;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CodeSelectionActivity {

    Activity context;
    OptionsPickerView options;
    ArrayList<CodeItem> codes = new ArrayList<>();
    String code;

    public CodeSelectionActivity(Activity context, String title, List<CodeItem> arrays, String code, CallbackListener listener) {

        this.context = context;
        final ArrayList<CodeItem> array = new ArrayList<>();
        if (arrays != null) {
            array.addAll(arrays);
        }
        this.options = new OptionsPickerView<CodeItem>(context);
        this.options.setPicker(array);
        this.options.setCyclic(false);
        this.options.setTitle(title);
        int defaultIndex = 0;
        if (arrays != null && arrays.size() > 0) {
            for (CodeItem o : arrays) {
                if (o.realmGet$code().equals(code)) {
                    break;
                }
                defaultIndex++;
            }

            // The callback looks items up in the same copy the picker shows, so the indexes agree.
            // An empty or null list leaves the field as an empty list.
            this.codes = array;
        }
        if (Utils.stringIsNull(code)) {
            this.options.setSelectOptions(0);
        } else {
            this.options.setSelectOptions(defaultIndex < array.size() ? defaultIndex : 0);
        }


        this.options.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // The size check keeps an out-of-range index from throwing. With an empty list the
                // confirm does nothing.
                if (!CodeSelectionActivity.this.codes.isEmpty() && CodeSelectionActivity.this.codes.size() > options1)
                    listener.onSelected(CodeSelectionActivity.this.codes.get(options1));
            }
        });
    }

    public interface CallbackListener {
        void onSelected(CodeItem codeItem);
    }

    public void show() {
        this.options.show();
    }

}
