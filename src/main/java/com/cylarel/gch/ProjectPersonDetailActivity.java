/*
 * Shows the details of one job posting whose id arrives as the "id" intent extra, and lets the
 * user set a reminder, favorite it, call the poster, or open its project or map location. onCreate
 * binds the views and starts an HTTP GET. The callback passes the returned LabourVO to parsedata,
 * which fills the screen and stores it in labour and mMobile. onClick and callMobile read those
 * fields later, so the map, project and call actions do nothing useful until the response has been
 * parsed.
 */
package com.cylarel.gch;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylarel.gch.adapter.CommonAdapter2;
import com.cylarel.gch.callback.JSONObjectCallback;
import com.cylarel.gch.entity.ProjectDetailEntity;
import com.cylarel.gch.entity.ProjectEntity;
import com.cylarel.gch.entity.work.LabourVO;
import com.cylarel.gch.service.CallService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.utils.Constants;
import com.cylarel.gch.utils.HttpClient;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Screen for a single job posting. It registers itself with ComponentsManager and handles every
 * button through the shared onClick below.
 */
@SuppressLint("SdCardPath")
public class ProjectPersonDetailActivity extends BaseActivity {

    private Button mBtnLeft;
    private Button mBtnCall;
    LinearLayout mBtnAlert;
    private TextView mTvTitle;
    private TextView mTv0; // 标题
    private TextView mTv2; // 项目名称
    private TextView mTv4; // 施工地址
    private TextView mTv9; // 招工需求
    private TextView mTv11;
    private TextView mTv12; // 年龄要求
    private TextView mTv13; // 工资样式
    private TextView mTv14; // 工资水平
    private TextView mTv16; // 工资发放
    private TextView mTv17;
    private TextView mTv21; // 详细描述
    private TextView mTv18; // 联系人
    private TextView mTv19; // 发布人工种
    private TextView mTv20; // 所属公司
    private TextView tv_3; // 地址
    /**
     * Shows the posting status text; parsedata always gives it the same background drawable,
     * whatever the status value is.
     */
    TextView project_person_detail_state_tv;
    private RoundImageView mImgPhono;
    TextView project_person_detail_no_project_tv;
    TextView project_person_detail_publish_time_tv;

    ImageView project_person_detail_project_iv;
    TextView project_person_detail_project_intro_tv;

    TextView project_person_detail_views_tv;
    TextView project_person_detail_entryTime;
    LinearLayout project_person_detail_to_map_ll;
    RelativeLayout project_person_detail_to_project_rl;

    /**
     * Grid adapter for the required trade tags. It starts empty and is refilled by parsedata
     * through changeData.
     */
    private CommonAdapter2 mAdapter2;

