/*
 * Shows two lists of circles fetched from a service: the user's followed circles in a grid, and
 * all circles grouped by type in an expandable list. onCreateView inflates the layout once and
 * marks the fragment prepared. The first lazyLoad call that finds it prepared, visible and not yet
 * loaded runs initView, which binds the views, wires clicks and starts a background fetch. The
 * fetch refills circlesFollowed and allCircles on the UI thread, and fillData builds fresh
 * adapters over those same lists. A circle returned from the detail screen is patched into both
 * lists in place, and a refresh is broadcast to DynamicListFragment; events targeted at this class
 * trigger a refetch while the fragment is visible.
 */
package com.cylarel.gch.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cylarel.gch.BaseFragment;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.circle.CircleDetailWithDynamicActivity;
import com.cylarel.gch.adapter.home.CircleFollowedAdapter;
import com.cylarel.gch.adapter.home.CircleHomeExpandAdapter;
import com.cylarel.gch.api.project_circle.CircleNewWrapper;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.project_circle.Circle;
import com.cylarel.gch.entity.project_circle.CircleType;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.project_circle.CircleServiceNew;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.DataChangeEvent;
import com.cylarel.gch.utils.ISubListener;
import com.cylarel.gch.utils.ListenerManager;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.ExpandableListViewForScrollView;
import com.cylarel.gch.view.XGridView;

import java.util.ArrayList;
import java.util.List;

public class  CircleHomeFragment extends BaseFragment  implements ISubListener {

