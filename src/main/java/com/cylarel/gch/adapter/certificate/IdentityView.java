/*
 * Drives an Activity's identity-certification form. The constructor looks up the views and builds
 * a reusable place-of-origin popup. init() loads the existing certification on a worker thread,
 * and bind() fills the form and calls switchEditMode(), which sets the buttons and only then
 * attaches the click listeners. Photos picked from the gallery appear locally at once and upload
 * on background threads, with two AtomicBoolean flags marking uploads in progress. save()
 * validates the form, copies it into the shared dto, submits it on a worker thread, refreshes the
 * session and finishes the Activity.
 */
package com.cylarel.gch.adapter.certificate;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.cylarel.gch.EditSingleItemActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.SelectChildrenAdapter;
import com.cylarel.gch.callback.AdapterCallback;
import com.cylarel.gch.entity.InPutTypeEntity;
import com.cylarel.gch.entity.certificate.CertificationDto;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.CertificateService;
import com.cylarel.gch.service.UpyunService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.storage.entity.area.City;
import com.cylarel.gch.storage.entity.area.Province;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.API;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Identity entity viewer
 *
 */
public final class IdentityView {

    /**
     * Backend used twice: init() calls certify() with no argument to load the current record, and
     * save() calls certify(dto) to submit it.
     */
    final CertificateService service;
    /**
     * Owning Activity, used for findViewById, window dimming, runOnUiThread, and setResult/finish
     * after a successful submit.
     */
    Activity context;
    public TextView realnameView;
    public TextView idcardnoView;
    public TextView tvUserCity;
    public ImageView stampImageView;
    public Button sumitView;
    public Button changeView;

    /**
     * save() accepts a photo only when its URL starts with this prefix. The upload threads also
     * write this exact value into dto while an upload is running.
     */
    public final static String DEFAULT_IMAGE = "http";
    /**
     * Filled by init(), read by switchEditMode() for the button label, and written by both upload
     * threads and by save() before submitting.
     */
    private CertificationDto dto;

    /**
     * The sex radio buttons are set from the loaded record in bind() and read in save().
     */
    RadioGroup sex_rg;
    RadioButton sex_man_rb;
    RadioButton sex_woman_rb;

    ImageView identity_positive_image;
    ImageView identity_reverse_image;
    /**
     * Front and back photo URLs. bind() sets them from the server, and each upload thread replaces
     * one when its upload returns; save() validates and submits these fields.
     */
    String image;
    String imageBack;
    /**
     * The front upload uses this flag and the back upload uses IMAGE_BACK_UPLOADING. Each upload
     * thread sets its flag before it starts and clears it in its finally block, and save()
     * refuses to submit while either is set.
     */
    private final AtomicBoolean IMAGE_UPLOADING = new AtomicBoolean(false);
    private final AtomicBoolean IMAGE_BACK_UPLOADING = new AtomicBoolean(false);

    /**
     * 从相册选择照片请求码
     */
    static final int REQUEST_CODE_GALLERY = 1049;

    /**
     * Session user captured at construction; save() passes its id and photo to API.setSelfHead
     * together with the newly entered real name.
     */
    UserDto currentUser;
    /**
     * The code fields hold the chosen province and city codes that save() checks and submits; the
     * format fields hold the display names joined into tvUserCity's text.
     */
    String tempprovence;
    String tempregion;
    String tempprovenceformat;
    String tempregionformat;
    /**
     * 籍贯选择弹出框
     */
    public PopupWindow mPop2 = null;
    /**
     * Inflated once in initPop2() and reused for both the province list and the city list.
     */
    private View mPopView2 = null;
    private ListView mCategaryListView2;
    private SelectChildrenAdapter mCategaryAdapter2;
    /**
     * Request codes passed to EditSingleItemActivity, one per field, so each edit request carries
     * a distinct value for realname or ID number.
     */
    public static final int REALNAME_RESPONSE = 60;
    public static final int IDCARDNO_RESPONSE = 1024;

