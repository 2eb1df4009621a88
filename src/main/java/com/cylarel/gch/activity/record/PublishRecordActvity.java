/*
 * Collects a new record's name, building type, region, construction stage, introduction and one
 * photo, checks them and publishes them through RecordService on a background thread. Name, stage
 * and introduction are edited in separate activities started for a result and written back in
 * onActivityResult. Type and region are picked from a bottom popup list filled from Code entries.
 * The photo comes from GalleryFinal through an action sheet and is handed to ImagesUploader. On
 * submit, setOKClick must pass before submitRecord fills publishRecordOut, after which the user
 * may go on to the unfinished record's dynamic screen through getNoFinishRecord.
 */
package com.cylarel.gch.activity.record;

import android.Manifest;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.cylarel.gch.BaseActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.SelectChildrenAdapter;
import com.cylarel.gch.api.record.RecordsWrapper;
import com.cylarel.gch.callback.AdapterCallback;
import com.cylarel.gch.entity.record.PublishRecordOut;
import com.cylarel.gch.service.RecordService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.DialogUtils;
import com.cylarel.gch.utils.ImagesUploader;
import com.cylarel.gch.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * findViewByid registers this activity as the click listener for the left title button, the photo
 * row, the five field rows and the submit button, so all their taps arrive in onClick.
 */
public class PublishRecordActvity extends BaseActivity {
    Button btn_title_right, btn_title_left, submit_bt;
    TextView tv_title, record_name_tv, record_type_tv, record_regin_tv, record_stage_tv, record_intro_tv;
    RelativeLayout add_photo_rl, record_name_rl, record_type_rl, record_regin_rl, record_stage_rl, record_intro_rl;
    ImageView add_photo_iv;

    AlertView actionsheet;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult; they differ from the
     * gallery codes 1049 and 1048 and from the permission code 0x07, so no result can be mistaken
     * for another.
     */
    static final int INTRODUCR = 2;
    static final int STAGE = 3;
    static final int NAME = 4;
    static final int MAX_PICTURES = 1;
    /**
     * Built during field initialization with this activity; setOKClick reads its in-progress and
     * finished counts, and submitRecord takes the first finished image.
     */
    ImagesUploader uploader = ImagesUploader.init(null, this);

    /**
     * Static, so the value outlives a single instance; onCreate resets it, a successful publish
     * sets it, and onKeyDown reads it to report RESULT_OK on back.
     */
    static boolean PUBLISH_SECCESS = false;

    //相册or拍照返回code
    static final int REQUEST_CODE_CAMERA_GALLERY = 1049;
    /**
     * Both codes come back to onHanlderSuccess as reqeustCode, and each branch there passes the
     * result list to uploader.reset.
     */
    static final int REQUEST_CODE_ALBUM_GALLERY = 1048;

    /**
     * Rebuilt on each action-sheet choice and kept as a field so onRequestPermissionsResult can
     * open the camera with the same settings once permission is granted.
     */
    FunctionConfig config;

