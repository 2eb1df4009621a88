/*
 * Shows the Channel list passed through newInstance as a four-column vertical grid. Tapping a cell
 * opens InformationListActivity for that channel. newInstance stores the list in the arguments
 * Bundle under "list", and onCreateView reads it back. onCreateView then inflates the layout,
 * binds mainList and runs initView. lazyLoad and onClick are empty.
 */
package com.cylarel.gch.activity.information;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cylarel.gch.BaseFragment;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.BaseRecyclerViewAdapter;
import com.cylarel.gch.entity.information.Channel;
import com.cylarel.gch.view.EmptyRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InformationTagFragment extends BaseFragment {
    private List<Channel> list = new ArrayList<>();
    private InformationTagAdapter adapter;
    @BindView(R.id.main_list)
    EmptyRecyclerView mainList;
    private RequestManager glide;

    @Override
    protected void lazyLoad() {
    }

    public static InformationTagFragment newInstance(List<Channel> list) {
        Bundle args = new Bundle();
        // The cast throws ClassCastException unless the caller's list implementation is
        // Serializable.
        args.putSerializable("list", (Serializable) list);
        InformationTagFragment fragment = new InformationTagFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isPageStart = false;
        glide = Glide.with(this);
        // Replaces the default empty list; getArguments() is null unless the fragment was built
        // through newInstance.
        list = (List<Channel>) getArguments().getSerializable("list");
        View mConvertView = inflater.inflate(R.layout.fragment_information_tag, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        // Binding must come before initView, which dereferences mainList.
        ButterKnife.bind(this, mConvertView);

        initView();
        return mConvertView;
    }

    private void initView() {
        adapter = new InformationTagAdapter(activity,glide);
        adapter.setData(list);
        // Four spans per row, so ten channels fill rows of 4, 4 and 2.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4, GridLayoutManager.VERTICAL, false);
        mainList.setLayoutManager(gridLayoutManager);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Channel>() {
            @Override
            public void onItemClick(int position, Channel item) {
                // Passes the clicked channel and request code 101.
                InformationListActivity.launch(activity, item, 101);
            }
        });
        mainList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {

    }
}