    /**
     * Must run after the Activity has set its content view, because every widget is found through
     * context.findViewById. The change button starts hidden until switchEditMode() decides which
     * button to show.
     */
    public IdentityView(Activity context, CertificateService service){
        this.context = context;
        this.service = service;

        realnameView = (TextView) context.findViewById(R.id.realname);
        idcardnoView = (TextView) context.findViewById(R.id.identity_no);
        tvUserCity = (TextView) context.findViewById(R.id.tvUserCity);
        stampImageView = (ImageView) context.findViewById(R.id.identity_stamp_image);
        sumitView = (Button) context.findViewById(R.id.identity_sumit);
        changeView = (Button) context.findViewById(R.id.identity_change);
        changeView.setVisibility(View.GONE);

        // 性别单选框
        sex_rg = (RadioGroup) context.findViewById(R.id.sex_rg);
        sex_man_rb = (RadioButton) context.findViewById(R.id.sex_man_rb);
        sex_woman_rb = (RadioButton) context.findViewById(R.id.sex_woman_rb);
        // 证件照片
        identity_positive_image = (ImageView) context.findViewById(R.id.identity_positive_image);
        identity_reverse_image = (ImageView) context.findViewById(R.id.identity_reverse_image);

        // This container is made visible here and also serves as the anchor for the popup in
        // showCategoryLocation().
        View edit = context.findViewById(R.id.identity_edit_view);
        edit.setVisibility(View.VISIBLE);

        this.currentUser = Sessions.getCurrentUser(context);
        initPop2();
    }

