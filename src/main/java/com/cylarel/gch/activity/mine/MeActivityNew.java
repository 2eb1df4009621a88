/*
 * Shows the signed-in user's profile screen: an avatar, a name, a sex icon, an intro line, five
 * counters and a short list of record dynamics, and it routes each tap either to the login screen
 * or to the screen for that feature. onCreate binds the views and makes the activity the click
 * listener for every tappable area. Each onResume reloads the user from Sessions. It then either
 * fetches fresh profile data on a worker thread, which setDataOnValue applies on the UI thread, or
 * resets every view to a logged-out state. relationTweets is the shared list that setDataOnValue
 * fills, and that the result handler and the comment and star callbacks edit in place before
 * passing it to adapter.changeData.
 */
package com.cylarel.gch.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.MainActivity;
import com.cylarel.gch.MyFavoritesActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.downloadmanage.MyDownloadListActivity;
import com.cylarel.gch.activity.history.MyHistoryActivity;
import com.cylarel.gch.activity.record.PublishRecordActivity;
import com.cylarel.gch.activity.record.PublishRecordDynamicActivity;
import com.cylarel.gch.activity.record.RecordConstruDynamicListActivity;
import com.cylarel.gch.activity.record.RecordDynamicDetailActivity;
import com.cylarel.gch.activity.setting.SettingsActivity;
import com.cylarel.gch.adapter.mine.MeRecordDynamicListAdapter;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.record.RecordsWrapper;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.DynamicNew;
import com.cylarel.gch.entity.project_circle.DynamicUser;
import com.cylarel.gch.entity.record.RecordDynamic;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.glide.module.GlideImageLoader;
import com.cylarel.gch.service.RecordService;
import com.cylarel.gch.service.UserService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.DataChangeEvent;
import com.cylarel.gch.utils.DialogUtils;
import com.cylarel.gch.utils.ListenerManager;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import retrofit2.Call;

/**
 * onClick overrides a method inherited from BaseFragmentActivity, and setOnClickListener(this)
 * compiles only because that base type is a View.OnClickListener. The base also supplies findView,
 * the activity reference and mTitle used here.
 */
public class MeActivityNew extends BaseFragmentActivity {

    ImageView me_icon_iv, me_sex_iv;
    RelativeLayout edit_user_info;

    TextView me_name_tv, me_introduce_tv, tweet_number_tv, follow_number_tv, fans_number_tv, record_number_tv, creat_record_tv, tvCommentNum;
    LinearLayout record_ll, tweet_ll, follow_ll, fans_ll, lineComment;

    RelativeLayout me_no_record_rl, me_save_information, me_save_rl, me_history_rl, me_setup_rl;

    ImageView creat_record_iv,more_project_iv;
    TextView my_record_tv;
    RecyclerView my_record_recycle;

    RelativeLayout more_project_rl;

    Handler handler = new Handler();
    UserService service = new UserService();
    /**
     * Replaced from Sessions on every onResume and again by a successful server reply. Its id is
     * what the profile request, the PersonDataDetailActivity extras and the star lists are keyed
     * on.
     */
    UserDto loginUser;

    MeRecordDynamicListAdapter adapter;
    RecordService recordService = new RecordService();
    /**
     * Each of these four fields holds the latest request of its kind, so that starting a new one
     * can cancel the previous one still in flight.
     */
    private Call<ResponseDto<RecordsWrapper>> dynamicStarCall;
    private Call<ResponseDto<RecordsWrapper>> dynamicunstarCall;
    private Call<ResponseDto<RecordsWrapper>> addCommentRecordCall;
    private Call<ResponseDto<RecordsWrapper>> noFinishRecordCall;

    /**
     * Glide.with(this) ties image loads to this activity's lifecycle. Both the avatar load and the
     * adapter's rows use this one manager.
     */
    private RequestManager glide;
    TextView tvTitle;

