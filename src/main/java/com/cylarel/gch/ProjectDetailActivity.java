/*
 * Shows the details of one building project, loaded by the id in the launching Intent, and lets a
 * user whose company certification status is "Y" claim the project for a company category or open
 * the job and labour posting screens. onCreate builds the views, reads the id and coordinates,
 * then getdata fetches the project on a worker thread, stores it in entity and posts parsedata to
 * the main thread to fill the text views, image gallery, three lists and tag grid. The four tabs
 * share one index, 0 to 3, across the mTabTexts, tv_line and ll arrays. The company button opens
 * the mPop2 category popup; picking an item sets mcompany, and OK sends the claim through
 * building(), which reloads the page on success.
 */
package com.cylarel.gch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylarel.gch.adapter.CommonAdapter2;
import com.cylarel.gch.adapter.CompanyAdapter;
import com.cylarel.gch.adapter.OnPageChangeListenerAdapter;
import com.cylarel.gch.adapter.ProjectDetailJobAdapter;
import com.cylarel.gch.adapter.ProjectDetailLabourAdapter;
import com.cylarel.gch.adapter.RecommendSwitchGalleryAdapter2;
import com.cylarel.gch.adapter.SelectChildrenAdapter;
import com.cylarel.gch.adapter.TagGridAdapter;
import com.cylarel.gch.api.building.BuildingEntityWraper;
import com.cylarel.gch.callback.AdapterCallback;
import com.cylarel.gch.callback.JSONObjectCallback;
import com.cylarel.gch.entity.BannerEntity;
import com.cylarel.gch.entity.BuildingEntity;
import com.cylarel.gch.entity.ProjectDetailEntity;
import com.cylarel.gch.entity.ProjectEntity;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.entity.work.JobEntity;
import com.cylarel.gch.entity.work.LabourEntity;
import com.cylarel.gch.service.building.BuildingService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.utils.Constants;
import com.cylarel.gch.utils.HttpClient;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.view.ImageSwitchGallery;
import com.cylarel.gch.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("SdCardPath")
public class ProjectDetailActivity extends BaseActivity {
    /**
     * Request code for the camera intent in photo(); onActivityResult does not look at request
     * codes, so this result, like any other, just triggers a reload.
     */
    private static final int TAKE_PICTURE = 0x000001;
    /**
     * Its getInfo call is made only from the worker thread started in getdata, never on the main
     * thread.
     */
    private BuildingService service = new BuildingService();
    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * it is bound to the main Looper and the parsedata posts from getdata run on the UI thread.
     */
    final Handler handler = new Handler();
    /* 标题栏 */
    private TextView mTvTitle, mTvViews, mTvStatus, mTvRefreshTime, mTvName, mTvDeveloper, mTvSupervisor, mTvBuilder, mTvStructure;
    private TextView mTvArea, mTvHeight, mTvRegion, mTvDescription, mTvAddress, mTvAddressBtn, mTvBuildingDate, mTvBuildingQuantity;
    private RelativeLayout mRlGallery;
    /* 导航按钮 */
    private Button mBtnLeft, mBtnTitleRight;
    /**
     * The same index picks the same tab in tv_line, mTabTexts and ll: 0 info, 1 job, 2 labour, 3
     * company.
     */
    private TextView[] tv_line;
    private RecyclerView mTagView;
    /* 轮播图 */
    private TextView mRecommendIndicator;
    private ImageSwitchGallery mRecommendGallery;
    private String projectId;
    /**
     * Set in onCreate from the Intent, falling back to SplashActivity's stored coordinates, and
     * sent with every getInfo request.
     */
    private Double longitude;
    private Double latitude;
    /**
     * Written by the getdata worker thread before parsedata is posted and read on the main thread
     * afterwards; it stays null until the first load succeeds, which the job and labour clicks
     * check for.
     */
    private BuildingEntity entity;
    private Button mBtnTab0, mBtnCollection;
    /**
     * Code of the company category chosen in the popup; null means nothing is chosen and OK
     * refuses to submit. It is cleared only after a successful claim, not when the popup is
     * cancelled or reopened, so a later OK can reuse an earlier pick.
     */
    private String mcompany;
    private ProjectDetailJobAdapter mJobAdapter;
    private ProjectDetailLabourAdapter mLabourAdapter;
    private CompanyAdapter mCompanyAdapter;

