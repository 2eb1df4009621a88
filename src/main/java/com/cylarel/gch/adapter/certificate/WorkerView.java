/*
 * Runs the worker-certification form inside an Activity. The constructor looks up the views and
 * builds one bottom popup that is reused for a two-step province-then-city pick. init loads the
 * current certification on a background thread, bind fills the views on the UI thread, and
 * switchEditMode then attaches the listeners, which read dto, so editing starts only once dto is
 * loaded. Picking a photo starts an upload thread that stores the returned address in image while
 * IMAGE_UPLOADING is set. save checks the dto.worker fields and the photo, then sends the
 * certification on another thread and finishes the Activity with RESULT_OK.
 */
package com.cylarel.gch.adapter.certificate;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.cylarel.gch.R;
import com.cylarel.gch.activity.CodeSelectionActivity;
import com.cylarel.gch.adapter.SelectChildrenAdapter;
import com.cylarel.gch.callback.AdapterCallback;
import com.cylarel.gch.entity.certificate.CertificationDto;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.CertificateService;
import com.cylarel.gch.service.UpyunService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.storage.entity.area.City;
import com.cylarel.gch.storage.entity.area.Province;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.Strings;
import com.cylarel.gch.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class WorkerView {


    /**
     * Prefix that save requires of image. The upload thread also writes it into dto.worker.image
     * as a placeholder while an upload runs.
     */
    public static final String DEFAULT_IMAGE = "http";
    final CertificateService service;
    Activity context;
    String image;
    /**
     * Province and city codes and display names from the last pick or from bind; the two format
     * fields build the "province-city" label once a city is picked.
     */
    String tempprovence;
    String tempprovenceformat;
    String tempregion;
    String tempregionformat;
    public TextView yearsView, personsView, categoryView, positionView;
    public ImageView imageView;
    public View stampImageView, editImageView;
    public Button submitView, changeView;
    /**
     * Null until init's thread returns; listeners and the popup callback write into dto.worker, so
     * they assume it was loaded.
     */
    private CertificationDto dto;
    /**
     * Set from the moment a photo is picked until its upload thread ends, whether it succeeded or
     * failed; save refuses to submit while it is set.
     */
    private final AtomicBoolean IMAGE_UPLOADING = new AtomicBoolean(false);
    /**
     * Single popup reused for both the province list and the city list.
     */
    public PopupWindow mPop2 = null;
    private View mPopView2 = null;
    private ListView mCategaryListView2;
    private SelectChildrenAdapter mCategaryAdapter2;

    public WorkerView(Activity ctx, CertificateService service) {
        context = ctx;
        this.service = service;
        yearsView = (TextView) context.findViewById(R.id.worker_year);
        personsView = (TextView) context.findViewById(R.id.worker_persons);
        categoryView = (TextView) context.findViewById(R.id.worker_category);
        positionView = (TextView) context.findViewById(R.id.worker_postion);
        imageView = (ImageView) context.findViewById(R.id.worker_image);
        stampImageView = context.findViewById(R.id.worker_stamp_image);
        editImageView = context.findViewById(R.id.worker_edit_image_view);
        submitView = (Button) context.findViewById(R.id.worker_submit);
        changeView = (Button) context.findViewById(R.id.worker_change);
        // Starts hidden; switchEditMode and switchViewMode decide later which button shows.
        changeView.setVisibility(View.GONE);
        View edit = context.findViewById(R.id.worker_edit_view);
        edit.setVisibility(View.VISIBLE);
        // Built here so the popup and its adapter exist before listeners can open it.
        initPop2();
    }

    private void initPop2() {
        mPopView2 = LayoutInflater.from(context)
                .inflate(R.layout.pop_choose2, null);
        // Tapping the popup content or the cancel button restores the window alpha that
        // showCategoryLocation dimmed to 0.6, then dismisses.
        mPopView2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WindowManager.LayoutParams lp = context.getWindow()
                        .getAttributes();
                lp.alpha = 1.0f;
                context.getWindow().setAttributes(lp);

                if (mPop2 != null) {
                    mPop2.dismiss();
                }
            }
        });

        Button btn_cancel = (Button) mPopView2.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                WindowManager.LayoutParams lp = context.getWindow()
                        .getAttributes();
                lp.alpha = 1.0f;
                context.getWindow().setAttributes(lp);

                if (mPop2 != null) {
                    mPop2.dismiss();
                }
            }
        });

        mPop2 = new PopupWindow(mPopView2, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Not focusable, so outside touches reach the interceptor as ACTION_OUTSIDE, which
        // dismisses the popup.
        mPop2.setFocusable(false);

        mPop2.setAnimationStyle(R.style.mypopwindow_anim_style);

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

        mPop2.setBackgroundDrawable(new BitmapDrawable());

        // 初始化地区列表
        mCategaryListView2 = (ListView) mPopView2.findViewById(R.id.list);

        mCategaryAdapter2 = new SelectChildrenAdapter(context,
                new ArrayList<CodeItem>(), new AdapterCallback() {

            // Type 100 is a province pick: the popup is dismissed and reopened with that
            // province's cities as type 1. Type 1 is a city pick: for province P then city C,
            // categoryView shows "P-C" and dto.worker gets both codes.
            @Override
            public void request(Object product, int position, int type) {
                CodeItem children = (CodeItem) product;

                if (type == 1) {

                    WindowManager.LayoutParams lp = context.getWindow()
                            .getAttributes();
                    lp.alpha = 1.0f;
                    context.getWindow().setAttributes(lp);

                    mPop2.dismiss();


                    tempregion = children.realmGet$code();
                    tempregionformat = children.realmGet$name();

                    dto.worker.city = children.realmGet$code();
                    dto.worker.cityFormat = children.realmGet$name();

                    categoryView.setText(tempprovenceformat + "-" + tempregionformat);
                } else if (type == 100) {
                    WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    context.getWindow().setAttributes(lp);
                    mPop2.dismiss();

                    // Reopening dims the window again right after the alpha was reset to 1.0
                    // above.
                    showCategoryLocation(City.of(children.realmGet$code()), 1);
                    tempprovence = children.realmGet$code();
                    tempprovenceformat = children.realmGet$name();

                    dto.worker.province = children.realmGet$code();
                    dto.worker.provinceFormat = children.realmGet$name();
                }
            }

            @Override
            public void request(Object product, int position) {

            }
        });

        mCategaryListView2.setAdapter(mCategaryAdapter2);
        mCategaryListView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Builds one selection dialog for each coded field, each preselected with dto's current code;
     * a pick writes the code into dto.worker and shows the name. It runs from switchEditMode, and
     * a later call replaces the click listeners with new dialogs.
     */
    void listeners() {
        final CodeSelectionActivity personCodes = new CodeSelectionActivity(context, "人 数",
                Code.children(Code.Function.LABOUR_PERSONS), dto.worker.workerPersons, new CodeSelectionActivity.CallbackListener() {
            @Override
            public void onSelected(CodeItem c) {
                personsView.setText(c.realmGet$name());
                dto.worker.workerPersons = c.realmGet$code();
            }
        });
        personsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                personCodes.show();
            }
        });

        final CodeSelectionActivity yearsCodes = new CodeSelectionActivity(context, "工 龄",
                Code.children(Code.Function.LABOUR_EXPERIENCE), dto.worker.workerYears, new CodeSelectionActivity.CallbackListener() {
            @Override
            public void onSelected(CodeItem c) {
                yearsView.setText(c.realmGet$name());
                dto.worker.workerYears = c.realmGet$code();
            }
        });
        yearsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                yearsCodes.show();
            }
        });

        categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the two-step pick at the province list with type 100.
                showCategoryLocation(Province.of(), 100);
            }
        });

        final CodeSelectionActivity positionCodes = new CodeSelectionActivity(context, "工 种",
                Code.children(Code.Function.LABOUR_POSITION), dto.worker.workerPosition, new CodeSelectionActivity.CallbackListener() {
            @Override
            public void onSelected(CodeItem c) {
                positionView.setText(c.realmGet$name());
                dto.worker.workerPosition = c.realmGet$code();
            }
        });
        positionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                positionCodes.show();
            }
        });

        // The submit and change buttons both go through save; only their visibility differs.
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                save();
            }
        });

        changeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                save();
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Single-photo pick whose result goes to mOnHanlderResultCallback.
                GalleryFinal.openGallerySingle(REQUEST_CODE_GALLERY, mOnHanlderResultCallback);
            }
        });
    }

    /**
     * Dims the window to 0.6, loads the given items and type into the shared adapter, and shows
     * the popup at the bottom, anchored on the edit view.
     */
    private void showCategoryLocation(List<CodeItem> childrens, int type) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 0.6f;
        context.getWindow().setAttributes(lp);
        mCategaryAdapter2.changedata(childrens, type, "");
        mCategaryListView2.bringToFront();
        mPop2.showAtLocation((View) context.findViewById(R.id.worker_edit_view), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Loads the existing certification off the UI thread. Toasts are posted to the UI thread, and
     * this thread's looper is quit before the thread ends. View
     * changes go through runOnUiThread in bind. If dto or dto.worker is null, nothing is bound and
     * no listeners are attached.
     */
    public void init() {
        CommonUtil.showProgressDialog(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Prepares a looper so the toast helpers can be called from this thread.
                Looper.prepare();
                try {
                    dto = service.certify();
                    CommonUtil.dismissProgressDialog();
                    if (dto != null && dto.worker != null) {
                        bind(dto.worker);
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
     * Copies the loaded values into the views and temp fields on the UI thread; keeping
     * entity.image lets save resubmit the existing photo without a new upload. Because
     * switchEditMode also posts to the UI thread, its work runs after this fill.
     */
    void bind(final CertificationDto.Worker entity) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                yearsView.setText(entity.workerYearsFormat);
                personsView.setText(entity.workerPersonsFormat);
                tempprovence = entity.province;
                tempprovenceformat = entity.provinceFormat;
                tempregion = entity.city;
                tempregionformat = entity.cityFormat;
                image = entity.image;
                // The location label is set only when both province and city names are present.
                if (!Utils.stringIsNull(entity.provinceFormat) && !Utils.stringIsNull(entity.cityFormat)) {
                    categoryView.setText(entity.provinceFormat + "-" + entity.cityFormat);
                }
                positionView.setText(entity.workerPositionFormat);
                Picasso.with(context).load(Images.zoomToW200(entity.image)).placeholder(R.drawable.item_defaut_img).into(imageView);
            }
        });
        switchEditMode(entity.status);
    }

    /**
     * Puts the form into edit mode on the UI thread. The submit text depends on dto.worker.status
     * ("O" or "X"), while visibility depends on the status argument: "Y" shows the stamp, and "N"
     * shows submit and hides change, with any other value doing the reverse. Listeners are
     * attached last.
     */
    void switchEditMode(final String status) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = context.getResources().getDrawable(R.drawable.arrow_right2);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set from its minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                personsView.setCompoundDrawables(null, null, drawable, null);
                yearsView.setCompoundDrawables(null, null, drawable, null);
                categoryView.setCompoundDrawables(null, null, drawable, null);
                positionView.setCompoundDrawables(null, null, drawable, null);
                if (dto != null && dto.worker != null) {
                    if ("O".equals(dto.worker.status)) {
                        submitView.setText("更改认证资料");
                    } else if ("X".equals(dto.worker.status)) {
                        submitView.setText("重新认证");
                    }
                }

                imageView.setVisibility(View.VISIBLE);
                editImageView.setVisibility(View.VISIBLE);

                if ("Y".equals(status)) {
                    stampImageView.setVisibility(View.VISIBLE);
                } else {
                    stampImageView.setVisibility(View.GONE);
                }

                if ("N".equals(status)) {
                    submitView.setVisibility(View.VISIBLE);
                    changeView.setVisibility(View.GONE);
                } else {
                    submitView.setVisibility(View.GONE);
                    changeView.setVisibility(View.VISIBLE);
                }
                listeners();
            }
        });
    }

    /**
     * Read-only layout: removes the arrows and hides the photo, edit icon and submit button, while
     * showing the change button and stamp.
     */
    void switchViewMode() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                personsView.setCompoundDrawables(null, null, null, null);
                yearsView.setCompoundDrawables(null, null, null, null);
                categoryView.setCompoundDrawables(null, null, null, null);
                positionView.setCompoundDrawables(null, null, null, null);
                imageView.setVisibility(View.GONE);
                submitView.setVisibility(View.GONE);
                editImageView.setVisibility(View.GONE);
                changeView.setVisibility(View.VISIBLE);
                stampImageView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Nulls the other certification sections, then checks the fields in order and shows a toast
     * and returns at the first one that fails.
     */
    public void save() {
        if (dto == null) {
            dto = new CertificationDto();
        }
        dto.identity = null;
        dto.career = null;
        dto.produce = null;
        dto.rent = null;
        dto.company = null;
        if (Strings.isEmpty(dto.worker.workerPersons)) {
            Toast.makeText(context, "请选择人数", Toast.LENGTH_SHORT).show();
            return;
        }

        if (Strings.isEmpty(dto.worker.workerYears)) {
            Toast.makeText(context, "请选择工龄", Toast.LENGTH_SHORT).show();
            return;
        }

        if (Strings.isEmpty(dto.worker.province) || Strings.isEmpty(dto.worker.city)) {
            Toast.makeText(context, "请选择工作范围", Toast.LENGTH_SHORT).show();
            return;
        }

        if (Strings.isEmpty(dto.worker.workerPosition)) {
            Toast.makeText(context, "请选择工种", Toast.LENGTH_SHORT).show();
            return;
        }

        // A null image, or one without the prefix such as a local path, counts as not uploaded.
        // While an upload runs, image may still hold the earlier address, so the flag check blocks
        // submission until the upload ends.
        if (image != null && image.startsWith(DEFAULT_IMAGE)) {
            if (IMAGE_UPLOADING.get()) {
                Toast.makeText(context, "请待工作照上传完毕再提交", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            Toast.makeText(context, "您的工作照还未上传", Toast.LENGTH_SHORT).show();
            return;
        }

        // Overwrites whatever the upload thread left in dto.worker.image, whether the placeholder
        // or null after a failure, with the current image.
        dto.worker.image = image;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    service.certify(dto);
                    CommonUtil.showToast(context, "您的认证信息已提交,请等待审核");

                    // After a successful send, passes a user whose only filled worker field is
                    // status "O" to Sessions.refresh.
                    UserDto user = new UserDto();
                    user.certification = new CertificationDto();
                    user.certification.worker = new CertificationDto.Worker();
                    user.certification.worker.status = "O";
                    Sessions.refresh(context, user);

                    // Reached only when certify did not throw; a BusinessException keeps the
                    // Activity open and shows its message.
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
     * Passed to GalleryFinal; the callback below does not check it.
     */
    static final int REQUEST_CODE_GALLERY = 1049;
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // Only the first photo is used. Its local file is previewed at once, and the flag is
            // set before the thread starts so save blocks right away.
            if (resultList != null && !resultList.isEmpty()) {
                PhotoInfo photo = resultList.get(0);
                final String path = photo.getPhotoPath();
                ImageLoader.getInstance().displayImage("file://" + path, imageView);
                IMAGE_UPLOADING.set(true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        try {
                            // The placeholder marks an upload in progress. Success stores the
                            // returned address in both image and dto.worker.image, while failure
                            // sets dto.worker.image to null and leaves image unchanged.
                            dto.worker.image = DEFAULT_IMAGE;
                            image = UpyunService.upload(path);
                            dto.worker.image = image;
                            CommonUtil.showToast(context, "证件图片上传完毕");
                        } catch (BusinessException e) {
                            dto.worker.image = null;
                            CommonUtil.showToast(context, e.message);
                        } finally {
                            IMAGE_UPLOADING.set(false);
                            Looper.myLooper().quit();
                        }
                    }
                }).start();
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Shows the library's error message when picking fails.
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };
}
