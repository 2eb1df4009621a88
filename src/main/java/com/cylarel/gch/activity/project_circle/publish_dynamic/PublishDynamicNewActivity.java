/*
 * Screen for composing a circle post that holds text with emoji, up to nine pictures and a target
 * circle. onCreate runs initView, which reads the optional circle extras, wires the views and the
 * emoji keyboard, and builds the picture action sheet and grid through initPop. Pictures come back
 * from GalleryFinal into mOnHanlderResultCallback and are handed to the ImagesUploader, which
 * reports progress by calling solve(). Tapping the right title runs setOKClick to validate, then
 * save, which fills the shared publishDynamic, sends it to CircleServiceNew on a worker thread and
 * finishes with RESULT_OK. The isSave flag keeps a second tap from starting a second save while
 * one is running.
 */
package com.cylarel.gch.activity.project_circle.publish_dynamic;

import android.Manifest;
import android.content.Context;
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
import android.util.DisplayMetrics;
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
import com.cylarel.gch.emojikeyboard.CommentKeyBoard;
import com.cylarel.gch.emojikeyboard.EmojiCommonUtils;
import com.cylarel.gch.emojikeyboard.emoji.EmojiBean;
import com.cylarel.gch.entity.project_circle.ImageBean;
import com.cylarel.gch.entity.project_circle.PublishDynamic;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.project_circle.CircleServiceNew;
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
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements ImageUploadSuccessInterface so the uploader can call solve() back as uploads
 * progress.
 */
public class PublishDynamicNewActivity extends BaseFragmentActivity implements ImageUploadSuccessInterface {
    RequestManager glide;
    /**
     * Request codes passed to GalleryFinal and checked in onHanlderSuccess, so camera results and
     * album results are handled differently.
     */
    static final int REQUEST_CODE_ALBUM_GALLERY = 1048;// 选择相册
    static final int REQUEST_CODE_CAMERA_GALLERY = 1049;// 选择相机
    TextView tvTitle;
    TextView tvRightTitle;
    TextView tvLengs;// 输入框输入的字符个数

    RelativeLayout publish_dynamic_choose_circle_rl;// 选择的圈子
    EmoticonsEditText publish_dynamic_content_tv;// 发表内容

    TextView publish_dynamic_choose_circle_tv;// 选择圈子
    XGridView publish_dynamic_image_gv;// 选择的图片
    MagicProgressBar images_sb;// 进度
    FrameLayout images_fl;// 进度
    TextView image_number_tv;// 进度
    CommentKeyBoard ckb;
    ImageView ivFace;

    /**
     * Filled step by step: circleId comes from the intent or the circle chooser, and content and
     * imagez are set in save just before sending.
     */
    PublishDynamic publishDynamic; // 用于保存发表动态的中间Java

    /**
     * Request code for the circle chooser, matched in onActivityResult.
     */
    public static final int CHOOSECIRCLE = 1;// 发表动态，选择圈子

    private ChoosePhotoListAdapter adapter;
    AlertView actionsheet;
    /**
     * Cap on pictures: the picker allows MAX_PICTURES minus the images the uploader already
     * counts, and the camera is refused once canOpenAddCamera says the cap is reached.
     */
    static final int MAX_PICTURES = 9;
    String circle_name;// 选择的圈子名称
    /**
     * Built at field initialisation with this as the second argument; initView also sets it as the
     * callback explicitly.
     */
    ImagesUploader uploader = ImagesUploader
            .init(null, this);

