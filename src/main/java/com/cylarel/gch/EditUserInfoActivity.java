/*
 * Android screen that shows the signed-in user's profile and lets them change the avatar, sex,
 * birthday, education, living city, address, email, website and tags. Every edit writes into the
 * shared `user` object loaded from Sessions; save() copies the pending province and city fields
 * into it and pushes the whole object to UserService on a worker thread, then refreshes the
 * session and the chat head. The city is chosen in two steps through one popup list: provinces
 * first (type 100), then that province's cities (type 1). Text fields and tags are edited in other
 * activities and come back through onActivityResult by request code. The avatar comes from the
 * camera or gallery through GalleryFinal and is uploaded before save() runs.
 */
package com.cylarel.gch;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cylarel.gch.activity.BirthdaySelectionActivity;
import com.cylarel.gch.activity.CodeSelectionActivity;
import com.cylarel.gch.adapter.SelectChildrenAdapter;
import com.cylarel.gch.callback.AdapterCallback;
import com.cylarel.gch.entity.InPutTypeEntity;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.glide.module.GlideImageLoader;
import com.cylarel.gch.service.UpyunService;
import com.cylarel.gch.service.UserService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.storage.entity.area.City;
import com.cylarel.gch.storage.entity.area.Province;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.API;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.Strings;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.FlowLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.joda.time.DateTime;
import org.joda.time.Years;

/**
 * 修改用户信息页面
 *
 */

public class EditUserInfoActivity extends BaseFragmentActivity {

    private RelativeLayout mPhoneLayout;
    private LinearLayout mLayoutInputNickName;
    private LinearLayout mLayoutInputAge;
    private LinearLayout mLayoutInputSex;
    private LinearLayout mLayoutInputCity;
    private LinearLayout mLayoutInputPracticingCertificate;
    private TextView mTvUserNickName;
    private TextView mTvUserSex;
    private TextView mTvUserAge;
    private TextView mTvUserPracticingCertificate;
    private TextView mTvUserLivingCity;
    private TextView tv_user_addr;
    private TextView tv_user_email;
    private TextView tv_user_websit;
    private ImageView mImageViewPhoto;
    private ImageView mImageViewNickName;
    private ImageView mImageViewSex;
    private ImageView mImageViewAge;
    private ImageView mImageViewPracticingCertificate;
    private ImageView mImageViewCity;
    private TextView tvTitle;

    /**
     * Request codes for the activities started from onClick; onActivityResult tells their results
     * apart by these values.
     */
    public static final int NICKNAME_RESPONSE = 90;
    public static final int CITY_RESPONSE = 91;
    public static final int EMAIL = 92;
    public static final int ADDR = 93;
    public static final int TAGS = 10;
    public static final int WEBSIT = 94;

