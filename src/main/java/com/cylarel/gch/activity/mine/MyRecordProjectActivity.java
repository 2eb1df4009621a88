/*
 * Shows the signed-in user's construction records: a header with one record's details sits above a
 * pull-to-refresh, paged list of that record's posts, which can be filtered by record, stage and
 * sort tab. onCreate binds the views, builds the filter popup and the list, then calls
 * getAllRecordAndStage. That call loads every record with its stages, picks a record and stage
 * into the shared query object dynamicOut, and starts the post-list request and a background fetch
 * of the record detail. A choice in the popup writes into dynamicOut, resets to page 1 and reloads
 * both. Results from the publish, stage-creation and detail screens come back through
 * onActivityResult, which refreshes the list, patches it or sends a comment.
 */
package com.cylarel.gch.activity.mine;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.record.PublishRecordActivity;
import com.cylarel.gch.activity.record.PublishRecordDynamicActivity;
import com.cylarel.gch.activity.record.PublishRecordEditStageActivity;
import com.cylarel.gch.activity.record.RecordDynamicDetailActivity;
import com.cylarel.gch.adapter.SelectChildrenAdapter;
import com.cylarel.gch.adapter.mine.MeRecordDynamicListAdapter;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.record.RecordsWrapper;
import com.cylarel.gch.callback.AdapterCallback;
import com.cylarel.gch.emojikeyboard.EmojiCommonUtils;
import com.cylarel.gch.entity.RecordProject;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.DynamicUser;
import com.cylarel.gch.entity.record.PublishRecordStageOut;
import com.cylarel.gch.entity.record.RecordDynamic;
import com.cylarel.gch.entity.record.RecordDynamicOut;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.glide.module.GlideImageLoader;
import com.cylarel.gch.service.RecordService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ConstantCenter;
import com.cylarel.gch.utils.DialogUtils;
import com.cylarel.gch.utils.DynamicUtils;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import retrofit2.Call;

/**
 * Registered as the delegate of pull_refresh_layout, so pull-down and pull-up call the two methods
 * at the end of the class. It is also the click listener passed to every setOnClickListener(this)
 * here, with the handling done in onClick.
 */
public class MyRecordProjectActivity extends BaseFragmentActivity implements BGARefreshLayout.BGARefreshLayoutDelegate{

    /**
     * Wraps dynamic_list and drives the refresh and load-more gestures whose delegate methods fill
     * relationTweets.
     */
    BGARefreshLayout pull_refresh_layout;
    /**
     * Filter bar that the popup drops down beneath; its on-screen bounds also decide which outside
     * taps close the popup.
     */
    private View product_type_layout;
    TextView tvTitle;

    /**
     * The three filter tabs; their index 0, 1 or 2 (record, stage, sort) is the type used by
     * changeType, turnToChangeType, showLocation and the adapter callback.
     */
    RelativeLayout type_layout;
    RelativeLayout address_layout;
    RelativeLayout sort_layout;

    TextView type_textView;
    TextView address_textView;
    TextView sort_textView;

    ImageView type_iv;
    ImageView address_iv;
    ImageView sort_iv;

    RecyclerView dynamic_list;
    Button create_record_bt;
    Button create_stage_bt;
    Button create_dynamic_bt;

    //头
    TextView my_record_name_tv;
    /**
     * These header views live in the list header inflated by initRecycleVIew, not in the activity
     * layout, so they stay null until that method has run.
     */
    TextView dynamic_num_tv;
    TextView follow_num_tv;
    TextView project_structure_tv;
    TextView project_stageName_tv;
    TextView my_record_address_tv;
    TextView my_record_content_tv;
    TextView my_record_person_name_tv;
    LinearLayout associate_dynamic_ll;
    ImageView my_record_person_icon_iv;
    ImageView my_record_icon_iv;
    ImageView is_finished_iv;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult; the post detail
     * screen uses the literal 100 instead.
     */
    final int STAGE=3;
    final int PUBLISH_DYNAMIC=4;
    final int RECORD=5;

    /**
     * One adapter is shared by all three tabs and refilled by changedata on each open; its getType
     * tells onDismiss which tab it was last filled for.
     */
    private SelectChildrenAdapter mCategaryAdapter;
    MeRecordDynamicListAdapter adapter;

    private ListView mCategaryListView;
    private RequestManager glide;
    UserDto userDto;
    RecordProject recordProject;
    /**
     * Created on the UI thread by the field initializer, so the Runnables that worker threads post
     * through it run on the main thread and may touch views.
     */
    RecordService recordService=new RecordService();
    Handler handler =new Handler();

    private PopupWindow mPop=null;
    private View mPopView=null;
    /**
     * Index of the tab whose popup was opened last; tapping that same tab while the popup shows
     * closes it instead of reopening it.
     */
    private int changeType;
    ArrayList<CodeItem> sortCategory=new ArrayList<CodeItem>();