    /**
     * Holds the same RecordDynamic objects the adapter shows. Positions and ids used by the
     * callbacks refer to this list.
     */
    List<RecordDynamic> relationTweets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view work, because setDataOnValue and the adapter both need it.
        glide = Glide.with(this);
        setContentView(R.layout.activity_me_new);
        // Must run before initVIew, which writes to tvTitle and would otherwise hit a null field.
        findViewById();
        initVIew();
    }

    private void initVIew() {
        // Created here, so that onActivityResult and the callbacks can loop over it even before
        // any profile has loaded; an empty list just skips their loops.
        relationTweets = new ArrayList<>();
        // Hides the lineLeft view on the title bar of this screen.
        findViewById(R.id.lineLeft).setVisibility(View.GONE);
        tvTitle.setText("我的");
        // mTitle comes from the base activity; only the value is set here.
        mTitle = "首页·我的";
    }

    /**
     * Takes no arguments, so it overloads rather than overrides Activity.findViewById. Each cast
     * has to match the view type in activity_me_new, or a ClassCastException is thrown when the
     * screen is created.
     */
    private void findViewById() {
        tvTitle = (TextView) findView(R.id.tvTitle);
        me_name_tv = (TextView) findView(R.id.me_name_tv);
        me_introduce_tv = (TextView) findView(R.id.me_introduce_tv);
        tweet_number_tv = (TextView) findView(R.id.tweet_number_tv);
        record_number_tv = (TextView) findView(R.id.record_number_tv);
        follow_number_tv = (TextView) findView(R.id.follow_number_tv);
        fans_number_tv = (TextView) findView(R.id.fans_number_tv);
        tvCommentNum = (TextView) findView(R.id.tvCommentNum);
        creat_record_tv = (TextView) findView(R.id.creat_record_tv);

        me_sex_iv = (ImageView) findView(R.id.me_sex_iv);
        me_icon_iv = (ImageView) findView(R.id.me_icon_iv);

        tweet_ll = (LinearLayout) findView(R.id.tweet_ll);
        record_ll = (LinearLayout) findView(R.id.record_ll);
        follow_ll = (LinearLayout) findView(R.id.follow_ll);
        fans_ll = (LinearLayout) findView(R.id.fans_ll);
        lineComment = (LinearLayout) findView(R.id.lineComment);

        edit_user_info = (RelativeLayout) findView(R.id.edit_user_info);

        me_no_record_rl = (RelativeLayout) findView(R.id.me_no_record_rl);
        me_save_rl = (RelativeLayout) findView(R.id.me_save_rl);

        me_save_information = (RelativeLayout) findView(R.id.me_save_information);
        me_history_rl = (RelativeLayout) findView(R.id.me_history_rl);
        me_setup_rl = (RelativeLayout) findView(R.id.me_setup_rl);

        my_record_tv = (TextView) findView(R.id.my_record_tv);
        my_record_recycle = (RecyclerView) findView(R.id.my_record_recycle);
        more_project_iv = (ImageView) findView(R.id.more_project_iv);
        more_project_rl = (RelativeLayout) findView(R.id.more_project_rl);
        creat_record_iv = (ImageView) findView(R.id.creat_record_iv);


        // All twelve tappable areas share one listener. The same twelve ids are the cases of
        // onClick's switch.
        tweet_ll.setOnClickListener(this);
        record_ll.setOnClickListener(this);
        fans_ll.setOnClickListener(this);
        follow_ll.setOnClickListener(this);
        lineComment.setOnClickListener(this);
        me_save_information.setOnClickListener(this);
        me_save_rl.setOnClickListener(this);
        me_history_rl.setOnClickListener(this);
        me_setup_rl.setOnClickListener(this);
        edit_user_info.setOnClickListener(this);
        more_project_rl.setOnClickListener(this);
        me_no_record_rl.setOnClickListener(this);
    }

    /**
     * Runs the blocking persondata request off the UI thread and hands the result back through
     * runOnUiThread.
     */
    private void getPeronDataFromServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // CommonUtil.showToast posts itself to the main thread, so this worker thread needs
                // no Looper and ends after the request.
                try {
                    // Reads loginUser.id, so loginUser must already be set; onResume loads it from
                    // Sessions before calling. A null reply keeps the current loginUser and
                    // leaves the screen as it was.
                    UserDto user = service.persondata(loginUser.id);
                    if (user != null) {
                        loginUser = user;
                        // loginUser is replaced on the worker thread, but the views may only be
                        // touched on the UI thread, so setDataOnValue is posted there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setDataOnValue();
                            }
                        });
                    }
                } catch (BusinessException ex) {
                    // A BusinessException carries a message that is shown to the user. Any other
                    // exception is only logged.
                    CommonUtil.showToast(MeActivityNew.this, ex.message);
                } catch (Exception e) {
                    LogUtils.e("------" + e.toString());
                } finally {
                    // Runs after success, a null reply and either kind of exception alike.
                    CommonUtil.dismissProgressDialog();
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so a login or logout done on another screen shows up when
        // the user returns here.
        loginUser = Sessions.getCurrentUser(MeActivityNew.this);
        if (Utils.isLogin(MeActivityNew.this)) {
            getPeronDataFromServer();
        } else {
            // Logged-out state: the default avatar, a login prompt, all five counters set to 0,
            // and the record list hidden.
            me_icon_iv.setImageResource(R.drawable.default_avatar);
            me_name_tv.setText("立即登录");
            me_sex_iv.setVisibility(View.GONE);
            TextUtil.setText(me_introduce_tv, "立即登录查看我的主页");
            TextUtil.setText(tweet_number_tv,0);
            TextUtil.setText(record_number_tv,0);
            TextUtil.setText(follow_number_tv,0);
            TextUtil.setText(fans_number_tv,0);
            TextUtil.setText(tvCommentNum,0);
            // The adapter exists only after a logged-in load that had records. Clearing and
            // pushing the shared list empties any rows still showing from that user.
            if (adapter != null) {
                relationTweets.clear();
                adapter.changeData(relationTweets);
            }
            // The create-record panel stays visible while logged out. Tapping it leads to
            // LoginActivity through onClick.
            me_no_record_rl.setVisibility(View.VISIBLE);
            my_record_recycle.setVisibility(View.GONE);
            more_project_iv.setVisibility(View.GONE);
            my_record_tv.setVisibility(View.GONE);
        }
        // Sent on every resume, logged in or not: a DataChangeEvent carrying new PagerDto(4),
        // addressed by the hash code of the MainActivity class.
        ListenerManager.getInstance().sendDataChange(new DataChangeEvent<PagerDto>(new PagerDto(4), new int[]{MainActivity.class.hashCode()}));
    }

    /**
     * 设置数据
     */
    private void setDataOnValue() {
        // A non-empty photo is loaded through GlideImageLoader, with the default avatar as
        // placeholder and a circle crop. Without a photo, the default avatar is set directly.
        if (!Utils.stringIsNull(loginUser.photo)) {
            glide.using(new GlideImageLoader(activity))
                    .load(loginUser.photo)
                    .placeholder(R.drawable.default_avatar)
                    .bitmapTransform(new CropCircleTransformation(Glide.get(activity).getBitmapPool()))
                    .dontAnimate()
                    .into(me_icon_iv);
        } else {
            me_icon_iv.setImageResource(R.drawable.default_avatar);
        }
        // Falls back to the mobile number when the nickname is empty.
        if (!Utils.stringIsNull(loginUser.nickname)) {
            me_name_tv.setText(loginUser.nickname);
        } else {
            me_name_tv.setText(loginUser.mobile);
        }
        if (!Utils.stringIsNull(loginUser.sex)) {
            // Only "M", "m", "F" and "f" show an icon. Any other non-empty value, such as "male",
            // hides it, just as an empty value does.
            if (loginUser.sex.equals("M") || loginUser.sex.equals("m")) {
                me_sex_iv.setVisibility(View.VISIBLE);
                me_sex_iv.setImageResource(R.drawable.man);
            } else if (loginUser.sex.equals("F") || loginUser.sex.equals("f")) {
                me_sex_iv.setVisibility(View.VISIBLE);
                me_sex_iv.setImageResource(R.drawable.woman);
            } else {
                me_sex_iv.setVisibility(View.GONE);
            }
        } else {
            me_sex_iv.setVisibility(View.GONE);
        }
        // Example: registerDay 12 and stars 30 put 12 and 30 into the intro sentence in that
        // order.
        TextUtil.setText(me_introduce_tv,"加入工程汇" + loginUser.registerDay + "天,  获得" + loginUser.stars + "个赞");
        TextUtil.setText(tweet_number_tv,loginUser.tweets);
        TextUtil.setText(record_number_tv,loginUser.recordTweets);
        TextUtil.setText(follow_number_tv,loginUser.follows);
        TextUtil.setText(fans_number_tv,loginUser.fans);
        TextUtil.setText(tvCommentNum,loginUser.replys);

        // The list shows only when hasRecord is true and recordtweets has at least one item. For
        // example, hasRecord true with an empty list falls into the else branch and prompts for a
        // first dynamic.
        if (loginUser.hasRecord && loginUser.recordtweets != null && loginUser.recordtweets.size() > 0) {
            my_record_tv.setVisibility(View.VISIBLE);
            me_no_record_rl.setVisibility(View.GONE);
            my_record_recycle.setVisibility(View.VISIBLE);
            more_project_iv.setVisibility(View.VISIBLE);
            // Clear then addAll keeps relationTweets pointing at the same objects as recordtweets.
            // Edits made through relationTweets therefore change the items the adapter holds.
            relationTweets.clear();
            relationTweets.addAll(loginUser.recordtweets);
            // A new layout manager and adapter are built on each load, so a reload replaces the
            // rows instead of appending to them.
            my_record_recycle.setHasFixedSize(true);
            FullyLinearLayoutManager manager = new FullyLinearLayoutManager(this);
            my_record_recycle.setLayoutManager(manager);
            adapter = new MeRecordDynamicListAdapter(this, glide, loginUser.recordtweets, null, 1);
            adapter.setOnItemClickListener(new MeRecordDynamicListAdapter.OnItemClickListener() {
                @Override
                public void onClick(int position, RecordDynamic entity) {
                    Intent intent = new Intent(MeActivityNew.this, RecordDynamicDetailActivity.class);
                    intent.putExtra("id", entity.id);
                    startActivity(intent);
                }
            });
            my_record_recycle.setAdapter(adapter);
        } else {
            relationTweets.clear();
            my_record_tv.setVisibility(View.GONE);
            me_no_record_rl.setVisibility(View.VISIBLE);
            my_record_recycle.setVisibility(View.GONE);
            // hasRecord true with no dynamics prompts for a first dynamic and keeps the more
            // arrow. hasRecord false prompts for a first project and hides the arrow.
            if (loginUser.hasRecord) {
                creat_record_tv.setText("创建你的第一个工程动态");
                more_project_iv.setVisibility(View.VISIBLE);
            } else {
                creat_record_tv.setText("创建你的第一个工程项目");
                more_project_iv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 with result code 1 carries an AddCommentOut extra, which is posted
        // through submitComment.
        if (resultCode == 1 && requestCode == 4) {
            AddCommentOut addCommentOut = (AddCommentOut) data.getSerializableExtra("addCommentOut");
            submitComment(addCommentOut);
        }
        // Request code 100 with RESULT_OK reports what happened to a dynamic on another screen.
        // The isDelete extra chooses between a local patch and a full reload.
        if (resultCode == RESULT_OK && requestCode == 100 && data != null) {
            LogUtils.e("dynamiclist");
            boolean isDelete = data.getBooleanExtra("isDelete", false);
            if (!isDelete) {
                // The returned dynamic's comment count, star count and starred flag are copied
                // onto the first item with the same id. If no id matches, nothing changes.
                DynamicNew dynamic = (DynamicNew) data.getSerializableExtra("dynamic");
                for (int i = 0; i < relationTweets.size(); i++) {
                    if (relationTweets.get(i).id.equals(dynamic.id)) {
                        relationTweets.get(i).comments = dynamic.comments;
                        relationTweets.get(i).stars = dynamic.stars;
                        relationTweets.get(i).stared = dynamic.stared;
                        adapter.changeData(relationTweets);
                        break;
                    }
                }
            }else{
                // A deleted item cannot be patched locally, so the whole profile is fetched again
                // and setDataOnValue rebuilds the list.
                getPeronDataFromServer();
            }
        }
    }

    private void submitComment(final AddCommentOut addCommentOut) {
        // Shown here and closed in onEndToDo, which runs after either outcome.
        CommonUtil.showProgressDialog(this);
        if (addCommentRecordCall != null)
            addCommentRecordCall.cancel();
        // Any earlier comment request still pending is cancelled before this one starts.
        addCommentRecordCall = recordService.addComment(addCommentOut, new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                // Rather than refetching, the first item whose id matches gets its comment count
                // raised by one, for example from 3 to 4.
                for (int i = 0; i < relationTweets.size(); i++) {
                    if (addCommentOut.id.equals(relationTweets.get(i).id)) {
                        relationTweets.get(i).comments = relationTweets.get(i).comments + 1;
                        adapter.changeData(relationTweets);
                        break;
                    }
                }
                CommonUtil.showToast(MeActivityNew.this, "评论成功");
            }

            @Override
            public void onFailure(Throwable t) {
                String message = t.getMessage();
                // A failure message containing 删除 opens a dialog whose OK button reloads the
                // profile. Any other message, or an empty one, only shows a network toast.
                if (!Utils.stringIsNull(message) && message.contains("删除")) {
                    DialogUtils.ShowMessageDialog(activity, "提示", message, "确定", new DialogUtils.DialogokBack() {
                        @Override
                        public void okcallBack() {
                            getPeronDataFromServer();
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
     * position indexes relationTweets directly. The list must not have been reordered or replaced
     * between the request and its reply.
     */
    private void starDynamic(RecordDynamic dynamic, final int position) {
        CommonUtil.showProgressDialog(this);
        if (dynamicStarCall != null)
            dynamicStarCall.cancel();
        dynamicStarCall = recordService.dynamicStar(dynamic.id, new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                // On success the item is marked starred, its count goes up by one, and the current
                // user is added to starz, which is created first if it is null.
                relationTweets.get(position).stared = true;
                relationTweets.get(position).stars++;
                DynamicUser dynamicStarz = new DynamicUser(loginUser.id, Utils.getUserNickname(MeActivityNew.this, loginUser), loginUser.photo);
                if (relationTweets.get(position).starz == null) {
                    relationTweets.get(position).starz = new ArrayList<DynamicUser>();
                }
                relationTweets.get(position).starz.add(dynamicStarz);
                adapter.changeData(relationTweets);
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(MeActivityNew.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }

    private void unstarDynamic(RecordDynamic dynamic, final int position) {
        CommonUtil.showProgressDialog(this);
        if (dynamicunstarCall != null)
            dynamicunstarCall.cancel();
        dynamicunstarCall = recordService.dynamicunstar(dynamic.id, new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                // The reverse of starDynamic: the item is unmarked, its count drops by one, and
                // the first starz entry with the current user's id is removed.
                relationTweets.get(position).stared = false;
                relationTweets.get(position).stars--;
                List<DynamicUser> dynamicStarzs = relationTweets.get(position).starz;
                // A null starz list skips the loop entirely, and a list without the user's id is
                // left unchanged.
                for (int i = 0; dynamicStarzs != null && i < dynamicStarzs.size(); i++) {
                    if (dynamicStarzs.get(i).id.equals(loginUser.id)) {
                        dynamicStarzs.remove(i);
                        break;
                    }
                }
                adapter.changeData(relationTweets);
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(MeActivityNew.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });


    }

    /**
     * Every case except me_setup_rl checks the login first and, when logged out, opens
     * LoginActivity with request code 200.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tweet_ll:
                if (!Utils.isLogin(this)) {
                    intent = new Intent(MeActivityNew.this, LoginActivity.class);
                    startActivityForResult(intent, 200);
                } else {
                    // PersonDataDetailActivity receives the user id and a tab index: 0 for tweets,
                    // 1 for records, 2 for comments, 3 for follows and 4 for fans.
                    Intent intents = new Intent(MeActivityNew.this, PersonDataDetailActivity.class);
                    intents.putExtra("id", loginUser.id);
                    intents.putExtra("tab", 0);
                    startActivity(intents);
                }
                break;
            case R.id.record_ll:
                if (!Utils.isLogin(MeActivityNew.this)) {
                    intent = new Intent(MeActivityNew.this, LoginActivity.class);
                    startActivityForResult(intent, 200);
                } else {
                    Intent intents = new Intent(MeActivityNew.this, PersonDataDetailActivity.class);
                    intents.putExtra("id", loginUser.id);
                    intents.putExtra("tab", 1);
                    startActivity(intents);
                }
                break;
            case R.id.lineComment:
                if (!Utils.isLogin(this)) {
                    Intent intents = new Intent(MeActivityNew.this, LoginActivity.class);
                    startActivityForResult(intents, 200);
                } else {
                    Intent intents = new Intent(MeActivityNew.this, PersonDataDetailActivity.class);
                    intents.putExtra("id", loginUser.id);
                    intents.putExtra("tab", 2);
                    startActivity(intents);
                }
                break;
            case R.id.follow_ll:
                if (!Utils.isLogin(MeActivityNew.this)) {
                    Intent intents = new Intent(MeActivityNew.this, LoginActivity.class);
                    startActivityForResult(intents, 200);
                } else {
                    Intent intents = new Intent(MeActivityNew.this, PersonDataDetailActivity.class);
                    intents.putExtra("id", loginUser.id);
                    intents.putExtra("tab", 3);
                    startActivity(intents);
                }
                break;
            case R.id.fans_ll:
                if (!Utils.isLogin(MeActivityNew.this)) {
                    Intent intents = new Intent(MeActivityNew.this, LoginActivity.class);
                    startActivityForResult(intents, 200);
                } else {
                    Intent intent1 = new Intent(MeActivityNew.this, PersonDataDetailActivity.class);
                    intent1.putExtra("id", loginUser.id);
                    intent1.putExtra("tab", 4);
                    startActivity(intent1);
                }
                break;
            case R.id.edit_user_info:
                if (!Utils.isLogin(this)) {
                    Intent intent1 = new Intent(MeActivityNew.this, LoginActivity.class);
                    // Only this login path adds the is_to_home extra. Here return and break end
                    // the switch the same way.
                    intent1.putExtra("is_to_home", true);
                    startActivityForResult(intent1, 200);
                    return;
                }
                Intent intentd = new Intent(MeActivityNew.this, PersonDataDetailActivity.class);
                intentd.putExtra("id", loginUser.id);
                intentd.putExtra("tab", 0);
                startActivity(intentd);
                break;
            case R.id.more_project_rl:
                if (!Utils.isLogin(MeActivityNew.this)) {
                    Intent intent1 = new Intent(MeActivityNew.this, LoginActivity.class);
                    startActivityForResult(intent1, 200);
                } else {
                    // Opens the project list when the user has a record or the list holds items.
                    // Otherwise the tap does nothing.
                    if((loginUser != null && loginUser.hasRecord) || (relationTweets!=null && relationTweets.size()>0)) {
                        CommonUtil.changeActivity(MeActivityNew.this, MyRecordProjectActivity.class);
                    }
                }
                break;
            case R.id.me_no_record_rl:
                if (!Utils.isLogin(MeActivityNew.this)) {
                    intent = new Intent(MeActivityNew.this, LoginActivity.class);
                    startActivityForResult(intent, 200);
                } else {
                    if (loginUser != null) {
                        // A user with a record is sent on through getNoFinishRecord. A user
                        // without one goes straight to creating a project.
                        if (loginUser.hasRecord) {
                            getNoFinishRecord();
                        } else {
                            intent = new Intent(this, PublishRecordActivity.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.me_save_information:
                if (!Utils.isLogin(MeActivityNew.this)) {
                    intent = new Intent(MeActivityNew.this, LoginActivity.class);
                    startActivityForResult(intent, 200);
                } else {
                    // Launched with request code 101, which onActivityResult does not handle.
                    MyDownloadListActivity.launch(activity, 101);
                }
                break;
            case R.id.me_save_rl:
                if (!Utils.isLogin(MeActivityNew.this)) {
                    intent = new Intent(MeActivityNew.this, LoginActivity.class);
                    startActivityForResult(intent, 200);
                } else {
                    CommonUtil.changeActivity(this, MyFavoritesActivity.class);
                }
                break;
            case R.id.me_history_rl:
                if (!Utils.isLogin(MeActivityNew.this)) {
                    intent = new Intent(MeActivityNew.this, LoginActivity.class);
                    startActivityForResult(intent, 200);
                } else {
                    CommonUtil.changeActivity(this, MyHistoryActivity.class);
                }
                break;
            case R.id.me_setup_rl:
                // Settings open without any login check.
                CommonUtil.changeActivity(this, SettingsActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server for the user's unfinished record and opens the matching publish screen. A
     * reply with null data opens nothing.
     */
    private void getNoFinishRecord() {
        CommonUtil.showProgressDialog(this);
        if (noFinishRecordCall != null)
            noFinishRecordCall.cancel();
        noFinishRecordCall = recordService.getNoFinishRecord(new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {

            @Override
            public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                RecordsWrapper wraper = dto.data;
                if (wraper != null) {
                    // stageId is turned into a string with + "" so that the same empty check
                    // applies to it as to the id.
                    if (wraper.record != null && !Utils.stringIsNull(wraper.record.id) && !Utils.stringIsNull(wraper.record.stageId + "")) {
                        // With a usable record, the dynamic publisher is opened with that record's
                        // id, stage id, stage name and name.
                        Intent intent = new Intent(activity, PublishRecordDynamicActivity.class);
                        intent.putExtra("recordId", wraper.record.id);
                        intent.putExtra("stageId", wraper.record.stageId);
                        intent.putExtra("stageName", wraper.record.stageName);
                        intent.putExtra("recordName", wraper.record.name);
                        // Started through getParent(), the activity that embeds this one, so the
                        // PUBLISH_SUXXESS result goes to that parent and not to this
                        // onActivityResult. This path requires the activity to be embedded in a
                        // parent.
                        getParent().startActivityForResult(intent, RecordConstruDynamicListActivity.PUBLISH_SUXXESS);
                    } else {
                        // Without a usable record, the project creation screen opens instead.
                        Intent intent = new Intent(activity, PublishRecordActivity.class);
                        getParent().startActivityForResult(intent, RecordConstruDynamicListActivity.PUBLISH_SUXXESS);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(activity, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }
}