    /**
     * Profile being edited, taken from the session in initView; every handler mutates this one
     * object and save() sends it whole.
     */
    private UserDto user;
    private View parentView;
    ImageView avatarView;
    FlowLayout person_data_tag_flow;
    private RelativeLayout person_data_tag_rl;
    /**
     * Pending province code, city code and their display names. They are set by the city popup or,
     * for the codes, from the stored profile, and save() copies all four into user.
     */
    String tempprovence;
    String tempprovenceformat;
    String tempregion;
    String tempregionformat;
    /**
     * Tags as shown in the flow layout, from user.tagz split on commas or returned by the tags
     * editor; save() sends them as user.tags.
     */
    String[] tags;
    /**
     * True from the start of an avatar upload until its worker thread finishes, whether it
     * succeeds or fails.
     */
    private final AtomicBoolean IMAGE_UPLOADING = new AtomicBoolean(false);
    FunctionConfig config;
    AlertView actionsheet;
    /**
     * Request code handed to GalleryFinal for both the camera and gallery paths, so both results
     * reach mOnHanlderResultCallback.
     */
    static final int REQUEST_CODE_GALLERY = 1049;
    private SelectChildrenAdapter mCategaryAdapter2;
    private ListView mCategaryListView2;
    /**
     * Bottom popup reused for both levels of the city choice; its list content is swapped by
     * showCategoryLocation.
     */
    public PopupWindow mPop2 = null;
    private View mPopView2 = null;
    public ImageView img_basic;
    public ImageView img_license;
    public ImageView img;
    private RequestManager glide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // glide must exist before initView runs, because initView loads the stored avatar through
        // it.
        super.onCreate(savedInstanceState);
        mTitle = "我·资料修改";
        glide = Glide.with(EditUserInfoActivity.this);
        initView();
        initPop2();
    }

    /**
     * Builds the popup once. Tapping its backdrop, the cancel button or outside it dismisses it,
     * and every dismissal restores the window alpha that showCategoryLocation dimmed.
     */
    private void initPop2() {
        mPopView2 = LayoutInflater.from(this).inflate(R.layout.pop_choose2,
                null);
        mPopView2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPop2 != null) {
                    mPop2.dismiss();
                }
            }
        });

        Button btn_cancel = (Button) mPopView2.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPop2 != null)
                    mPop2.dismiss();
            }
        });
        mPop2 = new PopupWindow(mPopView2, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPop2.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        mPop2.setFocusable(true);
        mPop2.setTouchable(true);
        mPop2.setOutsideTouchable(true);
        mPop2.setAnimationStyle(R.style.mypopwindow_anim_style);
        // ACTION_OUTSIDE arrives because outside touches are enabled above; consuming it closes
        // the popup.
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

        mCategaryListView2 = (ListView) mPopView2.findViewById(R.id.list);
        // Adapter starts empty; showCategoryLocation fills it before each display.
        mCategaryAdapter2 = new SelectChildrenAdapter(this,
                new ArrayList<CodeItem>(), new AdapterCallback() {
            // type 100 means a province row was tapped and type 1 a city row, matching the type
            // passed to showCategoryLocation.
            @Override
            public void request(Object product, int position, int type) {
                CodeItem children = (CodeItem) product;
                // Second step: records the city and saves at once. If the city name equals the
                // province name, only one is shown, e.g. 北京 with 北京 shows "北京"; otherwise both are
                // shown, separated by a space.
                if (type == 1) {
                    mPop2.dismiss();
                    tempregion = children.realmGet$code();
                    tempregionformat = children.realmGet$name();
                    // tempprovenceformat was filled when the province row was tapped. The city
                    // list can only be tapped after that, so it is set by the time this line runs.
                    if (tempprovenceformat.equals(tempregionformat)) {
                        mTvUserLivingCity.setText(tempregionformat);
                    } else {
                        mTvUserLivingCity.setText(tempprovenceformat + " " + tempregionformat);
                    }
                    save();
                } else if (type == 100) {
                    mPop2.dismiss();
                    showCategoryLocation(City.of(children.realmGet$code()), 1);
                    tempprovence = children.realmGet$code();
                    tempprovenceformat = children.realmGet$name();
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
     * Dims the window to 60% opacity, loads the given rows with their type into the adapter and
     * shows the popup at the bottom of the root layout.
     */
    private void showCategoryLocation(List<CodeItem> childrens, int type) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        mCategaryAdapter2.changedata(childrens, type, "");
        mCategaryListView2.bringToFront();
        mPop2.showAtLocation((View) findViewById(R.id.rl_parent), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Binds the views to the stored profile and wires each row to its editor. user must be read
     * from Sessions before any field is shown.
     */
    private void initView() {
        parentView = getLayoutInflater().inflate(R.layout.activity_userinfo,
                null);
        setContentView(parentView);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("个人资料");
        // Overrides the title set in onCreate.
        mTitle = "个人资料";

        mPhoneLayout = (RelativeLayout) findViewById(R.id.phoneLayout);
        mPhoneLayout.setOnClickListener(this);
        findViewById(R.id.lineLeft).setOnClickListener(this);
        user = Sessions.getCurrentUser(this);
        mLayoutInputNickName = (LinearLayout) findViewById(R.id.layoutInputNickName);
        mLayoutInputNickName.setOnClickListener(this);
        mTvUserNickName = (TextView) findViewById(R.id.tvUserNickName);
        mTvUserNickName.setText(user.nickname);
        person_data_tag_flow = (FlowLayout) findViewById(R.id.person_data_tag_flow);
        person_data_tag_rl = (RelativeLayout) findViewById(R.id.person_data_tag_rl);
        person_data_tag_rl.setOnClickListener(this);
        mTvUserSex = (TextView) findViewById(R.id.tvUserSex);
        // The sex is stored as a code. The matching entry's name is shown, and with no match the
        // text keeps its layout default.
        List<CodeItem> sexes = Code.children(Code.Function.GLOBAL_SEX);
        if (sexes != null && !sexes.isEmpty()) {
            for(CodeItem c: sexes) {
                if(c.realmGet$code().equals(user.sex)) {
                    mTvUserSex.setText(c.realmGet$name());
                    break;
                }
            }
        }

        mTvUserAge = (TextView) findViewById(R.id.tvUserAge);
        // Age is optional; when it is null, the field keeps its layout default.
        if(user.age != null) {
            mTvUserAge.setText(user.age.toString());
        }
        mTvUserPracticingCertificate = (TextView) findViewById(R.id.tvUserPracticingCertificate);
        // Education is shown the same way as sex: the stored code is looked up among the code
        // list's entries.
        List<CodeItem> educations = Code.children(Code.Function.RESUME_EDUCATION);
        if(educations != null && !educations.isEmpty()) {
            for(CodeItem c: educations) {
                if(c.realmGet$code().equals(user.education)) {
                    mTvUserPracticingCertificate.setText(c.realmGet$name());
                    break;
                }
            }
        }

        mTvUserLivingCity = (TextView) findViewById(R.id.tvUserCity);
        // The city is shown only when both display names are present. Only then are the pending
        // codes seeded from the profile. The display-name fields stay unset until the popup is
        // used.
        if(!Utils.stringIsNull(user.provinceFormat) && !Utils.stringIsNull(user.cityFormat)) {
            if(user.provinceFormat.equals(user.cityFormat)) {
                mTvUserLivingCity.setText(user.provinceFormat);
            }else{
                mTvUserLivingCity.setText(user.provinceFormat + " " + user.cityFormat);
            }
            tempregion = user.city;
            tempprovence = user.province;
        }

        tv_user_addr = (TextView) findViewById(R.id.tv_user_addr);
        tv_user_email = (TextView) findViewById(R.id.tv_user_email);
       tv_user_websit = (TextView) findViewById(R.id.tv_user_websit);
        tv_user_addr.setOnClickListener(this);
        tv_user_email.setOnClickListener(this);
        tv_user_websit.setOnClickListener(this);
        TextUtil.setText(tv_user_addr,user.address);
        TextUtil.setText(tv_user_email,user.email);
        TextUtil.setText(tv_user_websit,user.website);
        mImageViewPhoto = (ImageView) findViewById(R.id.imageViewPhoto);
        avatarView = (ImageView) findViewById(R.id.img_head);

        // The stored avatar is loaded only when a photo value exists. It is cropped to a circle
        // and its source image is cached on disk.
        if(Strings.isNotEmpty(user.photo)) {
            glide.using(new GlideImageLoader(this)).load(user.photo)
                    .dontAnimate().bitmapTransform(new CropCircleTransformation(Glide.get(this).getBitmapPool()))
                    .placeholder(R.drawable.default_avatar)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(avatarView);
        }

        mImageViewNickName = (ImageView) findViewById(R.id.imageViewNickName);
        mImageViewSex = (ImageView) findViewById(R.id.imageViewSex);
        mImageViewAge = (ImageView) findViewById(R.id.imageViewAge);
        mImageViewPracticingCertificate = (ImageView) findViewById(R.id.imageViewPracticingCertificate);
        mImageViewCity = (ImageView) findViewById(R.id.imageViewCity);

        mImageViewPracticingCertificate.setVisibility(View.VISIBLE);
        mImageViewPhoto.setVisibility(View.VISIBLE);
        mImageViewNickName.setVisibility(View.VISIBLE);
        mImageViewSex.setVisibility(View.VISIBLE);
        mImageViewAge.setVisibility(View.VISIBLE);
        mImageViewCity.setVisibility(View.VISIBLE);

        mLayoutInputSex = (LinearLayout) findViewById(R.id.layoutInputSex);
        mLayoutInputAge = (LinearLayout) findViewById(R.id.layoutInputAge);
        mLayoutInputCity = (LinearLayout) findViewById(R.id.layoutInputCity);
        mLayoutInputPracticingCertificate = (LinearLayout) findViewById(R.id.layoutInputPracticingCertificate);

        // Each selector is built with the current code so it opens on the user's value. Choosing a
        // sex saves immediately.
        final CodeSelectionActivity sexCodes = new CodeSelectionActivity(this, "性别",
                Code.children(Code.Function.GLOBAL_SEX), user.sex,
                new CodeSelectionActivity.CallbackListener() {
            @Override
            public void onSelected(CodeItem c) {
                mTvUserSex.setText(c.realmGet$name());
                user.sex = c.realmGet$code();
                save();
            }
        });
        mLayoutInputSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sexCodes.show();
            }
        });

        mLayoutInputAge.setOnClickListener(this);

        mLayoutInputCity.setOnClickListener(this);

        // Choosing an education updates user and the label but does not call save(). It is sent
        // with the next save().
        final CodeSelectionActivity educationsCodes = new CodeSelectionActivity(this, "最高学历",
                Code.children(Code.Function.RESUME_EDUCATION), user.education,
                new CodeSelectionActivity.CallbackListener() {
                    @Override
                    public void onSelected(CodeItem c) {
                        mTvUserPracticingCertificate.setText(c.realmGet$name());
                        user.education = c.realmGet$code();
                    }
                });
        mLayoutInputPracticingCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                educationsCodes.show();
            }
        });
        // Age is the count of whole years from the chosen day to now: a birthday one day short of
        // 24 years ago gives 23. Age and birthday are stored on user without saving.
        final BirthdaySelectionActivity birthday = new BirthdaySelectionActivity(this, "出生年月日", user.birthday,
                new BirthdaySelectionActivity.CallbackListener() {
            @Override
            public void onSelected(Date c) {
                int age = Years.yearsBetween(new DateTime(c.getTime()), new DateTime()).getYears();
                mTvUserAge.setText(""+age);
                user.age = age;
                user.birthday = c;
            }
        });
        // Replaces the listener set on this row earlier, so taps open the birthday selector rather
        // than reaching onClick.
        mLayoutInputAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                birthday.show();
            }
        });

        // Both camera and gallery pictures go through a forced crop, with editing, rotation and
        // preview enabled.
        config = new FunctionConfig.Builder()
                .setForceCrop(true)
                .setEnableCrop(true)
                .setEnableEdit(true)
                .setEnableRotate(true)
                .setEnablePreview(true)
                .setForceCropEdit(true)
                .build();

        // Action sheet for the avatar: position 0 takes a photo, position 1 picks one from the
        // gallery.
        actionsheet = new AlertView("上传头像", null, "取消", null,
                new String[]{"拍照", "从相册中选择"}, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if(position == 0) {
                    // Without the camera permission it is requested under code 7, and
                    // onRequestPermissionsResult opens the camera once it is granted.
                    if (ContextCompat.checkSelfPermission(EditUserInfoActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(EditUserInfoActivity.this,
                                new String[]{Manifest.permission.CAMERA}, 7);
                    }else {
                        GalleryFinal.openCamera(REQUEST_CODE_GALLERY, config, mOnHanlderResultCallback);
                    }
                }else if(position == 1) {
                    GalleryFinal.openGallerySingle(REQUEST_CODE_GALLERY, config, mOnHanlderResultCallback);
                }
                // The sheet is dismissed for every item, including while a permission request is
                // pending.
                actionsheet.dismiss();
            }
        });

        LogUtils.e("tagz:" + user.tagz);

        // Tags are stored as one comma-joined string; each piece becomes a chip.
        if(!Utils.stringIsNull(user.tagz)) {
            tags = user.tagz.split(",");
            for (int i = 0; i < tags.length; i++) {
                addFlowlayout(i);
            }
        }
    }

    /**
     * Code 7 is the camera request made from the action sheet; any other code is passed to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 7:
                // An empty result array, as from a cancelled dialog, counts as a denial.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GalleryFinal.openCamera(REQUEST_CODE_GALLERY, config, mOnHanlderResultCallback);
                }else {
                    Toast.makeText(EditUserInfoActivity.this, "拍照权限被拒绝", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    /**
     * Adds the tag at index i as a white, read-only chip, with its delete icon hidden. Side
     * margins are 5 dp converted to pixels, while the top (5) and bottom (10) margins are raw
     * pixels.
     */
    private void addFlowlayout(int i) {
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(Utils.dip2px(EditUserInfoActivity.this, 5), 5,
                Utils.dip2px(EditUserInfoActivity.this, 5), 10);
        final View view = LayoutInflater.from(EditUserInfoActivity.this).inflate(R.layout.item_publish_tag, null);
        TextView publish_content_tv = (TextView) view
                .findViewById(R.id.publish_content_tv);
        ImageView publish_delete_tag_iv = (ImageView) view
                .findViewById(R.id.publish_delete_tag_iv);
        RelativeLayout publish_tag_rl = (RelativeLayout) view
                .findViewById(R.id.publish_tag_rl);
        publish_content_tv.setTextColor(getResources()
                .getColor(R.color.white));
        publish_content_tv.setText(tags[i]);
        publish_tag_rl
                .setBackgroundResource(R.drawable.label_box_data);
        publish_delete_tag_iv.setVisibility(View.GONE);
        person_data_tag_flow.addView(view, lp);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Routes taps from the rows registered with this listener. Sex, education and birthday
        // rows have their own listeners.
        switch (v.getId()) {
            case R.id.lineLeft:
                finish();
                break;
            case R.id.phoneLayout:
                actionsheet.show();
                break;
            case R.id.layoutInputNickName:
                // The nickname editor opens only while the nickname is empty.
                if(Utils.stringIsNull(user.nickname)) {
                    CommonUtil.changeActivity(this, EditUserInfoNameActivity.class, "昵称", "请输入昵称",
                            "", NICKNAME_RESPONSE,
                            InPutTypeEntity.STRING.getCode());
                }
                break;
            case R.id.layoutInputCity:
                // Starts the two-step city choice with the province list, typed 100.
                showCategoryLocation(Province.of(), 100);
                break;
            case R.id.tv_user_addr:
                // The address, email and website editors get the current value and a request code.
                // Their result is handled in onActivityResult by the matching code.
                CommonUtil.changeActivity(this, EditSingleItemActivity.class, "地址", "请输入地址",
                        user.address, ADDR,
                        InPutTypeEntity.STRING.getCode());
                break;
            case R.id.tv_user_email:
                CommonUtil.changeActivity(this, EditSingleItemActivity.class, "邮箱", "请输入邮箱",
                        user.email, EMAIL,
                        InPutTypeEntity.STRING.getCode());
                break;
            case R.id.tv_user_websit:
                CommonUtil.changeActivity(this, EditSingleItemActivity.class, "网站", "请输入网站",
                        user.website, WEBSIT,
                        InPutTypeEntity.STRING.getCode());

                break;
            case R.id.person_data_tag_rl:
                // The current tags go to the editor, which returns the new array under the same
                // "tags" key.
                startActivityForResult(new Intent(this, EditUserInfoTagsActivity.class).putExtra("tags", tags), TAGS);
                break;
            case R.id.btnUpdateMyUser:
                save();
                break;
            default:
                break;
        }
    }

    /**
     * Must be called on the UI thread, since it shows the progress dialog there. It overwrites
     * user's province and city fields with the pending values, even when they are null.
     */
    public void save() {
        CommonUtil.showProgressDialog(this);
        user.city = tempregion;
        user.cityFormat = tempregionformat;
        user.provinceFormat = tempprovenceformat;
        user.province = tempprovence;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare() lets this worker thread show a Toast. The Looper.loop() in the
                // finally block then runs its message queue so the queued toast is displayed,
                // and returns.
                Looper.prepare();
                try {
                    // Network work runs off the UI thread: update the profile, then store the
                    // updated user in the session.
                    UserService service = new UserService();
                    user.tags = tags;
                    service.update(user);
                    Sessions.refresh(EditUserInfoActivity.this, user);
                    // The chat head shows the mobile number when no nickname is set, and the
                    // nickname otherwise.
                    if(Utils.stringIsNull(user.nickname)) {
                        API.setSelfHead(user.id, user.mobile, user.photo);
                    }else{
                        API.setSelfHead(user.id, user.nickname, user.photo);
                    }
                } catch (BusinessException e) {
                    // A BusinessException is reported by a toast on this thread's Looper; the
                    // dialog is dismissed in either case.
                    Toast.makeText(EditUserInfoActivity.this, e.message, Toast.LENGTH_SHORT).show();
                } finally {
                    CommonUtil.dismissProgressDialog();
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }
        }).start();
    }

    /**
     * A result with no data, as from a cancelled editor, is ignored. Only a nickname result is
     * saved at once. The other fields update user and their labels and are sent by the next
     * save().
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == NICKNAME_RESPONSE && null != data) {
            String nickname = data.getStringExtra("name");
            TextUtil.setText(mTvUserNickName, nickname);
            user.nickname = nickname;
            save();
        } else if (requestCode == CITY_RESPONSE && null != data) {
            String city = data.getStringExtra("name");
            TextUtil.setText(mTvUserLivingCity, city);
            // This value is overwritten by tempregion on the next save().
            user.city = city;
        } else if (requestCode == ADDR && null != data) {
            String addr = data.getStringExtra("name");
            TextUtil.setText(tv_user_addr, addr);
            user.address = addr;
        } else if (requestCode == EMAIL && null != data) {
            String email = data.getStringExtra("name");
            TextUtil.setText(tv_user_email, email);
            user.email = email;
        } else if (requestCode == WEBSIT && null != data) {
            String websit = data.getStringExtra("name");
            TextUtil.setText(tv_user_websit, websit);
            user.website = websit;
        } else if (requestCode == TAGS && null != data) {
            // The old chips are removed before rebuilding, otherwise tags would appear twice. The
            // string is rebuilt with its trailing comma trimmed: {"a","b"} gives "a,b," and then
            // "a,b". A null or empty result clears user.tagz.
            tags = data.getStringArrayExtra("tags");
            StringBuffer tagsb = new StringBuffer();
            person_data_tag_flow.removeAllViews();
            if (tags != null && tags.length > 0) {
                for (int i = 0; i < tags.length; i++) {
                    tagsb.append(tags[i] + ",");
                    addFlowlayout(i);
                }
                user.tagz = tagsb.length() > 0 ? tagsb.deleteCharAt(tagsb.length() - 1).toString() : "";
            } else {
                user.tagz = "";
            }

        }
    }

    /**
     * Receives the cropped picture from the camera or the gallery.
     */
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {

        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // Nothing is picked, so nothing changes. Otherwise only the first path is used.
            if (resultList == null || resultList.isEmpty()) {
                return;
            }
            final String path = resultList.get(0).getPhotoPath();
            // Shows the local file at once as a circular preview, with no disk caching, before the
            // upload finishes.
            glide.load("file://" + path).dontAnimate().bitmapTransform(new CropCircleTransformation(Glide.get(EditUserInfoActivity.this).getBitmapPool()))
                    .placeholder(R.drawable.default_avatar)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(avatarView);
            IMAGE_UPLOADING.set(true);
            // The upload runs on its own thread, prepared with a Looper so it can post toasts,
            // like the thread in save().
            new Thread(new Runnable() {
                public void run() {
                    Looper.prepare();
                    try {
                        String image = UpyunService.upload(path);
                        // The uploaded file's returned value replaces user.photo. save() then
                        // persists it and refreshes the chat head; it runs on the UI thread, which
                        // owns the progress dialog it shows.
                        user.photo = image;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                save();
                            }
                        });
                        // This toast is queued before save() has run on the UI thread, so it does
                        // not mean the profile update has finished.
                        Toast.makeText(EditUserInfoActivity.this, "头像上传完毕", Toast.LENGTH_SHORT).show();
                    } catch (BusinessException e) {
                        Toast.makeText(EditUserInfoActivity.this, e.message, Toast.LENGTH_SHORT).show();
                    } finally {
                        // The flag is cleared whether the upload succeeds or fails.
                        IMAGE_UPLOADING.set(false);
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                }
            }).start();
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // GalleryFinal's error message is shown as is; the avatar and user are left unchanged.
            Toast.makeText(EditUserInfoActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };
}
