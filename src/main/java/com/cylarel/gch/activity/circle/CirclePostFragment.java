/*
 * Shows one channel's news posts in a list under a banner header and loads pages of them on a
 * worker thread. When the view is created, the list is first filled from posts stored for the
 * channel, and load runs only for the first view this instance creates. loadComplete reports the
 * has-more state to the base class, then on the UI thread replaces the list for page 1 or appends
 * later pages, saves the combined list and toggles the empty tip. entities and INITIALIZED live on
 * the instance, so a recreated view reuses the list without reloading.
 */
package com.cylarel.gch.activity.circle;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cylarel.gch.R;
import com.cylarel.gch.activity.base.BannerRefreshFragment;
import com.cylarel.gch.adapter.circle.CircleNewsAdapter;
import com.cylarel.gch.api.circle.CircleNewsWrapper;
import com.cylarel.gch.entity.BannersEntity;
import com.cylarel.gch.entity.circle.CircleNewsDto;
import com.cylarel.gch.service.CircleNewsService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.storage.entity.circle.Channel;
import com.cylarel.gch.storage.entity.circle.NewsList;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.view.XListView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class CirclePostFragment extends BannerRefreshFragment {
    /**
     * Read once from the "channel" argument and kept, so later view recreations reuse it.
     */
    private String channel;

    @BindView(R.id.scroll_view) ScrollView scrollView;
    @BindView(R.id.banner_container) LinearLayout bContainer;
    @BindView(R.id.circle_fragment_list) XListView listView;
    @BindView(R.id.circle_list_empty_data_tip) TextView tipView;

    LayoutInflater inflater;
    CircleNewsAdapter adapter;

    /**
     * The single list handed to the adapter and kept across view recreation; loadComplete changes
     * it in place and passes it to NewsList.save.
     */
    final List<CircleNewsDto> entities = new CopyOnWriteArrayList<>();
    /**
     * Set to true by the first onViewCreated; later views of the same instance skip the network
     * load.
     */
    final AtomicBoolean INITIALIZED = new AtomicBoolean(false);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(channel == null) {
            channel = getArguments().getString("channel");
        }

        View v = inflater.inflate(R.layout.fragment_circle_post, container, false);
        ButterKnife.bind(this, v);

        this.inflater = inflater;

        super.init(this, v, BannersEntity.BannerType.NEWS);
        super.reload();
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView.setClickable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                XListView lv = (XListView) parent;
                // The item is read through the list view, whose positions also count the banner
                // header row, instead of indexing entities; a null item opens nothing.
                CircleNewsDto p = (CircleNewsDto) lv.getItemAtPosition(position);
                if (p == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), CircleNewsDetailActivity.class);
                intent.putExtra("id", p.id);
                // Started from the activity, so the result goes to the activity's
                // onActivityResult, not to this fragment.
                getActivity().startActivityForResult(intent, 4129);
            }
        });

        // Storage is read only while the in-memory list is empty, so a recreated view keeps posts
        // already loaded.
        if(entities.isEmpty()) {
            entities.addAll(NewsList.values(Channel.value(channel)));
        }

        adapter = new CircleNewsAdapter(inflater, entities);
        listView.setAdapter(adapter);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        ///Adds header
        listView.addHeaderView(getBannerView());

        // compareAndSet lets the load run once per fragment instance; after that only the tip
        // visibility is updated from the kept list.
        if (INITIALIZED.compareAndSet(false, true)) {
            load();
        } else {
            tipView.setVisibility((entities == null || entities.isEmpty()) ? View.VISIBLE : View.GONE);
        }
    }

    @Override public void load() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Prepares a looper on this worker thread. It is quit in finally, so the thread
                // ends; the toast posts itself to the main thread.
                Looper.prepare();
                CircleNewsWrapper wrapper = null;
                try {
                    CircleNewsService service = new CircleNewsService();
                    // On BusinessException wrapper stays null, and the finally block still calls
                    // loadComplete, which then reports no more pages and leaves the list
                    // untouched.
                    wrapper = service.list(Channel.value(channel), page);
                }catch (BusinessException e) {
                    CommonUtil.showToast(inflater.getContext(), e.message);
                } finally {
                    loadComplete(wrapper);
                    Looper.myLooper().quit();
                }
            }
        }).start();
    }

    void loadComplete(final CircleNewsWrapper wrapper) {
        super.completed();
        // More pages exist only while the pager's current page is below its page count: page 2 of
        // 3 gives true, while 3 of 3 or a null wrapper gives false.
        super.setHasMore(wrapper != null && wrapper.pager != null && wrapper.pager.currentPage < wrapper.pager.pages);

        final android.app.Activity activity = getActivity();
        // Once the fragment is detached there is no activity to post to, so the results are
        // dropped after the base class has been told loading ended.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(wrapper != null && wrapper.posts != null) {
                    // Page 1 replaces the list and later pages append. With 20 posts shown, a page
                    // 1 result of 10 leaves 10, while a page 2 result of 10 leaves 30.
                    if(wrapper.pager != null && wrapper.pager.currentPage == 1) {
                        entities.clear();
                    }

                    if(wrapper.posts != null) {
                        entities.addAll(wrapper.posts);

                        // The whole combined list is saved, and onViewCreated reads it back when a
                        // new list starts out empty.
                        NewsList.save(entities, Channel.value(channel));
                    }

                    adapter.changeData(entities);
                    tipView.setVisibility((entities == null || entities.isEmpty()) ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override public void onResume() {
        super.onResume();
    }
}
