/*
 * Shows a pop-up menu for taking a photo with the camera or picking one from the gallery,
 * optionally sends it to the system crop action, and returns the chosen file path to the caller.
 * Crop settings are read from intent extras in onCreate. Menu taps go through mHandler after a 200
 * ms delay, matching the menu's dismiss time. The camera, pick and crop steps each set mFilePath,
 * which setResult() places in the "file" extra. onActivityResult either starts cropping or
 * finishes the activity.
 */
package com.cylarel.gch.pic.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.cylarel.gch.BaseActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.pic.util.FileUtils;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.view.MenuRelativeLayout;

import java.io.File;

/**
 * 图片来源选择（photoSourceChoose）
 */
public class ActivityPhotoSourceChoose extends BaseActivity implements View.OnClickListener {

    private MenuRelativeLayout mMenuLayout = null;
    private RelativeLayout mCameraLayout = null;
    private RelativeLayout mPickLayout = null;
    private RelativeLayout mCancelLayout = null;
    private View rootLayout;

    /**
     * Tell the three launched activities apart in onActivityResult.
     */
    private final int REQUEST_CODE_PHOTO_PICK = 1001;
    private final int REQUEST_CODE_PHOTO_CAMERA = 1002;
    private final int REQUEST_CODE_PHOTO_CROP = 1003;

    /**
     * Message codes for mHandler, one for each menu action.
     */
    private final int MSG_WHAT_PHOTO_PICK = 1;
    private final int MSG_WHAT_PHOTO_CAMERA = 2;
    private final int MSG_WHAT_CANCEL = 3;

