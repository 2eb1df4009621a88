/*
 * Collects the fields for a new record and submits them. Name, stage and introduction are edited
 * in child screens and come back through onActivityResult. Building type and region are picked
 * from one shared bottom popup. A single photo is taken with the camera or chosen from the album
 * and handed to the uploader. publishRecordOut is filled in two steps: region and structure when
 * an item is picked, the text fields and image just before submit. isSave blocks duplicate
 * submits. After a successful publish the user can go on to look up the unfinished record and open
 * dynamic publishing for it.
 */
package com.cylarel.gch.activity.record;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.SelectChildrenAdapter;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.record.RecordsWrapper;
import com.cylarel.gch.callback.AdapterCallback;
import com.cylarel.gch.emojikeyboard.EmojiCommonUtils;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.record.PublishRecordOut;
import com.cylarel.gch.service.RecordService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.DialogUtils;
import com.cylarel.gch.utils.ImagesUploader;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

/**
 * Relies on the base class for findView, the mTitle field and the click listener that onClick
 * implements.
 */
public class PublishRecordActivity extends BaseFragmentActivity {
    final int MAX_PICTURES = 1;
    /**
     * INTRODUCR, STAGE, NAME and PUBLISH_DYNAMIC are request codes for the child screens.
     * onActivityResult tells the results apart only by these values, so they must stay distinct.
     */
    final int INTRODUCR = 2;
    final int STAGE = 3;
    final int NAME = 4;
    final int PUBLISH_DYNAMIC = 5;
    boolean PUBLISH_SECCESS = false;
    /**
     * Type tags are handed to the adapter together with a list and passed back in its callback.
     * The tag decides whether a tapped item fills structure or region.
     */
    final int CHOOSE_TYPE = 100;
    final int CHOOSE_REGIN = 200;
    /**
     * These request codes are given to GalleryFinal and come back in onHanlderSuccess, where both
     * lead to the same uploader reset.
     */
    final int REQUEST_CODE_CAMERA_GALLERY = 1049;  //相机
    final int REQUEST_CODE_ALBUM_GALLERY = 1048;   //照片

    TextView tvTitle;
    RelativeLayout no_photo_rl;
    RelativeLayout add_photo_rl;
    RelativeLayout record_name_rl;
    RelativeLayout record_type_rl;
    RelativeLayout record_regin_rl, record_stage_rl, record_intro_rl;
    TextView record_name_tv, record_type_tv, record_regin_tv, record_stage_tv, record_intro_tv;
    RoundAngleImageView add_photo_iv;
    Button submit_bt;

    private RequestManager glide;
    AlertView actionsheet;
    FunctionConfig config;

    /**
     * Created in initView and filled gradually: region and structure from the popup, then name,
     * description, stage name and image in submitRecord.
     */
    PublishRecordOut publishRecordOut;
    /**
     * Holds the chosen photo and its upload state. setOKClick reads its uploading count and
     * uploaded list, and submitRecord takes the first uploaded image.
     */
    ImagesUploader uploader = ImagesUploader.init(null, this);

    /**
     * Set while a publish is in flight so repeated taps on submit do not start a second one. It is
     * cleared after success or a BusinessException.
     */
    private boolean isSave;

    private SelectChildrenAdapter mCategaryAdapter2;
    private ListView mCategaryListView2;
    /**
     * One popup serves both the type picker and the region picker. The adapter's type tag decides
     * which field a tap fills.
     */
    public PopupWindow mPop2 = null;
    private View mPopView2 = null;

