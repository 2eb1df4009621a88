/*
 * Shows a search box that switches between a panel of six category entries and a list of
 * suggestions. When the box is empty, the category panel is shown. When the box has text, the list
 * is shown, with an adapter built from that text. Tapping a list row or a category entry opens the
 * matching result screen, passing the search text or an empty string under the "content" extra.
 */
package com.cylarel.gch.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.search.SearchHomeAdapter;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.ClearEditText;
import com.cylarel.gch.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索主页面
 *
 */
public class SearchHomeActivity extends BaseFragmentActivity implements TextWatcher {
    /**
     * List of suggestion rows; its row positions 0 to 5 pick one of the six result screens in
     * onItemClick.
     */
    XListView search_home_lv;
    /**
     * Container for the category entries, visible only while the search box is empty.
     */
    LinearLayout search_home_ll;
    LinearLayout search_home_dynamic_ll;
    LinearLayout search_home_information_ll;
    LinearLayout search_home_contact_ll;
    LinearLayout search_home_project_ll;
    LinearLayout search_home_job_ll;
    LinearLayout search_home_person_ll;
    ClearEditText title_cleared;
    RelativeLayout layout_rl;
    SearchHomeAdapter adapter;
    List<String> content = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findviewbyid must run before initVIew, because initVIew attaches listeners to
        // title_cleared and search_home_lv, which it looks up.
        setContentView(R.layout.activity_search_home);
        findviewbyid();
        initVIew();
        mTitle="搜索主页";
    }

    private void findviewbyid() {
        search_home_lv = (XListView) findViewById(R.id.search_home_lv);
        title_cleared = (ClearEditText) findViewById(R.id.title_cleared);
        search_home_ll = (LinearLayout) findViewById(R.id.search_home_ll);
        search_home_dynamic_ll = (LinearLayout) findViewById(R.id.search_home_dynamic_ll);
        search_home_information_ll = (LinearLayout) findViewById(R.id.search_home_information_ll);
        search_home_contact_ll = (LinearLayout) findViewById(R.id.search_home_contact_ll);
        search_home_project_ll = (LinearLayout) findViewById(R.id.search_home_project_ll);
        search_home_job_ll = (LinearLayout) findViewById(R.id.search_home_job_ll);
        search_home_person_ll = (LinearLayout) findViewById(R.id.search_home_person_ll);
        layout_rl = (RelativeLayout) findViewById(R.id.layout_rl);

        // Passing this as a click listener compiles only because BaseFragmentActivity supplies
        // View.OnClickListener, since this class declares only TextWatcher; the clicks land in
        // onClick below.
        findViewById(R.id.lineLeft).setOnClickListener(this);
        search_home_dynamic_ll.setOnClickListener(this);
        search_home_contact_ll.setOnClickListener(this);
        search_home_project_ll.setOnClickListener(this);
        search_home_job_ll.setOnClickListener(this);
        search_home_person_ll.setOnClickListener(this);
        search_home_information_ll.setOnClickListener(this);

    }

    private void initVIew() {
        title_cleared.addTextChangedListener(this);
        search_home_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Each of positions 0 to 5 picks one result screen, in the same order the category
                // entries use in onClick; the typed text goes along as "content".
                Intent intent=null;
                if (position==0){//动态
                    intent = new Intent(SearchHomeActivity.this, SearchDynamicResultNewActivity.class);
                }else if (position==1){//帖子
                    intent = new Intent(SearchHomeActivity.this, SearchPostResultNewActivity.class);
                }else if (position==2){//人脉
                    intent = new Intent(SearchHomeActivity.this, SearchPeopleResultNewActivity.class);
                }else if (position==3){//资料
                    intent = new Intent(SearchHomeActivity.this, SearchInformationActivity.class);
                }else if (position==4){//纪录
                    intent = new Intent(SearchHomeActivity.this, SearchRecordResultNewActivity.class);
                }else if (position==5){//纪实
                    intent = new Intent(SearchHomeActivity.this, SearchRecordDynamicResultNewActivity.class);
                }
                // The text is read at tap time, so it matches the text the current adapter was
                // built from.
                intent.putExtra("content", title_cleared.getText().toString());
                startActivity(intent);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lineLeft:
                finish();
                break;
            case R.id.search_home_dynamic_ll: {
                Intent intent = new Intent(this, SearchDynamicResultNewActivity.class);
                intent.putExtra("content", "");
                startActivity(intent);
                break;
            }
            case R.id.search_home_contact_ll: {
                Intent intent = new Intent(this, SearchPostResultNewActivity.class);
                intent.putExtra("content", "");
                startActivity(intent);
                break;
            }
            case R.id.search_home_project_ll: {
                Intent intent = new Intent(this, SearchPeopleResultNewActivity.class);
                intent.putExtra("content", "");
                startActivity(intent);
                break;
            }
            case R.id.search_home_information_ll: {
                Intent intent = new Intent(this, SearchInformationActivity.class);
                intent.putExtra("content", "");
                startActivity(intent);
                break;
            }
            case R.id.search_home_job_ll: {
                Intent intent = new Intent(this, SearchRecordResultNewActivity.class);
                intent.putExtra("content", "");
                startActivity(intent);
                break;
            }
            case R.id.search_home_person_ll: {
                Intent intent = new Intent(this, SearchRecordDynamicResultNewActivity.class);
                intent.putExtra("content", "");
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // An empty box brings back the category panel and hides the list.
        if (Utils.stringIsNull(s.toString())) {
            search_home_ll.setVisibility(View.VISIBLE);
            search_home_lv.setVisibility(View.GONE);
            layout_rl.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            search_home_ll.setVisibility(View.GONE);
            search_home_lv.setVisibility(View.VISIBLE);
            // A new adapter is built on every change. Typing "ab" builds one for "a" and then one
            // for "ab", so the list always reflects the full current text.
            adapter = new SearchHomeAdapter(this, s.toString());
            search_home_lv.setAdapter(adapter);
            layout_rl.setBackgroundColor(getResources().getColor(R.color.bg));
        }

    }
}
