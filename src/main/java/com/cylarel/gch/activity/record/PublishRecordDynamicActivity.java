/*
 * Screen for composing a post on a record stage, made of text (with emoji) and up to nine images.
 * Intent extras seed the shared publishDynamic object and the stage label. Images come from the
 * camera or album through GalleryFinal and are handed to ImagesUploader, which calls solve() back
 * to redraw the upload progress bar. The right title button checks the input, joins the uploaded
 * image URLs and publishes on a worker thread. Creating a new stage goes through
 * PublishRecordEditStageActivity and a worker-thread call, then getNoFinishRecord reloads the
 * record to learn the new stageId.
 */
package com.cylarel.gch.activity.record;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.SHowViewPagerImageActivity;
import com.cylarel.gch.adapter.photo.ChoosePhotoListAdapter;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.record.RecordsWrapper;
import com.cylarel.gch.emojikeyboard.CommentKeyBoard;
import com.cylarel.gch.emojikeyboard.EmojiCommonUtils;
import com.cylarel.gch.emojikeyboard.emoji.EmojiBean;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.project_circle.ImageBean;
import com.cylarel.gch.entity.record.PublishRecordDynamicOut;
import com.cylarel.gch.entity.record.PublishRecordStageOut;
import com.cylarel.gch.service.RecordService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ImageUploadSuccessInterface;
import com.cylarel.gch.utils.ImagesUploader;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.XGridView;
import com.keyboard.adpater.PageSetAdapter;
import com.keyboard.data.EmoticonEntity;
import com.keyboard.interfaces.EmoticonClickListener;
import com.keyboard.widget.EmoticonsEditText;
import com.liulishuo.magicprogresswidget.MagicProgressBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

/**
 * Also serves as the ImageUploadSuccessInterface for its own uploader, so upload progress lands in
 * solve().
 */
public class PublishRecordDynamicActivity extends BaseFragmentActivity implements ImageUploadSuccessInterface {

    RequestManager glide;
    /**
     * The two gallery request codes come back in mOnHanlderResultCallback, where they decide
     * between appending and replacing the image list.
     */
    static final int REQUEST_CODE_ALBUM_GALLERY = 1048;
    static final int REQUEST_CODE_CAMERA_GALLERY = 1049;
    FunctionConfig config;
    private ChoosePhotoListAdapter adapter;
    RelativeLayout new_stage_rl;//创建阶段
    TextView publish_dynamic_choose_circle_tv;
    EmoticonsEditText publish_dynamic_content_tv;
    XGridView publish_dynamic_image_gv;
    //图片进度
    FrameLayout images_fl;
    MagicProgressBar images_sb;
    TextView image_number_tv;
    CommentKeyBoard ckb;
    ImageView ivFace;
    TextView tvLengs;
    TextView tvRightTitle, tvTitle;
    /**
     * Request code for the stage editor; onActivityResult reacts only to this code with RESULT_OK.
     */
    final static int STAGE = 0x03;
    //图片上传封装
    ImagesUploader uploader = ImagesUploader.init(null, this);