    RecordService recordService = new RecordService();
    /**
     * Created on the main thread in a field initializer, so runnables posted to it from the worker
     * thread in submitRecord run on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Kept so that a new lookup can cancel one that is still pending.
     */
    private Call<ResponseDto<RecordsWrapper>> noFinishRecordCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.glide = Glide.with(this);
        setContentView(R.layout.activity_publish_record);
        findViewByid();
        initView();
    }

    /**
     * The title text goes both to the view and to the base class field mTitle. Both popups are
     * built once here and reused on every open.
     */
    private void initView() {
        publishRecordOut = new PublishRecordOut();
        tvTitle.setText("创建项目");
        mTitle = "创建项目";
        initPop();
        initPop2();
    }

    private void initPop2() {
        mPopView2 = LayoutInflater.from(this).inflate(
                R.layout.pop_choose2, null);
        mPopView2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPop2 != null)
                    mPop2.dismiss();
            }
        });
        Button btn_cancel = (Button) mPopView2
                .findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPop2 != null)
                    mPop2.dismiss();
            }
        });

        // Full width and as tall as its content. showCategoryLocation anchors it to the bottom of
        // rl_parent.
        mPop2 = new PopupWindow(mPopView2, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        mPop2.setFocusable(false);
        mPop2.setOutsideTouchable(true);
        mPop2.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Closes the popup on touches outside it. The popup is not focusable, so the touch
        // itself still reaches the screen underneath.
        mPop2.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mPop2.dismiss();
                    return true;
                }
                return false;
            }
        });
        mPop2.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // 在dismiss中恢复透明度
            public void onDismiss() {
                WindowManager.LayoutParams lp = PublishRecordActivity.this.getWindow().getAttributes();
                lp.alpha = 1f;
                PublishRecordActivity.this.getWindow().setAttributes(lp);
            }
        });
        mPop2.setBackgroundDrawable(new BitmapDrawable());
        mCategaryListView2 = (ListView) mPopView2.findViewById(R.id.list);
        mCategaryAdapter2 = new SelectChildrenAdapter(this,
                new ArrayList<CodeItem>(), new AdapterCallback() {

            @Override
            public void request(Object product, int position, int type) {
                CodeItem children = (CodeItem) product;
                if (type == CHOOSE_REGIN) {

                    PublishRecordActivity.this.mPop2.dismiss();
                    publishRecordOut.region = (children.realmGet$code());
                    record_regin_tv.setText(children.realmGet$name());
                } else if (type == CHOOSE_TYPE) {
                    PublishRecordActivity.this.mPop2.dismiss();
                    publishRecordOut.structure = (children.realmGet$code());
                    record_type_tv.setText(children.realmGet$name());
                }

            }

            @Override
            public void request(Object product, int position) {

            }
        });
        mCategaryListView2.setAdapter(mCategaryAdapter2);
        mCategaryListView2.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 设置点击item的背景色的透明度
    }

    /**
     * Dims the window to 0.6 opacity while the popup is up, and the dismiss listener sets it back
     * to 1. The adapter's data and tag are replaced on every call, so the same list shows types or
     * regions.
     */
    private void showCategoryLocation(List<CodeItem> childrens, int type) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        mCategaryAdapter2.changedata(childrens, type, "");
        mCategaryListView2.bringToFront();

        mPop2.showAtLocation((View) findViewById(R.id.rl_parent), Gravity.BOTTOM, 0,
                0);
    }

    /**
     * The sheet's items map by position: 0 opens the camera, 1 opens the album. A fresh
     * crop-square config is built on every tap and kept in config so onRequestPermissionsResult
     * can reuse it once permission is granted.
     */
    private void initPop() {
        actionsheet = new AlertView(null, null, "取消", null,
                new String[]{"拍照", "从相册中选择"}, this, AlertView.Style.ActionSheet, new
                OnItemClickListener() {
                    public void onItemClick(Object o, int position) {
                        config = new FunctionConfig.Builder()
                                .setCropSquare(true)
                                .setEnableCrop(true)
                                .setEnablePreview(true)
                                .build();
                        if (position == 0) {
                            // 拍照
                            if (ContextCompat.checkSelfPermission(PublishRecordActivity.this, android.Manifest
                                    .permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                // Request code 7 is matched in onRequestPermissionsResult, which
                                // opens the camera if access is granted.
                                ActivityCompat.requestPermissions(PublishRecordActivity.this, new String[]{android
                                        .Manifest.permission.CAMERA}, 7);
                            } else {
                                GalleryFinal.openCamera(REQUEST_CODE_CAMERA_GALLERY, config, mOnHanlderResultCallback);
                            }
                        } else if (position == 1) {
                            // 从相册挑选
                            GalleryFinal.openGallerySingle(REQUEST_CODE_ALBUM_GALLERY, config,
                                    mOnHanlderResultCallback);
                        }
                        // Dismissed for either choice, after the camera or album has been started
                        // or permission requested.
                        actionsheet.dismiss();
                    }
                });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        switch (requestCode) {
            // 0X07 is the same value as the 7 used when requesting the camera permission.
            case 0X07: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GalleryFinal.openCamera(REQUEST_CODE_CAMERA_GALLERY, config, mOnHanlderResultCallback);
                } else {
                    CommonUtil.showToast(this, "拍照权限被拒绝");
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // A null or empty list changes nothing, so the previous preview and upload state
            // remain. Only the first photo is previewed, but the whole list goes to the uploader.
            if (resultList != null && !resultList.isEmpty()) {
                PhotoInfo photo = resultList.get(0);
                String path = photo.getPhotoPath();
                String url = "file://" + path;
                // Disk caching is off, so a new file at the same path is read fresh rather than
                // served from Glide's disk cache.
                glide.load(url).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).into(add_photo_iv);
                add_photo_iv.setVisibility(View.VISIBLE);
                no_photo_rl.setVisibility(View.GONE);
                // Both request codes hand the new list to uploader.reset.
                if (reqeustCode == REQUEST_CODE_CAMERA_GALLERY) {
                    uploader.reset(resultList);
                } else if (reqeustCode == REQUEST_CODE_ALBUM_GALLERY) {
                    uploader.reset(resultList);
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            CommonUtil.showToast(PublishRecordActivity.this, errorMsg);
        }
    };

    /**
     * Looks up all views and routes their clicks to onClick. It must run after setContentView, as
     * onCreate does.
     */
    private void findViewByid() {
        tvTitle = (TextView) findView(R.id.tvTitle);
        no_photo_rl = (RelativeLayout) findView(R.id.no_photo_rl);
        add_photo_rl = (RelativeLayout) findView(R.id.add_photo_rl);
        record_name_rl = (RelativeLayout) findView(R.id.record_name_rl);
        record_type_rl = (RelativeLayout) findView(R.id.record_type_rl);
        record_regin_rl = (RelativeLayout) findView(R.id.record_regin_rl);
        record_stage_rl = (RelativeLayout) findView(R.id.record_stage_rl);
        record_intro_rl = (RelativeLayout) findView(R.id.record_intro_rl);
        record_name_tv = (TextView) findView(R.id.record_name_tv);
        record_type_tv = (TextView) findView(R.id.record_type_tv);
        record_regin_tv = (TextView) findView(R.id.record_regin_tv);
        record_stage_tv = (TextView) findView(R.id.record_stage_tv);
        record_intro_tv = (TextView) findView(R.id.record_intro_tv);

        add_photo_iv = (RoundAngleImageView) findView(R.id.add_photo_iv);
        submit_bt = (Button) findView(R.id.submit_bt);

        findViewById(R.id.lineLeft).setOnClickListener(this);
        add_photo_rl.setOnClickListener(this);
        record_name_rl.setOnClickListener(this);
        record_type_rl.setOnClickListener(this);
        record_stage_rl.setOnClickListener(this);
        record_regin_rl.setOnClickListener(this);
        record_intro_rl.setOnClickListener(this);
        submit_bt.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent, nameIntent, introIntent;
        switch (view.getId()) {
            case R.id.lineLeft: {
                onBackPressed();
                break;
            }
            case R.id.add_photo_rl: {
                actionsheet.show();
                break;
            }
            case R.id.record_name_rl: {
                // The current text goes out as content so the child screen can start from it. The
                // result returns under NAME.
                nameIntent = new Intent(this, PublishRecordINputNameActivity.class);
                nameIntent.putExtra("content", record_name_tv.getText().toString());
                startActivityForResult(nameIntent, NAME);
                break;
            }
            case R.id.record_type_rl: {
                // The code list is copied into a new ArrayList before its first entry is removed,
                // so the list returned by childrenOfExtra is not altered. The list needs at least
                // one entry for remove(0).
                List<CodeItem> childCategory = new ArrayList<>();
                childCategory.addAll(Code.childrenOfExtra(Code.Function.RECODE_BUILDING_TYPE));
                childCategory.remove(0);
                showCategoryLocation(childCategory, CHOOSE_TYPE);
                break;
            }
            case R.id.record_regin_rl: {
                List<CodeItem> regionCategory = new ArrayList<>();
                // Same copy-and-drop-first pattern as the type list, this time for regions.
                regionCategory.addAll(Code.childrenOfExtra(Code.Function.RECORD_REGION));
                regionCategory.remove(0);
                showCategoryLocation(regionCategory, CHOOSE_REGIN);
                break;
            }
            case R.id.record_stage_rl: {
                intent = new Intent(this, PublishRecordEditStageActivity.class);
                intent.putExtra("content", record_stage_tv.getText().toString());
                startActivityForResult(intent, STAGE);
                break;
            }

            case R.id.record_intro_rl: {
                introIntent = new Intent(this, PublishRecordEditIntroActivity.class);
                introIntent.putExtra("content", record_intro_tv.getText().toString());
                startActivityForResult(introIntent, INTRODUCR);
                break;
            }
            case R.id.submit_bt: {
                // setOKClick shows its own toast when something is missing. isSave then stops a
                // second publish from starting while one is running.
                if (setOKClick()) {
                    if (!isSave) {
                        isSave = true;
                        submitRecord();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Copies the text fields into publishRecordOut, then publishes on a new thread, since
     * publishRecord is called directly and either returns or throws. get(0) relies on setOKClick
     * having found at least one uploaded image.
     */
    private void submitRecord() {
        publishRecordOut.name = record_name_tv.getText().toString();
        publishRecordOut.descriptions = record_intro_tv.getText().toString();
        publishRecordOut.stageName = record_stage_tv.getText().toString();
        publishRecordOut.image = uploader.getUploadedImages().get(0);
        CommonUtil.showProgressDialog(this);
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // The dialog is posted to the main thread. This thread's looper is quit in
                // finally, so the thread ends.
                Looper.prepare();
                try {
                    recordService.publishRecord(publishRecordOut);
                    // On success the choice dialog is posted to handler. Cancel returns RESULT_OK
                    // to the caller and closes this screen. Confirm looks up the unfinished record
                    // so its dynamic can be created.
                    PUBLISH_SECCESS = true;
                    isSave = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                    DialogUtils.ShowMessageDialog(PublishRecordActivity.this, "提示", "实录创建完成，是否立即创建动态？", "取消", "确定", new
                            DialogUtils.DialogCancleBack() {
                                @Override
                                public void canclecallBack() {
                                    PublishRecordActivity.this.setResult(Activity.RESULT_OK);
                                    PublishRecordActivity.this.finish();
                                }
                            }, new DialogUtils.DialogokBack() {
                                @Override
                                public void okcallBack() {
                                    getNoFinishRecord();
                                }
                            });
                        }
                    });
                } catch (BusinessException e) {
                    // The flag is cleared so the user can submit again, the progress dialog is
                    // hidden and the exception's message is shown.
                    isSave = false;
                    CommonUtil.dismissProgressDialog();
                    CommonUtil.showNetIconToast(PublishRecordActivity.this, e.message);
                } finally {
                    Looper.myLooper().quit();
                }
            }

        };
        new Thread(runnable).start();
    }

    /**
     * Shows progress, cancels any earlier pending lookup, then starts a new one, and onEndToDo
     * hides the dialog. Only a response carrying a record with a non-blank id and stageId opens
     * PublishRecordDynamicActivity with its id, stage and name. Otherwise this screen stays as it
     * is.
     */
    private void getNoFinishRecord() {
        CommonUtil.showProgressDialog(this);
        if (noFinishRecordCall != null) {
            noFinishRecordCall.cancel();
        }
        noFinishRecordCall = recordService.getNoFinishRecord(new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>
                () {
            @Override
            public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                RecordsWrapper wraper = dto.data;
                if (wraper != null && wraper.record != null && !Utils.stringIsNull(wraper.record.id) && !Utils
                        .stringIsNull("" + wraper.record.stageId)) {

                    Intent intent = new Intent(PublishRecordActivity.this, PublishRecordDynamicActivity.class);
                    intent.putExtra("recordId", wraper.record.id);
                    intent.putExtra("stageId", wraper.record.stageId);
                    intent.putExtra("stageName", wraper.record.stageName);
                    intent.putExtra("recordName", wraper.record.name);
                    startActivityForResult(intent, PUBLISH_DYNAMIC);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(PublishRecordActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                CommonUtil.dismissProgressDialog();
            }
        });
    }

    /**
     * Checks name, type, region, stage and intro in that order and stops at the first blank one:
     * check throws and its message is toasted. For example, a filled name with an empty type shows
     * the type prompt and returns false. Then the photo is checked: with 1 image still uploading
     * the toast starts with 1, and with none uploading and none uploaded it asks for a photo. Only
     * when every check passes does it return true.
     */
    private boolean setOKClick() {
        try {
            check(record_name_tv.getText().toString(), "请填写项目名称");
            check(record_type_tv.getText().toString(), "请选择工程类别");
            check(record_regin_tv.getText().toString(), "请选择所属地区");
            check(record_stage_tv.getText().toString(), "请填写目前施工阶段");
            check(record_intro_tv.getText().toString(), "请填写工程项目介绍");
            if (uploader.getUploadingImageCounts() > 0) {
                CommonUtil.showToast(this, uploader.getUploadingImageCounts() + "张图片正在上传,请稍后");
            } else if (uploader.getUploadedImages() == null || uploader.getUploadedImages().size() == 0) {
                CommonUtil.showToast(this, "请上传项目照片");
            } else {
                return true;
            }

        } catch (BusinessException e) {
            CommonUtil.showToast(this, e.message);
        }
        return false;
    }

    /**
     * Blank means null, empty or only whitespace, as StringUtils.isBlank defines it. The message
     * gets a fixed prefix before it is thrown.
     */
    private void check(String value, String message) throws BusinessException {
        if (StringUtils.isBlank(value)) {
            throw BusinessException.build("亲，" + message);
        }
    }

    /**
     * Only RESULT_OK results are used. The three text screens return their text as content, which
     * goes through the emoji filter into the matching view. A successful return from the dynamic
     * screen passes RESULT_OK up and closes this screen too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == INTRODUCR) {
                EmojiCommonUtils.spannableEmoticonFilter(record_intro_tv, data.getStringExtra("content"));
            } else if (requestCode == STAGE) {
                EmojiCommonUtils.spannableEmoticonFilter(record_stage_tv, data.getStringExtra("content"));
            } else if (requestCode == NAME) {
                EmojiCommonUtils.spannableEmoticonFilter(record_name_tv, data.getStringExtra("content"));
            } else if (requestCode == PUBLISH_DYNAMIC) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (actionsheet.isShowing()) {
            actionsheet.dismiss();
        } else if (mPop2.isShowing()) {
            mPop2.dismiss();
        } else {
            super.onBackPressed();
        }
    }

}
