/*
 * Runs the company-certification form on the host activity. The constructor finds the views and
 * sets the category label from type (0, 1 or any other value). init loads the current
 * certification on a worker thread, then either binds its company record or creates empty company,
 * rent and produce records; both paths end in switchEditMode, which wires the listeners. All
 * handlers share one CertificationDto, and type picks which of its three records the picker, bind
 * and save use. Picking a photo starts a background upload that holds back save through
 * IMAGE_UPLOADING, and save submits on a worker thread before finishing the activity.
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
import com.cylarel.gch.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CompanyView {
    /**
     * Request codes passed to CommonUtil.changeActivity for the licence number, full name and
     * position editors; they must stay distinct so a returned result can be told apart.
     */
    public static final int SHORTNAME_RESPONSE = 71;
    public static final int COMPANY_RESPONSE = 70;
    public static final int POSITION_RESPONSE = 73;
    /**
     * Set from the moment a picked photo starts uploading until the upload thread ends, whether it
     * succeeded or failed. save will not submit while it is set. It is atomic because the upload
     * thread writes it and the UI thread reads it.
     */
    private final AtomicBoolean IMAGE_UPLOADING = new AtomicBoolean(false);
    /**
     * Set by init and shared by every handler; its produce, rent and company records are each a
     * CertificationDto.Company.
     */
    private CertificationDto dto;
    final CertificateService service;
    Activity context;
    /**
     * Image value that save submits: the entity's image after bind, DEFAULT_IMAGE while an upload
     * runs, the upload result on success and null on failure.
     */
    String image;
    /**
     * 0 selects the produce record and labels, 1 the rent record, and any other value the company
     * record; bind, listeners and save all read it.
     */
    int type = 0;

    public TextView companyView;
    public TextView company_code;
    public TextView categoryView;
    public TextView positionView;
    public TextView company_type;
    public ImageView imageView;
    public View stampImageView;
    public View editImageView;
    public Button submitView;
    public Button changeView;
    /**
     * save also checks IMAGE_UPLOADING, and the upload thread clears that flag only after image
     * has been replaced by the result or by null.
     */
    public final static String DEFAULT_IMAGE = "http";

    /**
     * Request code for the GalleryFinal single-image picker; the callback below does not inspect
     * it.
     */
    static final int REQUEST_CODE_GALLERY = 1049;
    /**
     * Only the first picked photo is used. It is shown at once from the local file and then
     * uploaded on a new thread.
     */
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null && !resultList.isEmpty()) {
                PhotoInfo photo = resultList.get(0);
                final String path = photo.getPhotoPath();
                ImageLoader.getInstance().displayImage("file://" + path, imageView);
                // Set before the thread starts, so a save tapped right after picking is already
                // blocked.
                IMAGE_UPLOADING.set(true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Toasts are posted to the UI thread. The looper is quit in finally, so the
                        // thread ends.
                        Looper.prepare();
                        try {
                            // placeholder value while the upload is running
                            image = DEFAULT_IMAGE;
                            image = UpyunService.upload(path);
                            CommonUtil.showToast(context, "证件图片上传完毕");
                        } catch (BusinessException e) {
                            // Cleared so that save reports the image as not uploaded instead of
                            // submitting the marker.
                            image = null;
                            CommonUtil.showToast(context, e.message);
                        } finally {
                            // Released whichever way the upload ended.
                            IMAGE_UPLOADING.set(false);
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

    /**
     * Every view must already be in the activity's layout. The change button starts hidden and the
     * edit container shown. Here type only sets the labels; init may replace it later.
     */
    public CompanyView(Activity ctx, CertificateService service, int type) {
        this.type = type;
        this.context = ctx;
        this.service = service;

        this.companyView = (TextView) this.context.findViewById(R.id.company);
        this.company_code = (TextView) this.context.findViewById(R.id.company_code);

        this.categoryView = (TextView) this.context.findViewById(R.id.company_category);
        this.positionView = (TextView) this.context.findViewById(R.id.company_postion);
        this.company_type = (TextView) this.context.findViewById(R.id.company_type);
        this.imageView = (ImageView) this.context.findViewById(R.id.company_image);
        this.stampImageView = this.context.findViewById(R.id.company_stamp_image);
        this.editImageView = this.context.findViewById(R.id.company_edit_image_view);

        this.submitView = (Button) this.context.findViewById(R.id.company_submit);
        this.changeView = (Button) this.context.findViewById(R.id.company_change);

        this.changeView.setVisibility(View.GONE);
        View edit = context.findViewById(R.id.company_edit_view);
        edit.setVisibility(View.VISIBLE);

        // For example, type 1 shows the rent category label and hint, and 5 falls through to the
        // company wording.
        if (type == 0) {
            company_type.setText("生产类别");
            categoryView.setHint("请选择生产类别");
        } else if (type == 1) {
            company_type.setText("租赁类别");
            categoryView.setHint("请选择租赁类别");
        } else {
            company_type.setText("企业类别");
            categoryView.setHint("请选择企业类别");
        }
    }

    /**
     * Wires every tap handler. It reads the category of the company, rent and produce records as
     * each picker's initial selection, so in this class it runs only from switchEditMode, after
     * init has set dto. Each call builds new listeners and pickers that replace the earlier ones.
     */
    void listeners() {
        this.company_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the single-field editor with the current trimmed text as its initial value
                // and string input.
                CommonUtil.changeActivity(context, EditSingleItemActivity.class, "执照编号", "请输入执照编号", company_code.getText().toString().trim(), SHORTNAME_RESPONSE, InPutTypeEntity.STRING.getCode());
            }
        });
        this.companyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtil.changeActivity(context, EditSingleItemActivity.class, "企业全名", "请输入企业全名", companyView.getText().toString().trim(), COMPANY_RESPONSE, InPutTypeEntity.STRING.getCode());
            }
        });
        this.positionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtil.changeActivity(context, EditSingleItemActivity.class, "我的职位", "请输入您的职位", positionView.getText().toString().trim(), POSITION_RESPONSE, InPutTypeEntity.STRING.getCode());
            }
        });
        // Submit and change both call save; switchEditMode decides which of the two is visible.
        this.submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        this.changeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        this.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked result arrives in mOnHanlderResultCallback.
                GalleryFinal.openGallerySingle(REQUEST_CODE_GALLERY, mOnHanlderResultCallback);
            }
        });

        // One picker per record is built up front. Each writes the chosen name into categoryView
        // and the code into its own record. save nulls the records it does not send, so the null
        // check keeps a later selection from failing.
        final CodeSelectionActivity companyCode = new CodeSelectionActivity(this.context, "企业类别", Code.children(Code.Function.COMPANG_CATEGORY), dto.company.category, new CodeSelectionActivity.CallbackListener() {
            @Override
            public void onSelected(CodeItem c) {
                categoryView.setText(c.realmGet$name());
                if (dto.company != null) {
                    dto.company.category = c.realmGet$code();
                }
            }
        });

        final CodeSelectionActivity rentCompanyCode = new CodeSelectionActivity(this.context, "企业类别", Code.children(Code.Function.RENT_COMPANG_CATEGORY), dto.rent.category, new CodeSelectionActivity.CallbackListener() {
            @Override
            public void onSelected(CodeItem c) {
                categoryView.setText(c.realmGet$name());
                if (dto.rent != null) {
                    dto.rent.category = c.realmGet$code();
                }
            }
        });

        final CodeSelectionActivity produceCompanyCode = new CodeSelectionActivity(this.context, "企业类别", Code.children(Code.Function.PRODUCE_COMPANG_CATEGORY), dto.produce.category, new CodeSelectionActivity.CallbackListener() {
            @Override
            public void onSelected(CodeItem c) {
                categoryView.setText(c.realmGet$name());
                if (dto.produce != null) {
                    dto.produce.category = c.realmGet$code();
                }
            }
        });

        // type picks the picker: 0 produce, 1 rent, anything else company.
        this.categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 0) {
                    produceCompanyCode.show();
                } else if (type == 1) {
                    rentCompanyCode.show();
                } else {
                    companyCode.show();
                }
            }
        });

    }

    /**
     * Shows a progress dialog and fetches the certification with service.certify() on a worker
     * thread. The thread prepares a Looper so CommonUtil toasts can be made there, and quits it in
     * finally so the thread ends. The dialog is dismissed on both the success and the failure
     * path.
     */
    public void init(int newType) {
        CommonUtil.showProgressDialog(context);
        // Assigned before the thread starts, so bind and the pickers see the new value.
        this.type = newType;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    dto = service.certify();
                    CommonUtil.dismissProgressDialog();
                    // An existing company record is shown as is. Otherwise each missing record is
                    // created so that the pickers and save can write into them, and the form opens
                    // in edit mode with status "N".
                    if (dto != null && dto.company != null) {
                        bind(dto.company);
                    } else {
                        if (dto == null) {
                            dto = new CertificationDto();
                        }
                        if (dto.company == null) {
                            dto.company = new CertificationDto.Company();
                        }
                        if (dto.rent == null) {
                            dto.rent = new CertificationDto.Company();
                        }
                        if (dto.produce == null) {
                            dto.produce = new CertificationDto.Company();
                        }
                        switchEditMode("N");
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
     * Copies the record into the views on the UI thread and takes its image as the current image.
     * Its category code goes into the record chosen by type; for example, type 1 writes
     * dto.rent.category. Both this post and the one from switchEditMode go into the UI thread's
     * queue in order, so the fields are filled before the listeners are wired.
     */
    void bind(final CertificationDto.Company entity) {
        context.runOnUiThread(new Runnable() {
            public void run() {
                companyView.setText(entity.company);
                company_code.setText(entity.certificateId);
                categoryView.setText(entity.categoryFormat);
                positionView.setText(entity.position);
                image = entity.image;
                if (type == 0) {
                    dto.produce.category = entity.category;
                } else if (type == 1) {
                    dto.rent.category = entity.category;
                } else {
                    dto.company.category = entity.category;
                }
                // Loads the URL returned by Images.zoomToW200 and shows the placeholder drawable
                // until it arrives.
                Picasso.with(context).load(Images.zoomToW200(entity.image))
                    .placeholder(R.drawable.item_defaut_img)
                    .into(imageView);
            }
        });

        switchEditMode(entity.status);
    }

    /**
     * Puts the form into edit state: arrow drawables on the four fields, and the image and edit
     * icon visible. Status "Y" shows the stamp. Status "N" shows submit and hides change, and any
     * other status does the reverse. A dto.career status of "O" or "X" relabels the submit button.
     * The method ends by rewiring the listeners.
     */
    void switchEditMode(final String status) {
        context.runOnUiThread(new Runnable() {
            public void run() {
                Drawable drawable = context.getResources().getDrawable(R.drawable.arrow_right2);
                // setCompoundDrawables draws with the drawable's own bounds, so they must be set
                // first, here to its minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                company_code.setCompoundDrawables(null, null, drawable, null);
                companyView.setCompoundDrawables(null, null, drawable, null);
                categoryView.setCompoundDrawables(null, null, drawable, null);
                positionView.setCompoundDrawables(null, null, drawable, null);
                if (dto != null && dto.career != null) {
                    if ("O".equals(dto.career.status)) {
                        submitView.setText("更改认证资料");
                    } else if ("X".equals(dto.career.status)) {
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
     * Removes the edit arrows, hides the image, submit button and edit icon, and shows change and
     * the stamp.
     */
    void switchViewMode() {
        context.runOnUiThread(new Runnable() {
            public void run() {
                company_code.setCompoundDrawables(null, null, null, null);
                companyView.setCompoundDrawables(null, null, null, null);
                categoryView.setCompoundDrawables(null, null, null, null);
                positionView.setCompoundDrawables(null, null, null, null);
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
     * Each check below shows a toast and stops at the first failure. Lengths are counted after
     * trimming, so "  A " has length 1 and fails the licence check, while 30 characters pass and
     * 31 fail. The image must be non-empty and not still uploading.
     */
    public void save() {
        final String certificateId = company_code.getText().toString().trim();
        final String company = companyView.getText().toString().trim();
        final String category = categoryView.getText().toString().trim();
        final String position = positionView.getText().toString().trim();

        if (certificateId.length() < 2 || certificateId.length() > 30) {
            Toast.makeText(context, "执照不能少于2个字符,并不能大于30个字符", Toast.LENGTH_SHORT).show();
        } else if (company.length() < 2 || company.length() > 40) {
            Toast.makeText(context, "企业全名不能少于2个字符,并不能大于40个字符", Toast.LENGTH_SHORT).show();
        } else if (Utils.stringIsNull(category)) {
            Toast.makeText(context, "类别不能为空", Toast.LENGTH_SHORT).show();
        } else if (position.length() < 2 || position.length() > 30) {
            Toast.makeText(context, "担任职位不能少于2个字符,并不能大于30个字符", Toast.LENGTH_SHORT).show();
        } else if (Utils.stringIsNull(image)) {
            Toast.makeText(context, "您的证明图片还未上传", Toast.LENGTH_SHORT).show();
        } else if (IMAGE_UPLOADING.get()) {
            Toast.makeText(context, "请待证明图片上传完毕再提交", Toast.LENGTH_SHORT).show();
        } else {
            if (dto == null) {
                dto = new CertificationDto();
            }
            // Only the record selected by type is sent, so the other sections are cleared. The
            // kept record must be non-null; init creates it when the company record was missing.
            dto.identity = null;
            dto.career = null;
            dto.worker = null;
            if (type == 0) {
                dto.rent = null;
                dto.company = null;
                dto.produce.certificateId = certificateId;
                dto.produce.company = company;
                dto.produce.position = position;
                dto.produce.image = image;
            } else if (type == 1) {
                dto.produce = null;
                dto.company = null;
                dto.rent.certificateId = certificateId;
                dto.rent.company = company;
                dto.rent.position = position;
                dto.rent.image = image;
            } else {
                dto.produce = null;
                dto.rent = null;
                dto.company.certificateId = certificateId;
                dto.company.company = company;
                dto.company.position = position;
                dto.company.image = image;
            }
            // Runs off the UI thread. Toasts are posted back to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        // On success the session is refreshed with a minimal user whose
                        // certification holds the submitted section, with status "O", its position
                        // and its company name. The activity then returns RESULT_OK and closes. On
                        // BusinessException only a toast is shown and the form stays open.
                        service.certify(dto);
                        CommonUtil.showToast(context, "您的认证信息已提交,请等待审核");
                        UserDto user = new UserDto();
                        user.certification = new CertificationDto();
                        if (type == 0) {
                            user.certification.produce = new CertificationDto.Company();
                            user.certification.produce.status = "O";
                            user.certification.produce.position = dto.produce.position;
                            user.certification.produce.company = dto.produce.company;
                        } else if (type == 1) {
                            user.certification.rent = new CertificationDto.Company();
                            user.certification.rent.status = "O";
                            user.certification.rent.position = dto.rent.position;
                            user.certification.rent.company = dto.rent.company;
                        } else {
                            user.certification.company = new CertificationDto.Company();
                            user.certification.company.status = "O";
                            user.certification.company.position = dto.company.position;
                            user.certification.company.company = dto.company.company;
                        }
                        Sessions.refresh(context, user);
                        // The result is set before finish so that the caller receives it.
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
    }
}
