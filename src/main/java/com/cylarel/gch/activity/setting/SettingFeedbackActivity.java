/*
 * Collects a feedback message, a phone number and a set of photos, and posts them to
 * FeedbackService on a worker thread. Tapping the first grid cell opens an action sheet that
 * launches the GalleryFinal camera or multi-select gallery. Picker results arrive in
 * mOnHanlderResultCallback, which updates the shared ImagesUploader and pushes its display list to
 * the grid adapter. On submit, save() joins the uploader's uploaded image list into a
 * comma-separated string and sends it with the form text. The camera needs a runtime permission,
 * and the picker config is kept in a field so the permission callback can reuse it.
 */
package com.cylarel.gch.activity.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.SHowViewPagerImageActivity;
import com.cylarel.gch.adapter.FeedBackPhotoListAdapter;
import com.cylarel.gch.entity.project_circle.ImageBean;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.FeedbackService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ImagesUploader;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.Strings;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.XGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SettingFeedbackActivity extends BaseFragmentActivity implements View.OnClickListener {

    private RequestManager glide;//glide
    FeedbackView feedbackView;
    AlertView actionsheet;
    XGridView publish_dynamic_image_gv;
    /**
     * Cap on photos per feedback: the gallery's multi-select size is this minus the uploader's
     * initialized count, and the camera is refused once canOpenAddCamera reports the cap reached.
     */
    static final int MAX_PICTURES = 9;
    //拍照
    static final int REQUEST_CODE_CAMERA_GALLERY = 1049;
    //多图
    static final int REQUEST_CODE_ALBUM_GALLERY = 1048;
    FunctionConfig config;
    /**
     * Built during field initialization, before onCreate runs, with this activity. It is the one
     * image store that the picker callback, the grid adapter (through its handler) and save() all
     * read.
     */
    ImagesUploader uploader = ImagesUploader.init(null, this);
    private FeedBackPhotoListAdapter adapter;
    /**
     * Comma-joined uploaded images sent with the feedback; it keeps its empty start value when
     * nothing has been uploaded.
     */
    String imagez = "";
    /**
     * Both pickers report here, and the request code tells which one answered.
     */
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // A cancelled or empty pick leaves the uploader and grid untouched.
            if (resultList == null || resultList.isEmpty()) {
                return;
            }
            // Camera shots are appended to the current set. The album result replaces the set,
            // because the gallery opens with the current local selection pre-selected and so
            // returns the whole chosen set.
            if (reqeustCode == REQUEST_CODE_CAMERA_GALLERY) {
                uploader.add(resultList);
            } else if (reqeustCode == REQUEST_CODE_ALBUM_GALLERY) {
                uploader.reset(resultList);
            }
            // The grid is redrawn from the uploader's display list after either kind of change.
            adapter.update(uploader.getCallbackDisplayImages());
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            CommonUtil.showToast(SettingFeedbackActivity.this, errorMsg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The RequestManager is tied to this activity's lifecycle and is handed to the grid
        // adapter for image loading.
        glide = Glide.with(this);
        setContentView(R.layout.activity_me_settings_feedback);
        findViewById(R.id.lineLeft).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle)).setText("意见反馈");
        mTitle = "意见反馈";
        publish_dynamic_image_gv = (XGridView) findViewById(R.id.publish_dynamic_image_gv);
        // FeedbackView looks up its views in this layout, so it must come after setContentView.
        // initPop comes last because it uses the grid view found just above.
        feedbackView = new FeedbackView(this);
        initPop();
    }

    private void initPop() {
        actionsheet = new AlertView(null, null, "取消", null, new String[]{"拍照", "从相册中选择"}, this, AlertView.Style.ActionSheet,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Rebuilt on every sheet choice so the remaining slot count and
                        // pre-selection match the uploader's current state. It is stored in a
                        // field so onRequestPermissionsResult can open the camera with the same
                        // config.
                        config = new FunctionConfig.Builder()
                                .setMutiSelectMaxSize(MAX_PICTURES - uploader.getInitializedImagesCount())
                                .setSelected(uploader.getLocalSelectedImages())
                                .setEnablePreview(true)
                                .build();
                        if (position == 0) {
                            if (!uploader.canOpenAddCamera(MAX_PICTURES)) {
                                CommonUtil.showToast(SettingFeedbackActivity.this, "超过图片数限制" + MAX_PICTURES + ",请删除一些再拍照");
                                actionsheet.dismiss();
                                return;
                            }
                            // The request code 7 must match the case in
                            // onRequestPermissionsResult, which opens the camera once the
                            // permission is granted.
                            if (ContextCompat.checkSelfPermission(SettingFeedbackActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(SettingFeedbackActivity.this, new String[]{Manifest.permission.CAMERA}, 7);
                            } else {
                                GalleryFinal.openCamera(REQUEST_CODE_CAMERA_GALLERY, config, mOnHanlderResultCallback);
                            }

                        } else if (position == 1) {
                            GalleryFinal.openGalleryMuti(REQUEST_CODE_ALBUM_GALLERY, config, mOnHanlderResultCallback);
                        }
                        // Reached after either choice; the over-limit branch above dismisses the
                        // sheet on its own before returning.
                        actionsheet.dismiss();
                    }
                });
        publish_dynamic_image_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter starts with no images and receives the uploader's handler.
        adapter = new FeedBackPhotoListAdapter(this, glide, null, uploader.handler);

        // Column width is the screen width minus 20px, the gaps between columns and 20dp, split
        // across as many columns as whole image_size cells fit. With example values of a 1080px
        // screen, 300px cells (3 columns), 10px spacing and 20dp = 60px: (1080 - 20 - 2*10 - 60) /
        // 3 = 326px.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int imageWidth = getResources().getDimensionPixelOffset(R.dimen.image_size);
        int tempCount = screenWidth / imageWidth;
        int tempImageSpace = getResources().getDimensionPixelOffset(R.dimen.space_size);
        int tempColumnWidth = (screenWidth - 20 - ((tempCount - 1) * tempImageSpace)
                - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
                .getDisplayMetrics())) / tempCount;
        adapter.setItemSize(tempColumnWidth);
        publish_dynamic_image_gv.setAdapter(adapter);
        publish_dynamic_image_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The first cell hides the soft keyboard and shows the picker sheet. Any other
                // cell opens the image viewer with every display image wrapped as an ImageBean.
                if (position == 0) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    actionsheet.show();
                } else {
                    List<ImageBean> imageBeans = new ArrayList<ImageBean>();
                    for (int i = 0; i < uploader.getCallbackDisplayImages().size(); i++) {
                        imageBeans.add(new ImageBean(uploader.getCallbackDisplayImages().get(i)));
                    }
                    Intent intent = new Intent(SettingFeedbackActivity.this, SHowViewPagerImageActivity.class);
                    intent.putExtra("images", (Serializable) imageBeans);
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 7:
                // An empty grantResults array counts as a refusal, just like an explicit denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GalleryFinal.openCamera(REQUEST_CODE_CAMERA_GALLERY, config, mOnHanlderResultCallback);
                } else {
                    CommonUtil.showToast(SettingFeedbackActivity.this, "拍照权限被拒绝");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.submit:
                // Submitting while logged out opens the login screen instead of sending.
                if (!Utils.isLogin(SettingFeedbackActivity.this)) {
                    intent = new Intent(SettingFeedbackActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    save();
                }
                break;
            case R.id.lineLeft:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void save() {
        final String mobile = this.feedbackView.mobileView.getText().toString();
        final String content = this.feedbackView.contentView.getText().toString();
        StringBuffer sb = new StringBuffer();
        // Uploaded names are joined with commas and the trailing comma is removed; for example
        // ["a.jpg", "b.jpg"] gives "a.jpg,b.jpg".
        if (uploader.getUploadedImages() != null && uploader.getUploadedImages().size() > 0) {
            for (String s : uploader.getUploadedImages()) {
                sb.append(s + ",");
            }
            imagez = sb.length() > 0 ? sb.deleteCharAt(sb.length() - 1).toString() : "";
        }
        // The phone number must be non-empty and at most 20 characters; no other format check is
        // made here.
        if (Strings.isEmpty(mobile) || mobile.length() > 20) {
            CommonUtil.showToast(SettingFeedbackActivity.this, "您输入的电话号码不符合规则");
            return;
        }
        // Feedback needs text or at least one uploaded image; either one alone is enough.
        if (Strings.isEmpty(content) && uploader.getUploadedImages().size() == 0) {
            CommonUtil.showToast(SettingFeedbackActivity.this, "请填写反馈内容或上传图片");
            return;
        }
        final Activity activity = SettingFeedbackActivity.this;
        // The network post runs off the main thread. The activity is captured in a final local so
        // the runnable can pass it to the toasts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // No Looper is needed here: CommonUtil.showToast posts the toasts to the UI thread.
                try {
                    FeedbackService service = new FeedbackService();
                    service.post(mobile, content, imagez);
                    CommonUtil.showToast(activity, "谢谢您的反馈,我们会尽快处理");
                    // The screen closes only after a successful post; on any error it stays open
                    // with the form intact, so the user can resend.
                    finish();
                } catch (BusinessException e) {
                    // Business errors show the service's own message, while any other exception is
                    // logged and a generic failure toast is shown.
                    CommonUtil.showToast(activity, e.message);
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                    CommonUtil.showToast(activity, "提交失败,请稍后重试");
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open picker sheet and only leaves the screen when no sheet is
        // showing.
        if (actionsheet.isShowing()){
            actionsheet.dismiss();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Holds the form fields, found through the outer activity's findViewById, and routes the
     * submit button to the activity's onClick.
     */
    class FeedbackView {

        final Activity context;
        EditText contentView;
        EditText mobileView;
        Button submit;

        FeedbackView(final SettingFeedbackActivity parent) {
            super();
            this.context = parent;
            this.contentView = (EditText) findViewById(R.id.content);
            this.mobileView = (EditText) findViewById(R.id.mobile);
            this.submit = (Button) findViewById(R.id.submit);
            // The phone field is prefilled from the logged-in user when a session exists.
            UserDto currentUser = Sessions.getCurrentUser(parent);
            if (currentUser != null) {
                mobileView.setText(currentUser.mobile);
            }
            submit.setOnClickListener(parent);
            contentView.requestFocus();
            // Returning false leaves the keyboard's editor action to the default handling.
            contentView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    return false;
                }
            });
            contentView.setEnabled(true);
            // Puts the cursor after any existing text, which is empty unless the layout provides
            // some.
            contentView.setSelection(contentView.getText().length());
            mobileView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    return false;
                }
            });
            mobileView.setEnabled(true);
            // The phone field may hold the prefilled number, so its cursor also goes to the end.
            mobileView.setSelection(mobileView.getText().length());
        }
    }
}