    /* 子类别popup */
    public PopupWindow mPop2 = null;
    private View mPopView2 = null;
    private ListView mCategaryListView2;
    private SelectChildrenAdapter mCategaryAdapter2;
    private CommonAdapter2 mAdapter2;
    private TextView[] mTabTexts;
    private LinearLayout[] ll;
    private TagGridAdapter tagGridAdapter;
    private XListView lv_company, lv_job, lv_labour;
    private View emptyJobView, emptyLabourView, emptyCompanyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_detail);
        initView();
        ComponentsManager.getComponentManager().pushComponent(this);
        // The coordinates must be set before getdata runs, because its worker thread reads the
        // longitude and latitude fields rather than taking them as arguments.
        projectId = getIntent().getStringExtra("id");
        // getDoubleExtra returns a primitive double, boxed here into the Double field.
        latitude = getIntent().getDoubleExtra("latitude", SplashActivity.mLatitude);
        longitude = getIntent().getDoubleExtra("longitude", SplashActivity.mLongitude);
        getdata(getIntent().getStringExtra("id"));
        initPop2();
        // Refreshes the session user on its own thread so onCreate is not blocked; nothing in this
        // class waits for it to finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Sessions.refreshCurrentUser(ProjectDetailActivity.this);
            }
        }).start();
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        // Sets up the tag grid before the other views are looked up.
        Init();
        mRecommendGallery = (ImageSwitchGallery) findViewById(R.id.recommend_switchgallery);
        mRecommendIndicator = (TextView) findViewById(R.id.recommend_switchIndicator);
        mRlGallery = (RelativeLayout) findViewById(R.id.gallery_rl);
        DisplayMetrics mDisplayMetrics = CommonUtil.getDisplayMetrics(ProjectDetailActivity.this);
        // Gives the gallery a fixed 750:470 aspect ratio from the screen width; multiplying before
        // dividing keeps integer precision, e.g. a 1080 px wide screen gives 1080 * 470 / 750 =
        // 676 px.
        mRlGallery.getLayoutParams().height = mDisplayMetrics.widthPixels * 470 / 750;
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("工程详情");
        mBtnLeft = (Button) findViewById(R.id.btn_title_left);
        mBtnLeft.setOnClickListener(this);
        mBtnTitleRight = (Button) findViewById(R.id.btn_title_right);
        mBtnTitleRight.setVisibility(View.GONE);
        findViewById(R.id.tv_company).setOnClickListener(this);
        findViewById(R.id.tv_job).setOnClickListener(this);
        findViewById(R.id.tv_labour).setOnClickListener(this);

        mTvStatus = (TextView) findViewById(R.id.tv_status);
        mTvRefreshTime = (TextView) findViewById(R.id.tv_refresh_time);
        mTvViews = (TextView) findViewById(R.id.tv_views);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvDeveloper = (TextView) findViewById(R.id.tv_developer);
        mTvSupervisor = (TextView) findViewById(R.id.tv_supervisor);
        mTvBuilder = (TextView) findViewById(R.id.tv_builder);
        mTvStructure = (TextView) findViewById(R.id.tv_structure);
        mTvArea = (TextView) findViewById(R.id.tv_area);
        mTvHeight = (TextView) findViewById(R.id.tv_height);
        mTvBuildingQuantity = (TextView) findViewById(R.id.tv_buildingQuantity);
        mTvRegion = (TextView) findViewById(R.id.tv_region);
        mTvAddress = (TextView) findViewById(R.id.tv_address);
        mTvAddressBtn = (TextView) findViewById(R.id.tv_address_btn);
        mTvDescription = (TextView) findViewById(R.id.tv_description);
        mTvBuildingDate = (TextView) findViewById(R.id.tv_building_date);
        mTvAddressBtn.setOnClickListener(this);

        tv_line = new TextView[4];
        tv_line[0] = (TextView) findViewById(R.id.tv_line_info);
        tv_line[1] = (TextView) findViewById(R.id.tv_line_job);
        tv_line[2] = (TextView) findViewById(R.id.tv_line_labour);
        tv_line[3] = (TextView) findViewById(R.id.tv_line_company);

        mTabTexts = new TextView[4];
        mTabTexts[0] = (TextView) findViewById(R.id.tv_tap_info);
        mTabTexts[1] = (TextView) findViewById(R.id.tv_tap_job);
        mTabTexts[2] = (TextView) findViewById(R.id.tv_tap_labour);
        mTabTexts[3] = (TextView) findViewById(R.id.tv_tap_company);

        ll = new LinearLayout[4];
        ll[0] = (LinearLayout) findViewById(R.id.ll_info);
        ll[1] = (LinearLayout) findViewById(R.id.ll_job);
        ll[2] = (LinearLayout) findViewById(R.id.ll_labour);
        ll[3] = (LinearLayout) findViewById(R.id.ll_company);

        findViewById(R.id.rl_tap_info).setOnClickListener(this);
        findViewById(R.id.rl_tap_job).setOnClickListener(this);
        findViewById(R.id.rl_tap_labour).setOnClickListener(this);
        findViewById(R.id.rl_tap_company).setOnClickListener(this);


        lv_company = (XListView) findViewById(R.id.lv_list_company);
        lv_job = (XListView) findViewById(R.id.lv_list_job);
        lv_labour = (XListView) findViewById(R.id.lv_list_labour);
        emptyJobView = findViewById(R.id.tv_job_empty);
        emptyLabourView = findViewById(R.id.tv_labour_empty);
        emptyCompanyView = findViewById(R.id.tv_company_empty);
        // Each list shows its own empty text view while its adapter holds no items.
        lv_company.setEmptyView(emptyCompanyView);
        lv_job.setEmptyView(emptyJobView);
        lv_labour.setEmptyView(emptyLabourView);
        mJobAdapter = new ProjectDetailJobAdapter(this);
        lv_job.setAdapter(mJobAdapter);
        lv_job.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Opens the detail screen for the tapped job, passing that job's id.
        lv_job.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                JobEntity e = (JobEntity) mJobAdapter.getItem(position);
                Intent intent = new Intent(ProjectDetailActivity.this, ProjectJobDetailActivity.class);
                intent.putExtra("id", e.id);
                startActivity(intent);
            }
        });

        mLabourAdapter = new ProjectDetailLabourAdapter(this);
        lv_labour.setAdapter(mLabourAdapter);
        lv_labour.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Opens the detail screen for the tapped labour entry, passing that entry's id.
        lv_labour.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                LabourEntity labourE = (LabourEntity) mLabourAdapter.getItem(position);
                Intent intent = new Intent(ProjectDetailActivity.this, ProjectPersonDetailActivity.class);
                intent.putExtra("id", labourE.id);
                startActivity(intent);
            }
        });

        // Company rows get no click listener, so tapping them does nothing.
        mCompanyAdapter = new CompanyAdapter(this);
        lv_company.setAdapter(mCompanyAdapter);
        lv_company.setSelector(new ColorDrawable(Color.TRANSPARENT));

        mBtnTab0 = (Button) findViewById(R.id.tab0);
        mBtnColleage = (Button) findViewById(R.id.tab1);
        mBtnTab0.setOnClickListener(this);
        mBtnColleage.setOnClickListener(this);
        findViewById(R.id.tab2).setOnClickListener(this);
    }

    public void Init() {
        mTagView = (RecyclerView) findViewById(R.id.rv_tag);
        tagGridAdapter = new TagGridAdapter(this, false);
        mTagView.setHasFixedSize(true);
        // Tags are laid out six per row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 6);
        mTagView.setLayoutManager(mLayoutManager);
        mTagView.setAdapter(tagGridAdapter);

    }

    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    private void initPop2() {
        mPopView2 = LayoutInflater.from(this).inflate(R.layout.pop_choose_company, null);
        // 点击弹窗外层区域时关闭弹窗
        mPopView2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                if (mPop2 != null) {
                    mPop2.dismiss();
                }
            }
        });
        Button btn_cancel = (Button) mPopView2.findViewById(R.id.btn_cancel);
        Button btn_ok = (Button) mPopView2.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a selected category the popup stays open and only a toast is shown.
                if (mcompany == null) {
                    CommonUtil.showToast(ProjectDetailActivity.this, "请选择企业类型");
                } else {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    if (mPop2 != null) {
                        mPop2.dismiss();
                    }
                    // The claim uses the project id from the Intent, not entity.id, so it can be
                    // sent even if the detail load failed.
                    building(getIntent().getStringExtra("id"));
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                if (mPop2 != null) {
                    mPop2.dismiss();
                }
            }
        });
        // The popup spans the full width and is only as tall as its content.
        mPop2 = new PopupWindow(mPopView2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPop2.setFocusable(false);
        mPop2.setAnimationStyle(R.style.mypopwindow_anim_style);
        mPop2.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Closing by an outside touch restores the window alpha, as the buttons do.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    mPop2.dismiss();
                    return true;
                }
                return false;
            }
        });
        mPop2.setBackgroundDrawable(new BitmapDrawable());
        mCategaryListView2 = (ListView) mPopView2.findViewById(R.id.list);
        // Starts with an empty list; showCategoryLocation fills it each time the popup opens.
        mCategaryAdapter2 = new SelectChildrenAdapter(this, new ArrayList<>(), new AdapterCallback() {

            @Override
            public void request(Object product, int position) {
            }

            // Only type 0 records the tapped item's code as mcompany; afterwards the list is
            // reloaded from the same PROJECT_COMPANY_CATEGORY codes with the current mcompany so
            // the adapter gets the selection.
            @Override
            public void request(Object product, int position, int type) {
                CodeItem children = (CodeItem) product;
                if (type == 0) {
                    mcompany = children.realmGet$code();
                }
                mCategaryAdapter2.changedata(Code.children(Code.Function.PROJECT_COMPANY_CATEGORY), type, mcompany);
            }
        });
        mCategaryListView2.setAdapter(mCategaryAdapter2);
        mCategaryListView2.setSelector(new ColorDrawable(Color.TRANSPARENT));

    }

    @SuppressWarnings("deprecation")
    private void showCategoryLocation(List<CodeItem> childrens, int type) {
        // Dims the activity window to 0.6 while the popup is open; each close path (outside tap,
        // root tap, cancel, OK with a selection) sets it back to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        // Reloads the list with an empty selection string, while mcompany keeps whatever was
        // picked before.
        mCategaryAdapter2.changedata(childrens, type, "");
        mCategaryListView2.bringToFront();
        // The popup slides up from the bottom of the root layout.
        mPop2.showAtLocation((View) findViewById(R.id.rl_parent), Gravity.BOTTOM, 0, 0);
    }

    boolean isScrolled;

    /**
     * Sends the claim as a GET with an empty JSON map; the id and category code form the URL path,
     * e.g. id p1 and code c1 give building_settle + "p1/c1". The token is added only when one is
     * stored, so a request without a login goes out unauthenticated.
     */
    private void building(String id) {
        /* 表单数据 */
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("method", "GET");
        String url = Constants.building_settle + id + "/" + mcompany;
        paramMap.put("url", url);
        if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
            paramMap.put("token", mPrefUtils.getData(R.string.pref_token, ""));
        }
        Map<String, Object> paramJson = new HashMap<>();
        // The progress dialog opened here is closed first thing in the callback, whatever the
        // result.
        CommonUtil.showProgressDialog(this);
        new HttpClient(this, new JSONObjectCallback() {

            @Override
            public void setServerResult(String mdata) {
                CommonUtil.dismissProgressDialog();
                ProjectDetailEntity mEntity = ProjectDetailEntity.constructFromJson(mdata);
                // Success needs a parsed entity whose code equals Constants.OK; a parse failure, a
                // missing code or any other server code all show the same network error toast.
                if (mEntity != null && mEntity.code != null && mEntity.code.equals(Constants.OK)) {
                    CommonUtil.showToast(ProjectDetailActivity.this, "企业入驻成功");
                    // Reloads the details so the new claim appears in the company list, then
                    // clears the selection for the next claim.
                    getdata(getIntent().getStringExtra("id"));
                    mcompany = null;
                } else {
                    CommonUtil.showNetIconToast(ProjectDetailActivity.this, getString(R.string.network_exception));
                }
            }
        }).execute(new Map[]{paramMap, paramJson});
    }

    /**
     * Shows the progress dialog on the calling thread and does the network call on a new thread.
     * On success the dialog is closed at the end of parsedata on the main thread; otherwise it is
     * closed on the worker thread.
     */
    private void getdata(final String id) {
        CommonUtil.showProgressDialog(this);
        final ProjectDetailActivity activity = this;
        Runnable runnable = new Runnable() {
            public void run() {
                // No Looper is prepared: nothing on this thread needs one (CommonUtil's toasts post
                // themselves to the main thread), so the thread ends with the request.
                boolean posted = false;
                try {
                    // Blocks this worker thread for the request; a BusinessException carries a
                    // message that is shown as a toast.
                    BuildingEntityWraper wraper = service.getInfo(id, longitude, latitude);
                    if (null != wraper) {
                        // The field is assigned before the post, so parsedata reads the new value
                        // when it runs on the main thread.
                        entity = wraper.building;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                parsedata();
                            }
                        });
                        // Marks that parsedata now owns closing the dialog, so the finally block
                        // leaves it open.
                        posted = true;
                    }
                } catch (BusinessException e) {
                    CommonUtil.dismissProgressDialog();
                    CommonUtil.showNetIconToast(activity, e.message);
                } finally {
                    // Whenever parsedata() was not posted (a null wrapper or an unchecked
                    // exception), the dialog is closed here.
                    if (!posted) {
                        CommonUtil.dismissProgressDialog();
                    }
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Runs only on the main thread through the handler, after entity has been set from a non-null
     * wrapper.
     */
    private void parsedata() {
        TextUtil.setText(mTvStatus, entity.buildStatusFormat);
        TextUtil.setText(mTvRefreshTime, entity.refreshTimeFormat);
        TextUtil.setText(mTvViews, entity.views);
        TextUtil.setText(mTvName, entity.name);
        TextUtil.setText(mTvDeveloper, entity.developer);
        TextUtil.setText(mTvSupervisor, entity.supervisor);
        TextUtil.setText(mTvBuilder, entity.builder);
        TextUtil.setText(mTvStructure, entity.structureFormat);
        TextUtil.setText(mTvArea, entity.areaFormat);
        TextUtil.setText(mTvHeight, entity.heightFormat);
        TextUtil.setText(mTvRegion, entity.locationFormat);
        TextUtil.setText(mTvAddress, entity.address);
        TextUtil.setText(mTvDescription, entity.descriptions);
        TextUtil.setText(mTvBuildingDate, entity.startDateFormat + "-", entity.endDateFormat);
        // The two listed status labels each get their own badge drawable; any other status leaves
        // the badge background as it was.
        if (StringUtils.equals(entity.buildStatusFormat, "未开工")) {
            mTvStatus.setBackground(ContextCompat.getDrawable(this, R.drawable.round_black_orange));
        } else if (StringUtils.equals(entity.buildStatusFormat, "已竣工")) {
            mTvStatus.setBackground(ContextCompat.getDrawable(this, R.drawable.round_black_yellow));
        }
        // A null or empty quantity leaves the view's current text in place instead of blanking it.
        if (entity.buildingQuantityFormat != null && !entity.buildingQuantityFormat.isEmpty()) {
            TextUtil.setText(mTvBuildingQuantity, entity.buildingQuantityFormat);
        }
        /* 轮播图 */
        if (entity.images != null) {
            fillRecomData(entity.images);
        }
        // Each list is updated only when the new data is non-empty, so a reload returning an empty
        // list keeps the rows from the previous load.
        if (entity.claims != null && entity.claims.size() > 0) {
            mCompanyAdapter.changeData(entity.claims);
        }
        if (entity.jobs != null && entity.jobs.size() > 0) {
            mJobAdapter.changeData(entity.jobs);
        }
        if (entity.labours != null && entity.labours.size() > 0) {
            mLabourAdapter.changeData(entity.labours);
        }
        if (entity.tags != null) {
            tagGridAdapter.changeData(entity.tags);
        }
        // A null favorite flag counts as not favorited.
        isFavorite = entity.favorite != null && entity.favorite;
        changeCollegeBtn();
        // Closes the dialog opened in getdata, which did not close it on this path.
        CommonUtil.dismissProgressDialog();
    }

    /**
     * @param list 填充轮播数据
     */
    private void fillRecomData(List<BuildingEntity.ImgUrl> list) {
        mRecommendGallery.setFocusable(true);
        mRecommendGallery.setFocusableInTouchMode(true);
        mRecommendGallery.requestFocus();
        mRlGallery.setFocusable(true);
        mRlGallery.setFocusableInTouchMode(true);
        mRlGallery.requestFocus();
        if (list != null && list.size() > 0) {
            mRlGallery.setVisibility(View.VISIBLE);
            List<BannerEntity.Banner> images = new ArrayList<>();
            BannerEntity.Banner banner;
            for (BuildingEntity.ImgUrl imgUrl : list) {
                banner = new BannerEntity.Banner();
                banner.url = imgUrl.url;
                images.add(banner);
            }
            RecommendSwitchGalleryAdapter2 adapter = new RecommendSwitchGalleryAdapter2(
                    ProjectDetailActivity.this, images);
            mRecommendGallery.setAdapter(adapter);
            int size = list.size();
            int index = 1;
            // The indicator starts at 1 to match the starting page set below.
            mRecommendIndicator.setText(index + "/" + size);
            mRecommendGallery.setOnPageChangeListener(new OnPageChangeListenerAdapter() {
                @Override
                public void onPageSelected(int position) {
                    // The integer part is added before joining the string, so position 301 with 3
                    // images gives 301 % 3 + 1 = 2 and shows "2/3".
                    mRecommendIndicator.setText(position % list.size() + 1 + "/"
                            + list.size());
                }
            });
            // Starting at size * 100 leaves many pages on both sides, and since that start is a
            // multiple of size it maps to the first image, e.g. 3 images start at 300 and show
            // "1/3".
            mRecommendGallery.setCurrentItem(size * 100);
        } else {
            mRlGallery.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the camera for a result; when it returns, onActivityResult reloads the project details
     * rather than handling the picture.
     */
    public void photo() {
        //调用照相机
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    @Override
    public void onClick(View v) {
        // Built on every click, for every view id, from the Intent's project id.
        ProjectEntity proEntity = new ProjectEntity(getIntent().getStringExtra("id"), ProjectEntity.Type.PROJECT.getCode());
        // A null user means no login; the job, labour and company actions then open LoginActivity
        // instead.
        UserDto user = Sessions.getCurrentUser(this);
        switch (v.getId()) {
            case R.id.btn_title_left:
                finish();
                break;
            case R.id.tab0:
                alertProject(this, proEntity);
                break;
            case R.id.tab1:
                submitProject(this, ProjectEntity.ActionType.FAVORITY.getCode(), proEntity);
                break;
            case R.id.rl_tap_info:
                changeTabType(0);
                break;
            case R.id.rl_tap_job:
                changeTabType(1);
                break;
            case R.id.rl_tap_labour:
                changeTabType(2);
                break;
            case R.id.rl_tap_company:
                changeTabType(3);
                break;
            case R.id.tv_address_btn:
                try {
                    Intent amapIntent = new Intent(ProjectDetailActivity.this, LocationActivity.class);
                    // If entity has not loaded yet, reading its fields throws inside this try and
                    // the click only prints the stack trace.
                    amapIntent.putExtra("latitude", entity.latitude);
                    amapIntent.putExtra("longitude", entity.longitude);
                    amapIntent.putExtra("name", entity.name);
                    amapIntent.putExtra("address", entity.address);
                    startActivity(amapIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_job:
                if (user != null) {
                    // Only a company certification whose status is exactly "Y" allows posting; a
                    // null at any level of the chain counts as not certified.
                    if (user.certification != null && user.certification.company != null && user.certification.company.status != null
                            && user.certification.company.status.equals("Y")) {
                        // Before the details have loaded the click does nothing.
                        if (entity == null) {
                            break;
                        }
                        Intent intent = new Intent(this, ProjectJobActivity.class);
                        intent.putExtra("buildingId", entity.id);
                        intent.putExtra("buildingName", entity.name);
                        intent.putExtra("name", entity.name);
                        intent.putExtra("issett_in", entity.claimed);
                        // Started for a result, so coming back from the job screen reloads the
                        // project through onActivityResult.
                        CommonUtil.changeActivityResult(this, intent, 0x1021);
                    } else {
                        CommonUtil.showToast(this, "你还没有通过企业认证,不能发布入驻");
                    }
                } else {
                    CommonUtil.changeActivity(ProjectDetailActivity.this, LoginActivity.class, "tag");
                }
                break;
            case R.id.tv_labour:
                if (user != null) {
                    if (user.certification != null && user.certification.company != null && user.certification.company.status != null
                            && user.certification.company.status.equals("Y")) {
                        // Same rule as the job button: the click is ignored until the details have
                        // loaded.
                        if (entity == null) {
                            break;
                        }
                        Intent intent = new Intent(this, ProjectPersonActivity.class);
                        intent.putExtra("buildingId", entity.id);
                        intent.putExtra("buildingName", entity.name);
                        intent.putExtra("name", entity.name);
                        intent.putExtra("issett_in", entity.claimed);
                        // Uses the same request code as the job screen; the reload on return does
                        // not depend on it.
                        CommonUtil.changeActivityResult(this, intent, 0x1021);
                    } else {
                        CommonUtil.showToast(this, "你还没有通过企业认证,不能发布入驻");
                    }
                } else {
                    CommonUtil.changeActivity(ProjectDetailActivity.this, LoginActivity.class, "tag");
                }
                break;
            case R.id.tv_company:
                if (user != null) {
                    if (user.certification != null && user.certification.company != null && user.certification.company.status != null
                            && user.certification.company.status.equals("Y")) {
                        // Opens the category popup in type 0 mode, in which a tap records the
                        // chosen code as mcompany.
                        showCategoryLocation(Code.children(Code.Function.PROJECT_COMPANY_CATEGORY), 0);
                    } else {
                        CommonUtil.showToast(this, "你还没有通过企业认证,不能发布入驻");
                    }
                } else {
                    CommonUtil.changeActivity(ProjectDetailActivity.this, LoginActivity.class, "tag");
                }
                break;
        }
    }

    /**
     * Highlights the tab at index and shows its underline and panel while hiding the other three;
     * an index outside 0 to 3 hides all four panels.
     */
    private void changeTabType(int index) {
        for (int i = 0; i < mTabTexts.length; i++) {
            if (i == index) {
                mTabTexts[i].setTextColor(getResources().getColor(R.color.actionBarBackgroundColor));
                tv_line[i].setVisibility(View.VISIBLE);
                ll[i].setVisibility(View.VISIBLE);
            } else {
                mTabTexts[i].setTextColor(getResources().getColor(R.color.black2));
                tv_line[i].setVisibility(View.GONE);
                ll[i].setVisibility(View.GONE);
            }
        }
    }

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
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonUtil.disMissDisconnectPop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads with entity.id for every result, whatever the request or result code, including
        // a cancelled camera; it depends on entity having been loaded before the other screen was
        // opened.
        getdata(entity.id);
    }
}
