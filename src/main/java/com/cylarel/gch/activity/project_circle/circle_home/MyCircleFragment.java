/*
 * Shows the user's circles in three sections: a horizontal strip of followed circles and two
 * vertical lists filled from the city and project groups of one service response. The view is
 * inflated once and cached. lazyLoad then calls initView at most once, which binds the widgets and
 * starts getData. getData fetches on a worker thread and posts the results through the handler,
 * where the three shared lists are refilled and fillListData binds or refreshes their adapters.
 * Tapping a circle opens its detail screen for a result, and an OK result from that screen
 * triggers a fresh getData.
 */
package com.cylarel.gch.activity.project_circle.circle_home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.cylarel.gch.BaseFragment;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.project_circle.AllMyCircleListByTypeActivity;
import com.cylarel.gch.activity.project_circle.CircleDetailHomeActivity;
import com.cylarel.gch.adapter.project_circle.MyCircleListAdapter;
import com.cylarel.gch.adapter.project_circle.ProjectMyCircleInAdapter;
import com.cylarel.gch.api.project_circle.CircleWrapper;
import com.cylarel.gch.entity.project_circle.Circle;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.project_circle.CircleService;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.view.HorizontalListView;
import com.cylarel.gch.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyCircleFragment extends BaseFragment {
    HorizontalListView my_circle_hlv;
    XListView my_circle_city_circle_xlv;
    XListView my_circle_recommend_circle_xlv;
    /**
     * Root view cached across onCreateView calls, so inflation and the lazy load happen only once
     * per fragment instance.
     */
    View view;
    MyCircleListAdapter myCirclecityListAdapter;
    ProjectMyCircleInAdapter projectMyCircleFollowedAdapter;
    MyCircleListAdapter myCircleRecommListAdapter;
    CircleService circleService = new CircleService();
    /**
     * Created when the fragment is constructed, so it posts to that thread's Looper; getData sends
     * its list updates through it so they do not run on the worker thread.
     */
    Handler handler = new Handler();
    /**
     * The three lists are created once in initView and handed to the adapters; refreshes clear and
     * refill them in place, so the adapters keep seeing the same objects.
     */
    List<Circle> circlesFollowed;
    List<Circle> circlesCity;
    /**
     * Filled from the wrapper's projects group and shown in the recommend list.
     */
    List<Circle> circlesRecomment;
    RelativeLayout my_circle_in_all_rl, my_circle_city_circle_rl, my_circle_recommend_circle_rl;
    /**
     * Request code for the detail screen; onActivityResult refetches only for this code.
     */
    public static final int DATACHANGE = 1;
    /**
     * Set once the view is inflated; lazyLoad refuses to run before that because initView looks up
     * widgets in the view.
     */
    boolean isPrepared;
    /**
     * Set in initView so later lazyLoad calls return early and the listeners are not bound twice.
     */
    private boolean mHasLoadedOnce;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates; later calls reuse the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.frag_my_circle, container, false);
            isPrepared = true;
            lazyLoad();
        }
        // A reused view may still be attached to its previous container, and Android throws when a
        // view that already has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initView() {
        // The lists must exist before getData posts its refill and before the click listeners
        // index into them.
        circlesFollowed = new ArrayList<Circle>();
        circlesCity = new ArrayList<Circle>();
        circlesRecomment = new ArrayList<Circle>();
        my_circle_hlv = (HorizontalListView) view.findViewById(R.id.my_circle_hlv);
        my_circle_in_all_rl = (RelativeLayout) view.findViewById(R.id.my_circle_in_all_rl);
        my_circle_city_circle_rl = (RelativeLayout) view.findViewById(R.id.my_circle_city_circle_rl);
        my_circle_recommend_circle_rl = (RelativeLayout) view.findViewById(R.id.my_circle_recommend_circle_rl);
        my_circle_in_all_rl.setOnClickListener(this);
        my_circle_city_circle_rl.setOnClickListener(this);
        my_circle_recommend_circle_rl.setOnClickListener(this);
        my_circle_city_circle_xlv = (XListView) view.findViewById(R.id.my_circle_city_circle_xlv);
        my_circle_recommend_circle_xlv = (XListView) view.findViewById(R.id.my_circle_recommend_circle_xlv);
        my_circle_city_circle_xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Intent intent1 = new Intent(getActivity(), CircleDetailHomeActivity.class);
                // The clicked position indexes circlesCity directly, which lines up with the rows
                // because the adapter was built on this same list.
                intent1.putExtra("id", circlesCity.get(arg2).id);
                startActivityForResult(intent1, DATACHANGE);
            }
        });
        my_circle_recommend_circle_xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Intent intent1 = new Intent(getActivity(), CircleDetailHomeActivity.class);
                intent1.putExtra("id", circlesRecomment.get(arg2).id);
                startActivityForResult(intent1, DATACHANGE);
            }
        });
        my_circle_hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Intent intent1 = new Intent(getActivity(), CircleDetailHomeActivity.class);
                intent1.putExtra("id", circlesFollowed.get(arg2).id);
                startActivityForResult(intent1, DATACHANGE);
            }
        });

        // Marked before the fetch starts, so lazyLoad never retries a failed fetch; only
        // onActivityResult calls getData again.
        mHasLoadedOnce = true;
        getData();
    }

    private void getData() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Looper.prepare gives the worker thread a message queue. It is quit in finally,
                // so the thread ends.
                Looper.prepare();
                try {
                    CircleWrapper wraper = circleService.myCircles();
                    // A null wrapper leaves all three lists and their adapters as they are.
                    if (wraper != null) {
                        // Copies are taken on the worker thread and moved into the shared lists
                        // only on the handler's thread, so the adapters' lists change only there.
                        final List<Circle> follows = new ArrayList<Circle>(wraper.follows);
                        final List<Circle> cities = new ArrayList<Circle>(wraper.cities);
                        final List<Circle> projects = new ArrayList<Circle>(wraper.projects);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing and adding, rather than assigning new lists, keeps the
                                // instances the adapters were built with.
                                circlesFollowed.clear();
                                circlesCity.clear();
                                circlesRecomment.clear();
                                circlesFollowed.addAll(follows);
                                circlesCity.addAll(cities);
                                circlesRecomment.addAll(projects);
                                fillListData();
                            }
                        });
                    }
                } catch (BusinessException e) {
                    CommonUtil.dismissProgressDialog();
                    CommonUtil.showNetIconToast(getActivity(), e.message);
                } catch (Exception e) {
                    CommonUtil.dismissProgressDialog();
                    e.printStackTrace();
                } finally {
                    CommonUtil.dismissProgressDialog();
                    Looper.myLooper().quit();
                }
            }
        };
        new Thread(runnable).start();

    }

    private void fillListData() {
        // On the first call each adapter is created on its list; later calls only notify, which
        // works because the lists are refilled in place.
        if (myCirclecityListAdapter == null) {
            myCirclecityListAdapter = new MyCircleListAdapter(getActivity(), circlesCity);
            my_circle_city_circle_xlv.setAdapter(myCirclecityListAdapter);
        } else myCirclecityListAdapter.notifyDataSetChanged();

        if (myCircleRecommListAdapter == null) {
            myCircleRecommListAdapter = new MyCircleListAdapter(getActivity(), circlesRecomment);
            my_circle_recommend_circle_xlv.setAdapter(myCircleRecommListAdapter);
        } else {
            myCircleRecommListAdapter.notifyDataSetChanged();
        }

        if (projectMyCircleFollowedAdapter == null) {
            projectMyCircleFollowedAdapter = new ProjectMyCircleInAdapter(getActivity(), circlesFollowed);
            my_circle_hlv.setAdapter(projectMyCircleFollowedAdapter);
        } else projectMyCircleFollowedAdapter.notifyDataSetChanged();
        // With an empty follows group the strip and its see-all row are both hidden; any followed
        // circle shows them again.
        if (circlesFollowed.size() == 0) {
            my_circle_hlv.setVisibility(View.GONE);
            my_circle_in_all_rl.setVisibility(View.GONE);
        } else {
            my_circle_hlv.setVisibility(View.VISIBLE);
            my_circle_in_all_rl.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onClick(View arg0) {
        Intent intentInAll;
        // Each section's header row opens the full list screen with one type code: F for the
        // followed row, T for the city row, G for the recommend row.
        switch (arg0.getId()) {
            case R.id.my_circle_in_all_rl:
                intentInAll = new Intent(getActivity(), AllMyCircleListByTypeActivity.class);
                intentInAll.putExtra("type", "F");
                startActivity(intentInAll);
                break;
            case R.id.my_circle_city_circle_rl:
                intentInAll = new Intent(getActivity(), AllMyCircleListByTypeActivity.class);
                intentInAll.putExtra("type", "T");
                startActivity(intentInAll);
                break;
            case R.id.my_circle_recommend_circle_rl:
                intentInAll = new Intent(getActivity(), AllMyCircleListByTypeActivity.class);
                intentInAll.putExtra("type", "G");
                startActivity(intentInAll);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A detail screen that finishes without RESULT_OK leaves the lists as they are.
        if (resultCode == getActivity().RESULT_OK && requestCode == DATACHANGE) {
            getData();
        }
    }

    @Override
    protected void lazyLoad() {
        // All three conditions must hold: view inflated, fragment visible (isVisible comes from
        // BaseFragment), and nothing loaded yet. A first onCreateView while the fragment is hidden
        // therefore returns here and loads nothing.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        initView();
    }
}
