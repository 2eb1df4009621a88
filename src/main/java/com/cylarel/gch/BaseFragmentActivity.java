/*
 * Base for FragmentActivity screens with the same lifecycle bookkeeping as the AppCompat base
 * (persisted screen-name list, ComponentsManager push and pop, permission check on resume,
 * analytics under mTitle), plus a preferences helper and shared report and favorite actions for
 * projects. alertProject asks for confirmation and then calls submitProject. submitProject
 * requires a logged-in user, runs the service call on a worker thread and shows the outcome as a
 * toast. For favorites it flips isFavorite and posts mChangeImgResults, so changeCollegeBtn
 * redraws mBtnColleage's icon on the main thread.
 */
package com.cylarel.gch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.cylarel.gch.dialog.ConfirmAlert;
import com.cylarel.gch.entity.ProjectEntity;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.permission.PermissionsActivity;
import com.cylarel.gch.permission.PermissionsChecker;
import com.cylarel.gch.service.AccusationService;
import com.cylarel.gch.service.FavoriteService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.SharedPreferencesUtils;
import com.cylarel.gch.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener{
    protected BaseFragmentActivity activity;
    protected String mTitle;
    private PermissionsChecker mPermissionsChecker; //权限
    protected boolean isPageStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // initComponents runs before anything else here, so mPrefUtils is ready for subclasses by
        // the time their own onCreate continues after super.
        initComponents();
        mPermissionsChecker = new PermissionsChecker(this);
        LogUtils.e(" activity fragment ->" + getClass().getSimpleName() + " onCreate");
        List<String> data = Utils.getActivityAndFragments();
        if (data == null) data = new ArrayList<>();
        String className = getClass().getSimpleName();
        // Keeps each simple class name once in the saved list; two classes with the same simple
        // name in different packages share one entry.
        if (!data.contains(className)){
            data.add(className);
            Utils.saveActivityAndFragments(data);
        }
        pushComponent();
    }

    /**
     * 入栈
     */
    public void pushComponent() {
        ComponentsManager.getComponentManager().pushComponent(this);
    }

    /**
     * 出栈
     */
    public void popComponent() {
        ComponentsManager.getComponentManager().popComponent(this);
    }


    protected SharedPreferencesUtils mPrefUtils = null;
    private void initComponents() {
        mPrefUtils = new SharedPreferencesUtils(this, R.string.pref_name);
    }


    @Override
    public void onClick(View v) {}

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not just at creation; the result for request code 999 comes
        // back through onActivityResult below.
        if (mPermissionsChecker.lacksPermissions(PermissionsChecker.PERMISSIONS)) {
            startPermissionsActivity();
        }
        if (Utils.stringIsNull(mTitle)) mTitle = getClass().getSimpleName();
        if (isPageStart) MobclickAgent.onPageStart(mTitle);
        MobclickAgent.onResume(this);
        LogUtils.e("MobclickAgent activity fragment ->" + getClass().getSimpleName() + " onResume");
    }

    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, 999, PermissionsChecker.PERMISSIONS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 权限被拒绝时关闭页面
        if (requestCode == 999 && resultCode == PermissionsActivity.PERMISSIONS_DENIED) finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Utils.stringIsNull(mTitle)) mTitle = getClass().getSimpleName();
        if (isPageStart) MobclickAgent.onPageEnd(mTitle);
        MobclickAgent.onPause(this);
    }


    //====================项目举报开始=====================//
    //记录是否收藏过
    protected boolean isFavorite = false;
    protected Button mBtnColleage;//收藏的按钮
    /**
     * Created when the activity is constructed, on the main thread, so work posted to it from the
     * worker thread in submitProject runs on the main thread.
     */
    final Handler collegeHandler = new Handler();
    /**
     * Without a current user it opens LoginActivity instead of asking; otherwise the confirm
     * button dismisses the dialog and submits the entity as an accusation.
     */
    protected void alertProject(Activity context, final ProjectEntity entity){
        UserDto userDto = Sessions.getCurrentUser(context);
        if (userDto == null){
            CommonUtil.changeActivity(context, LoginActivity.class, "tag");
        }else{
            ConfirmAlert.Builder builder = new ConfirmAlert.Builder(context);
            builder.setMessage("您确认要举报吗?");
            builder.setTitle("提示");
            builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    submitProject(context, ProjectEntity.ActionType.ACCUSATIONA.getCode(), entity);
                }
            });
            builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }



    /***
     * 提交举报或切换收藏状态
     * @param actionType
     * @param entity
     */
    protected void submitProject(final Activity context, final String actionType,final ProjectEntity entity) {
        // Checked again here because only the accusation path passes through alertProject's own
        // login check.
        UserDto userDto = Sessions.getCurrentUser(context);
        if (userDto == null){
            CommonUtil.changeActivity(context, LoginActivity.class, "tag");
        }else{
            try {
                CommonUtil.showProgressDialog(context);
                // The service call runs off the main thread; the worker prepares a Looper first,
                // which Android requires before a thread can create Handlers or Toasts, and quits
                // it in finally.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //消息处理器的前期操作
                        Looper.prepare();
                        String msg = "";
                        try {
                            // Any action code other than the accusation code is treated as a
                            // favorite toggle.
                            if (StringUtils.equals(actionType,ProjectEntity.ActionType.ACCUSATIONA.getCode())){
                                AccusationService accusationService = new AccusationService();
                                accusationService.submitInfo(entity);
                                msg = "举报成功";
                            }else{
                                FavoriteService favoriteService = new FavoriteService();
                                favoriteService.submitInfo(entity);
                                // The local flag flips only after submitInfo returns; if it throws
                                // BusinessException the flag and icon stay as they were and the
                                // exception's message is shown instead. Example: isFavorite false
                                // gives 已经收藏, sets it true, and the posted runnable switches the
                                // icon to already_collectedx.
                                if (isFavorite){
                                    msg = "已经取消收藏";
                                    isFavorite = false;
                                }else{
                                    msg = "已经收藏";
                                    isFavorite = true;
                                }
                                collegeHandler.post(mChangeImgResults);
                            }
                            CommonUtil.dismissProgressDialog();
                            CommonUtil.showToast(context,msg);
                        } catch (BusinessException e) {
                            CommonUtil.dismissProgressDialog();
                            CommonUtil.showToast(context,e.message);
                        } finally{
                            // Runs on every exit, including unchecked exceptions that skip both
                            // branches above, so the dialog is dismissed and the worker's Looper
                            // released.
                            CommonUtil.dismissProgressDialog();
                            Looper.myLooper().quit();
                        }
                    }
                });
                thread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //====================项目举报结束=====================//

    //收藏图标设置
    final Runnable mChangeImgResults = new Runnable() {
        public void run() {
            changeCollegeBtn();
        }
    };

    /**
     * Chooses the icon from isFavorite, sets its bounds to its minimum size because
     * setCompoundDrawables draws nothing without bounds, and places it above the button text;
     * nothing visible changes while mBtnColleage is null.
     */
    protected void changeCollegeBtn(){
        if (isFavorite){
            Drawable drawable= this.getResources().getDrawable(R.drawable.already_collectedx);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
            if (mBtnColleage != null){
                mBtnColleage.setCompoundDrawables(null,drawable,null,null);
            }
        }else{
            Drawable drawable= this.getResources().getDrawable(R.drawable.collection);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
            if (mBtnColleage != null){
                mBtnColleage.setCompoundDrawables(null,drawable,null,null);
            }
        }
    }
    protected <T> T findView(int ResourceId) {
        return (T) super.findViewById(ResourceId);
    }

    /**
     * Public and bounded to View, unlike findView, so callers outside subclasses can look up
     * children of any inflated view.
     */
    public <T extends View> T getView(View view, int viewId) {
        return (T) view.findViewById(viewId);
    }


    @Override
    protected void onDestroy() {
        // Pops this activity from ComponentsManager after the framework teardown, pairing the push
        // made in onCreate.
        super.onDestroy();
        popComponent();
    }

}