    /**
     * Binding all click listeners
     */
    void listeners(){
        // setOnClickListener replaces any earlier listener, so repeated calls to listeners() from
        // switchEditMode or switchViewMode leave exactly one listener per view.
        idcardnoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the single-field editor with a title, a hint, the current trimmed value,
                // the request code and the string input type.
                CommonUtil.changeActivity(context, EditSingleItemActivity.class, "身份证号", "请输入您18位身份证号码", idcardnoView.getText().toString().trim(), IDCARDNO_RESPONSE, InPutTypeEntity.STRING.getCode());
            }
        });
        realnameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.changeActivity(context, EditSingleItemActivity.class, "真实姓名", "请输入您身份证上的名字", realnameView.getText().toString().trim(), REALNAME_RESPONSE, InPutTypeEntity.STRING.getCode());
            }
        });
        // Submit and change both call save(); switchEditMode() shows only one of the two buttons
        // at a time.
        sumitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        changeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // 从相册选择证件正面材料
        identity_positive_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both photo views use the same request code; the front and back uploads are told
                // apart by which callback object is passed, not by the code.
                GalleryFinal.openGallerySingle(REQUEST_CODE_GALLERY, mOnHanlderResultCallback);
            }
        });

        // 从相册选择证件反面材料
        identity_reverse_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryFinal.openGallerySingle(REQUEST_CODE_GALLERY, mOnHanlderResultCallback2);
            }
        });

        // 籍贯
        tvUserCity.setOnClickListener(new View.OnClickListener() {
            // Type 100 tells the adapter callback to treat the pick as a province, dismiss the
            // popup and reopen it with that province's cities.
            @Override
            public void onClick(View v) {
                //先显示省级
                showCategoryLocation(Province.of(),100);
            }
        });
    }

    /**
     * Builds the popup once: a cancel button, a tap on the popup root, and an outside touch each
     * dismiss it, and the list adapter's callback carries the two-step province-then-city
     * selection.
     */
    private void initPop2(){

        mPopView2 = LayoutInflater.from(context).inflate(R.layout.pop_choose2, null);
        mPopView2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resets the window alpha to 1.0, undoing the 0.6 dimming applied by
                // showCategoryLocation().
                WindowManager.LayoutParams params = context.getWindow().getAttributes();
                params.alpha = 1.0f;
                context.getWindow().setAttributes(params);
                if (mPop2 != null) {
                    mPop2.dismiss();
                }
            }
        });
        Button btn_cancel = (Button) mPopView2.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.LayoutParams params = context.getWindow().getAttributes();
                params.alpha = 1.0f;
                context.getWindow().setAttributes(params);
                if (mPop2 != null) {
                    mPop2.dismiss();
                }
            }
        });

        mPop2 = new PopupWindow(mPopView2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPop2.setFocusable(false);
        mPop2.setAnimationStyle(R.style.mypopwindow_anim_style);
        //点击外侧popWindow消失
        mPop2.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An outside touch is consumed by returning true; any other touch returns false
                // and passes on to the popup's own views.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mPop2.dismiss();
                    return true;
                }
                return false;
            }
        });

        mPop2.setBackgroundDrawable(new BitmapDrawable());
        mCategaryListView2 = (ListView) mPopView2.findViewById(R.id.list);
        // The adapter starts with an empty list; showCategoryLocation() swaps in the province or
        // city items together with the type that comes back here.
        mCategaryAdapter2 = new SelectChildrenAdapter(context, new ArrayList<CodeItem>(), new AdapterCallback() {
            @Override
            public void request(Object product, int position) {
            }

            @Override
            public void request(Object product, int position, int type) {
                CodeItem children = (CodeItem) product;

                // 选择了省份
                if (type == 100) {
                    // Province branch: undims and dismisses, then immediately reshows the same
                    // popup with City.of(code) and type 1, and remembers the province code and
                    // name.
                    WindowManager.LayoutParams params = context.getWindow().getAttributes();
                    params.alpha = 1.0f;
                    context.getWindow().setAttributes(params);

                    mPop2.dismiss();
                    //再显示地区
                    showCategoryLocation(City.of(children.realmGet$code()),1);
                    tempprovence=children.realmGet$code();
                    tempprovenceformat = children.realmGet$name();
                } else if (type == 1) {
                    // City branch: completes the selection. For example, province name "P" and
                    // city name "C" give the label "P-C", while the two codes are kept for save().
                    WindowManager.LayoutParams params = context.getWindow().getAttributes();
                    params.alpha = 1.0f;
                    context.getWindow().setAttributes(params);
                    mPop2.dismiss();
                    tempregion=children.realmGet$code();
                    tempregionformat = children.realmGet$name();
                    tvUserCity.setText(tempprovenceformat+"-"+tempregionformat);
                }
            }
        });
        mCategaryListView2.setAdapter(mCategaryAdapter2);
        // A transparent selector means a tapped row gets no highlight.
        mCategaryListView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Dims the window to 60% alpha, loads the given items into the shared adapter under the given
     * type, and shows the popup at the bottom of identity_edit_view. Every dismissal path in
     * initPop2 resets the alpha to 1.0 except the outside-touch interceptor.
     */
    private void showCategoryLocation(List<CodeItem> childrens,int type) {
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        params.alpha = 0.6f;
        context.getWindow().setAttributes(params);
        mCategaryAdapter2.changedata(childrens,type,"");
        mCategaryListView2.bringToFront();
        mPop2.showAtLocation((View) context.findViewById(R.id.identity_edit_view), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Initialize identity view
     */
    public void init(){
        // The progress dialog is dismissed both on success and on BusinessException. If certify()
        // returns null or a record with no identity, bind() is never called, so switchEditMode()
        // never attaches the click listeners.
        CommonUtil.showProgressDialog(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare() gives this worker thread a looper. Toasts are shown on the UI
                // thread, and the looper is quit in the finally block so the thread can end.
                Looper.prepare();
                try {
                    dto = service.certify();
                    CommonUtil.dismissProgressDialog();
                    if(dto != null && null != dto.identity){
                        bind(dto.identity);
                    }
                } catch (BusinessException e) {
                    CommonUtil.dismissProgressDialog();
                    CommonUtil.showToast(context, e.message);
                } finally {
                    Looper.myLooper().quit();
                }
            }
        }).start();
    }

    /**
     * Update identity view with given entity
     *
     * @param entity Identity entity to update view
     */
    void bind(final CertificationDto.Identity entity) {
        // UI updates are posted to the main thread, and switchEditMode() then posts its own
        // runnable. Both are posted from the same thread, so the button setup runs after the
        // fields are filled.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                realnameView.setText(entity.realname);
                idcardnoView.setText(entity.idcard);
                // Seeding image and imageBack from the server record lets save() pass its photo
                // checks without a new upload, provided the stored URLs start with DEFAULT_IMAGE.
                image = entity.image;
                imageBack = entity.imageBack;
                // 正面
                Picasso.with(context)
                        .load(Images.zoomToW200(entity.image))
                        .placeholder(R.drawable.item_defaut_img)
                        .into(identity_positive_image);
                // 反面
                Picasso.with(context)
                        .load(Images.zoomToW200(entity.imageBack))
                        .placeholder(R.drawable.item_defaut_img)
                        .into(identity_reverse_image);

                // Only the exact string "男" checks the man button; any other non-empty value
                // checks the woman button. An empty or null value leaves the group as it is.
                if (!Utils.stringIsNull(entity.sex)) {
                    if (entity.sex.equals("男")) {
                        sex_man_rb.setChecked(true);
                    } else {
                        sex_woman_rb.setChecked(true);
                    }
                }
                // Restoring the codes lets save() pass the place-of-origin check without a new
                // pick. The label is set only when both display names are present, and the format
                // fields used by the popup stay unset.
                tempprovence=entity.province;
                tempregion=entity.city;
                if ( !Utils.stringIsNull(entity.provinceFormat) && !Utils.stringIsNull(entity.cityFormat)){
                   tvUserCity.setText(entity.provinceFormat+"-"+entity.cityFormat);
                }

            }
        });
        switchEditMode(entity.status);
    }

    /**
     * Switch to edit mode
     */
    void switchEditMode(final String status){
        // The button label follows dto.identity.status, while visibility follows the status
        // parameter. bind() passes entity.status, so both come from the same record. Statuses
        // other than "O" and "X" keep the label from the layout.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 根据认证状态设置提交按钮文字
                if (dto != null && dto.identity != null) {
                    if ("O".equals(dto.identity.status)) {
                        sumitView.setText("更改认证资料");
                    } else if ("X".equals(dto.identity.status)) {
                        sumitView.setText("重新认证");
                    }
                }

                // 状态为"N"时显示提交按钮,否则显示更改按钮
                if("N".equals(status)){
                    sumitView.setVisibility(View.VISIBLE);
                    changeView.setVisibility(View.GONE);
                }else {
                    sumitView.setVisibility(View.GONE);
                    changeView.setVisibility(View.VISIBLE);
                }

                // 展示"已实名"的标签
                if ("Y".equals(status)) {
                    stampImageView.setVisibility(View.VISIBLE);
                } else {
                    stampImageView.setVisibility(View.GONE);
                }
                listeners();
            }
        });
    }

    /**
     * Switch to view mode
     */
    void switchViewMode(final String status){
        // Always shows the change button. The stamp is shown for "Y" but is never hidden here, so
        // it keeps whatever visibility it already had.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sumitView.setVisibility(View.GONE);
                changeView.setVisibility(View.VISIBLE);
                if("Y".equals(status)){
                    stampImageView.setVisibility(View.VISIBLE);
                }
                listeners();
            }
        });
    }

    /**
     * Save identity
     */
    public void save(){
        // Checks run in a fixed order, and the first one that fails shows a toast and returns, so
        // the user sees one problem at a time.
        String idcardno = idcardnoView.getText().toString().trim();
        String realname = realnameView.getText().toString().trim();

        // An empty ID number passes this check; only a non-empty value is run through
        // Utils.isIdCard.
        if(!Utils.stringIsNull(idcardno) && !Utils.isIdCard(idcardno)){
            Toast.makeText(context, "18位身份证号码不符合规则", Toast.LENGTH_SHORT).show();
            return;
        }

        // The trimmed name must be 2 to 10 characters inclusive. For example, a 2-character name
        // passes, while an empty or 11-character name fails.
        if(realname.length() < 2 || realname.length() > 10) {
            Toast.makeText(context, "真实姓名不符合规则", Toast.LENGTH_SHORT).show();
            return;
        }

        // image changes only when an upload returns, so an earlier server URL can still pass this
        // check while a new upload is running; the flag check below then catches that case.
        if (image == null || !image.startsWith(DEFAULT_IMAGE)) {
            Toast.makeText(context, "您的身份证图片还未上传", Toast.LENGTH_SHORT).show();
            return;
        }

        if (imageBack == null || !imageBack.startsWith(DEFAULT_IMAGE)) {
            Toast.makeText(context, "您的身份证图片还未上传", Toast.LENGTH_SHORT).show();
            return;
        }

        if (IMAGE_UPLOADING.get() || IMAGE_BACK_UPLOADING.get()) {
            Toast.makeText(context, "请待身份证图片上传完毕再提交", Toast.LENGTH_SHORT).show();
            return;
        }

        if (Utils.stringIsNull(tempprovence) || Utils.stringIsNull(tempregion)) {
            Toast.makeText(context, "请选择您的籍贯", Toast.LENGTH_SHORT).show();
            return;
        }


        // If neither radio button is checked, the sex value loaded from the server is left
        // unchanged.
        if (sex_man_rb.isChecked()) {
            dto.identity.sex = "M";
        } else if (sex_woman_rb.isChecked()) {
            dto.identity.sex = "F";
        }

        if (dto == null) {
            dto = new CertificationDto();
        }
        // The form values are copied into the same dto object that the upload threads write to,
        // and that object is what gets submitted.
        dto.identity.idcard = idcardno;
        dto.identity.realname = realname;
        dto.identity.province = tempprovence;
        dto.identity.city = tempregion;

        dto.identity.imageBack = imageBack;
        dto.identity.image = image;

        // On success the thread shows a toast, refreshes the session with a minimal UserDto
        // holding the new real name and status "O", updates the head via API, then sets RESULT_OK
        // and finishes. On BusinessException only a toast is shown and the Activity stays open.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    service.certify(dto);
                    CommonUtil.showToast(context, "您的认证信息已提交,请等待审核");

                    UserDto user = new UserDto();
                    user.realname = dto.identity.realname;
                    user.certification = new CertificationDto();
                    user.certification.identity = new CertificationDto.Identity();
                    user.certification.identity.status = "O";
                    Sessions.refresh(context, user);
                    API.setSelfHead(currentUser.id, user.realname, currentUser.photo);
                    context.setResult(Activity.RESULT_OK);
                    context.finish();
                } catch (BusinessException e) {
                    CommonUtil.showToast(context, e.message);
                } finally {
                    Looper.myLooper().quit();
                }
            }
        }).start();
    }

    /**
     * 回调--相册中选择照片
     */
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null && !resultList.isEmpty()) {
                PhotoInfo photoInfo = resultList.get(0);
                final String path = photoInfo.getPhotoPath();
                //显示到本地
                ImageLoader.getInstance().displayImage("file://" + path, identity_positive_image);

                IMAGE_UPLOADING.set(true);
                //上传到服务器
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        try {
                            // dto holds the DEFAULT_IMAGE marker while the upload runs, then the
                            // returned URL. On failure dto.identity.image becomes null, while the
                            // image field keeps its previous value.
                            dto.identity.image = DEFAULT_IMAGE;
                            image = UpyunService.upload(path);
                            dto.identity.image = image;
                            CommonUtil.showToast(context, "证件正面照上传完毕");
                        } catch (BusinessException e) {
                            dto.identity.image = null;
                            CommonUtil.showToast(context, e.message);
                        } finally {
                            // The flag is cleared in finally, whether the upload succeeded or
                            // threw a BusinessException.
                            IMAGE_UPLOADING.set(false);
                            Looper.myLooper().quit();
                        }
                    }
                }).start();
            }
        }
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Gallery failures only show the library's message, and the flags and URLs are left
            // untouched.
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * 回调--相册中选择照片
     */
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback2 = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // Same flow as the front callback, but it updates the back image view, imageBack,
            // dto.identity.imageBack and IMAGE_BACK_UPLOADING.
            if (resultList != null && !resultList.isEmpty()) {
                PhotoInfo photoInfo = resultList.get(0);
                final String path = photoInfo.getPhotoPath();
                //显示到本地
                ImageLoader.getInstance().displayImage("file://" + path, identity_reverse_image);

                IMAGE_BACK_UPLOADING.set(true);
                //上传到服务器
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        try {
                            // While the back upload runs, dto holds the marker; the new URL
                            // replaces it only when UpyunService.upload returns.
                            dto.identity.imageBack = DEFAULT_IMAGE;
                            imageBack = UpyunService.upload(path);
                            dto.identity.imageBack = imageBack;
                            CommonUtil.showToast(context, "证件反面照上传完毕");
                        } catch (BusinessException e) {
                            dto.identity.imageBack = null;
                            CommonUtil.showToast(context, e.message);
                        } finally {
                            // The back-photo flag is cleared in finally on both the success and
                            // the failure path, so save() is blocked only while this upload is
                            // running.
                            IMAGE_BACK_UPLOADING.set(false);
                            Looper.myLooper().quit();
                        }
                    }
                }).start();
            }
        }
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

}