    /**
     * Cap on images per post. The picker allows this minus the uploader's initialized count, and
     * canOpenAddCamera is checked against it.
     */
    static final int MAX_PICTURES = 9;
    /**
     * Outgoing request shared by the whole screen: recordId and stageId come from the intent,
     * stageId is replaced after a new stage is created, and content and imagez are filled in
     * save().
     */
    PublishRecordDynamicOut publishDynamic;
    RecordService recordService = new RecordService();
    AlertView actionsheet;
    String stageId, recordId, stageName, recordName;
    /**
     * Created during construction on the main thread, so worker threads post UI changes through
     * it.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glide = Glide.with(this);
        setContentView(R.layout.activity_publish_record_dynamic_new);
        initView();
    }

    private void initView() {
        publishDynamic = new PublishRecordDynamicOut();
        recordId = getIntent().getStringExtra("recordId");
        stageId = getIntent().getStringExtra("stageId");
        stageName = getIntent().getStringExtra("stageName");
        recordName = getIntent().getStringExtra("recordName");

        // Only non-empty extras are copied, so missing ones leave the request fields at their
        // defaults.
        if (!Utils.stringIsNull(stageId)) {
            publishDynamic.stageId = stageId;
        }
        if (!Utils.stringIsNull(recordId)) {
            publishDynamic.recordId = recordId;
        }

        tvRightTitle = (TextView) findViewById(R.id.tvRightTitle);
        tvRightTitle.setVisibility(View.VISIBLE);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        publish_dynamic_choose_circle_tv = (TextView) findViewById(R.id.publish_dynamic_choose_circle_tv);
        publish_dynamic_content_tv = (EmoticonsEditText) findViewById(R.id.publish_dynamic_content_tv);
        publish_dynamic_image_gv = (XGridView) findViewById(R.id.publish_dynamic_image_gv);
        images_sb = (MagicProgressBar) findView(R.id.images_sb);
        images_fl = (FrameLayout) findView(R.id.images_fl);
        image_number_tv = (TextView) findView(R.id.image_number_tv);
        new_stage_rl = (RelativeLayout) findView(R.id.new_stage_rl);
        findViewById(R.id.lineLeft).setOnClickListener(this);
        tvRightTitle.setOnClickListener(this);
        new_stage_rl.setOnClickListener(this);

        tvTitle.setText("发表实录动态");
        mTitle = "发表实录动态";
        tvRightTitle.setBackgroundResource(R.drawable.rectangle_radius_circle_bg6_white_bg);
        tvRightTitle.setText("发表");
        if (!Utils.stringIsNull(stageName)) {
            // The record-stage label is drawn only when a stage name was passed; the emoji filter
            // renders any emoticons inside the names.
            EmojiCommonUtils.spannableEmoticonFilter(publish_dynamic_choose_circle_tv, recordName + "-" + stageName);
        }
        initPop();
        // Registers this activity so the uploader reports each progress change through solve().
        uploader.setCallback(this);

        /**
         * 初始化底部布局内容
         */
        ckb = (CommentKeyBoard) findViewById(R.id.ckb);
        ivFace = (ImageView) findViewById(R.id.ivFace);
        ivFace.setOnClickListener(this);
        tvLengs = (TextView) findViewById(R.id.tvLengs);
        EmojiCommonUtils.initEmoticonsEditText(publish_dynamic_content_tv);

