/*
 * Drives the career-certificate section of a certification screen: it finds that section's widgets
 * in the given Activity, loads the saved record on a worker thread, and lets the user pick a
 * certificate type, enter its number, upload a photo and submit. init fetches the record, and when
 * it has a career part, bind fills the widgets and switchEditMode sets visibility and attaches
 * click handlers through listeners. The gallery callback uploads the chosen photo on its own
 * thread and stores the result in the shared image field and dto, while IMAGE_UPLOADING tells save
 * whether an upload is still running. save checks the inputs in a fixed order, then submits on a
 * worker thread and finishes the Activity on success.
 */
package com.cylarel.gch.adapter.certificate;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.cylarel.gch.EditSingleItemActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.CodeSelectionActivity;
import com.cylarel.gch.entity.InPutTypeEntity;
import com.cylarel.gch.entity.certificate.CertificationDto;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.CertificateService;
import com.cylarel.gch.service.UpyunService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.Strings;
import com.cylarel.gch.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CareerView {
    /**
     * Request code handed to EditSingleItemActivity when the certificate number is edited.
     */
    public static final int CAREER_NUMBER = 1001;
    /**
     * Prefix that image must start with for save to accept it; it is also written into
     * dto.career.image while an upload runs.
     */
    public static final String DEFAULT_IMAGE = "http";
    final CertificateService service;
    Activity context;
    public TextView careerView;
    public TextView career_number;
    public ImageView imageView;
    public Button submitView;
    public Button changeView;
    public View stampImageView;
    public View editImageView;

    /**
     * Set to true on the UI thread before the upload thread starts, so a save tapped right after
     * picking a photo already sees it; cleared in the upload's finally block.
     */
    private final AtomicBoolean IMAGE_UPLOADING = new AtomicBoolean(false);
    /**
     * Null until init's fetch returns; listeners and save read dto.career, so they depend on a
     * loaded record.
     */
    private CertificationDto dto;
    /**
     * URL of the current photo, set by bind from the server record or by a successful upload; a
     * failed upload leaves the previous value in place.
     */
    String image;

    /**
     * The Activity's layout must already be set, because every widget is looked up by id here; the
     * change button starts hidden until switchEditMode picks which button to show.
     */
    public CareerView(Activity context, CertificateService service) {
        this.context = context;
        this.service = service;

        careerView = (TextView) this.context.findViewById(R.id.career);
        career_number = (TextView) this.context.findViewById(R.id.career_number);
        imageView = (ImageView) this.context.findViewById(R.id.career_image);
        stampImageView = this.context.findViewById(R.id.career_stamp_image);
        editImageView = this.context.findViewById(R.id.career_edit_image_view);

        submitView = (Button) this.context.findViewById(R.id.career_submit);
        changeView = (Button) this.context.findViewById(R.id.career_change);
        changeView.setVisibility(View.GONE);

        View edit = this.context.findViewById(R.id.career_edit_view);
        edit.setVisibility(View.VISIBLE);
    }

    /**
     * Requires dto and dto.career to be non-null, since the selector is built with
     * dto.career.certificate as its current value; it runs on each switchEditMode call and
     * replaces any earlier handlers.
     */
    void listeners() {
        final CodeSelectionActivity certificateCodes = new CodeSelectionActivity(context, "执业资格证", Code.children(Code.Function.JOB_CERTIFICATE),
                dto.career.certificate, new CodeSelectionActivity.CallbackListener() {
            @Override
            public void onSelected(CodeItem codeItem) {
                // The chosen item's name is shown, and its code is written into
                // dto.career.certificate, which is the value save checks.
                careerView.setText(codeItem.realmGet$name());
                dto.career.certificate = codeItem.realmGet$code();
            }
        });

        careerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                certificateCodes.show();
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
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

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens single-photo selection; the result arrives in mOnHanlderResultCallback,
                // which uploads the photo.
                GalleryFinal.openGallerySingle(REQUEST_CODE_GALLERY, mOnHanlderResultCallback);
            }
        });
        career_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the single-field editor with the current trimmed number and CAREER_NUMBER
                // as the request code.
                CommonUtil.changeActivity(context, EditSingleItemActivity.class, "证书编号", "请输入证书中的编号", career_number.getText().toString().trim(), CAREER_NUMBER, InPutTypeEntity.STRING.getCode());
            }
        });
    }

    /**
     * Loads on a worker thread. Toasts are posted to the UI thread, and this thread's looper is
     * quit when the work ends.
     */
    public void init() {
        CommonUtil.showProgressDialog(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives this worker thread a Looper so that code needing one can run here; the
                // finally block quits it whether certify succeeds or throws.
                Looper.prepare();
                try {
                    dto = service.certify();
                    CommonUtil.dismissProgressDialog();
                    // With no career record, bind is skipped, so switchEditMode and listeners
                    // never run and the widgets keep no click handlers.
                    if (dto == null || dto.career == null)
                        return;
                    bind(dto.career);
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
     * Posts the text and image binding to the UI thread, then queues switchEditMode's own UI
     * runnable behind it, so the fields are filled before the mode switch runs.
     */
    void bind(final CertificationDto.Career entity) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                careerView.setText(entity.certificateFormat);
                career_number.setText(entity.certificateId);

                image = entity.image;
                // Picasso loads the URL passed through Images.zoomToW200 and shows item_defaut_img
                // until the download finishes.
                Picasso.with(context).load(Images.zoomToW200(entity.image))
                        .placeholder(R.drawable.item_defaut_img)
                        .into(imageView);
            }
        });

        switchEditMode(entity.status);
    }

    void switchEditMode(final String status) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // setCompoundDrawables draws a drawable at its current bounds, so the bounds are
                // set to the minimum size first; without them the arrow would have zero size.
                Drawable drawable = context.getResources().getDrawable(R.drawable.arrow_right2);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                careerView.setCompoundDrawables(null, null, drawable, null);

                // The submit label depends on the loaded dto.career.status, while the stamp and
                // button choices below use the status argument; bind passes the same value for
                // both.
                if (dto != null && dto.career != null) {
                    if ("O".equals(dto.career.status)) {
                        CareerView.this.submitView.setText("更改认证资料");
                    } else if ("X".equals(dto.career.status)) {
                        CareerView.this.submitView.setText("重新认证");
                    }
                }
                imageView.setVisibility(View.VISIBLE);
                editImageView.setVisibility(View.VISIBLE);
                if ("Y".equals(status)) {
                    stampImageView.setVisibility(View.VISIBLE);
                } else {
                    stampImageView.setVisibility(View.GONE);
                }
                // Only status "N" shows submit; every other status, including null, shows the
                // change button, and both buttons call save.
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
     * Hides the photo, edit icon and submit button, shows the stamp and change button, and gives
     * the change button an empty listener so that tapping it does nothing.
     */
    void switchViewMode() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                careerView.setCompoundDrawables(null, null, null, null);
                imageView.setVisibility(View.GONE);
                submitView.setVisibility(View.GONE);
                editImageView.setVisibility(View.GONE);
                changeView.setVisibility(View.VISIBLE);
                stampImageView.setVisibility(View.VISIBLE);
                changeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
        });
    }

    /**
     * Sends only the career section: the other sections are set to null before the call, and the
     * Activity is finished with RESULT_OK once the service accepts the data.
     */
    public void save() {
        if (dto == null) dto = new CertificationDto();

        dto.identity = null;
        dto.produce = null;
        dto.rent = null;
        dto.worker = null;
        dto.company = null;

        // The checks run in order and only the first failure is toasted: certificate type, photo
        // URL, an upload still running, then certificate number.
        if (Strings.isEmpty(dto.career.certificate)) {
            Toast.makeText(this.context, "请选择您的执业资格证", Toast.LENGTH_SHORT).show();
        } else if (image == null || !image.startsWith(DEFAULT_IMAGE)) {
            Toast.makeText(this.context, "您的资格证照片还未上传", Toast.LENGTH_SHORT).show();
        } else if (IMAGE_UPLOADING.get()) {
            Toast.makeText(this.context, "请待资格证照片上传完毕再提交", Toast.LENGTH_SHORT).show();
        } else if (Utils.stringIsNull(career_number.getText().toString())) {
            Toast.makeText(context, "请输入证书中的编号", Toast.LENGTH_SHORT).show();
        } else {
            CommonUtil.showProgressDialog(context);
            // The values are copied into dto on the UI thread before the worker thread reads dto.
            dto.career.image = image;
            dto.career.certificateId = career_number.getText().toString();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        service.certify(dto);
                        CommonUtil.showToast(context, "您的认证信息已提交,请等待审核");

                        // The session is refreshed with a user whose only certification data is
                        // career status "O", the same value switchEditMode checks to relabel the
                        // submit button.
                        UserDto user = new UserDto();
                        user.certification = new CertificationDto();
                        user.certification.career = new CertificationDto.Career();
                        user.certification.career.status = "O";
                        Sessions.refresh(context, user);
                        CommonUtil.dismissProgressDialog();
                        context.setResult(Activity.RESULT_OK);
                        context.finish();
                    } catch (BusinessException e) {
                        CommonUtil.dismissProgressDialog();
                        CommonUtil.showToast(context, e.message);
                    } finally {
                        Looper.myLooper().quit();
                    }
                }
            }).start();
        }
    }

    static final int REQUEST_CODE_GALLERY = 1049;
    /**
     * Handles the gallery result by showing the local file at once and uploading it in the
     * background; only the first photo in the list is used.
     */
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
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
                            // placeholder value while the upload is running
                            dto.career.image = DEFAULT_IMAGE;
                            image = UpyunService.upload(path);
                            dto.career.image = image;
                            CommonUtil.showToast(context, "证件图片上传完毕");
                        } catch (BusinessException e) {
                            // On failure dto.career.image is cleared, but image keeps its previous
                            // URL, so save may still accept the earlier photo.
                            dto.career.image = null;
                            CommonUtil.showToast(context, e.message);
                        } finally {
                            // Cleared in finally so that a failed upload does not leave save
                            // blocked.
                            IMAGE_UPLOADING.set(false);
                            Looper.myLooper().quit();
                        }
                    }
                }).start();
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Selection errors are shown directly, and no upload is started.
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };
}