    /**
     * Each kind of request keeps its Call so that a new request of that kind cancels the one still
     * in flight.
     */
    private Call<ResponseDto<RecordsWrapper>> getallRecordProjectAndStageCall;
    private Call<ResponseDto<RecordsWrapper>> dynamicStarCall;
    private Call<ResponseDto<RecordsWrapper>> dynamicunstarCall;
    private Call<ResponseDto<RecordsWrapper>> recordDynamicListCall;
    private Call<ResponseDto<RecordsWrapper>> addCommentRecordCall;
    private Call<ResponseDto<RecordsWrapper>> noFinishRecordCall;
    /**
     * Paging state from the last list response; onBGARefreshLayoutBeginLoadingMore compares
     * currentPage with pages to decide whether another page exists.
     */
    private PagerDto pager =new PagerDto();
    /**
     * Query for the post list (uid, recordId, stageId, tab, page); recordId also selects the
     * header detail and the record a new stage is added to.
     */
    RecordDynamicOut dynamicOut;
    /**
     * Posts shown by the adapter, which holds this same list object; a page-1 response clears it
     * and later pages append to it.
     */
    List<RecordDynamic> relationTweets;
    List<RecordProject> recordProjects;
    /**
     * Guards setEmptyView so the empty view is built and installed only on the first completed
     * list request.
     */
    private boolean isEmptyView;    // 是否空view
    /**
     * These four are filled by getAllRecordAndStage from the first unfinished record and stage,
     * and are used to open the publish screen.
     */
    String nofinishRecordId;// 未结束的实录id
    String nofinishStageId;// 未结束的阶段id
    String nofinishRecordName;//未结束的实录名称
    String nofinishStageName;//未结束的阶段名称
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glide= Glide.with(this); // glide上下文
        LocalActivityManager m = new LocalActivityManager(this, true);
        m.dispatchCreate(savedInstanceState);
        setContentView(R.layout.activity_my_record_project);
        // Order matters: initVIew writes to views found here, and it builds dynamicOut before
        // getAllRecordAndStage reads it.
        findviewbyid();
        initVIew();
        getAllRecordAndStage();
    }
    /**
     * Sets the default query (current user id, tab "A", which matches the first sort item) and the
     * lists before initRecycleVIew hands relationTweets to the adapter.
     */
    private void initVIew() {
        tvTitle.setText("我的工程实录");
        mTitle="我·工程实录";
        recordProjects=new ArrayList<>();
        relationTweets=new ArrayList<>();
        dynamicOut =new RecordDynamicOut();
        // userDto.id is read straight away, so a session user must exist when this screen opens.
        userDto=Sessions.getCurrentUser(this);
        dynamicOut.uid=userDto.id;
        dynamicOut.tab="A";//排序
        sort_textView.setText("全部");
        initPop();
        initRecycleVIew();
    }
    /**
     * Replaces recordProjects with the server's records and picks the selection. The first record
     * whose finish is "N" or "n" sets recordId and the record tab label, and its first unfinished
     * stage sets stageId and the stage tab label. For example, records [A finish Y, B finish n
     * with stages s1 Y, s2 N] select B and s2. A null or empty record list changes nothing and
     * loads no posts.
     */
    private void getAllRecordAndStage() {

        if(getallRecordProjectAndStageCall!=null){
            getallRecordProjectAndStageCall.cancel();
        }
         getallRecordProjectAndStageCall=recordService.getallRecordProjectAndStage(new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {
             @Override
             public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                 RecordsWrapper wraper = dto.data;
                 if(wraper!=null&&wraper.records!=null&&wraper.records.size()>0){
                     recordProjects.clear();
                     recordProjects.addAll(wraper.records);
                     boolean isGoing = false;
                     for(int i=0 ; i<recordProjects.size() ; i++){
                         // The loop breaks at the first unfinished record, so later unfinished
                         // records are never considered.
                         if(recordProjects.get(i).finish.equals("N")||recordProjects.get(i).finish.equals("n")){
                             dynamicOut.recordId=recordProjects.get(i).id;//实录id
                             nofinishRecordId=recordProjects.get(i).id;
                             nofinishRecordName=recordProjects.get(i).name;
                             EmojiCommonUtils.spannableEmoticonFilter(type_textView,recordProjects.get(i).name);
                             if(recordProjects.get(i).stages!=null&&recordProjects.get(i).stages.size()>0){
                                 for(int j=0 ; j<recordProjects.get(i).stages.size() ; j++){
                                     if(recordProjects.get(i).stages.get(j).finish.equals("N")||recordProjects.get(i).stages.get(j).finish.equals("n")){
                                         // Appending "" turns the stage id into the String form
                                         // that dynamicOut.stageId holds.
                                         dynamicOut.stageId=recordProjects.get(i).stages.get(j).id+"";//阶段id
                                         nofinishStageId=recordProjects.get(i).stages.get(j).id+"";
                                         nofinishStageName=recordProjects.get(i).stages.get(j).name+"";
                                         EmojiCommonUtils.spannableEmoticonFilter(address_textView,recordProjects.get(i).stages.get(j).name);
                                         break;
                                     }
                                 }
                             }
                             isGoing = true;
                             break;
                         }
                     }
                     // With no unfinished record, the first record and its first stage are
                     // queried. The tab labels are left unchanged, and the nofinish fields keep
                     // their earlier values.
                     if(!isGoing){
                         dynamicOut.recordId=recordProjects.get(0).id;//实录id
                         if (recordProjects.get(0).stages!=null&&recordProjects.get(0).stages.size()>0){
                             dynamicOut.stageId=recordProjects.get(0).stages.get(0).id+"";//阶段id
                         }
                     }
                     // After the header animation starts, the delegate is called directly, which
                     // sets page 1 and requests the list; the header detail is then fetched
                     // separately.
                     pull_refresh_layout.beginRefreshing();
                     onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
                     getRecordDetailDataFromServer();
                 }
             }
             @Override
             public void onFailure(Throwable t) {
                 CommonUtil.showNetIconToast(MyRecordProjectActivity.this, t.getMessage());
             }
             @Override
             public void onEndToDo() {

             }
         });
    }
    /**
     * Runs the blocking recordService.recordDetail call for dynamicOut.recordId on a new thread
     * each time. The result is stored in recordProject, and setValueToView is posted to the main
     * thread. A null wrapper leaves the header as it was, and a BusinessException ends in a toast.
     */
    private void getRecordDetailDataFromServer() {
        Runnable runnable =new Runnable() {
            @Override
            public void run() {
                // Gives this thread a message queue; it is quit again in the finally block.
                Looper.prepare();//让一个线程拥有消息队列
                try {
                    RecordsWrapper wraper=recordService.recordDetail(dynamicOut.recordId);
                    if(wraper!=null){
                        // Assigned on the worker thread, but read only inside the posted Runnable,
                        // which runs after this assignment.
                        recordProject=wraper.record;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setValueToView();
                            }
                        });
                    }
                } catch (BusinessException e) {
                    CommonUtil.showNetIconToast(MyRecordProjectActivity.this, e.message);
                } finally {
                    // Quits this thread's looper so the thread ends once the request is done.
                    Looper.myLooper().quit();
                }
            }
        };
        Thread t = new Thread(runnable);
        t.start();
    }
    /**
     * Fills the list header from recordProject, so it must run on the main thread after a detail
     * fetch. The counts get a suffix appended; for example, 12 comments shows as "12条评论". Images
     * load only when their URL is non-empty, so an empty URL leaves the image view as it was.
     */
    private void setValueToView() {

        EmojiCommonUtils.spannableEmoticonFilter(my_record_name_tv,recordProject.name);//实录名称
        TextUtil.setText(follow_num_tv,recordProject.comments+"条评论");//评论数
        TextUtil.setText(dynamic_num_tv,recordProject.tweets+"个动态");//动态数

        if (!Utils.stringIsNull(recordProject.image)) {
            glide.using(new GlideImageLoader(activity)).load(recordProject.image).dontAnimate().placeholder(R.drawable.item_defaut_img).into(my_record_icon_iv);
        }
        TextUtil.setText(project_structure_tv,recordProject.structureFormat);
        if (!Utils.stringIsNull(recordProject.stageName)) {
            EmojiCommonUtils.spannableEmoticonFilter(project_stageName_tv,recordProject.stageName);
        }
        TextUtil.setText(my_record_address_tv,recordProject.regionFormat);
        EmojiCommonUtils.spannableEmoticonFilter(my_record_content_tv,recordProject.descriptions);

        //设置完成状态
        if(recordProject.finish.equals("Y")){
            is_finished_iv.setVisibility(View.VISIBLE);
        }else{
            is_finished_iv.setVisibility(View.GONE);
        }

        if(recordProject.user!=null&&!Utils.stringIsNull(recordProject.user.photo)){
            // The owner's photo is cropped to a circle, using Glide's shared bitmap pool for the
            // transformation.
            glide.using(new GlideImageLoader(activity)).load(recordProject.user.photo).bitmapTransform(new CropCircleTransformation(Glide.get(activity).getBitmapPool())).dontAnimate().placeholder(R.drawable.item_defaut_img).into(my_record_person_icon_iv);
        }
        if(recordProject.user!=null){
            TextUtil.setText(my_record_person_name_tv,recordProject.user.nickname);
        }

    }
    /**
     * Greys out every tab except i, leaving tab i for the caller to highlight. For example, i = 1
     * resets the record and sort tabs and leaves the stage tab alone.
     */
    public void turnToChangeType(int i) {
        if (i != 0) {
            type_iv.setImageResource(R.drawable.screening_lower_detail);
            type_textView.setTextColor(getResources().getColor(R.color.grey_pop));
        }
        if (i != 1) {
            address_iv.setImageResource(R.drawable.screening_lower_detail);
            address_textView.setTextColor(getResources().getColor(R.color.grey_pop));
        }
        if (i != 2) {
            sort_iv.setImageResource(R.drawable.screening_lower_detail);
            sort_textView.setTextColor(getResources().getColor(R.color.grey_pop));
        }
    }
    /**
     * Builds the sort options, the shared popup and its dismissal rules, and the shared adapter
     * whose callback applies a chosen item to dynamicOut.
     */
    private void initPop() {
        // These codes are sent as dynamicOut.tab; "A" is also the default set in initVIew and
        // restored by changeType.
        sortCategory.add(new CodeItem("A","全部"));
        sortCategory.add(new CodeItem("H","热门"));
        sortCategory.add(new CodeItem("R","推荐"));
        sortCategory.add(new CodeItem("N","最新发布"));
        sortCategory.add(new CodeItem("U","最新更新"));

        mPopView = LayoutInflater.from(this).inflate(R.layout.pop_choose, null);

        // A tap on the popup's own view outside the list rows closes the popup.
        mPopView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPop != null) {
                    mPop.dismiss();
                }
            }
        });
        mPop = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup is not focusable and watches outside touches, so an outside tap reaches the
        // interceptor below, which closes it. A tap on the filter tabs is left to their own click,
        // which closes the popup or switches it to another tab.
        mPop.setFocusable(false);
        mPop.setOutsideTouchable(true);

        mPop.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    int[] location = new int[2];
                    product_type_layout.getLocationOnScreen(location);
                    // Raw screen coordinates are made relative to the filter bar. For example,
                    // with the bar at screen y 200 and 120 px tall, a tap at raw y 250 gives y =
                    // 50, which is inside, so the popup stays open for the tab's click; a tap at
                    // raw y 900 gives 700 ≥ 120 and closes it.
                    float x = event.getRawX() - location[0];
                    float y = event.getRawY() - location[1];
                    if (x < 0 || y < 0 || x >= product_type_layout.getWidth() || y >= product_type_layout.getHeight()) {
                        mPop.dismiss();
                    }
                    // Every outside event is consumed here, whether or not it closed the popup.
                    return true;
                }
                return false;
            }
        });
        mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // 判断哪个处于弹框隐藏状态，并且把图片和字体改正常
                if (mCategaryAdapter.getType() == 0) {
                    type_iv.setImageResource(R.drawable.screening_lower);
                    type_textView.setTextColor(getResources().getColor(R.color.grey_pop));

                } else if (mCategaryAdapter.getType() == 1) {
                    address_iv.setImageResource(R.drawable.screening_lower);
                    address_textView.setTextColor(getResources().getColor(R.color.grey_pop));

                } else if (mCategaryAdapter.getType() == 2) {
                    sort_iv.setImageResource(R.drawable.screening_lower);
                    sort_textView.setTextColor(getResources().getColor(R.color.grey_pop));

                }
            }
        });
        mPop.setBackgroundDrawable(new BitmapDrawable());
        mCategaryListView = (ListView) mPopView.findViewById(R.id.list);
        // The callback's type is the tab index that changedata gave the adapter, and product is
        // the tapped CodeItem.
        mCategaryAdapter = new SelectChildrenAdapter(this, new ArrayList<CodeItem>(), new AdapterCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void request(Object product, int position, int type) {
                CodeItem category = (CodeItem) product;
                if (type == 0) {
                    // Any code other than ConstantCenter.zero selects that record as the query's
                    // recordId and shows its name on the record tab.
                    if (!category.realmGet$code().equals(ConstantCenter.zero)) {
                        dynamicOut.recordId=category.realmGet$code();
                        EmojiCommonUtils.spannableEmoticonFilter(type_textView,category.realmGet$name());
                        type_textView.setTextColor(getResources().getColor(R.color.load_more_color));
                        // The matching record's last stage becomes the selected stage, so the stage
                        // tab always matches the new record. A record with no stages yet selects
                        // all stages.
                        for(int i = 0 ; i < recordProjects.size() ; i++){
                            if(recordProjects.get(i).id.equals(dynamicOut.recordId)){
                                if(recordProjects.get(i).stages!=null&&recordProjects.get(i).stages.size()>0){
                                    // The stage id is stringified the same way as in
                                    // getAllRecordAndStage, so it matches the codes that
                                    // showLocation builds.
                                    dynamicOut.stageId = recordProjects.get(i).stages.get(recordProjects.get(i).stages.size()-1).id+"";
                                    EmojiCommonUtils.spannableEmoticonFilter(address_textView,recordProjects.get(i).stages.get(recordProjects.get(i).stages.size()-1).name);
                                }else{
                                    dynamicOut.stageId="";
                                    address_textView.setText("施工阶段");
                                }
                            }
                        }
                        // The stage label now follows the record choice rather than a user pick,
                        // so it is shown in the inactive colour.
                        address_textView.setTextColor(getResources().getColor(R.color.grey_pop));

                    } else {
                        type_textView.setTextColor(getResources().getColor(R.color.grey_pop));
                        // Choosing the zero code clears the record filter and the stage filter
                        // together, since a stage only makes sense within a record.
                        dynamicOut.recordId=null;
                        dynamicOut.stageId="";
                    }
                } else if (type == 1) {
                    if (!category.realmGet$code().equals(ConstantCenter.zero)) {
                        // A stage pick changes only stageId; recordId stays, so the stages offered
                        // always belong to the current record.
                        dynamicOut.stageId=category.realmGet$code();
                        EmojiCommonUtils.spannableEmoticonFilter(address_textView,category.realmGet$name());
                        address_textView.setTextColor(getResources().getColor(R.color.load_more_color));

                    } else {
                        address_textView.setTextColor(getResources().getColor(R.color.grey_pop));
                        dynamicOut.stageId=null;
                    }

                } else if (type == 2) {
                    // Sort codes are taken as is, including "A".
                    dynamicOut.tab=category.realmGet$code();
                    sort_textView.setText(category.realmGet$name());
                    sort_textView.setTextColor(getResources().getColor(R.color.load_more_color));
                }

                // changeType resets the labels for the "不限" or "全部" items and reloads. The dismiss
                // that follows then runs onDismiss for this tab.
                changeType(type, category.realmGet$name());

                mPop.dismiss();
            }

            @Override
            public void request(Object product, int position) {

            }
        });
        mCategaryListView.setAdapter(mCategaryAdapter);
        // A transparent selector removes the row press highlight from the popup list.
        mCategaryListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }
    // 改变选择的
    private void changeType(int type,String name ){
        //项目类型
        if(type==0&&name.equals("不限")){
            type_textView.setText("项目名称");
            dynamicOut.structure=null;
        }
        //地址
        if(type==1&&name.equals("不限")){
            address_textView.setText("施工阶段");
            dynamicOut.region=null;
        }
        //排序
        if(type==2&&name.equals("全部")){
            sort_textView.setText("全部");
            dynamicOut.tab="A";
        }
        dynamicOut.page=1;
        CommonUtil.showProgressDialog(this);
        onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
        getRecordDetailDataFromServer();
    }
    /**
     * Sends dynamicOut to the list endpoint after cancelling any list request still in flight. A
     * page-1 pager clears relationTweets before the new posts are appended, so a refresh replaces
     * the list and later pages extend it. For example, page 1 with 10 posts gives 10 items, and
     * page 2 with 10 more gives 20. A response without a pager neither clears the list nor updates
     * pager.
     */
    private void getRecordDynamicFromServer() {
        if(recordDynamicListCall!=null){
            recordDynamicListCall.cancel();
        }
        recordDynamicListCall = recordService.recordDynamicList(dynamicOut, new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                RecordsWrapper wraper = dto.data;
                if(wraper!=null){
                    if(wraper.pager!=null){
                        pager=wraper.pager;
                        if (pager.currentPage==1){
                            relationTweets.clear();
                        }
                    }
                    if(wraper.recordtweets!=null&&wraper.recordtweets.size()>0){
                        relationTweets.addAll(wraper.recordtweets);
                    }
                    // The posts section in the header is hidden while the list is empty and shown
                    // as soon as it has at least one post.
                    if(relationTweets.size()==0){
                        associate_dynamic_ll.setVisibility(View.GONE);
                    }else{
                        associate_dynamic_ll.setVisibility(View.VISIBLE);
                    }
                    adapter.changeData(relationTweets);
                    // Only a fresh first page scrolls back to the top; appended pages keep the
                    // scroll position.
                    if(pager.currentPage==1){
                        dynamic_list.scrollToPosition(0);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(MyRecordProjectActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                // onEndToDo runs after success and failure alike here, so the first completed
                // request installs the empty view either way.
                if (!isEmptyView) {
                    isEmptyView=true;
                    setEmptyView();
                }

                // Both spinners are stopped, since the same request serves pull-down refresh and
                // load-more.
                pull_refresh_layout.endLoadingMore();
                pull_refresh_layout.endRefreshing();
                CommonUtil.dismissProgressDialog();
            }
        });
    }
    /**
     * Builds the no-data view with 50 dp of top padding and hands it to the adapter after calling
     * setHeaderAndEmpty(true).
     */
    private void setEmptyView(){
        // 空的view
        View emptyVIew = getLayoutInflater().inflate(R.layout.layoutlist_no_data1,null);
        TextView no_data_tv= (TextView) emptyVIew.findViewById(R.id.no_data_tv);
        ImageView no_data_iv= (ImageView) emptyVIew.findViewById(R.id.no_data_iv);
        LinearLayout lineNoData= (LinearLayout) emptyVIew.findViewById(R.id.lineNoData);
        lineNoData.setPadding(0,Utils.dip2px(activity,50),0,0);
        no_data_iv.setImageResource(R.drawable.no_dynamic);
        no_data_tv.setText(getString(R.string.no_record_dynamic_data));
        adapter.setHeaderAndEmpty(true);
        adapter.setEmptyView(emptyVIew);
    }
    /**
     * Handles the screens started from here. A new record reloads all records, and a new stage
     * name goes to newStage. A published post triggers a refresh. Code 100 comes from the post
     * detail screen: it refreshes after a delete, or otherwise swaps in the returned post that has
     * the same id.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == RECORD) {
                // This dialog is closed by the list request's onEndToDo, which runs only once
                // getAllRecordAndStage has found records.
                CommonUtil.showProgressDialog(this);
                getAllRecordAndStage();
            }else if (requestCode == STAGE) {
                // data is read without a null check here, so the stage screen must return an
                // Intent with "content".
                newStage(data.getStringExtra("content"));
            }else if (requestCode == PUBLISH_DYNAMIC) {
                pull_refresh_layout.beginRefreshing();
                onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
            }else if (requestCode == 100&&data!=null) {
                LogUtils.e("dynamiclist");
                RecordDynamic dynamic = (RecordDynamic) data.getSerializableExtra("recordDynamic");
                if (data.getBooleanExtra("isDelete",false)){    //删除后整体刷新列表
                    pull_refresh_layout.beginRefreshing();
                    onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
                    return;
                }
                if (dynamic!=null) {
                    for (int i = 0; i < relationTweets.size(); i++) {
                        // Posts are matched by id, and only the first match is replaced.
                        if (relationTweets.get(i).id.equals(dynamic.id)){
                            relationTweets.set(i,dynamic);
                            adapter.changeData(relationTweets);
                            break;
                        }
                    }
                }
            }
        }
        // Result code 1 is checked apart from RESULT_OK (-1), so the publish screen can also
        // return a comment to send through submitComment.
        if (resultCode == 1&&requestCode==PUBLISH_DYNAMIC) {
            AddCommentOut addCommentOut= (AddCommentOut) data.getSerializableExtra("addCommentOut");
            submitComment(addCommentOut);
        }
    }
    /**
     * Posts the comment and, on success, increments the comment count of every listed post whose
     * id matches. A failure message containing "删除" opens a dialog whose OK refreshes the list;
     * any other failure shows a toast.
     */
    private void submitComment(final AddCommentOut addCommentOut) {
        CommonUtil.showProgressDialog(this);
        if(addCommentRecordCall!=null){
            addCommentRecordCall.cancel();
        }
        addCommentRecordCall = recordService.addComment(addCommentOut, new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                for (int i = 0; i < relationTweets.size(); i++) {
                    if (relationTweets.get(i).id.equals(addCommentOut.id)){
                        relationTweets.get(i).comments++;
                        adapter.changeData(relationTweets);
                    }
                }
                CommonUtil.showToast(MyRecordProjectActivity.this,"评论成功");
            }

            @Override
            public void onFailure(Throwable t) {
                String message = t.getMessage();
                if (!Utils.stringIsNull(message)&&message.contains("删除")){
                    DialogUtils.ShowMessageDialog(activity, "提示", message, "确定", new DialogUtils.DialogokBack() {
                        @Override
                        public void okcallBack() {
                            pull_refresh_layout.beginRefreshing();
                            onBGARefreshLayoutBeginRefreshing(pull_refresh_layout);
                        }
                    });
                } else {
                    CommonUtil.showNetIconToast(activity, t.getMessage());
                }

            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }

    /**
     * 创建阶段名称
     */
    private void newStage(final String content) {
        CommonUtil.showProgressDialog(this);
        Runnable runnable =new Runnable() {
            @Override
            public void run() {
                Looper.prepare();//让一个线程拥有消息队列
                try {
                    recordService.newRecordStage(new PublishRecordStageOut(dynamicOut.recordId,content));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getAllRecordAndStage();
                            CommonUtil.showToast(MyRecordProjectActivity.this,"创建阶段成功");
                        }
                    });
                } catch (BusinessException e) {
                    CommonUtil.showNetIconToast(MyRecordProjectActivity.this, e.message);
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.dismissProgressDialog();
                        }
                    });
                    Looper.myLooper().quit();
                }
            }
        };
        Thread t = new Thread(runnable);
        t.start();
    }
    /**
     * Sets up the list, the refresh delegate and holder, and the adapter over relationTweets. Item
     * taps open the detail screen with request code 100, and star taps toggle the star. The header
     * is inflated against dynamic_list without being attached, then given to the adapter; the
     * avatar click goes to onClick.
     */
    private void initRecycleVIew() {
        dynamic_list.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(this);
        dynamic_list.setLayoutManager(layoutManager);
        pull_refresh_layout.setDelegate(this);
        BGARefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(this, true);
        viewHolder.setLoadingMoreText(getString(R.string.load_moreing));
        pull_refresh_layout.setRefreshViewHolder(viewHolder);
        adapter=new MeRecordDynamicListAdapter(this, glide, relationTweets, null, 0);


        adapter.setOnItemClickListener(new MeRecordDynamicListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, RecordDynamic entity) {
                Intent intent = new Intent(MyRecordProjectActivity.this, RecordDynamicDetailActivity.class);
                intent.putExtra("id", entity.id);
                startActivityForResult(intent,100);
            }
        });
        adapter.setOnStarClickListener(new MeRecordDynamicListAdapter.OnStarClickListener() {
            @Override
            public void onClick(int position, RecordDynamic entity) {
                // The current stared flag picks the action, and position lets the callback update
                // that same list index.
                if(entity.stared){
                    unstarDynamic(entity,position);
                }else{
                    starDynamic(entity,position);
                }
            }
        });

        View header = LayoutInflater.from(this).inflate(R.layout.layout_my_record_scroll, dynamic_list, false);
        my_record_name_tv = (TextView) header.findViewById(R.id.my_record_name_tv);
        dynamic_num_tv = (TextView) header.findViewById(R.id.dynamic_num_tv);
        follow_num_tv = (TextView) header.findViewById(R.id.follow_num_tv);
        project_structure_tv = (TextView) header.findViewById(R.id.project_structure_tv);
        project_stageName_tv = (TextView) header.findViewById(R.id.project_stageName_tv);
        my_record_address_tv = (TextView) header.findViewById(R.id.my_record_address_tv);
        my_record_content_tv = (TextView) header.findViewById(R.id.my_record_content_tv);
        my_record_person_name_tv = (TextView) header.findViewById(R.id.my_record_person_name_tv);
        my_record_person_icon_iv = (ImageView) header.findViewById(R.id.my_record_person_icon_iv);
        my_record_icon_iv = (ImageView) header.findViewById(R.id.my_record_icon_iv);
        is_finished_iv = (ImageView) header.findViewById(R.id.is_finished_iv);
        associate_dynamic_ll = (LinearLayout) header.findViewById(R.id.associate_dynamic_ll);
        my_record_person_icon_iv.setOnClickListener(this);
        adapter.setHeaderView(header);
        dynamic_list.setAdapter(adapter);
    }
    /**
     * On success, marks the post at position as starred, increments stars and appends the current
     * user to starz, creating the list if it is null. The progress dialog is closed in onEndToDo.
     */
    private void starDynamic(RecordDynamic entity, final int position) {
        CommonUtil.showProgressDialog(this);
        if(dynamicStarCall!=null){
            dynamicStarCall.cancel();
        }
        dynamicStarCall = recordService.dynamicStar(entity.id, new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                relationTweets.get(position).stared=true;
                relationTweets.get(position).stars++;
                // The appended entry carries the current user's id, display nickname and photo, so
                // unstarDynamic can later find it by id.
                DynamicUser dynamicStarz = new DynamicUser(userDto.id, Utils.getUserNickname(MyRecordProjectActivity.this, userDto), userDto.photo);
                if(relationTweets.get(position).starz==null){
                    relationTweets.get(position).starz = new ArrayList<>();
                }
                relationTweets.get(position).starz.add(dynamicStarz);
                adapter.changeData(relationTweets);
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(MyRecordProjectActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });

    }
    /**
     * On success, clears the starred flag, decrements stars and removes the first starz entry
     * whose id equals the current user's id.
     */
    private void unstarDynamic(RecordDynamic entity, final int position) {
        CommonUtil.showProgressDialog(this);
        if(dynamicunstarCall!=null){
            dynamicunstarCall.cancel();
        }
        dynamicunstarCall = recordService.dynamicunstar(entity.id, new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                relationTweets.get(position).stared=false;
                relationTweets.get(position).stars--;
                List<DynamicUser> dynamicStarzs = relationTweets.get(position).starz;
                if (dynamicStarzs != null) {
                    for (int i = 0; i < dynamicStarzs.size(); i++) {
                        if (dynamicStarzs.get(i).id.equals(userDto.id)) {
                            dynamicStarzs.remove(i);
                            break;
                        }
                    }
                }
                adapter.changeData(relationTweets);
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(MyRecordProjectActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }

    /**
     * Fills the shared adapter for the record tab (type 0) or the stage tab (type 1) and drops the
     * popup under the filter bar. Nothing opens when there are no records.
     */
    private void showLocation(int type) {

        if (type == 0) {
            ArrayList<CodeItem> childCategory = new ArrayList<>();
            if(recordProjects.size() > 0){
                for(int i = 0 ; i < recordProjects.size() ; i++){
                    // Each record becomes a CodeItem of id and name, with the current recordId
                    // marked as selected.
                    childCategory.add(new CodeItem(recordProjects.get(i).id,recordProjects.get(i).name));
                }
                mCategaryAdapter.changedata(childCategory, 0, dynamicOut.recordId);
                type_iv.setImageResource(R.drawable.screening_upper);
                type_textView.setTextColor(getResources().getColor(R.color.load_more_color));
                mCategaryListView.bringToFront();
                Utils.showAsDropDown(mPop, product_type_layout);
            }

        } else if (type == 1) {

            ArrayList<CodeItem> childCategory = new ArrayList<>();
            if(recordProjects.size() > 0){
                // The stage list always starts with "全部" (code ""), followed by the current
                // record's stages; for example, a record with stages s1 and s2 gives ["全部", s1,
                // s2].
                childCategory.add(new CodeItem("", "全部"));
                for(int i = 0 ; i < recordProjects.size() ; i++){
                    if(!Utils.stringIsNull(dynamicOut.recordId)&&dynamicOut.recordId.equals(recordProjects.get(i).id)){
                        for(int j = 0 ; j < recordProjects.get(i).stages.size() ; j++){
                            childCategory.add(new CodeItem(recordProjects.get(i).stages.get(j).id+"",recordProjects.get(i).stages.get(j).name));
                        }
                        // The adapter is refilled only when the current recordId matches a record;
                        // the popup below still opens when none matches.
                        mCategaryAdapter.changedata(childCategory, 1, dynamicOut.stageId);
                        address_textView.setTextColor(getResources().getColor(R.color.load_more_color));
                        address_iv.setImageResource(R.drawable.screening_upper);
                    }
                }
                mCategaryListView.bringToFront();
                Utils.showAsDropDown(mPop, product_type_layout);
            }
        }
    }
    /**
     * Binds the activity-layout views and routes their clicks to onClick.
     */
    private void findviewbyid() {
        pull_refresh_layout = (BGARefreshLayout) findView(R.id.pull_refresh_layout);
        product_type_layout = findViewById(R.id.product_type_layout);
        tvTitle = (TextView) findView(R.id.tvTitle);
        type_layout = (RelativeLayout) findView(R.id.type_layout);
        address_layout = (RelativeLayout) findView(R.id.address_layout);
        sort_layout = (RelativeLayout) findView(R.id.sort_layout);

        type_textView = (TextView) findView(R.id.type_textView);
        address_textView = (TextView) findView(R.id.address_textView);
        sort_textView = (TextView) findView(R.id.sort_textView);

        type_iv = (ImageView) findView(R.id.type_iv);
        address_iv = (ImageView) findView(R.id.address_iv);
        sort_iv = (ImageView) findView(R.id.sort_iv);

        dynamic_list= (RecyclerView) findView(R.id.dynamic_list);
        create_record_bt= (Button) findView(R.id.create_record_bt);
        create_stage_bt= (Button) findView(R.id.create_stage_bt);
        create_dynamic_bt= (Button) findView(R.id.create_dynamic_bt);



        findViewById(R.id.lineLeft).setOnClickListener(this);
        type_layout.setOnClickListener(this);
        address_layout.setOnClickListener(this);
        sort_layout.setOnClickListener(this);
        create_record_bt.setOnClickListener(this);
        create_stage_bt.setOnClickListener(this);
        create_dynamic_bt.setOnClickListener(this);
    }
    /**
     * Dispatches clicks by view id. A tab tap either closes its open popup or resets the other
     * tabs, fills the adapter and opens the popup. The create buttons start the record, stage and
     * post screens, and the avatar opens the current user's profile.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.lineLeft:
                onBackPressed();
                break;
            case R.id.type_layout:
                // Same tab while showing: close and return, leaving changeType unchanged.
                if (mPop.isShowing() && changeType == 0) {
                    mPop.dismiss();
                    return;
                }
                changeType = 0;
                turnToChangeType(0);
                showLocation(0);
                break;

            case R.id.address_layout:

                if (mPop.isShowing() && changeType == 1) {

                    mPop.dismiss();
                    return;
                }
                changeType = 1;

                turnToChangeType(1);
                showLocation(1);
                break;

            case R.id.sort_layout:
                if (mPop.isShowing() && changeType == 2) {

                    mPop.dismiss();
                    return;
                }
                changeType = 2;

                turnToChangeType(2);
                // Sort options are fixed, so the adapter is refilled inline, with the current tab
                // code marked as selected.
                mCategaryAdapter.changedata(sortCategory, 2, dynamicOut.tab);
                mCategaryListView.bringToFront();
                sort_iv.setImageResource(R.drawable.screening_upper);
                sort_textView.setTextColor(getResources().getColor(R.color.load_more_color));
                Utils.showAsDropDown(mPop, product_type_layout);
                break;
            case R.id.create_record_bt:
                Intent intent =new Intent(this, PublishRecordActivity.class);
                startActivityForResult(intent,RECORD);
                break;
            case R.id.create_stage_bt:
                Intent intent1 =new Intent(this, PublishRecordEditStageActivity.class);
                startActivityForResult(intent1,STAGE);
                break;
            case R.id.create_dynamic_bt:
                // Publishing needs an unfinished stage from getAllRecordAndStage; without one the
                // tap does nothing.
                if(!Utils.stringIsNull(nofinishStageId)){
                  getNoFinishRecord();
                }
                break;
            case R.id.my_record_person_icon_iv:
                DynamicUtils.jumpToPersonData(activity,userDto.id);
                break;
            default:
                break;
        }
    }
    /**
     * 获取最新一个未完成的实录
     */
    private void getNoFinishRecord() {

        if(noFinishRecordCall!=null){
            noFinishRecordCall.cancel();
        }
        noFinishRecordCall = recordService.getNoFinishRecord(new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                RecordsWrapper wraper = dto.data;
                if(wraper!=null){
                   nofinishStageId=wraper.record.stageId;

                    Intent intent =new Intent(MyRecordProjectActivity.this, PublishRecordDynamicActivity.class);
                    intent.putExtra("recordId",nofinishRecordId);
                    intent.putExtra("recordName",nofinishRecordName);
                    intent.putExtra("stageName",wraper.record.stageName);
                    intent.putExtra("stageId",nofinishStageId);
                    startActivityForResult(intent, PUBLISH_DYNAMIC);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(MyRecordProjectActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void onBackPressed() {
        // Back closes an open filter popup first, and only leaves the screen when none is showing.
        if (mPop.isShowing()) {
            mPop.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        dynamicOut.page=1;
        getRecordDynamicFromServer();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        if (pager.currentPage < pager.pages) {
            dynamicOut.page=pager.currentPage+1;
            getRecordDynamicFromServer();
            return true;
        }
        return false;
    }
}
