/*
 * Shows a user's profile for the id passed in the intent: a collapsing header with avatar, name,
 * sex, address and counters, above a five-page ViewPager whose page is picked by tapping those
 * counters. onCreate binds the views, builds the pages, then starts a background fetch through
 * UserService. The result goes into userById and is applied on the UI thread by setDataOnValue,
 * which also selects the starting tab and calls loadRelationShip to choose the buttons. Follow and
 * unfollow run on worker threads and post their changes back through handler. Actions that need a
 * login open LoginActivity with request code 200, and an OK result reloads the profile.
 */
package com.cylarel.gch.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cylarel.gch.BaseAppCompatActivity;
import com.cylarel.gch.EditUserInfoActivity;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.SHowViewPagerImageActivity;
import com.cylarel.gch.api.user.UserWrapper;
import com.cylarel.gch.entity.project_circle.ImageBean;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.glide.module.GlideImageLoader;
import com.cylarel.gch.service.UserService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.CustomToolbar;
import com.cylarel.gch.view.NoScrollViewpager;
import com.cylarel.gch.view.bar.BarManager;
import com.nineoldandroids.animation.ArgbEvaluator;

import io.rong.imkit.RongIM;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

//个人详情
public class PersonDataDetailActivity extends BaseAppCompatActivity {
    /**
     * Set after the first fetch finishes, so the loading overlay is hidden and its animation
     * stopped only once, even when the profile is fetched again after a login.
     */
    private boolean isPersonData;
    private RequestManager glide;
    private ArgbEvaluator evaluator;
    LinearLayout person_data_not_mine_ll   ,person_data_mine_ll;
    CoordinatorLayout coordinatorlayout;
    CustomToolbar toolbar;
    AppBarLayout appbarlayout;
    LinearLayout lineBack1 ,lineBack;
    TextView lt_main_title;
    TextView tvBack;
    ImageView ivBack ;

    TextView follow_name_tv  ,fans_number_tv ,fans_name_tv ,tvCommentName   ,person_follow_tv ;
    private AnimationDrawable animationDrawable;
    private RelativeLayout relaLoad;

    TextView tweet_name_tv  , record_number_tv  , record_name_tv  ,  follow_number_tv   ;
    TextView days_tv  , zar_number_tv   , tweet_number_tv   , name_tv    , address_tv  ,tvCommentNum ;
    ImageView sex_iv  ,icon_iv , person_follow_iv ;
    LinearLayout person_follow_ll  ,tweet_ll  ,record_ll  ,sendmessage_ll  ,lineComments ;
    LinearLayout follow_ll , fans_ll;
    NoScrollViewpager  viewpager  ;
    /**
     * Holds the five pages in tab order: 0 dynamic, 1 record list, 2 comments, 3 follow, 4 fans.
     * The adapter reads this same list, and initTab and onClick use these indexes.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * loginUser is the session user, read again in initVIew and on every onResume. userById is the
     * server profile: it stays null until a fetch returns one, and follow and unfollow change its
     * relationship and fans in place.
     */
    UserDto loginUser ,userById;
    /**
     * Profile id from the intent extra "id". Every page is created with it and the fetch requests
     * it.
     */
    String id ;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper, and runnables posted from the follow worker threads run on the UI thread.
     */
    Handler handler = new Handler();
    UserService service = new UserService();
    PersonDataDynamicFragment  personDataDynamicFragment;
    PersonDataFollowFragment  personDataFollowFragment;
    /**
     * Static, so all instances share one value, which keeps the last write. The app bar listener
     * sets it true only while verticalOffset is 0 or more, which means fully expanded, and false
     * once the bar starts to collapse.
     */
    public static boolean isCanRefresh = false; //默认不能下拉刷新
    // 当前选中的tab
    public int defaultTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glide = Glide.with(this);
        evaluator = new ArgbEvaluator();
        BarManager.setBarColor(this  ,true);
        BarManager.setStatusBarDarkFont(this  , true );
        isPageStart = false ;
        setContentView(R.layout.activity_persondata_detail);
        // The extras are read before initVIew because every page is built with id.
        id = getIntent().getStringExtra("id");
        defaultTab = getIntent().getIntExtra("tab" , 0 );
        // View lookup must come before initVIew, which uses viewpager, toolbar and appbarlayout.
        findVIewbyId();
        initVIew();
        // The fetch starts last, once the pager and listeners exist, because its UI-thread
        // callback writes into these views and calls initTab.
        getPeronDataFromServer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 监听个人页面的变化
        loginUser = Sessions.getCurrentUser(this);