    /**
     * Contact number of the poster. It is only set when the returned mobile is longer than 5
     * characters, so it can stay null; callMobile skips dialing when it is blank.
     */
    private String mMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_person_detail);
        initView();
        ComponentsManager.getComponentManager().pushComponent(this);
        // The request uses the id extra exactly as given, so a missing extra produces a URL ending
        // in "/null".
        getdata(getIntent().getStringExtra("id"));
    }

    /**
     * Init must run first so the grid has its adapter before any data arrives. tab2, tv_3 and the
     * avatar also get this listener, but onClick has no case for their ids, so their clicks reach
     * the default branch.
     */
    private void initView() {
        Init();
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("招工详情");
        mBtnLeft = (Button) findViewById(R.id.btn_title_left);
        mBtnLeft.setOnClickListener(this);
        mBtnLeft.setVisibility(View.VISIBLE);

        mImgPhono = (RoundImageView) this.findViewById(R.id.icon);
        mImgPhono.setOnClickListener(this);

        project_person_detail_to_map_ll = (LinearLayout) findViewById(R.id.project_person_detail_to_map_ll);

        // 标题
        mTv0 = (TextView) findViewById(R.id.tv_0);
        // 项目名称
        mTv2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);
        // 施工地址
        mTv4 = (TextView) findViewById(R.id.tv_4);
        // 招工需求
        mTv9 = (TextView) findViewById(R.id.tv_9);
        mTv11 = (TextView) findViewById(R.id.tv_11);
        // 年龄要求
        mTv12 = (TextView) findViewById(R.id.tv_12);
        // 工资样式
        mTv13 = (TextView) findViewById(R.id.tv_13);
        // 工资水平
        mTv14 = (TextView) findViewById(R.id.tv_14);
        // 工资发放
        mTv16 = (TextView) findViewById(R.id.tv_16);
        mTv17 = (TextView) findViewById(R.id.tv_17);
        // 联系人
        mTv18 = (TextView) findViewById(R.id.tv_18);
        // 发布人工种
        mTv19 = (TextView) findViewById(R.id.tv_19);
        // 所属公司
        mTv20 = (TextView) findViewById(R.id.tv_20);
        // 详细描述
        mTv21 = (TextView) findViewById(R.id.tv_description);

        project_person_detail_project_iv = (ImageView) findViewById(R.id.project_person_detail_project_iv);
        project_person_detail_state_tv = (TextView) findViewById(R.id.project_person_detail_state_tv);
        project_person_detail_publish_time_tv = (TextView) findViewById(R.id.project_person_detail_publish_time_tv);
        project_person_detail_views_tv = (TextView) findViewById(R.id.project_person_detail_views_tv);
        project_person_detail_entryTime = (TextView) findViewById(R.id.project_person_detail_entryTime);
        project_person_detail_no_project_tv = (TextView) findViewById(R.id.project_person_detail_no_project_tv);
        project_person_detail_project_intro_tv = (TextView) findViewById(R.id.project_person_detail_project_intro_tv);

        mBtnCall = (Button) findViewById(R.id.tab3);
        mBtnColleage = (Button) findViewById(R.id.tab1);
        mBtnAlert = (LinearLayout) findViewById(R.id.tab0);
        project_person_detail_to_project_rl = (RelativeLayout) findViewById(R.id.project_person_detail_to_project_rl);

        mBtnCall.setOnClickListener(this);
        findViewById(R.id.tab2).setOnClickListener(this);
        mBtnColleage.setOnClickListener(this);
        mBtnAlert.setOnClickListener(this);
        project_person_detail_to_map_ll.setOnClickListener(this);
        tv_3.setOnClickListener(this);
        project_person_detail_to_project_rl.setOnClickListener(this);
    }

    /**
     * The adapter binds only the "name" key of each row map to item_textView in item_hot; any
     * other keys in the maps are not displayed.
     */
    public void Init() {
        mAdapter2 = new CommonAdapter2(this, new ArrayList<HashMap<String, Object>>(), R.layout.item_hot,
                new String[]{"name"}, new int[]{R.id.item_textView}, new String[]{""});
        ((GridView) findViewById(R.id.gridview_work)).setAdapter(mAdapter2);
    }

    /**
     * Builds a GET request to Constants.labour plus "/" plus the id; for id 42 the url is
     * Constants.labour + "/42". The token is attached only when the stored preference is
     * non-empty, so logged-out users send no token. The second, empty map is passed as the request
     * body parameters.
     */
    private void getdata(String id) {

        Map<String, Object> param = new HashMap<>();
        param.put("method", "GET");
        String ur = Constants.labour + "/" + id;
        param.put("url", ur);
        if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
            param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
        }

        Map<String, Object> paramMap = new HashMap<>();

        // The dialog stays up until the callback dismisses it, which is the first thing the
        // callback does on any response.
        CommonUtil.showProgressDialog(this);

        new HttpClient(ProjectPersonDetailActivity.this, new JSONObjectCallback() {

            @Override
            public void setServerResult(String mdata) {
                CommonUtil.dismissProgressDialog();
                ProjectDetailEntity entity = ProjectDetailEntity.constructFromJson(mdata);
                // A null entity, a missing code, or any code other than Constants.OK all show the
                // same network-error toast, and the screen keeps its empty layout.
                if (null == entity || null == entity.code || !entity.code.equals(Constants.OK)) {
                    CommonUtil.showNetIconToast(ProjectPersonDetailActivity.this,
                            getString(R.string.network_exception));
                    return;
                }
                // When labour is null the screen stays unfilled and labour stays null, so the
                // navigation cases in onClick keep breaking out early.
                if (entity.data.labour != null) {
                    parsedata(entity.data.labour);
                }
            }
        }).execute(param, paramMap);

    }

    /**
     * Last parsed posting; null until getdata's callback succeeds. onClick checks it before
     * opening the project or the map.
     */
    LabourVO labour;

    /**
     * Fills every view from one posting and records it in labour for later clicks. It also derives
     * the project block, the avatar, mMobile, the tag grid and the favorite state.
     */
    private void parsedata(LabourVO data) {
        labour = data;
        TextUtil.setText(mTv0, data.title);
        TextUtil.setText(mTv2, data.buildingName);
        TextUtil.setText(tv_3, data.locationFormat);
        TextUtil.setText(mTv4, data.address);
        TextUtil.setText(mTv9, data.groupPersonsFormat);
        TextUtil.setText(mTv11, data.experienceFormat);
        TextUtil.setText(mTv12, data.ageFormat);
        TextUtil.setText(mTv13, data.salaryTypeFormat);
        TextUtil.setText(mTv14, data.salaryStandardFormat);
        TextUtil.setText(mTv16, data.salaryPaidFormat);
        TextUtil.setText(mTv17, data.salaryProportionFormat);

        TextUtil.setText(mTv21, data.descriptions);
        TextUtil.setText(project_person_detail_state_tv, data.labourStatusFormat);
        TextUtil.setText(project_person_detail_publish_time_tv, "发布时间:" + data.refreshTimeFormat);
        TextUtil.setText(project_person_detail_views_tv, "浏览人次：" + data.views);
        TextUtil.setText(project_person_detail_entryTime, data.entryTimeFormat);
        project_person_detail_state_tv.setBackgroundResource(R.drawable.second_hand_detail_saleing_bg);


        // With no buildingId the project block switches to the "no project" state: the intro, the
        // arrow and the project name are hidden and a placeholder image is shown. The else branch
        // reverses every one of these visibilities.
        if (Utils.stringIsNull(data.buildingId)) {
            project_person_detail_no_project_tv.setVisibility(View.VISIBLE);
            project_person_detail_project_intro_tv.setVisibility(View.GONE);
            findViewById(R.id.project_person_detail_to_project_iv).setVisibility(View.GONE);
            mTv2.setVisibility(View.GONE);
            project_person_detail_project_iv.setImageResource(R.drawable.no_distribution);
        } else {
            project_person_detail_no_project_tv.setVisibility(View.GONE);
            project_person_detail_project_intro_tv.setVisibility(View.VISIBLE);
            findViewById(R.id.project_person_detail_to_project_iv).setVisibility(View.VISIBLE);
            if (null != data.buildingDto) {
                // The intro joins three building values with slashes, so structure A, area B and
                // height C read "A/B/C". It is set only when buildingDto is present; otherwise the
                // view is shown with whatever text it had before.
                TextUtil.setText(project_person_detail_project_intro_tv,
                        data.buildingDto.structureFormat + "/" + data.buildingDto.areaFormat + "/" + data.buildingDto.heightFormat);
            }
            mTv2.setVisibility(View.VISIBLE);
            // Loads the posting image at the zoomToW200 size and center-crops it into a 100 by 100
            // target.
            Picasso.with(getApplicationContext())
                    .load(Images.zoomToW200(data.image))
                    .resize(100, 100)
                    .centerCrop().into(project_person_detail_project_iv);
        }

        if (null != data.user) {
            TextUtil.setText(mTv18, data.user.realname);
            TextUtil.setText(mTv19, data.user.companyPosition);
            TextUtil.setText(mTv20, data.user.company);
            // ImageLoader is initialised with the default configuration only when the photo string
            // is longer than 5 characters. displayImage below is still called for shorter or null
            // photos.
            if (data.user.photo != null && data.user.photo.length() > 5) {
                ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(ProjectPersonDetailActivity.this));
            }
            ImageLoader.getInstance().displayImage(Images.zoomToW200(data.user.photo),
                    mImgPhono, options);
            // The length is checked before trimming, so " 1234 " (6 characters) passes and is
            // stored as "1234".
            if (data.user.mobile != null && data.user.mobile.length() > 5) {
                mMobile = data.user.mobile.trim();
            }
        }

        if (null != data.tagz) {
            // 工种要求
            List<HashMap<String, Object>> tags = new ArrayList<HashMap<String, Object>>();
            // Each tag becomes a map holding its code and name. Only the name is shown, because of
            // how Init configured the adapter.
            for (int i = 0; i < data.tagz.size(); i++) {
                HashMap<String, Object> tag = new HashMap<>();
                tag.put("code", data.tagz.get(i).realmGet$code());

                tag.put("name", data.tagz.get(i).realmGet$name());
                tags.add(tag);
            }
            mAdapter2.changeData(tags);
        }

        // A null favorite flag from the server counts as not favorited.
        isFavorite = null == data.favorite ? false : data.favorite;
        changeCollegeBtn();
    }

    @Override
    public void onClick(View v) {
        // The entity is rebuilt on every click from the intent id with the JOB type; the reminder
        // and favorite actions pass it on.
        ProjectEntity entity = new ProjectEntity(getIntent().getStringExtra("id"),
                ProjectEntity.Type.JOB.getCode());
        switch (v.getId()) {
            case R.id.btn_title_left:
                finish();
                break;

            case R.id.tab0:// 提醒
                alertProject(this, entity);
                break;

            case R.id.tab1:// 收藏
                submitProject(this,
                        ProjectEntity.ActionType.FAVORITY.getCode(), entity);
                break;

            case R.id.tab3:// 电话
                callMobile();
                break;
            // Does nothing until a posting has loaded. Without a buildingId it only shows a toast;
            // otherwise it opens ProjectDetailActivity with the building id and the posting's
            // coordinates.
            case R.id.project_person_detail_to_project_rl:
                if (labour == null) {
                    break;
                }
                if (Utils.stringIsNull(labour.buildingId)) {
                    Toast.makeText(ProjectPersonDetailActivity.this, "暂无分配项目", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(ProjectPersonDetailActivity.this, ProjectDetailActivity.class);
                    intent.putExtra("id", labour.buildingId);
                    intent.putExtra("latitude", labour.latitude);
                    intent.putExtra("longitude", labour.longitude);
                    startActivity(intent);
                }
                break;
            // Opens LocationActivity with the posting's coordinates, using its title as the name
            // and its address. Like the project case, it is ignored before the data loads.
            case R.id.project_person_detail_to_map_ll:
                if (labour == null) {
                    break;
                }
                Intent intent = new Intent(ProjectPersonDetailActivity.this, LocationActivity.class);
                intent.putExtra("latitude", labour.latitude);
                intent.putExtra("longitude", labour.longitude);
                intent.putExtra("name", labour.title);
                intent.putExtra("address", labour.address);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Two things happen at the same time: a worker thread submits a call record for this posting
     * through CallService, and the UI thread dials mMobile directly. The record is sent even when
     * the permission check below stops the dial.
     */
    public void callMobile() {
        if (!StringUtils.isBlank(mMobile)) {
            try {
                CommonUtil.showProgressDialog(this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Prepares a Looper for this worker thread, which is needed if anything on
                        // it posts UI such as a toast. The Looper is quit in finally, so the
                        // thread ends after the record is sent.
                        Looper.prepare();
                        try {
                            CallService callService = new CallService();
                            callService.submitInfo(getIntent().getStringExtra("id"));
                            // The dialog is dismissed on success, on BusinessException and again
                            // in finally, so every path through the thread closes it.
                            CommonUtil.dismissProgressDialog();
                        } catch (BusinessException businessException) {
                            CommonUtil.dismissProgressDialog();
                        } finally {
                            CommonUtil.dismissProgressDialog();
                            Looper.myLooper().quit();
                        }
                    }
                }).start();
                Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mMobile)); // 直接拨出电话号码
                // Without CALL_PHONE permission the method returns silently: nothing is dialed and
                // no permission request is made.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivity(it);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This and the following lifecycle overrides only delegate to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