    //照相和本地选择的路径
    private String mFilePath = "";
    //是否需要裁剪
    private boolean mNeedCrop = false;
    //裁剪大小
    private int mCropWidth = 300;
    private int mCropHeight = 300;
    /**
     * With the defaults, a crop is a 1:1 square scaled to 300x300.
     */
    private int mCropAspectX = 1;
    private int mCropAspectY = 1;
    //输出文件保存格式,jpeg和png
    private Bitmap.CompressFormat mCropOutputFormat = Bitmap.CompressFormat.JPEG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_source_choose);
        getCropConfig();
        initView();
    }

    /**
     * Nothing is read unless the "crop" extra is present. Each other key is optional and keeps its
     * default, so crop=true with width=600 gives a 600x300 output at a 1:1 aspect.
     */
    private void getCropConfig() {
        Intent intent = getIntent();
        if (null != intent && intent.hasExtra("crop")) {
            mNeedCrop = intent.getBooleanExtra("crop", false);

            if (intent.hasExtra("width")) {
                mCropWidth = intent.getIntExtra("width", 300);
            }

            if (intent.hasExtra("height")) {
                mCropHeight = intent.getIntExtra("height", 300);
            }

            if (intent.hasExtra("aspectX")) {
                mCropAspectX = intent.getIntExtra("aspectX", 1);
            }

            if (intent.hasExtra("aspectY")) {
                mCropAspectY = intent.getIntExtra("aspectY", 1);
            }

            if (intent.hasExtra("file_format")) {
                mCropOutputFormat = (Bitmap.CompressFormat) intent.getSerializableExtra("file_format");
            }
        }
    }

    private void initView() {

        rootLayout = findViewById(R.id.layout_bg);
        mMenuLayout = (MenuRelativeLayout) findViewById(R.id.layout_menu);
        mCameraLayout = (RelativeLayout) findViewById(R.id.layout_camera);
        mPickLayout = (RelativeLayout) findViewById(R.id.layout_pick);
        mCancelLayout = (RelativeLayout) findViewById(R.id.layout_cancel);

        mCameraLayout.setOnClickListener(this);
        mPickLayout.setOnClickListener(this);
        mCancelLayout.setOnClickListener(this);
        rootLayout.setOnClickListener(this);

        // The 200 ms dismiss time matches the delays in onClick, so the menu is gone before the
        // next screen starts or the activity closes.
        mMenuLayout.setMenuPopTime(300);
        mMenuLayout.setMenuDismissTime(200);
        mMenuLayout.PopMenu();
    }

    @Override
    public void onClick(View v) {
        // Background and cancel taps dismiss the menu here. For camera and pick, the handler
        // dismisses it when the message arrives.
        switch (v.getId()) {
            case R.id.layout_bg:
            case R.id.layout_cancel: {
                mMenuLayout.DismissMenu();
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_CANCEL, 200);
                break;
            }
            case R.id.layout_camera: {
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_PHOTO_CAMERA, 200);
                break;
            }
            case R.id.layout_pick: {
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_PHOTO_PICK, 200);
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void finish() {
        if (null != rootLayout) {
        }
        super.finish();
    }

    /**
     * Every branch ends in finish() except the two that start cropping, which return so the
     * activity stays alive for the crop result. A cancelled step finishes without setting a
     * result, so the caller sees RESULT_CANCELED.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE_PHOTO_PICK) {
            if (resultCode != RESULT_CANCELED) {
                Uri uri = data.getData();
                if (null != uri) {
                    // Resolves the gallery's content URI to a file path through the DATA column.
                    // An empty path shows a toast and cancels.
                    String[] proj = {MediaStore.Images.Media.DATA};
                    ContentResolver mResolver = getContentResolver();
                    Cursor cursor = mResolver.query(uri, proj, null, null, null);
                    if (cursor != null) {
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        mFilePath = cursor.getString(column_index);
                        cursor.close();

                        if (TextUtils.isEmpty(mFilePath)) {
                            CommonUtil.showNetIconToast(this, "从相册获取图片失败");
                            setResult(RESULT_CANCELED);
                            finish();
                            return;
                        } else {
                            if (mNeedCrop) {
                                startCropPhoto();
                                return;
                            } else {
                                setResult();
                            }
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_PHOTO_CAMERA) {
            // The camera was told to write to mFilePath before it was launched, so the returned
            // data is not read.
            if (resultCode != RESULT_CANCELED) {
                if (mNeedCrop) {
                    startCropPhoto();
                    return;
                } else {
                    setResult();
                }
            }
        } else if (requestCode == REQUEST_CODE_PHOTO_CROP) {
            // mFilePath was switched to the crop output file in startCropPhoto, so this returns
            // the cropped image.
            if (resultCode != RESULT_CANCELED) {
                setResult();
            }
        }

        finish();
    }

    /**
     * Result sent back to the caller: RESULT_OK with the current mFilePath in the "file" extra.
     */
    private void setResult() {
        Intent intent = new Intent();
        intent.putExtra("file", mFilePath);
        setResult(RESULT_OK, intent);
    }

    /**
     * Crops the file at mFilePath into a new file. If starting the crop fails, for example because
     * no app handles the crop action, the uncropped path is returned instead.
     */
    private void startCropPhoto() {
        try {
            final Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(Uri.fromFile(new File(mFilePath)), "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", mCropAspectX);
            intent.putExtra("aspectY", mCropAspectY);
            intent.putExtra("outputX", mCropWidth);
            intent.putExtra("outputY", mCropHeight);
            intent.putExtra("noFaceDetection", true);
            // With return-data false, the cropped image is written to the EXTRA_OUTPUT file
            // instead of being returned inside the result intent.
            intent.putExtra("return-data", false);

            //裁剪结果写入新文件，通过MediaStore.EXTRA_OUTPUT指定
            String newFilePath = FileUtils.getTakePictureFilePath(getApplicationContext());
            Uri uriPic = Uri.fromFile(new File(newFilePath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriPic);

            startActivityForResult(intent, REQUEST_CODE_PHOTO_CROP);
            // Replaced only after a successful launch, so the fallback in the catch block still
            // returns the original file.
            mFilePath = newFilePath;
        } catch (Exception ex) {
            ex.printStackTrace();
            setResult();
            finish();
        }
    }

    /**
     * Created on the main thread with no looper argument, so messages run there and can start
     * activities and touch views.
     */
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_PHOTO_PICK: {
                    mMenuLayout.DismissMenu();
                    Intent intent = new Intent(
                            Intent.ACTION_PICK, null);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_CODE_PHOTO_PICK);
                }
                break;

                case MSG_WHAT_PHOTO_CAMERA: {
                    mMenuLayout.DismissMenu();

                    // A fresh target path is created for each capture, and its parent directory is
                    // made if needed, because the camera writes the full image to EXTRA_OUTPUT.
                    mFilePath = FileUtils.getTakePictureFilePath(ActivityPhotoSourceChoose.this.getApplicationContext());
                    File file = new File(mFilePath);
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mFilePath)));

                    startActivityForResult(intent, REQUEST_CODE_PHOTO_CAMERA);
                }
                break;

                case MSG_WHAT_CANCEL: {
                    finish();
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

}