    /**
     * Outgoing payload: the popup callbacks set region and structure as soon as an item is picked,
     * and submitRecord fills the remaining fields just before sending.
     */
    PublishRecordOut publishRecordOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset here because a previous instance may have left the static flag true.
        PUBLISH_SECCESS = false;
        setContentView(R.layout.activity_publish_record);
        // Views must be bound first, since initView writes tv_title and the popups later touch the
        // text views.
        findViewByid();
        initView();


    }


    private SelectChildrenAdapter mCategaryAdapter2;
    private ListView mCategaryListView2;
    /**
     * Passed to the adapter through changedata and echoed back as the type argument of request,
     * which decides whether the picked item fills the type field or the region field.
     */
    static final int CHOOSE_TYPE = 100;
    static final int CHOOSE_REGIN = 200;
    /**
     * One popup serves both the type list and the region list; only the adapter's data and type
     * change between uses.
     */
    public PopupWindow mPop2 = null;
    private View mPopView2 = null;

    private void initView() {
        publishRecordOut = new PublishRecordOut();
        tv_title.setText("创建项目");
        initPop();
        initPop2();
    }

    private void initPop2() {
        mPopView2 = LayoutInflater.from(this).inflate(R.layout.pop_choose2, null);
        // Tapping the popup's root view undoes the 0.6 window dimming applied in
        // showCategoryLocation and closes the popup.
        mPopView2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);

                if (mPop2 != null) {
                    mPop2.dismiss();
                }
            }
        });
        Button btn_cancel = (Button) mPopView2.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);

                if (mPop2 != null) {
                    mPop2.dismiss();
                }
            }
        });
        mPop2 = new PopupWindow(mPopView2, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being non-focusable, the popup does not take key events, so the back key reaches
        // onKeyDown, which closes it and restores the alpha there.
        mPop2.setFocusable(false);
        mPop2.setAnimationStyle(R.style.mypopwindow_anim_style);
        mPop2.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the popup closes it and consumes the event; any other touch is
                // left to normal handling.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mPop2.dismiss();
                    return true;
                }
                return false;
            }
        });
        mPop2.setBackgroundDrawable(new BitmapDrawable());

        mCategaryListView2 = (ListView) mPopView2.findViewById(R.id.list);
        // Starts with an empty list; showCategoryLocation loads the real items through changedata
        // before each display.
        mCategaryAdapter2 = new SelectChildrenAdapter(this,
                new ArrayList<CodeItem>(), new AdapterCallback() {

            @Override
            public void request(Object product, int position) {
            }

            @Override
            public void request(Object product, int position, int type) {

                CodeItem children = (CodeItem) product;
                if (type == CHOOSE_REGIN) {
                    WindowManager.LayoutParams lp = getWindow()
                            .getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    mPop2.dismiss();
                    publishRecordOut.region = children.code;
                    record_regin_tv
                            .setText(children.name);
                } else if (type == CHOOSE_TYPE) {
                    WindowManager.LayoutParams lp = getWindow()
                            .getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    mPop2.dismiss();
                    publishRecordOut.structure = children.code;
                    record_type_tv.setText(children.name);
                }


            }
        });
        mCategaryListView2.setAdapter(mCategaryAdapter2);
        mCategaryListView2.setSelector(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * Dims the window to alpha 0.6, reloads the adapter with the given items and type, and shows
     * the popup at the bottom of rl_parent; each way of closing it restores alpha 1 except an
     * outside touch.
     */
    private void showCategoryLocation(List<CodeItem> childrens, int type) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);

        mCategaryAdapter2.changedata(childrens, type, "");
        mCategaryListView2.bringToFront();
        mPop2.showAtLocation((View) findViewById(R.id.rl_parent), Gravity.BOTTOM, 0, 0);

    }


    private void initPop() {
        // Action sheet with a cancel button and two items: position 0 takes a picture, position 1
        // picks from the album.
        actionsheet = new AlertView(null, null, "取消", null, new String[]{"拍照", "从相册中选择"},
                this, AlertView.Style.ActionSheet, new OnItemClickListener() {

            @Override
            public void onItemClick(Object o, int position) {
                // Both sources ask for a square crop with cropping and preview enabled.
                config = new FunctionConfig.Builder()
                        .setCropSquare(true)
                        .setEnableCrop(true)
                        .setEnablePreview(true)
                        .build();
                if (position == 0) {
                    // Without camera permission the request goes out with code 0x07 and the camera
                    // is opened later in onRequestPermissionsResult instead of here.
                    if (ContextCompat.checkSelfPermission(PublishRecordActvity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(PublishRecordActvity.this, new String[]{Manifest.permission.CAMERA}, 0x07);
                    } else {
                        GalleryFinal.openCamera(REQUEST_CODE_CAMERA_GALLERY, config, mOnHanlderResultCallback);
                    }


                } else if (position == 1) {
                    GalleryFinal.openGallerySingle(REQUEST_CODE_ALBUM_GALLERY, config, mOnHanlderResultCallback);
                }
                // The sheet is closed after either choice, including while a permission request is
                // pending.
                actionsheet.dismiss();


            }
        });
    }

    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0x07:
                // An empty grantResults array counts as a refusal and shows the denial toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GalleryFinal.openCamera(REQUEST_CODE_CAMERA_GALLERY, config, mOnHanlderResultCallback);
                } else {
                    Toast.makeText(PublishRecordActvity.this, "拍照权限被拒绝", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Other request codes are left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }
    }

    /**
     * findView comes from BaseActivity; each result is cast to the widget type in the layout.
     * btn_title_right is bound but gets no click listener here.
     */
    private void findViewByid() {
        btn_title_right = (Button) findView(R.id.btn_title_right);
        btn_title_left = (Button) findView(R.id.btn_title_left);
        tv_title = (TextView) findView(R.id.tv_title);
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
        add_photo_iv = (ImageView) findView(R.id.add_photo_iv);
        submit_bt = (Button) findView(R.id.submit_bt);

        btn_title_left.setOnClickListener(this);
        add_photo_rl.setOnClickListener(this);
        record_name_rl.setOnClickListener(this);
        record_type_rl.setOnClickListener(this);
        record_stage_rl.setOnClickListener(this);
        record_regin_rl.setOnClickListener(this);
        record_intro_rl.setOnClickListener(this);
        submit_bt.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btn_title_left:
                finish();
                break;
            case R.id.add_photo_rl:
                actionsheet.show();
                break;
            case R.id.record_name_rl:
                Intent intent = new Intent(PublishRecordActvity.this, PublishRecordINputNameActivity.class);
                // The current text goes out under the "content" key so the editor can prefill it;
                // the edited text comes back under the same key.
                intent.putExtra("content", record_name_tv.getText().toString());
                startActivityForResult(intent, NAME);
                break;
            case R.id.record_type_rl:

                // Each tap copies the code children into a fresh list, so the adapter never holds
                // the list returned by Code.childrenOfExtra.
                ArrayList<CodeItem> childCategory = new ArrayList<CodeItem>();
                childCategory.addAll(Code.childrenOfExtra(Code.Function.RECODE_BUILDING_TYPE));

                showCategoryLocation(childCategory, CHOOSE_TYPE);
                break;
            case R.id.record_regin_rl:
                ArrayList<CodeItem> childCategory2 = new ArrayList<CodeItem>();
                childCategory2.addAll(Code.childrenOfExtra(Code.Function.RECORD_REGION));

                showCategoryLocation(childCategory2, CHOOSE_REGIN);

                break;
            case R.id.record_stage_rl:
                Intent intent_1 = new Intent(PublishRecordActvity.this, PublishRecordEditStageActivity.class);
                intent_1.putExtra("content", record_stage_tv.getText().toString());
                startActivityForResult(intent_1, STAGE);
                break;
            case R.id.record_intro_rl:
                Intent intent_2 = new Intent(PublishRecordActvity.this, PublishRecordEditIntroActivity.class);
                intent_2.putExtra("content", record_intro_tv.getText().toString());
                startActivityForResult(intent_2, INTRODUCR);
                break;
            case R.id.submit_bt:
                // setOKClick shows its own toast when it fails, so nothing else is done here in
                // that case.
                if (setOKClick()) {
                    submitRecord();
                }

                break;

            default:
                break;
        }

    }

    RecordService recordService = new RecordService();

    private void submitRecord() {
        // The three text fields are read only at submit time; region and structure were set
        // earlier when picked from the popup.
        publishRecordOut.name = record_name_tv.getText().toString();
        publishRecordOut.descriptions = record_intro_tv.getText().toString();
        publishRecordOut.stageName = record_stage_tv.getText().toString();
        // Reading index 0 relies on setOKClick having confirmed that at least one uploaded image
        // exists; only that first image is sent.
        publishRecordOut.image = uploader.getUploadedImages().get(0);
        CommonUtil.showProgressDialog(this);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Looper.prepare gives this worker thread a message loop; finally quits it so the
                // thread can end. The dialog is posted to the UI thread.
                Looper.prepare();
                try {
                    recordService.publishRecord(publishRecordOut);
                    // Set on the worker thread and read later on the UI thread in onKeyDown.
                    PUBLISH_SECCESS = true;
                    // UI work goes through handler, which was created on the main thread during
                    // field initialization and therefore posts to the main looper.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.dismissProgressDialog();
                    // Cancel ends the screen with RESULT_OK; confirm starts getNoFinishRecord,
                    // which opens the dynamic screen for the unfinished record.
                    DialogUtils.ShowMessageDialog(PublishRecordActvity.this, "提示", "实录创建完成，是否立即创建动态？", "取消", "确定"
                            , new DialogUtils.DialogCancleBack() {
                                @Override
                                public void canclecallBack() {
                                    // RESULT_OK tells the caller that a record was created.
                                    setResult(RESULT_OK);
                                    finish();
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
                    CommonUtil.dismissProgressDialog();
                    // On a BusinessException the success flag stays false and no dialog is shown;
                    // the exception's message appears in a toast.
                    CommonUtil.showNetIconToast(PublishRecordActvity.this, e.message);
                } finally {
                    Looper.myLooper().quit();
                }
            }
        };
        new Thread(runnable).start();

    }

    /**
     * Fetches the user's unfinished record on a worker thread with the same Looper setup as
     * submitRecord, then, on the UI thread, opens the dynamic screen for it.
     */
    private void getNoFinishRecord() {
        CommonUtil.showProgressDialog(this);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    final RecordsWrapper wraper = recordService.getNoFinishRecord();
                    // A null wrapper only closes the progress dialog, and the user stays on this
                    // screen.
                    if (wraper != null) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                CommonUtil.dismissProgressDialog();
                                // The record must exist and have a non-blank id and stageId; if
                                // any check fails the dialog is closed and nothing else happens.
                                if (wraper.record != null && !Utils.stringIsNull(wraper.record.id) && !Utils.stringIsNull(wraper.record.stageId + "")) {
                                    // Record id, stage id, stage name and record name go as
                                    // extras, and finish removes this screen so back does not
                                    // return to the finished form.
                                    Intent intent = new Intent(PublishRecordActvity.this, PublishRecordDynamicActivity.class);
                                    intent.putExtra("recordId", wraper.record.id);
                                    intent.putExtra("stageId", wraper.record.stageId);
                                    intent.putExtra("stageName", wraper.record.stageName);
                                    intent.putExtra("recordName", wraper.record.name);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });

                    } else {
                        CommonUtil.dismissProgressDialog();
                    }
                } catch (BusinessException e) {
                    CommonUtil.dismissProgressDialog();
                    CommonUtil.showNetIconToast(PublishRecordActvity.this, e.message);
                } catch (Exception e) {
                    CommonUtil.dismissProgressDialog();
                } finally {

                    Looper.myLooper().quit();
                }


            }
        };
        new Thread(runnable).start();

    }

    /**
     * The no-argument constructor binds to the looper of the creating thread, here the main
     * thread, since fields are initialized when the activity is built.
     */
    Handler handler = new Handler();

    /**
     * Returns true only when all five text fields are non-blank, no upload is still running and at
     * least one image has finished uploading. check throws on the first blank field in the order
     * name, type, region, stage, introduction, and only that field's message is shown.
     */
    private boolean setOKClick() {
        try {
            check(record_name_tv.getText().toString(), "请填写项目名称");
            check(record_type_tv.getText().toString(), "请选择工程类别");
            check(record_regin_tv.getText().toString(), "请选择所属地区");
            check(record_stage_tv.getText().toString(), "请填写目前施工阶段");
            check(record_intro_tv.getText().toString(), "请填写工程项目介绍");
            // Pending uploads are checked first: with 1 image still uploading, the toast reports
            // that count and submission is refused even if an earlier image finished.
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

    private void check(
            String value, String message) throws BusinessException {
        // isBlank treats null, empty and whitespace-only text as missing; the thrown message is
        // the given text with a fixed prefix.
        if (StringUtils.isBlank(value)) {
            throw BusinessException.build("亲，" + message);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only on RESULT_OK is data read, and it is expected to carry the "content" extra.
        if (resultCode == RESULT_OK) {
            if (requestCode == INTRODUCR) {
                record_intro_tv.setText(data.getStringExtra("content"));
            } else if (requestCode == STAGE) {
                record_stage_tv.setText(data.getStringExtra("content"));
            } else if (requestCode == NAME) {
                record_name_tv.setText(data.getStringExtra("content"));
            }
        }
    }

    /**
     * Back is handled in order: close the action sheet, else close the popup and restore alpha,
     * else after a successful publish finish with RESULT_OK; in any other case the default
     * handling runs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.actionsheet.isShowing()) {
                this.actionsheet.dismiss();
                return true;
            } else if (mPop2.isShowing()) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                mPop2.dismiss();
                return true;
            } else if (PUBLISH_SECCESS) {
                setResult(RESULT_OK);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared by the camera and the album calls and by the camera call made after permission is
     * granted.
     */
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // A null or empty list changes nothing; otherwise only the first photo is shown in
            // add_photo_iv, through a file URI built from its path.
            if (resultList != null && !resultList.isEmpty()) {
                PhotoInfo photo = resultList.get(0);
                String path = photo.getPhotoPath();
                // ImageLoader is initialized with a default configuration right before each
                // display.
                ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(PublishRecordActvity.this));
                ImageLoader.getInstance().displayImage("file://" + path, add_photo_iv);

                if (reqeustCode == REQUEST_CODE_CAMERA_GALLERY) {
                    uploader.reset(resultList);
                } else if (reqeustCode == REQUEST_CODE_ALBUM_GALLERY) {
                    uploader.reset(resultList);
                }
            }


        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Failures from either source only show the library's message; the image and upload
            // state stay as they were.
            Toast.makeText(PublishRecordActvity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };


}