        publish_dynamic_content_tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {


                // Shows the current length against 5000, e.g. 120 typed characters gives
                // "120/5000". The count includes each emoticon's text.
                tvLengs.setText(s.length() + "/5000");


            }
        });
        publish_dynamic_content_tv.setFocusable(true);
        publish_dynamic_content_tv.setFocusableInTouchMode(true);
        publish_dynamic_content_tv.requestFocus();

        /**初始化内容**/
        PageSetAdapter pageSetAdapter = new PageSetAdapter();
        // Fills the emoji keyboard pages; clicks on them go to emoticonClickListener, which
        // inserts into the content field.
        EmojiCommonUtils.addEmoPageSetEntity(pageSetAdapter, this, emoticonClickListener);
        ckb.setAdapter(pageSetAdapter);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The stage editor returns the new stage name in the "content" extra.
        if (resultCode == Activity.RESULT_OK && requestCode == STAGE) {
            final String content = data.getStringExtra("content");
            newStage(content);

        }
    }

    /**
     * Shows a progress dialog and runs the blocking stage creation off the main thread. On success
     * the dialog stays up until getNoFinishRecord finishes. On a BusinessException it is dismissed
     * here.
     */
    private void newStage(final String content) {
        CommonUtil.showProgressDialog(this);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // 需要做一些初始化工作、创建Handler
                Looper.prepare();
                try {
                    recordService.newRecordStage(new PublishRecordStageOut(recordId, content));
                    // View changes must run on the main thread, so the label update and the
                    // follow-up request go through the main-thread handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            publish_dynamic_choose_circle_tv.setText(recordName + "-" + content);
                            getNoFinishRecord();
                        }
                    });
                } catch (BusinessException e) {
                    CommonUtil.dismissProgressDialog();
                    CommonUtil.showNetIconToast(PublishRecordDynamicActivity.this, e.message);
                    return;
                } finally {
                    // Runs on both the success and the error path and ends this thread's looper.
                    Looper.myLooper().quit();
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Holds the last request so that a new call to getNoFinishRecord cancels one still in flight.
     */
    private Call<ResponseDto<RecordsWrapper>> noFinishRecordCall;

    /**
     * Loads the unfinished record and takes its stageId as the stage just created, then attaches
     * it to the outgoing post. If the response has no data, stageId keeps its old value and no
     * success toast is shown.
     */
    private void getNoFinishRecord() {
        if (noFinishRecordCall != null) {
            noFinishRecordCall.cancel();
        }
        noFinishRecordCall = recordService.getNoFinishRecord(new RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>>() {

            @Override
            public void onSuccess(ResponseDto<RecordsWrapper> dto) {
                RecordsWrapper wraper = dto.data;
                if (wraper != null) {
                    stageId = wraper.record.stageId;
                    publishDynamic.stageId = stageId;
                    CommonUtil.showToast(PublishRecordDynamicActivity.this, "阶段创建成功");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                CommonUtil.showNetIconToast(PublishRecordDynamicActivity.this, t.getMessage());
            }

            @Override
            public void onEndToDo() {
                // Closes the dialog opened by newStage, whether the request succeeded or failed.
                CommonUtil.dismissProgressDialog();
            }
        });
    }

    /**
     * 相机 图库选择菜单
     */
    private void initPop() {
        // Action sheet with position 0 for the camera and position 1 for the album.
        actionsheet = new AlertView(null, null, "取消", null, new String[]{"拍照", "从相册中选择"}, this, AlertView.Style.ActionSheet, new OnItemClickListener() {

            @Override
            public void onItemClick(Object object, int position) {

                // Rebuilt on each click so the limits match the current images. For example, with
                // 3 images initialized in the uploader, the picker allows 6 more. The current
                // local selection is passed in as preselected.
                config = new FunctionConfig.Builder().setMutiSelectMaxSize(MAX_PICTURES - uploader.getInitializedImagesCount())
                        .setSelected(uploader.getLocalSelectedImages()).setEnablePreview(true).build();
                if (position == 0) {
                    // When the camera limit is reached, the sheet closes with a toast instead of
                    // opening the camera.
                    if (uploader.canOpenAddCamera(MAX_PICTURES)) {
                        if (ContextCompat.checkSelfPermission(PublishRecordDynamicActivity.this,
                                Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Request code 7 is handled in onRequestPermissionsResult, which opens
                            // the camera with the config stored just above.
                            ActivityCompat.requestPermissions(PublishRecordDynamicActivity.this,
                                    new String[]{Manifest.permission.CAMERA}, 7);
                        } else {
                            GalleryFinal.openCamera(REQUEST_CODE_CAMERA_GALLERY, config, mOnHanlderResultCallback);
                        }
                    } else {
                        CommonUtil.showToast(PublishRecordDynamicActivity.this, "超过图片数限制" + MAX_PICTURES + ",请删除一些再拍照");
                        actionsheet.dismiss();
                        // Returns early because the sheet was already dismissed on this path.
                        return;
                    }
                } else if (position == 1) {
                    GalleryFinal.openGalleryMuti(REQUEST_CODE_ALBUM_GALLERY, config, mOnHanlderResultCallback);
                }
                actionsheet.dismiss();
            }
        });
        publish_dynamic_image_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter gets the uploader's handler so that actions on grid items reach the
        // uploader.
        adapter = new ChoosePhotoListAdapter(this, glide, null, uploader.handler);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int desireSize = getResources().getDimensionPixelOffset(R.dimen.image_size);
        //计算图片大小
        int cols = screenWidth / desireSize;
        int space_size = getResources().getDimensionPixelOffset(R.dimen.space_size);
        // Item width is the screen width minus 20px of padding, the gaps between columns and 20dp,
        // divided by the column count. For example, with a 1080px screen, a 300px desired size (3
        // columns), 10px spacing and density 3, the result is (1080 - 20 - 20 - 60) / 3 = 326px.
        int itemSize = (screenWidth - 10 * 2 - (cols - 1) * space_size - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics())) / cols;


        adapter.setItemSize(itemSize);
        publish_dynamic_image_gv.setAdapter(adapter);
        publish_dynamic_image_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String url = adapter.getItem(i);
                // The ADD placeholder item opens the picker sheet after hiding the keyboard. Any
                // other item opens the full-screen preview at the tapped position.
                if (adapter.ADD.equals(url)) {
                    //图片添加
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
                    actionsheet.show();
                } else {
                    //图片预览
                    List<ImageBean> imageBeans = new ArrayList<>();
                    // The preview gets one ImageBean per display image from the uploader.
                    for (int j = 0; j < uploader.getCallbackDisplayImages().size(); j++) {
                        imageBeans.add(new ImageBean(uploader.getCallbackDisplayImages().get(j)));
                    }
                    Intent intent = new Intent(PublishRecordDynamicActivity.this, SHowViewPagerImageActivity.class);

                    // The ArrayList is Serializable, which this putExtra overload requires.
                    intent.putExtra("images", (Serializable) imageBeans);

                    intent.putExtra("position", i);
                    startActivity(intent);
                }
            }
        });


        //获取标签code
        List<HashMap<String, Object>> code = new ArrayList<>();
        // Turns each PROJECT_TAGS child into a code/name map. A null result leaves the list empty.
        List<CodeItem> tags = Code.children(Code.Function.PROJECT_TAGS);
        if (tags != null) {
            for (int i = 0; i < tags.size(); i++) {
                HashMap<String, Object> param = new HashMap<>();
                param.put("code", tags.get(i).realmGet$code());
                param.put("name", tags.get(i).realmGet$name());
                code.add(param);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 7: {
                // An empty result array means the request was cancelled, so it is treated the same
                // as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GalleryFinal.openCamera(REQUEST_CODE_CAMERA_GALLERY, config, mOnHanlderResultCallback);
                } else {
                    CommonUtil.showToast(this, "拍照权限被拒绝");
                }
                // Returns so that request 7 does not also reach the base implementation.
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the clicks wired up in initView: back, new stage, publish and emoji toggle.
        switch (v.getId()) {
            case R.id.lineLeft:
                finish();
                break;
            case R.id.new_stage_rl:
                Intent intent = new Intent(this, PublishRecordEditStageActivity.class);
                // The result comes back in onActivityResult, which creates the stage from the
                // returned name.
                startActivityForResult(intent, STAGE);
                break;
            case R.id.tvRightTitle:
                try {
                    // isSave blocks a second submit while one is already running. It is cleared
                    // after a successful publish or a business error.
                    if (setOKClick() && !isSave) {
                        isSave = true;
                        save();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ivFace:
                // Toggles the emoji panel, tied to the content field.
                ckb.toggleFuncView(CommentKeyBoard.FUNC_TYPE_EMOTION, publish_dynamic_content_tv);
                break;
        }
    }

    private boolean isSave;

    /**
     * Copies the text, joins the uploaded image URLs with commas and publishes on a worker thread.
     * For example, uploads "a" and "b" build "a,b," and the trailing comma is removed to give
     * "a,b". With no uploads, imagez keeps its previous value; setOKClick already requires at
     * least one upload.
     */
    private void save() {
        publishDynamic.content = publish_dynamic_content_tv.getText().toString();
        StringBuffer imageBuffer = new StringBuffer();
        if (uploader.getUploadedImages() != null && uploader.getUploadedImages().size() > 0) {
            for (String image : uploader.getUploadedImages()) {
                imageBuffer.append((image + ","));
            }
            publishDynamic.imagez = imageBuffer.length() > 0 ? imageBuffer.deleteCharAt(imageBuffer.length() - 1).toString() : "";
        }
        CommonUtil.showProgressDialog(this);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // 需要做一些初始化工作、创建Handler
                Looper.prepare();
                try {
                    // A blocking call. On success the screen finishes with RESULT_OK; on a
                    // BusinessException it stays open and shows the server message.
                    recordService.publishRecordDynamic(publishDynamic);
                    CommonUtil.showToast(PublishRecordDynamicActivity.this, "发布成功");
                    setResult(Activity.RESULT_OK);
                    isSave = false;
                    finish();
                } catch (BusinessException e) {
                    CommonUtil.dismissProgressDialog();
                    CommonUtil.showNetIconToast(PublishRecordDynamicActivity.this, e.message);
                    isSave = false;
                    return;
                } finally {
                    Looper.myLooper().quit();
                }
            }
        };
        new Thread(runnable).start();
    }


    /**
     * Checks run in order and stop at the first failure, each with its own toast: blank content,
     * then uploads still running (for example "2张图片正在上传,请稍后"), then no finished uploads. Returns
     * true only when all three pass.
     */
    private boolean setOKClick() {
        try {
            check(publish_dynamic_content_tv.getText().toString(), "请填写内容");
            if (uploader.getUploadingImageCounts() > 0) {
                CommonUtil.showToast(this, uploader.getUploadingImageCounts() + "张图片正在上传,请稍后");
                return false;
            }
            if (uploader.getUploadedImages().size() == 0) {
                CommonUtil.showToast(this, getString(R.string.at_least_one_image));
                return false;
            }
            return true;
        } catch (BusinessException e) {
            CommonUtil.showToast(this, e.message);
            return false;
        }
    }

    private void check(String param, String msg) throws BusinessException {
        // isBlank is true for null, empty or whitespace-only text. The thrown message becomes the
        // toast in setOKClick.
        if (StringUtils.isBlank(param)) {
            throw BusinessException.build("亲，" + msg);
        }
    }

    /**
     * 表情点击 监听
     */
    EmoticonClickListener emoticonClickListener = new EmoticonClickListener() {
        @Override
        public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {
            // The delete key removes text through EmojiCommonUtils. Other keys insert their emoji
            // text.
            if (isDelBtn) {
                EmojiCommonUtils.delClick(publish_dynamic_content_tv);
            } else {
                String content = null;
                // Both emoji types are accepted. Any other object, or one with empty text, inserts
                // nothing.
                if (o instanceof EmojiBean) {
                    content = ((EmojiBean) o).emoji;
                } else if (o instanceof EmoticonEntity) {
                    content = ((EmoticonEntity) o).getContent();
                }
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                // Inserts at the start of the cursor or selection, leaving any selected text in
                // place.
                int index = publish_dynamic_content_tv.getSelectionStart();
                Editable editable = publish_dynamic_content_tv.getText();
                editable.insert(index, content);
            }
        }
    };
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // An empty or null pick changes nothing.
            if (resultList == null || resultList.isEmpty()) {
                return;
            }

            // A camera shot is appended to the existing images. The album was opened with the
            // current selection preselected, so its result replaces the list.
            if (reqeustCode == REQUEST_CODE_CAMERA_GALLERY) {
                uploader.add(resultList);
            } else if (reqeustCode == REQUEST_CODE_ALBUM_GALLERY) {
                uploader.reset(resultList);
            }
            // Redraws the progress strip first, then refreshes the grid from the uploader's
            // display list.
            solve();
            adapter.update(uploader.getCallbackDisplayImages());
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            CommonUtil.showToast(PublishRecordDynamicActivity.this, errorMsg);

        }
    };

    @Override
    public void solve() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (uploader.getLocalSelectedImages().size() > 0) {
                    images_fl.setVisibility(View.VISIBLE);
                    float percent = ((float) uploader.getUploadedImages().size()) / uploader.getLocalSelectedImages().size();
                    images_sb.setPercent(percent);
                    image_number_tv.setText(uploader.getUploadedImages().size() + "/" + uploader.getLocalSelectedImages().size());
                    LogUtils.e("getLocalSelectedImages" + uploader.getLocalSelectedImages().size());
                    LogUtils.e("getUploadedImages" + uploader.getUploadedImages().size());
                    LogUtils.e("setPercent" + percent);
                    LogUtils.e("getPercent" + images_sb.getPercent());
                } else {
                    images_fl.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes the emoji panel first, then an open action sheet. Only after that does it
        // set RESULT_OK, hide the keyboard and leave the screen.
        if (ckb.isFaceShow()) {
            ckb.reset();
        } else {
            if (actionsheet.isShowing()) {
                actionsheet.dismiss();
                return;
            }
            setResult(Activity.RESULT_OK);
            Utils.hideSoftInput(activity);
            super.onBackPressed();
        }
    }
}