        // On the first resume userById is usually still null because the fetch is still running,
        // so this block mostly acts on later resumes, for example after returning from
        // EditUserInfoActivity. It acts only when the shown profile belongs to the logged-in user,
        // and it reads the header values from the session copy.
        if( loginUser !=null && userById != null  ) {
            if( loginUser.id.equals( userById.id )  ) {
                //设置头像
                if (!loginUser.photo.equals(userById.photo)) {
                    // The avatar is reloaded only when the session photo differs from the fetched
                    // one. userById is not updated here, so after a change the comparison stays
                    // against the server copy and the avatar is reloaded on every later resume.
                    if (!Utils.stringIsNull(loginUser.photo)){
                        glide.using(new GlideImageLoader(activity)).load(loginUser.photo).dontAnimate().bitmapTransform( new CropCircleTransformation(Glide.get(activity).getBitmapPool()) ).placeholder(R.drawable.default_avatar).into(icon_iv);
                    }else {
                        (  icon_iv ).setImageResource(R.drawable.default_avatar);
                    }
                }
                //设置昵称
                if (!Utils.stringIsNull(loginUser.nickname)){
                    // When there is no nickname, the mobile number is shown instead, as in
                    // setDataOnValue.
                    name_tv.setText(loginUser.nickname);
                }else {
                    name_tv.setText(loginUser.mobile );
                }
                //设置性别
                if (!Utils.stringIsNull(loginUser.sex )){
                    // Only "M"/"m" and "F"/"f" show an icon. Any other non-empty value, such as
                    // "U", hides it.
                    if ( loginUser.sex.equals("M")|| loginUser.sex.equals("m") ){
                        (  sex_iv ).setVisibility(View.VISIBLE);
                        (  sex_iv ).setImageResource(R.drawable.man);
                    }else if (loginUser.sex .equals("F") || loginUser.sex .equals("f") ){
                        (  sex_iv ).setVisibility(View.VISIBLE);
                        (  sex_iv ).setImageResource(R.drawable.woman);
                    }else{
                        (  sex_iv ).setVisibility(View.GONE);
                    }
                }else {
                    (  sex_iv ).setVisibility(View.GONE);
                }
                //设置地址省市区
                if (!Utils.stringIsNull(loginUser.provinceFormat ) && !Utils.stringIsNull(loginUser.cityFormat )){
                    // When province and city are equal the name is shown once, for example "A" and
                    // "A" shows "A". Otherwise both are joined by a space, as "A B".
                    if (loginUser.provinceFormat.equals( loginUser.cityFormat ) ){
                        TextUtil.setText(  address_tv , loginUser.provinceFormat);
                        (findViewById(R.id.address_right_iv)).setVisibility(View.VISIBLE);
                    }else {
                        TextUtil.setText( address_tv , loginUser.provinceFormat +" " +loginUser.cityFormat);
                        (findViewById(R.id.address_right_iv)).setVisibility(View.VISIBLE);
                    }
                }else {
                    TextUtil.setText( address_tv  , "");
                    (findViewById(R.id.address_right_iv)).setVisibility(View.GONE);
                }
                // Only the dynamic page is refreshed here, and only when isVisibleFront reports it
                // visible. The other pages keep what they show.
                if (personDataDynamicFragment != null ){
                    if (personDataDynamicFragment.isVisibleFront() ){
                        personDataDynamicFragment.onRefresh();
                    }
                }
            }
        }
    }

    /**
     * Builds the five pages from id, connects the adapter and the tab listener, and adds the app
     * bar listener that fades the back button.
     */
    private void initVIew() {
        loginUser = Sessions.getCurrentUser(this);
        // References to pages 0 and 3 are kept so onResume and notifyFollowFragmentRefresh can
        // call onRefresh on them.
        personDataDynamicFragment = PersonDataDynamicFragment.newInstance( id );
        personDataFollowFragment = PersonDataFollowFragment.newInstance( id );
        fragments .add( personDataDynamicFragment );
        fragments .add( PersonDataRecordDynamicLIstFragment.newInstance( id ));
        fragments .add( PersonDataCommentsFragment.newInstance( id ) );
        fragments .add( personDataFollowFragment );
        fragments .add( PersonDataFansFragment.newInstance( id ));
        // ViewPager keeps one page on each side of the current one. On tab 4, pages 3 and 4 stay
        // alive, and FragmentPagerAdapter may detach the views of the rest.
        viewpager.setOffscreenPageLimit( 1  );
        MyFragmentPagerAdapter   myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager() ,  fragments);
         viewpager.setAdapter(myFragmentPagerAdapter);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the header colours in step however the page changes. initTab calls
                // setCurrentItem with the index that is already current, and ViewPager does not
                // report a new selection for that, so this does not loop.
                initTab( position );
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewpager.setNoScroll(true);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        appbarlayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Negative while collapsing, down to minus this range when fully collapsed.
                int scrollRangle = appBarLayout.getTotalScrollRange();
                isCanRefresh = (verticalOffset >=0) ? true: false;
                // Alpha is the collapse fraction rounded to tenths. With a range of 300 and offset
                // -120, -0.4 becomes 0.4, and with offset -180 it becomes 0.6. With a range of 0,
                // 0/0 gives NaN, Math.round turns that into 0, and alpha stays 0.
                float alpha  = Math.abs(Math.round(verticalOffset*1.0f/scrollRangle*10))/10f;
                // Below half-collapsed the white back icon and text fade out as alpha grows: at
                // 0.4 they are drawn at 0.6. From 0.5 upward the dark versions fade in: at 0.6
                // they are drawn at 0.6. This produces a swap near the midpoint.
                if( alpha<0.5 )
                {
                    ivBack.setImageResource(R.drawable.back_image_white);
                    ivBack .setAlpha(1.0f-alpha);
                    tvBack .setTextColor(ContextCompat.getColor(activity, R.color.white));
                    tvBack .setAlpha(1.0f-alpha);

                }else{
                    ivBack.setImageResource(R.drawable.back_image);
                    ivBack .setAlpha(alpha);
                    tvBack .setTextColor(ContextCompat.getColor(activity, R.color.back_black));
                    tvBack .setAlpha(alpha);

                }
            }
        });
    }

    /**
     * Binds every view, shows the loading overlay, and routes all header clicks to onClick, where
     * they are told apart by view id.
     */
    private void findVIewbyId() {
        FrameLayout fl = (FrameLayout) findView(R.id.fl);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pushes the back-button frame below the status bar: the top margin is the status bar
        // height plus 18dp converted by Utils.dip2px.
        lp.setMargins(0, BarManager.getStatusBarHeight(activity) + Utils.dip2px(activity,18.0f) , 0, 0);
        fl.setLayoutParams(lp);
        relaLoad = (RelativeLayout)  findViewById(R.id.relaLoad);
        ImageView loading = (ImageView) findViewById(R.id.loading);
       // The cast requires the loading image's background to be an AnimationDrawable. It runs
       // until the first fetch ends.
       animationDrawable = (AnimationDrawable) loading
                .getBackground();
        animationDrawable.start();
        // The overlay starts visible and is padded by the status bar height.
        // getPeronDataFromServer hides it once.
        relaLoad.setPadding( 0 ,BarManager.getStatusBarHeight( activity ) , 0 ,0);
        relaLoad .setVisibility(View.VISIBLE);

        CollapsingToolbarLayout toolbar_layout = (CollapsingToolbarLayout )  findView(R.id.toolbar_layout);
        // With a transparent scrim, the header shows behind the status bar when collapsed.
        toolbar_layout.setStatusBarScrimColor( Color.TRANSPARENT );
        toolbar = (CustomToolbar)findView(R.id.toolBar);
        coordinatorlayout = (CoordinatorLayout)findView(R.id.coordinatorlayout);
        appbarlayout = (AppBarLayout)findView(R.id.appbarlayout);
        lineBack1 = (LinearLayout)findView(R.id.lineBack1);
        ivBack = (ImageView)findView(R.id.ivBack);
        tvBack = (TextView)findView(R.id.tvBack);
        lineBack = (LinearLayout)findView(R.id.lineBack);
        lt_main_title = (TextView)findView(R.id.lt_main_title);

        sex_iv = (ImageView)findView(R.id.sex_iv);
        person_follow_iv = (ImageView)findView(R.id.person_follow_iv);
        icon_iv = (ImageView)findView(R.id.icon_iv);
        name_tv = (TextView)findView(R.id.name_tv);
        address_tv = (TextView)findView(R.id.address_tv);

        days_tv = (TextView)findView(R.id.days_tv);
        zar_number_tv = (TextView)findView(R.id.zar_number_tv);
        person_follow_tv = (TextView) findView(R.id.person_follow_tv);
        tweet_number_tv = (TextView)findView(R.id.tweet_number_tv);
        tweet_name_tv = (TextView)findView(R.id.tweet_name_tv);
        record_number_tv = (TextView)findView(R.id.record_number_tv);
        record_name_tv = (TextView)findView(R.id.record_name_tv);
        follow_number_tv = (TextView)findView(R.id.follow_number_tv);
        follow_name_tv = (TextView)findView(R.id.follow_name_tv);
        fans_number_tv = (TextView)findView(R.id.fans_number_tv);
        fans_name_tv = (TextView)findView(R.id.fans_name_tv);
        tvCommentNum = (TextView)findView(R.id.tvCommentNum);
        tvCommentName = (TextView)findView(R.id.tvCommentName);

        person_follow_ll = (LinearLayout)findView(R.id.person_follow_ll);
        tweet_ll = (LinearLayout)findView(R.id.tweet_ll);
        record_ll = (LinearLayout)findView(R.id.record_ll);
        follow_ll = (LinearLayout)findView(R.id.follow_ll);
        fans_ll = (LinearLayout)findView(R.id.fans_ll);
        lineComments = (LinearLayout)findView(R.id.lineComments);
        viewpager = (NoScrollViewpager) findView(R.id.viewpager);
        person_data_not_mine_ll = (LinearLayout)findView(R.id.person_data_not_mine_ll);
         sendmessage_ll =  (LinearLayout)findView(R.id.sendmessage_ll);
        person_data_mine_ll = (LinearLayout)findView(R.id.person_data_mine_ll);

        // Each registered view is handled by id in onClick. A view listed here but not there does
        // nothing.
        lineBack1.setOnClickListener(this);
        lineBack.setOnClickListener(this);
        person_follow_ll.setOnClickListener(this);
        tweet_ll.setOnClickListener(this);
        record_ll.setOnClickListener(this);
        follow_ll.setOnClickListener(this);
        fans_ll.setOnClickListener(this);
        lineComments.setOnClickListener(this);
        sendmessage_ll.setOnClickListener(this);
        person_data_mine_ll.setOnClickListener(this);
        icon_iv.setOnClickListener(this);

    }


    /**
     * Shows the progress dialog, then loads the profile on a new thread. A non-null result is
     * stored in userById and drawn by setDataOnValue on the UI thread. It is called from onCreate
     * and after a login that returns RESULT_OK.
     */
    public void getPeronDataFromServer() {
        CommonUtil.showProgressDialog(this);
        //网络交互获得数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare gives this worker thread a message queue. The finally block quits
                // it, so the thread ends. CommonUtil.showToast posts the toast for a
                // BusinessException to the UI thread itself.
                Looper.prepare();
                try {
                     // Assigned on the worker thread. onResume and onClick read it later on the UI
                     // thread.
                     userById = service .persondata( id );
                    // A null result draws nothing, but the finally block still closes the dialog
                    // and hides the overlay.
                    if (userById != null ){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setDataOnValue();
                            }
                        });

                    }
                } catch (BusinessException be) {
                    CommonUtil.showToast(PersonDataDetailActivity.this, be.message);
                } catch (Exception e) {
                    // Failures other than BusinessException are only logged. The header keeps its
                    // layout defaults.
                    LogUtils.e("------" + e.toString());
                } finally {
                    CommonUtil.dismissProgressDialog();
                    // Only the first fetch, successful or not, hides the overlay and stops the
                    // animation. Reloads after a login skip this.
                    if (!isPersonData) {
                        isPersonData = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                 relaLoad  .setVisibility(View.GONE);
                                 animationDrawable  .stop();
                            }
                        });

                    }
                    Looper.myLooper().quit();
                }
            }
        }).start();
    }

    /**
     * Redraws the whole header from userById. It must run on the UI thread, and only after
     * userById is non-null, because every line reads it.
     */
    private void setDataOnValue() {
        //设置头像
        if (!Utils.stringIsNull(  userById.photo )){
            glide.using(new GlideImageLoader(activity)).load(  userById.photo ).dontAnimate().bitmapTransform( new CropCircleTransformation(Glide.get(activity).getBitmapPool()) ).placeholder(R.drawable.default_avatar).into(icon_iv);
        }else {
            (  icon_iv ).setImageResource(R.drawable.default_avatar);
        }
        //设置昵称
        if (!Utils.stringIsNull(  userById.nickname )){
            TextUtil.setText(   name_tv   ,   userById.nickname);
        } else   {
            TextUtil.setText(   name_tv   ,   userById.mobile );
        }
        // The toolbar title is cleared, so the name appears only in name_tv.
        TextUtil.setText(  lt_main_title  ,  "");

        //设置性别
        if (!Utils.stringIsNull(  userById.sex )){
            if ( userById.sex.equals("M")|| userById.sex.equals("m") ){
                (  sex_iv ).setVisibility(View.VISIBLE);
                (  sex_iv ).setImageResource(R.drawable.man);
            }else if (userById.sex .equals("F") || userById.sex .equals("f") ){
                (  sex_iv ).setVisibility(View.VISIBLE);
                (  sex_iv ).setImageResource(R.drawable.woman);
            }else{
                (  sex_iv ).setVisibility(View.GONE);
            }
        }else {
            (  sex_iv ).setVisibility(View.GONE);
        }


        //设置地址省市区
        if (!Utils.stringIsNull(userById.provinceFormat ) && !Utils.stringIsNull(  userById.cityFormat )){
            // Equal province and city show once, for example "A" gives "A". Different ones show as
            // "A B". The arrow icon appears only when both are non-empty.
            if (userById.provinceFormat.equals(  userById.cityFormat ) ){
                TextUtil.setText(  address_tv ,   userById.provinceFormat );
                (findViewById(R.id.address_right_iv)).setVisibility(View.VISIBLE);
            }else {
                TextUtil.setText( address_tv     ,   userById.provinceFormat +" " + userById.cityFormat);
                (findViewById(R.id.address_right_iv)).setVisibility(View.VISIBLE);
            }
        }else {
            TextUtil.setText(address_tv    ,""   );
            (findViewById(R.id.address_right_iv)).setVisibility(View.GONE);
        }

        // The texts are built by concatenation, so registerDay 30 appears as the number 30 inside
        // the sentence, and stars works the same way.
        TextUtil.setText(    days_tv        , "已加入工程汇" +   userById.registerDay+ "天"    );
        TextUtil.setText(    zar_number_tv  , "获得"   +   userById.stars+ "个赞"   );
        // The five counters are boxed with Integer.valueOf before being passed to
        // TextUtil.setText. followUser and unfollowUser later update fans_number_tv the same way.
        TextUtil.setText(tweet_number_tv    , Integer.valueOf(userById.tweets));
        TextUtil.setText(   record_number_tv    ,   Integer.valueOf(userById.recordTweets));
        TextUtil.setText(    follow_number_tv   ,   Integer.valueOf(userById.follows));
        TextUtil.setText(     fans_number_tv    ,   Integer.valueOf(userById.fans));
        TextUtil.setText(     tvCommentNum    ,   Integer.valueOf(userById.replys));
        // Each successful load selects defaultTab again, so a reload after a login also returns to
        // the starting tab.
        initTab( defaultTab);

        // Buttons are chosen last, from the relationship the server returned.
        loadRelationShip();
    }

    //根据关系显示按钮
    private void loadRelationShip() {
        // "M" shows the own-profile container and hides the other one. Any other code shows the
        // other container and styles its follow button. Only "F" also shows the send-message
        // button.
        if (userById.relationship.equals("M")   )  {
            (  person_data_mine_ll ).setVisibility(View.VISIBLE);//我自己
            (  person_data_not_mine_ll ).setVisibility(View.GONE);
        }else {
            (  person_data_mine_ll ).setVisibility(View.GONE);
            (  person_data_not_mine_ll ).setVisibility(View.VISIBLE);
            // "S" and "RM" get the same green follow style, and "RF" and "F" get the yellow one. A
            // code matching none of these branches leaves the buttons as they last were.
            if (userById.relationship.equals("S") ){//无关系
                (  sendmessage_ll )  .setVisibility(View.GONE);
                (  person_follow_ll )  .setVisibility(View.VISIBLE);
                (  person_follow_ll )  .setBackgroundResource(  R.drawable.rectangle_radius_circle_bg8_green_bg);
                (  person_follow_iv )  .setImageResource(R.drawable.follow_homepage);
                person_follow_tv.setText( "关注"   );
            }else if (userById.relationship .equals("F") ){// 互相关注
                (  sendmessage_ll )  .setVisibility(View.VISIBLE);
                (  person_follow_ll )  .setVisibility(View.VISIBLE);
                (  person_follow_ll )  .setBackgroundResource(  R.drawable.rectangle_radius_circle_bg8_yellow_bg);
                (  person_follow_iv )  .setImageResource(R.drawable.closely_homepage);
                person_follow_tv.setText( "互相关注"   );
            }else if (userById.relationship .equals("RF") ){//已关注
                (  sendmessage_ll )  .setVisibility(View.GONE);
                (  person_follow_ll )  .setVisibility(View.VISIBLE);
                (  person_follow_ll )  .setBackgroundResource(  R.drawable.rectangle_radius_circle_bg8_yellow_bg);
                (  person_follow_iv )  .setImageResource(R.drawable.followed_homepage);
                person_follow_tv.setText( "已关注"   );
            }else if (userById.relationship .equals("RM") ){//粉丝
                (  sendmessage_ll )  .setVisibility(View.GONE);
                (  person_follow_ll )  .setVisibility(View.VISIBLE);
                (  person_follow_ll )  .setBackgroundResource(  R.drawable.rectangle_radius_circle_bg8_green_bg);
                (  person_follow_iv )  .setImageResource(R.drawable.follow_homepage);
                person_follow_tv.setText( "关注"   );
            }
        }
    }





    /**
     * Switches the pager and highlights the count and label for the chosen index, greying the
     * other four pairs. For index 2, tvCommentNum and tvCommentName get load_more_color. ViewPager
     * clamps an index outside 0–4 to the nearest page, but then no pair is highlighted.
     */
    private void initTab( int index ) {
        viewpager.setCurrentItem(index);
         tweet_number_tv     .setTextColor( index == 0 ? getResources().getColor(R.color.load_more_color) :  getResources().getColor(R.color.black3)  );
         tweet_name_tv   .setTextColor( index == 0 ? getResources().getColor(R.color.load_more_color) :  getResources().getColor(R.color.persondata_grey)  );
         record_number_tv   .setTextColor( index == 1 ? getResources().getColor(R.color.load_more_color) :  getResources().getColor(R.color.black3) );
         record_name_tv   .setTextColor( index == 1 ? getResources().getColor(R.color.load_more_color) :  getResources().getColor(R.color.persondata_grey)   );
         tvCommentNum   .setTextColor( index == 2 ? getResources().getColor(R.color.load_more_color) :  getResources().getColor(R.color.black3)  );
         tvCommentName  .setTextColor( index == 2 ? getResources().getColor(R.color.load_more_color) :  getResources().getColor(R.color.persondata_grey)   );
         follow_number_tv   .setTextColor( index == 3 ? getResources().getColor(R.color.load_more_color) :  getResources().getColor(R.color.black3)  );
         follow_name_tv   .setTextColor( index == 3 ? getResources().getColor(R.color.load_more_color) :  getResources().getColor(R.color.persondata_grey)   );
         fans_number_tv   .setTextColor( index == 4 ? getResources().getColor(R.color.load_more_color) :  getResources().getColor(R.color.black3)  );
         fans_name_tv   .setTextColor( index == 4 ? getResources().getColor(R.color.load_more_color) :  getResources().getColor(R.color.persondata_grey)  );
    }
    @Override
    public void onClick(View view) {
        // Back, tab and profile actions are chosen by the clicked view's id. Ids with no case are
        // ignored.
        switch (view.getId()){
            case R.id.lineBack:
                onBackPressed();
                break;
            case R.id.lineBack1:
                onBackPressed();
                break;
            case R.id.tweet_ll:
                initTab(0);
                break;
            case R.id.record_ll:
                initTab(1);
                break;
            case R.id.follow_ll:
                initTab(3);
                break;
            case R.id.fans_ll:
                initTab(4);
                break;
            case R.id.icon_iv :
                // Opens the avatar in the image viewer as a one-item list at position 0, and only
                // once a profile with a photo has loaded.
                if(userById != null && !Utils.stringIsNull(userById.photo)) {
                    List<ImageBean> list = new ArrayList<>();
                    list.add(new ImageBean(userById.photo));
                    Intent intent = new Intent(activity, SHowViewPagerImageActivity.class);
                    intent.putExtra("images", (Serializable) list);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            case R.id.sendmessage_ll  :
                // Starts a private chat with the profile user by id and nickname. If not logged
                // in, it opens login instead, and an OK result reloads the profile.
                if (Utils .isLogin(this) ){
                    RongIM.getInstance()  .startPrivateChat( this   , userById.id , userById.nickname);
                }else {
                    Intent  intent = new Intent(this ,LoginActivity.class   );
                    startActivityForResult( intent    ,200);
                }
                break;
            case  R.id.person_follow_ll :
                if (Utils .isLogin(this) ){
                    // "F" or "RF" unfollows, "S" or "RM" follows, and "M" or any other code does
                    // nothing.
                    if (  userById .relationship.equals("F" ) || userById .relationship.equals("RF" )  ) {
                        unfollowUser();
                    }else if (  userById .relationship.equals("S" ) || userById .relationship.equals("RM" )  )  {
                        followUser();
                    }
                }else {
                    Intent  intent = new Intent(this ,LoginActivity.class   );
                    startActivityForResult( intent    ,200);
                }
                break;
            case  R.id.person_data_mine_ll :
                if (Utils .isLogin(this) ){
                    // Editing opens only while logged in. On return, onResume redraws the header
                    // from the session user.
                    CommonUtil.changeActivity(  this   , EditUserInfoActivity.class );
                }else {
                    Intent  intent = new Intent(this ,LoginActivity.class   );
                    startActivityForResult( intent    ,200);
                }
                break;
            case  R.id.lineComments :
                // Index 2 is the comments page, the only tab opened from lineComments.
                initTab(2 );
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 200, the login started from onClick, with RESULT_OK reloads the profile.
        // Its relationship and buttons are then redrawn from the new response.
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                case 200:
                    getPeronDataFromServer();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Refreshes page 3 only when it exists and reports itself visible. Otherwise the call has no
     * effect.
     */
    public void notifyFollowFragmentRefresh() {
        if(personDataFollowFragment != null && personDataFollowFragment.isVisibleFront() ){
            personDataFollowFragment.onRefresh();
        }
    }

    //ViewPager适配器
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * The same list instance as the activity's fragments field, so getItem returns those exact
         * fragments and getCount is 5.
         */
        ArrayList<Fragment> list;
        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
            super(fm);
            this.list = list;
        }
        @Override
        public int getCount() {
            return list.size();
        }
        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are empty because pages are chosen from the header counters, not from a title
            // strip.
            return "";
        }
}

    //关注
    private void followUser() {
        // Shows the progress dialog and calls followFriend on a new thread. On success it posts to
        // handler, which copies the returned relationship into userById, adds one fan locally, and
        // redraws the counter and buttons without fetching again.
        CommonUtil.showProgressDialog( this );
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    // The new relationship comes from the server reply, not from local rules.
                    UserWrapper wrapper = service.followFriend(  userById .id );
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            userById .relationship =  wrapper .relationship  ;

                            // The local count goes up by one, for example 10 becomes 11.
                            userById .fans ++  ;

                            TextUtil.setText(     fans_number_tv    ,   Integer.valueOf(userById.fans));
                           loadRelationShip();
                        }
                    });
                } catch (BusinessException be) {
                    // On a BusinessException the toast is shown, and relationship and fans stay as
                    // they were.
                    CommonUtil.showNetIconToast(PersonDataDetailActivity.this, be.message);
                } finally {
                     // The dialog is closed on both paths. On success, the posted update may run
                     // after the dialog has closed.
                     CommonUtil.dismissProgressDialog();
                     Looper.myLooper().quit();
                }
            }
        };
        new Thread(runnable).start();
    }

    //取消关注
    private void unfollowUser() {
        // Uses the same flow as followUser but calls unFollowFriend.
        CommonUtil.showProgressDialog( this );
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                     // This mirrors followUser, with the fan count lowered by one.
                     UserWrapper wrapper = service.unFollowFriend(  userById .id );
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            userById .relationship =  wrapper .relationship  ;
                            // The local count goes down by one, for example 11 becomes 10.
                            userById .fans -- ;
                            TextUtil.setText(     fans_number_tv    ,   Integer.valueOf(userById.fans));
                           loadRelationShip();
                        }
                    });

                } catch (BusinessException be) {
                    // On a BusinessException the toast is shown and the counts and buttons stay
                    // unchanged.
                    CommonUtil.showNetIconToast(PersonDataDetailActivity.this, be.message);
                } finally {
                    CommonUtil.dismissProgressDialog();
                    Looper.myLooper().quit();
                }
            }
        };
        new Thread(runnable).start();
    }

}