    XGridView circle_followed_gv;
    TextView circle_followed_tv;
    TextView circle_all_tv;
    ExpandableListViewForScrollView circle_all_expand;
    CircleFollowedAdapter circleFollowedAdapter;
    CircleHomeExpandAdapter circleHomeExpandAdapter;
    List<Circle> circlesFollowed;
    List<CircleType> allCircles;
    View view;
    CircleServiceNew circleService=new CircleServiceNew();
    /**
     * Created when the fragment is constructed, so it is bound to that thread's Looper; the worker
     * thread posts its UI updates through it.
     */
    Handler handler=new Handler();
    private RequestManager glide;
    /**
     * Set only after the layout is inflated, so lazyLoad cannot reach initView before the views
     * exist.
     */
    boolean isPrepared;
    /**
     * Set in initView, so every later lazyLoad call only reapplies visibility and does not fetch
     * again.
     */
    private boolean mHasLoadedOnce;
    private RelativeLayout relaNoFollows;
    public CircleHomeFragment() {
        mTitle = "首页·圈子";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        glide = Glide.with(this);
        // The inflated view is cached in the field, so inflation and the first lazyLoad happen
        // only on the first call.
        if (view == null) {
            view = inflater.inflate(R.layout.frag_circle_home, container, false);
            isPrepared = true;
            lazyLoad();
        }
        // A cached view can still be attached to the previous container, and returning it while it
        // has a parent makes the framework throw IllegalStateException.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initView()
    {
        // Both lists are created once and never replaced; the fetch, fillData's adapters and
        // onActivityResult all mutate these same instances.
        circlesFollowed=new ArrayList<>();
        allCircles=new ArrayList<>();
        relaNoFollows= (RelativeLayout) view.findViewById(R.id.relaNoFollows);
        relaNoFollows.setVisibility(View.GONE);
        circle_followed_gv= (XGridView) view.findViewById(R.id.circle_followed_gv);
        circle_followed_tv= (TextView) view.findViewById(R.id.circle_followed_tv);
        circle_all_tv= (TextView) view.findViewById(R.id.circle_all_tv);
        circle_all_expand= (ExpandableListViewForScrollView) view.findViewById(R.id.circle_all_expand);
        // Marked before the fetch starts, so a visibility change that re-enters lazyLoad during
        // loading cannot run initView twice.
        mHasLoadedOnce=true;
        circle_followed_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent inent = new Intent(getActivity(), CircleDetailWithDynamicActivity.class);
                // The grid's adapter is built over circlesFollowed, so the clicked position
                // indexes the same list.
                inent.putExtra("id",circlesFollowed.get(position).id);
                // The request code DATA_CHANGE routes the detail screen's result back to
                // onActivityResult.
                startActivityForResult(inent,DATA_CHANGE);
            }
        });
        CommonUtil.showProgressDialog(getActivity());
        getDataFromServer();

        // Registers this fragment for broadcast events, which arrive at onDataChangeEvent and
        // notifyAllActivity.
        ListenerManager.getInstance().registerListtener(this);
    }
    private void getDataFromServer()
    {
        // Runs the request off the main thread. Both lists are cleared and refilled on the UI
        // thread together with the labels and adapters. If the result is null, nothing is posted
        // and both lists keep their contents.
        final Runnable loadCirclesRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocking service call; this is why the whole load runs on a separate thread.
                    final CircleNewWrapper wraper = circleService.myCircles();
                    CommonUtil.dismissProgressDialog();
                    if(wraper!=null)
                    {
                        // Results are copied into local lists on the worker thread, so the shared
                        // fields are only changed inside the posted UI runnable.
                        final List<Circle> followed = new ArrayList<>();
                        final List<CircleType> all = new ArrayList<>();
                        if(wraper.follows != null)followed.addAll(wraper.follows.circles);
                        if(wraper.allCircles!=null&&wraper.allCircles.size()>0)all.addAll(wraper.allCircles);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                circlesFollowed.clear();
                                allCircles.clear();
                                circlesFollowed.addAll(followed);
                                allCircles.addAll(all);
                                // The label uses the server's total when follows is present;
                                // otherwise it shows the local size, which is 0 because nothing
                                // was added.
                                circle_followed_tv.setText(wraper.follows != null ? "关注(" + wraper.follows.total + ")" : "关注(" + circlesFollowed.size() + ")");
                                circle_all_tv.setText("全部(" + wraper.total + ")");
                                // Builds new adapters on every fetch, including refetches from
                                // events.
                                fillData();
                            }
                        });
                    }
                } catch (BusinessException e) {
                    CommonUtil.dismissProgressDialog();
                    CommonUtil.showNetIconToast(getActivity(), e.message);
                    return;
                } catch (Exception e) {
                    CommonUtil.dismissProgressDialog();
                    return;
                }finally {
                    CommonUtil.dismissProgressDialog();
                }
            }
        };
        new Thread(loadCirclesRunnable).start();
    }
    @Override
    public void onClick(View v) {

    }
    /**
     * Request code shared by the grid click and the check in onActivityResult.
     */
    public static final int DATA_CHANGE=2;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the detail screen are handled, and only for a logged-in user with
        // returned data.
        if(resultCode==resultCode&&requestCode==DATA_CHANGE)
        {
            if (Utils.isLogin(activity)) {
                if(data!=null)
                {


                    // The detail screen returns the circle under the "circle" extra, carrying its
                    // id, follow state and member count.
                    Circle circle=(Circle) data.getSerializableExtra("circle");
                    LogUtils.e("--------frag"+circle.id+circle.followed);
                    boolean is_include=false;
                    int index=-1;
                    // Linear search by id; index stays -1 unless a match is found.
                    for(int i=0;i<circlesFollowed.size();i++)
                    {
                        if(circlesFollowed.get(i).id.equals(circle.id))
                        {
                            is_include=true;
                            index=i;
                            break;
                        }
                    }
                    // Four cases: found and still followed updates the fields in place; found and
                    // unfollowed copies the fields and then removes the entry; not found and
                    // followed appends it; not found and unfollowed changes nothing. For example,
                    // with ids [a, b] and b returned unfollowed, the list becomes [a].
                    if(is_include)
                    {
                        circlesFollowed.get(index).followed=circle.followed;
                        circlesFollowed.get(index).persons=circle.persons;
                        if(!circlesFollowed.get(index).followed)
                        {
                            circlesFollowed.remove(index);
                        }
                    }
                    else
                    {
                        if(circle.followed)
                        {
                            circlesFollowed.add(circle);
                        }
                    }
                    circleFollowedAdapter.changeData(circlesFollowed);
                    // After a local change the label counts the local list, not the server's
                    // total.
                    circle_followed_tv.setText("关注("+circlesFollowed.size()+")");


                    // Every group is scanned, so a circle listed under several types has its
                    // member count updated in each one.
                    for(int i=0;i<allCircles.size();i++)
                    {
                        if(allCircles.get(i).circles!=null&&allCircles.get(i).circles.size()>0)
                        {
                            for(int j=0;j<allCircles.get(i).circles.size();j++)
                            {
                                if(circle.id.equals(allCircles.get(i).circles.get(j).id))
                                {
                                    allCircles.get(i).circles.get(j).persons=circle.persons;
                                    circleHomeExpandAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    // Same layout rule as fillData: with followed circles, collapse every group
                    // and hide the empty-follow layout; without any, show that layout and expand
                    // the first group.
                    if(circle_followed_tv!=null&&circle_followed_gv!=null&&circle_all_expand!=null)
                    {
                        if(circlesFollowed!=null&&circlesFollowed.size()>0)
                        {
                            for(int i=0;i<allCircles.size();i++)
                            {
                                circle_all_expand.collapseGroup(i);
                            }
                            relaNoFollows.setVisibility(View.GONE);
                            circle_followed_gv.setVisibility(View.VISIBLE);
                            circle_followed_tv.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            if (allCircles != null && allCircles.size() > 0) {
                                circle_all_expand.expandGroup(0);
                            }
                            relaNoFollows.setVisibility(View.VISIBLE);
                            circle_followed_tv.setVisibility(View.GONE);
                            circle_followed_gv.setVisibility(View.GONE);
                        }
                    }


                    // Targets are class hash codes; DynamicListFragment receives the refresh, and
                    // onDataChangeEvent here uses the same matching scheme.
                    ListenerManager.getInstance().sendDataChange(new DataChangeEvent<ResponseDto>(new ResponseDto("refresh")
                            ,new int[]{DynamicListFragment.class.hashCode()}));




                }
            }
        }
    }

    /**
     * Adapters wrap the shared lists directly, so changes made in onActivityResult show up after
     * changeData or notifyDataSetChanged.
     */
    private void fillData() {
        circleFollowedAdapter=new CircleFollowedAdapter(circlesFollowed,getActivity(),glide);
        circle_followed_gv.setAdapter(circleFollowedAdapter);
        circleHomeExpandAdapter=new  CircleHomeExpandAdapter(getActivity(),allCircles,this,glide);
        circle_all_expand.setAdapter(circleHomeExpandAdapter);
        if(circlesFollowed!=null&&circlesFollowed.size()>0)
        {
            relaNoFollows.setVisibility(View.GONE);
            for(int i=0;i<allCircles.size();i++)
            {
                circle_all_expand.collapseGroup(i);
            }
            circle_followed_tv.setVisibility(View.VISIBLE);
            circle_followed_gv.setVisibility(View.VISIBLE);
        }
        else
        {
            relaNoFollows.setVisibility(View.VISIBLE);
            circle_followed_tv.setVisibility(View.GONE);
            circle_followed_gv.setVisibility(View.GONE);
            if (allCircles != null && allCircles.size() > 0) {
                circle_all_expand.expandGroup(0);
            }
        }
        circle_all_expand.setCacheColorHint(Color.TRANSPARENT) ;
    }

    @Override
    protected void lazyLoad() {
        // Before initView or after the first load, this only reapplies the layout rule; the null
        // checks skip it while the views are still unbound.
        if (!isPrepared || !isVisible|| mHasLoadedOnce) {

            if(circle_followed_tv!=null&&circle_followed_gv!=null&&circle_all_expand!=null)
            {
                if(circlesFollowed!=null&&circlesFollowed.size()>0)
                {
                    for(int i=0;i<allCircles.size();i++)
                    {
                        circle_all_expand.collapseGroup(i);
                    }
                    relaNoFollows.setVisibility(View.GONE);
                    circle_followed_gv.setVisibility(View.VISIBLE);
                    circle_followed_tv.setVisibility(View.VISIBLE);
                }
                else
                {
                    if (allCircles != null && allCircles.size() > 0) {
                        circle_all_expand.expandGroup(0);
                    }
                    relaNoFollows.setVisibility(View.VISIBLE);
                    circle_followed_tv.setVisibility(View.GONE);
                    circle_followed_gv.setVisibility(View.GONE);
                }
            }
            return;
        }
        initView();
    }

    @Override
    public void notifyAllActivity() {
        // A broadcast to all listeners refetches both lists, whether or not the fragment is
        // visible.
        getDataFromServer();
    }

    @Override
    public void onDataChangeEvent(DataChangeEvent event) {
        // Matches by class hash, e.g. an event whose Targets contains
        // CircleHomeFragment.class.hashCode().
        if (event.Targets.contains(this.getClass().hashCode())) {
            // Events that arrive while the fragment is hidden are dropped, not queued.
            if (userVisibleController.isVisibleToUser()) {
               getDataFromServer();
            }
        }
    }
}