    CircleServiceNew circleService = new CircleServiceNew();
    FunctionConfig config;
    /**
     * Set true just before save() and reset on success or BusinessException, so repeated taps on
     * the publish button are ignored while a request is running.
     */
    private boolean isSave; // 是否正在保存
    int length;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Glide must exist before initView, because initPop hands it to the photo grid adapter.
        glide = Glide.with(this);
        setContentView(R.layout.activity_publish_dynamic_new);
        initView();

    }

    /**
     * 初始化值
     */
    private void initView() {
        publishDynamic = new PublishDynamic();
        String circle_id = getIntent().getStringExtra("circle_id");
        circle_name = getIntent().getStringExtra("circle_name");
        // The circle id extra is optional and is copied only when Utils.stringIsNull does not flag
        // it, so a post opened from a specific circle is preselected.
        if (!Utils.stringIsNull(circle_id))
            publishDynamic.circleId = circle_id;
        tvRightTitle = (TextView) findViewById(R.id.tvRightTitle);
        tvRightTitle.setVisibility(View.VISIBLE);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvLengs = (TextView) findViewById(R.id.tvLengs);
        publish_dynamic_choose_circle_tv = (TextView) findViewById(R.id.publish_dynamic_choose_circle_tv);
        publish_dynamic_content_tv = (EmoticonsEditText) findViewById(R.id.publish_dynamic_content_tv);
        publish_dynamic_image_gv = (XGridView) findViewById(R.id.publish_dynamic_image_gv);
        publish_dynamic_choose_circle_rl = (RelativeLayout) findViewById(R.id.publish_dynamic_choose_circle_rl);
        images_sb = (MagicProgressBar) findView(R.id.images_sb);
        images_fl = (FrameLayout) findView(R.id.images_fl);
        image_number_tv = (TextView) findView(R.id.image_number_tv);

        findViewById(R.id.lineLeft).setOnClickListener(this);
        tvRightTitle.setOnClickListener(this);
        publish_dynamic_choose_circle_rl.setOnClickListener(this);
        tvTitle.setText("发表动态");
        mTitle = "发表动态";
        tvRightTitle.setBackgroundResource(R.drawable.rectangle_radius_circle_bg6_white_bg);
        tvRightTitle.setText("发表");
        if (!Utils.stringIsNull(circle_name)) {
            publish_dynamic_choose_circle_tv.setText(circle_name);
        }

        initPop();
        // Registers this activity so the uploader's progress reaches solve().
        uploader.setCallback(this);
        ckb = (CommentKeyBoard) findViewById(R.id.ckb);
        ivFace = (ImageView) findViewById(R.id.ivFace);
        ivFace.setOnClickListener(this);
        // The edit text is prepared for emoticons before the emoji page set is attached to the
        // keyboard below.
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
                // Shows the current length against 5000, e.g. 12 characters gives "12/5000"; the
                // counter only displays the value and does not cut the text here.
                tvLengs.setText(s.length() + "/" + 5000);
            }
        });
        publish_dynamic_content_tv.setFocusable(true);
        publish_dynamic_content_tv.setFocusableInTouchMode(true);
        // Focus is requested so the user can type at once without tapping the field.
        publish_dynamic_content_tv.requestFocus();
        // The page set gets the emoji pages, whose taps go to emoticonClickListener, and is then
        // given to the comment keyboard.
        PageSetAdapter pageSetAdapter = new PageSetAdapter();
        //添加表情
        EmojiCommonUtils.addEmoPageSetEntity(pageSetAdapter, this,emoticonClickListener);
        //设置适配器
        ckb.setAdapter(pageSetAdapter);
    }
    /**
     * 输入框的每个表情事件监听器
     */
    EmoticonClickListener emoticonClickListener=new EmoticonClickListener() {

        @Override
        public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {

            // The keyboard's delete key removes content through EmojiCommonUtils instead of
            // inserting anything.
            if(isDelBtn){

                EmojiCommonUtils.delClick(publish_dynamic_content_tv);

            }else{

                // A tap with no item does nothing.
                if(o == null){
                    return;
                }
                String content=null;
                // Only EmojiBean and EmoticonEntity carry text; any other item type leaves content
                // null and is dropped by the empty check below.
                if(o instanceof EmojiBean){
                    content=((EmojiBean) o).emoji;
                }else if (o instanceof EmoticonEntity){
                    content=((EmoticonEntity)o).getContent();
                }

                if(TextUtils.isEmpty(content)){
                    return;
                }
                // Text goes in at the selection start, so with a range selected it is placed
                // before the selection rather than replacing it.
                int index = publish_dynamic_content_tv.getSelectionStart();
                Editable editable = publish_dynamic_content_tv.getText();
                editable.insert(index, content);

            }
        }
    };
    /**
     * 初始化actionsheet
     */
    private void initPop() {
        // 初始化actionsheet
        actionsheet = new AlertView(null, null, "取消", null,
                new String[]{"拍照", "从相册中选择"}, this, AlertView.Style.ActionSheet,
                new OnItemClickListener() {

                    @Override
                    public void onItemClick(Object o, int position) {

                        // Rebuilt on every sheet choice so the limit is current, e.g. with 3
                        // images already counted the picker allows 6 more; the current local
                        // images are preselected. Stored in a field because
                        // onRequestPermissionsResult reuses it to open the camera after a grant.
                        config = new FunctionConfig.Builder()
                                .setMutiSelectMaxSize(MAX_PICTURES
                                        - uploader.getInitializedImagesCount()).
                                        setSelected(uploader.getLocalSelectedImages())
                                        .setEnablePreview(true)// 预览
                                        .build();
                        if (position == 0) { // 拍照

                            // Stops before asking for permission when the picture cap is already
                            // reached, and tells the user to delete some first.
                            if (!uploader.canOpenAddCamera(MAX_PICTURES)) {

                                CommonUtil.showToast(PublishDynamicNewActivity.this, "超过图片数限制" + MAX_PICTURES + ",请删除一些再拍照");
                                actionsheet.dismiss();
                                return;
                            }

                            // Without camera permission it asks with request code 7; the camera is
                            // then opened from onRequestPermissionsResult instead of here.
                            if (ContextCompat.checkSelfPermission(PublishDynamicNewActivity.this, Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(PublishDynamicNewActivity.this, new String[]{Manifest.permission.CAMERA}, 7);
                            } else {
                                GalleryFinal.openCamera(REQUEST_CODE_CAMERA_GALLERY, config, mOnHanlderResultCallback);
                            }


                        } else if (position == 1) {// 本地相册
                            GalleryFinal.openGalleryMuti(REQUEST_CODE_ALBUM_GALLERY, config, mOnHanlderResultCallback);

                        }
                        // The sheet is closed after every choice, including when a permission
                        // dialog was shown.
                        actionsheet.dismiss();

                    }
                });

        // A transparent selector removes the default highlight on grid cells.
        publish_dynamic_image_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ChoosePhotoListAdapter(
                this, glide, null, uploader.handler);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int size = dm.widthPixels;
        int desireSize = getResources().getDimensionPixelOffset(
                R.dimen.image_size);
        // Columns are the screen width divided by image_size, and the cell width subtracts 20px,
        // the gaps between columns and 20dp. E.g. width 1080, image_size 240 gives 4 columns; with
        // space_size 10 and 20dp = 60px the cell is (1080-20-30-60)/4 = 242.
        int count = size / desireSize;
        int space_size = getResources().getDimensionPixelOffset(
                R.dimen.space_size);
        int width = (size - 20 - (count - 1) * space_size - (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
                        .getDisplayMetrics())) / count;
        adapter.setItemSize(width);
        publish_dynamic_image_gv.setAdapter(adapter);
        publish_dynamic_image_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos,
                                    long id) {
                String url = adapter.getItem(pos);
                // The adapter's ADD entry is the add-picture cell: the soft keyboard is hidden
                // first so it does not cover the action sheet.
                if (adapter.ADD.equals(url)) {
                    InputMethodManager imm = (InputMethodManager) PublishDynamicNewActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    actionsheet.show();
                } else {
                    // Any other cell opens the full-screen viewer with every display image, the
                    // tapped position, and the cell size as width and height.
                    List<ImageBean> imageBeans = new ArrayList<>();
                    for(int i=0;i<uploader.getCallbackDisplayImages().size();i++){
                        imageBeans.add(new ImageBean(uploader.getCallbackDisplayImages().get(i)));
                    }
                    Intent intent = new Intent(PublishDynamicNewActivity.this, SHowViewPagerImageActivity.class);
                    intent.putExtra("images",(Serializable)imageBeans);
                    intent.putExtra("position",pos);
                    intent.putExtra("width",width);
                    intent.putExtra("height",width);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 7:
                // An empty grantResults, as when the request is interrupted, is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //调用相机和处理结果
                    GalleryFinal.openCamera(REQUEST_CODE_CAMERA_GALLERY, config, mOnHanlderResultCallback);
                } else {
                    CommonUtil.showToast(this, "拍照权限被拒绝");
                }

                break;
            default:
                // Other request codes go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.publish_dynamic_choose_circle_rl:// 选择圈子

                Intent intent = new Intent(this,
                        PublishDynamicChooseCircleActivity.class);
                // The current circle id is sent so the chooser knows which circle is selected now.
                intent.putExtra("circle_id", publishDynamic.circleId);
                startActivityForResult(intent, CHOOSECIRCLE);
                break;
            case R.id.lineLeft:
                onBackPressed();
                break;
            case R.id.tvRightTitle:
                try {
                    // Validation runs first and shows its own toast on failure; the isSave check
                    // then blocks a second submission while one is in progress.
                    if (setOKClick() && !isSave) {
                        isSave = true;
                        save();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ivFace:
                ckb.toggleFuncView(CommentKeyBoard.FUNC_TYPE_EMOTION, publish_dynamic_content_tv);
                break;
            default:
                break;

        }
    }

    private void save() {
        // Content is read at save time, so edits up to the tap are included.
        publishDynamic.content = publish_dynamic_content_tv.getText().toString();

        StringBuffer imageBuffer = new StringBuffer();
        // When nothing is uploaded imagez is left as it was; setOKClick already refuses to save
        // with zero uploaded images.
        if (uploader.getUploadedImages() == null
                || uploader.getUploadedImages().size() == 0) {

        } else {
            for (String image : uploader.getUploadedImages()) {
                // Each URL is followed by a comma and the last comma is removed, e.g. ["a","b"]
                // gives "a,b," and then "a,b".
                imageBuffer.append(image + ",");
            }
            publishDynamic.imagez = imageBuffer.length() > 0 ? imageBuffer
                    .deleteCharAt(imageBuffer.length() - 1).toString() : "";
        }
        // The progress dialog is shown here on the UI thread and closed from the worker's finally
        // block on both outcomes.
        CommonUtil.showProgressDialog(this);
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // Gives this worker thread a Looper. The finally block quits it so the thread
                // ends.
                Looper.prepare();

                try {
                    // The network call runs off the main thread; on success the result carries
                    // circle_id back to the caller before finish().
                    circleService.addCircle(publishDynamic);
                    CommonUtil.showToast(PublishDynamicNewActivity.this, "发布成功");
                    Intent intent = new Intent();
                    intent.putExtra("circle_id", publishDynamic.circleId);
                    setResult(RESULT_OK, intent);// 发表成功
                    isSave = false;
                    finish();

                } catch (BusinessException e) {
                    isSave = false;
                    CommonUtil.dismissProgressDialog();
                    CommonUtil.showNetIconToast(PublishDynamicNewActivity.this,
                            e.message);
                    return;
                } finally {

                    CommonUtil.dismissProgressDialog();
                    Looper.myLooper().quit();
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Checks in order: blank content throws and its message is shown, pending uploads give a toast
     * such as "2张图片正在上传,请稍后", and zero uploaded images gives the at_least_one_image toast. It
     * returns true only when all three pass.
     */
    private boolean setOKClick() {

        try {
            check(publish_dynamic_content_tv.getText().toString(), "请填写内容");

            if (uploader.getUploadingImageCounts() > 0) {
                CommonUtil.showToast(this, uploader.getUploadingImageCounts()
                        + "张图片正在上传,请稍后");
                return false;
            }
            if (uploader.getUploadedImages().size() == 0) {
                CommonUtil.showToast(this, getString(R.string.at_least_one_image));
                return false;
            }
            return true;
        } catch (BusinessException e) {
            CommonUtil.showToast(this, e.message);
        }
        return false;
    }

    /**
     * StringUtils.isBlank treats null, empty and whitespace-only text as missing, and the thrown
     * message prefixes 亲， to the hint.
     */
    private void check(String str, String mag) throws BusinessException {
        if (StringUtils.isBlank(str)) {
            throw BusinessException.build("亲，" + mag);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled circle choice leaves the current circle unchanged.
        if (resultCode == RESULT_OK) {
            // Only the circle chooser result is handled; its circleIds and circleNames replace
            // both the stored id and the label shown.
            switch (requestCode) {
                case CHOOSECIRCLE:
                    String circleIds = data.getStringExtra("circleIds");
                    String circleNames = data.getStringExtra("circleNames");
                    publishDynamic.circleId = circleIds;
                    publish_dynamic_choose_circle_tv.setText(circleNames);
                    break;
            }
        }
    }

    /**
     * 进度条
     */
    @Override
    public void solve() {
        // The uploader may call this from a worker thread, so the view updates are posted to the
        // UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (uploader.getLocalSelectedImages().size() > 0) {
                    images_fl.setVisibility(View.VISIBLE);
                    // Progress is uploaded over selected, e.g. 3 of 5 gives 0.6 and the label
                    // "3/5"; the size check above keeps the divisor above zero.
                    float percents = ((float) uploader.getUploadedImages().size() / uploader.getLocalSelectedImages().size());
                    images_sb.setPercent(percents);

                    image_number_tv.setText(uploader.getUploadedImages().size() + "/" + uploader.getLocalSelectedImages().size());
                    LogUtils.e("getLocalSelectedImages" + uploader.getLocalSelectedImages().size());
                    LogUtils.e("getUploadedImages" + uploader.getUploadedImages().size());
                    LogUtils.e("setPercent" + percents);
                    LogUtils.e("getPercent" + images_sb.getPercent());
                } else {
                    // With no local images the progress area is hidden.
                    images_fl.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 图片经过回调处理后, 需要自己处理的事件,放到handler中处理
     */
    private Handler handler = new Handler();

    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, final List<PhotoInfo> resultList) {
            // A null or empty result list changes nothing.
            if (resultList != null && !resultList.isEmpty()) {

                if (reqeustCode == REQUEST_CODE_CAMERA_GALLERY) {// 相机回调
                    // 延迟500毫秒后再添加拍摄的图片
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Camera shots are appended to the uploader, and the grid is then
                            // redrawn from the uploader's full display list.
                            uploader.add(resultList);

                            List<String> lists = uploader.getCallbackDisplayImages();
                            adapter.update(lists);
                            solve();
                        }
                    }, 500);

                } else if (reqeustCode == REQUEST_CODE_ALBUM_GALLERY) {// 相册回调
                    // The album picker opened with the current selection preselected, so its
                    // result replaces the uploader's set through reset, and the grid is rebuilt
                    // from the returned photo paths.
                    uploader.reset(resultList);
                    List<String> photoPaths = new ArrayList<>();
                    for (int i = 0; resultList != null && resultList.size() > 0 && i < resultList.size(); i++) {
                        photoPaths.add(resultList.get(i).getPhotoPath());
                    }
                    adapter.update(photoPaths);
                    solve();
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Picker failures only show the library's message.
            CommonUtil.showToast(PublishDynamicNewActivity.this, errorMsg);
        }
    };

    @Override
    public void onBackPressed() {
        // Back first closes the emoji panel, then the action sheet; the screen is left only when
        // the soft keyboard is not showing, so with the keyboard up this override takes no action.
        if (ckb.isFaceShow()) {
            ckb.reset();
        }else if(actionsheet.isShowing()){
            actionsheet.dismiss();
        } else if(!ckb.isSoftKeyboardPop()){
            Utils.hideSoftInput(activity);
            super.onBackPressed();
        }
    }
}
