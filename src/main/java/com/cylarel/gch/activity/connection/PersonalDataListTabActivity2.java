/*
 * Shows a paged feed of friends' dynamics in a pull-to-refresh list, with a header row that opens
 * the user's own personal-data list. Each network action (loading a page, posting a comment,
 * reloading a dynamic's comments, starring, unstarring) runs on a new thread that calls
 * `Looper.prepare()` and quits that Looper in `finally`. List and adapter changes are posted back
 * through `handler` and run on the main thread. The pager returned by each load decides whether
 * load-more may continue, and a refresh resets both page counters to 1. `onStart` starts a refresh
 * each time it runs.
 */
package com.cylarel.gch.activity.connection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.cylarel.gch.BaseActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.project_circle.DynamicDetailActivity;
import com.cylarel.gch.adapter.project_circle.DynamicListAdapter;
import com.cylarel.gch.api.connection.ConnectionWrapper;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.connection.Friend;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.CommendPager;
import com.cylarel.gch.entity.project_circle.Dynamic;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;
import com.cylarel.gch.entity.project_circle.DynamicOut;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.connection.ConnectionService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.project_circle.DynamicService;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PersonalDataListTabActivity2 extends BaseActivity implements
		BGARefreshLayout.BGARefreshLayoutDelegate {

  /**
   * Created while the activity is constructed on the main thread, so runnables posted here run on
   * the main thread, where the list and adapter are changed.
   */
  Handler handler = new Handler();
  UserDto user;
  DynamicService dynamicService = new DynamicService();
  ConnectionService connectionService = new ConnectionService();
  EmptyRecyclerView person_data_lv;
  List<Dynamic> dynamics;
  DynamicListAdapter adapter;
  RelativeLayout nearby_person_data_rl;
  RelativeLayout my_person_data_rl;
  Button btn_title_left;
  TextView tv_title;
  TextView my_person_data_tv;
  /**
   * Replaced by the server's pager after each successful load;
   * `onBGARefreshLayoutBeginLoadingMore` reads `currentPage` and `pages` from it to pick the next
   * page.
   */
  private PagerDto pager = new PagerDto();
  /**
   * Request object for `getMyFriendsDynamic`; its `page` field selects which page the next load
   * fetches.
   */
  DynamicOut dynamicOut;
  BGARefreshLayout person_data_list_sv;
  TextView no_data_tv;
  /**
   * Request code for a comment result; `onActivityResult` acts on it only together with result
   * code 1.
   */
  public static final int COMMENT = 2;
  /**
   * Request code for the detail screen, whose `RESULT_OK` result carries an updated dynamic to
   * swap into the list.
   */
  public static final int DATA_CHANGED = 3;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_person_datalist_tab2);
      initVIew();
  }

  private void initVIew() {
    btn_title_left = (Button) findViewById(R.id.btn_title_left);
    btn_title_left.setVisibility(View.GONE);
    tv_title = (TextView) findViewById(R.id.tv_title);
    my_person_data_tv = (TextView) findViewById(R.id.my_person_data_tv);
    person_data_lv = (EmptyRecyclerView) findViewById(R.id.person_data_lv);
    person_data_list_sv = (BGARefreshLayout) findViewById(R.id.person_data_list_sv);
    tv_title.setText("人脉");
    person_data_lv.setHasFixedSize(true);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
    person_data_lv.setLayoutManager(layoutManager);

    // Sends refresh and load-more gestures to `onBGARefreshLayoutBeginRefreshing` and
    // `onBGARefreshLayoutBeginLoadingMore` below.
    person_data_list_sv.setDelegate(this);
    BGARefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(this, true);
    person_data_list_sv.setRefreshViewHolder(viewHolder);
    viewHolder.setLoadingMoreText("努力加载中...");

    View enptyView=findViewById(R.id.layout_tip);
    no_data_tv=(TextView)enptyView.findViewById(R.id.no_data_tv);
    no_data_tv.setText(getString(R.string.no_dynamic_data));
    // The tip layout, with its text set to the no-dynamic message, is registered as the list's
    // empty view.
    person_data_lv.setEmptyView(enptyView);

    View headerView = View.inflate(this, R.layout.personal_data_header, null);

    nearby_person_data_rl =  (RelativeLayout)headerView.findViewById(R.id.nearby_person_data_rl) ;
    my_person_data_rl =  (RelativeLayout)headerView.findViewById(R.id.my_person_data_rl);

    // Both header rows route to this activity's `onClick`, which switches on the view id.
    nearby_person_data_rl.setOnClickListener(this);
    my_person_data_rl.setOnClickListener(this);
    person_data_list_sv.setCustomHeaderView(headerView, true);
    dynamics = new ArrayList<Dynamic>();
    dynamicOut = new DynamicOut();
    user = Sessions.getCurrentUser(this);
    // Page 1 is requested before any pager has been received from the server.
    dynamicOut.page = 1;
    // The adapter gets the same `dynamics` instance that every later update changes in place.
    adapter = new DynamicListAdapter(this, dynamics, null);
    adapter.setOnItemClickListener(new DynamicListAdapter.OnItemClickListener() {
      @Override
      public void onClick(int position, Dynamic entity) {
        Intent intent = new Intent(PersonalDataListTabActivity2.this, DynamicDetailActivity.class);
        intent.putExtra("id", entity.id);
        // Starting the detail screen for a result lets `onActivityResult` replace the edited
        // dynamic in place.
        startActivityForResult(intent, DATA_CHANGED);
      }
    });
    adapter.setOnStarClickListener(new DynamicListAdapter.OnStarClickListener() {
      @Override
      public void onClick(int position, Dynamic entity) {
        // The current `stared` flag picks the action. A dynamic with `stared` true is unstarred,
        // any other is starred.
        if (entity.stared)
          unstarDynamic(entity, position);
        else
          starDynamic(entity, position);
      }
    });
    person_data_lv.setAdapter(adapter);
  }


  /**
   * Loads page `dynamicOut.page` on a worker thread, then merges it into the list on the main
   * thread. The same method serves both refresh and load-more.
   */
  private void getAllDynamic() {
    Runnable runnable = new Runnable() {

      @Override
      public void run() {
        // Gives this worker thread a Looper, which is quit when the request ends. Toasts are
        // shown on the main thread.
        Looper.prepare();
        try {
          // Blocking network call, which is why this runs off the main thread.
          final ConnectionWrapper wraper = connectionService
                  .getMyFriendsDynamic(dynamicOut);
          if (wraper != null) {
            pager = wraper.pager;
            handler.post(new Runnable() {
              @Override
              public void run() {
                // A page-1 response clears the list first, so a refresh replaces the items. For
                // example, a response with `currentPage` 2 appends its tweets after the existing
                // items instead.
                if (wraper.pager.currentPage == 1)
                  dynamics.clear();
                dynamics.addAll(wraper.tweets);
                adapter.changeData(dynamics);
                // The list view is hidden when the adapter reports no items and shown otherwise.
                if (adapter.getCount() > 0) {
                  person_data_lv.setVisibility(View.VISIBLE);
                } else {
                  person_data_lv.setVisibility(View.GONE);
                }
              }
            });

          }
        } catch (BusinessException e) {
          // A failed load shows the error message and dismisses any progress dialog. The
          // indicators are still stopped in `finally`.
          CommonUtil.showNetIconToast(PersonalDataListTabActivity2.this, e.message);
          CommonUtil.dismissProgressDialog();
        }finally {

          // Runs after success, a null wrapper or a failure, so neither the refresh nor the
          // load-more indicator stays spinning. Both are ended because the caller may have been
          // either gesture.
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              person_data_list_sv.endLoadingMore();
              person_data_list_sv.endRefreshing();
            }
          });
          // Quits this thread's message loop so the thread can end.
          Looper.myLooper().quit();
        }
      }
    };
    Thread thread = new Thread(runnable);
    thread.start();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A comment result (result code 1) carries an `AddCommentOut` extra that is sent to the
    // server.
    if (resultCode == 1 && requestCode == COMMENT) {
      AddCommentOut addCommentOut = (AddCommentOut) data.getSerializableExtra("addCommentOut");
      submitComment(addCommentOut);
    }
    if (resultCode == Activity.RESULT_OK && requestCode == DATA_CHANGED) {
      Dynamic dynamic = (Dynamic) data.getSerializableExtra("dynamic");
      // The first dynamic with the same id is replaced at its position. For example, with [A,B,C]
      // and an edited B' at index 1, the add gives [A,B',B,C] and removing index 2 gives [A,B',C].
      // The method returns after that first match.
      for (int i = 0; i < dynamics.size(); i++) {
        if (dynamics.get(i).id.equals(dynamic.id)) {
          dynamics.add(i, dynamic);
          dynamics.remove(i + 1);
          adapter.notifyDataSetChanged();
          return;
        }
      }
    }
  }

  /**
   * 发表评论
   */
  private void submitComment(final AddCommentOut addCommentOut) {
    Runnable runnable = new Runnable() {

      @Override
      public void run() {
        Looper.prepare();
        try {
          // Posts the comment on the worker thread. A `BusinessException` skips the local update
          // and the toast below.
          dynamicService.addComment(addCommentOut);
          handler.post(new Runnable() {
            @Override
            public void run() {
              // Bumps the comment count of the first dynamic whose id matches the posted comment.
              for (int i = 0; i < dynamics.size(); i++) {
                if (addCommentOut.id.equals(dynamics.get(i).id)) {
                  dynamics.get(i).comments++;
                  // A dynamic holding more than 5 loaded comments is only redrawn. With 5 or
                  // fewer, for example 3, page 1 of its comments is fetched again through
                  // `getMoreCOmment`.
                  if (dynamics.get(i).commentz.size() > 5){
                    adapter.notifyDataSetChanged();
                  }else{
                    getMoreCOmment(dynamics.get(i).id);
                  }
                  break;
                }
              }
              // The success toast is shown even when no listed dynamic matched the comment's id.
              Toast.makeText(PersonalDataListTabActivity2.this, "评论成功", Toast.LENGTH_SHORT).show();
            }
          });
        } catch (BusinessException e) {
          CommonUtil.showNetIconToast(PersonalDataListTabActivity2.this, e.message);
          CommonUtil.dismissProgressDialog();
        } finally {
          Looper.myLooper().quit();
        }
      }
    };
    Thread thread = new Thread(runnable);
    thread.start();
  }

  /**
   * 重新获取第一页评论
   */
  private void getMoreCOmment(final String dynamic_id) {
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        Looper.prepare();
        try {
          // The fetched comments are copied into a final local list so the posted runnable can use
          // them.
          final List<DynamicCommentz> comments = new ArrayList<DynamicCommentz>();
          // `CommendPager(1)` asks for the first page of comments only.
          comments.addAll(dynamicService.moreComment(dynamic_id,new CommendPager(1)).comments);
          handler.post(new Runnable() {
            @Override
            public void run() {
              // There is no break, so every dynamic with this id has its `commentz` replaced by
              // the fetched page.
              for (int i = 0; i < dynamics.size(); i++) {
                if (dynamic_id.equals(dynamics.get(i).id)) {
                  dynamics.get(i).commentz.clear();
                  dynamics.get(i).commentz.addAll(comments);
                }
              }
              adapter.notifyDataSetChanged();
            }
          });
        } catch (BusinessException e) {
          CommonUtil.showNetIconToast(PersonalDataListTabActivity2.this, e.message);
          CommonUtil.dismissProgressDialog();
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          Looper.myLooper().quit();
        }
      }
    };
    Thread thread = new Thread(runnable);
    thread.start();
  }

  /**
   * 点赞
   */
  private void starDynamic(final Dynamic dynamic,final int position) {
    // The dialog is shown on the main thread before the worker starts. The worker dismisses it
    // after success or in the `BusinessException` handler.
    CommonUtil.showProgressDialog(this);
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        Looper.prepare();
        try {
          // If this call throws, no local star state changes, so `stared` and `stars` keep their
          // old values.
          dynamicService.dynamicStar(dynamic.id);
          CommonUtil.dismissProgressDialog();
          handler.post(new Runnable() {
            @Override
            public void run() {
              // Updates the clicked dynamic itself, so a refresh that replaced the list before
              // this posted block runs cannot redirect the change to another item.
              dynamic.stared = true;
              dynamic.stars++;
              // The current user is added to `starz` as a `Friend` built from their id, nickname
              // and photo. The list is created first if it is null.
              Friend dynamicStarz=new Friend(user.id,
                      Utils.getUserNickname(PersonalDataListTabActivity2.this,user),user.photo);
              if(dynamic.starz==null)
                dynamic.starz = new ArrayList<Friend>();
              dynamic.starz.add(dynamicStarz);
              adapter.notifyDataSetChanged();
            }
          });

        } catch (BusinessException e) {
          CommonUtil.showNetIconToast(PersonalDataListTabActivity2.this, e.message);
          CommonUtil.dismissProgressDialog();
        } finally {
          Looper.myLooper().quit();
        }
      }
    };
    Thread thread = new Thread(runnable);
    thread.start();
  }

  /**
   * 取消赞
   */
  private void unstarDynamic(final Dynamic dynamic,final int position) {
    CommonUtil.showProgressDialog(this);
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        Looper.prepare();
        try {
          // Same flow as `starDynamic`, but on success the local state is reverted: `stared` is
          // cleared and `stars` drops by one.
          dynamicService.dynamicunstar(dynamic.id);
          CommonUtil.dismissProgressDialog();
          handler.post(new Runnable() {
            @Override
            public void run() {
              dynamic.stared = false;
              dynamic.stars--;
              List<Friend> dynamicStarzs=dynamic.starz;
              // Removes only the first entry whose id equals the current user's id, then stops.
              for (int i=0;i<dynamicStarzs.size();i++){
                if(dynamicStarzs.get(i).id.equals(user.id)){
                  dynamicStarzs.remove(i);
                  break;
                }
              }
              adapter.notifyDataSetChanged();
            }
          });

        } catch (BusinessException e) {
          CommonUtil.showNetIconToast(PersonalDataListTabActivity2.this, e.message);
          CommonUtil.dismissProgressDialog();
        } finally {
          Looper.myLooper().quit();
        }
      }
    };
    Thread thread = new Thread(runnable);
    thread.start();
  }

  @Override
  public void onClick(View v) {
    // Only `my_person_data_rl` opens a screen; any other id reaches `default` and does nothing.
    switch (v.getId()) {
      case R.id.my_person_data_rl:
        Intent intent = new Intent(this,MyPersonalDataListActivity.class);
        startActivity(intent);
        break;
      default:
        break;

    }

  }


  @Override
  public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
    // Resetting both counters makes the load request page 1, and the page-1 response clears the
    // list before adding.
    pager.currentPage = 1;
    dynamicOut.page = 1;
    getAllDynamic();
  }

  @Override
  public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
    // More pages are requested only while the last pager reports pages left. For example, with
    // `currentPage` 2 and `pages` 3 it requests page 3 and returns true. At 3 of 3 it returns
    // false and no load starts.
    if (pager.currentPage < pager.pages) {
      dynamicOut.page = pager.currentPage + 1;
      getAllDynamic();
      return true;
    }
    return false;
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Shows the refresh indicator, then calls the refresh callback directly to start the page-1
    // load. This happens on every `onStart`, including a return from the detail screen.
    person_data_list_sv.beginRefreshing();
    onBGARefreshLayoutBeginRefreshing(person_data_list_sv);
  }
}
