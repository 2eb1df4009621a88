/*
 * Android form for creating or editing a construction-project record held in one BuildingEntity.
 * Text fields open edit screens, and their results come back through onActivityResult, keyed by
 * request code. Code-list choices (structure, area, height, and the province→city→district chain)
 * share one bottom PopupWindow, whose adapter reports each pick with a type number. Dates come
 * from month pickers, and photos arrive through GalleryFinal and are tracked by ImagesUploader.
 * When launched with an "id" extra, getData loads the record on a worker thread and fillData
 * copies it into the views on the main thread; the release button runs setOKClick and then save.
 */
package com.cylarel.gch;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.cylarel.gch.activity.project_circle.publish_dynamic.PublishDynamicChooseCircleActivity;
import com.cylarel.gch.adapter.SelectChildrenAdapter;
import com.cylarel.gch.adapter.certificate.TagAdapter;
import com.cylarel.gch.adapter.photo.ChoosePhotoListAdapter;
import com.cylarel.gch.api.building.BuildingEntityWraper;
import com.cylarel.gch.callback.AdapterCallback;
import com.cylarel.gch.entity.Address2;
import com.cylarel.gch.entity.BuildingEntity;
import com.cylarel.gch.entity.InPutTypeEntity;
import com.cylarel.gch.pic.util.Bimp;
import com.cylarel.gch.pic.util.Res;
import com.cylarel.gch.service.FoundationService;
import com.cylarel.gch.service.building.BuildingService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.storage.entity.area.City;
import com.cylarel.gch.storage.entity.area.District;
import com.cylarel.gch.storage.entity.area.Province;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.utils.DateTimeUtil;
import com.cylarel.gch.utils.ImagesUploader;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.view.CustomerDatePickerDialog;
import com.cylarel.gch.view.XGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Form state lives in entity, which every picker and result callback writes into and save sends
 * whole; the TextViews mirror it for display and are what setOKClick checks for blanks.
 */
@SuppressLint("SdCardPath")
public class ProjectActivity extends BaseActivity {
    /**
     * Request code sent with the system camera intent in photo(); 0x000001 is simply 1.
     */
    private static final int TAKE_PICTURE = 0x000001;
    private static final int CHOOSE_PICTURE = 2;

    /**
     * Used from worker threads only: getData calls getInfo, and save calls insert or update.
     */
    private BuildingService service = new BuildingService();
    /**
     * Starts as an empty record for a new project; getData replaces it with the loaded building
     * when an id is given, and all later edits write into whichever instance is current.
     */
    private BuildingEntity entity = new BuildingEntity();
    /**
     * 选择圈子
     */
    static final int CHOOSE_CIRCLE = 11;

    /**
     * 标题栏按钮
     */
    private Button mBtnLeft, mBtnTitleRight;

    /**
     * 标题
     */
    private TextView mTvTitle;

    /**
     * Each field TextView is both the display and the click target; setOKClick reads its trimmed
     * text, so a field counts as filled only when its view shows non-blank text.
     */
    private TextView mTvName;

    private TextView mTvDeveloper;

    private TextView mTvSupervisor;

    private TextView mTvBuilder;

    private TextView mTvStructure;

    private TextView mTvArea;

    private TextView mTvHeight;

    private TextView mTvBuildingQuantity;

    private TextView mTvRegion;

    private TextView mTvAddress;

    private TextView mTvDescription;

    private TextView mTvStartDate;

    private TextView mTvEndDate;

    // 以下为GRIDVIEW控制
    private ChoosePhotoListAdapter adapter;

    /**
     * Photo grid; only the cell at position 0 reacts to a tap, by opening the action sheet.
     */
    private XGridView mGridviewPic;

    /**
     * Tag grid backed by mTaWorkAdapter; each tap toggles one tag and rewrites entity.tagz.
     */
    private XGridView mGridviewWork;

    private TagAdapter mTaWorkAdapter;

    /**
     * Cap on pictures per project. The gallery's multi-select limit is this minus the initialized
     * network images, so editing a project with 12 loaded images allows up to 18 new picks.
     */
    static final int MAX_PICTURES = 30;

    private TextView tv_circles;

    LinearLayout project_to_map_ll;

    /**
     * The region chain builds its result across three pop-up steps. Type 100 (province) sets
     * tempprovence and starts tempaddrformat with the province name, type 1 (city) keeps the city
     * code in tempregion and appends "-city", and type 11 (district) appends "-district" and
     * copies the three codes into entity. Choosing P, C, D shows "P-C-D".
     */
    String tempregion;
    String tempprovence;
    String tempdistrict;
    String tempaddrformat;
    /**
     * Built by a field initializer while the activity is constructed on the main thread, so it
     * posts to the main Looper; getData uses it to run fillData there.
     */
    final Handler handler = new Handler();

    /**
     * Holds network images loaded for editing, local picks and upload progress; setOKClick checks
     * its uploaded and uploading counts, and save joins its uploaded list into entity.imagez.
     */
    ImagesUploader uploader = ImagesUploader.init(null, this);

    /**
     * Single picker pop-up shared by every code-list choice. showCategoryLocation opens it. The
     * adapter callback, the cancel button, a tap on its root view, an outside touch or the back
     * key closes it.
     */
    public PopupWindow mPop2 = null;
    private View mPopView2 = null;
    private ListView mCategaryListView2;

    /**
     * Its changedata receives the list together with a type number, and that number comes back as
     * the type argument of the AdapterCallback.
     */
    private SelectChildrenAdapter mCategaryAdapter2;

    /**
     * Set in onClick before a list opens; the city and district steps keep the title set when the
     * province list opened.
     */
    private TextView mPopTvTitle;

    /**
     * Main-thread handler for refeshChildData: message 1 arrives only after the worker has filled
     * entities, so the district list is built and shown on the UI thread.
     */
    Handler handler1 = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    CommonUtil.dismissProgressDialog();

                    // Type 11 makes the adapter callback treat the next pick as the final district
                    // step.
                    showCategoryLocation(District.of(entities), 11);

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView creates the views, the photo adapter and the fromDay/toDay calendars that
        // fillData writes into, so it must run before getData.
        initView();
        initPop2();
        ComponentsManager.getComponentManager().pushComponent(this);
        // The "id" extra separates editing from creating; save reads it again to choose update or
        // insert.
        String id = getIntent().getStringExtra("id");
        if (id != null) {
            getData(id);
        }
    }

    @SuppressWarnings("unchecked")
    private boolean sanity(Map<String, Object> result) {

        return result != null && result.get("data") != null && result.get("data") instanceof Map;
    }

    /**
     * The progress dialog opened here closes in fillData on success, or in the worker when the
     * wrapper is null or a BusinessException is thrown.
     */
    private void getData(final String id) {
        CommonUtil.showProgressDialog(this);
        final ProjectActivity activity = this;
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // The worker thread gets its own Looper, which is quit in finally so the thread
                // ends; CommonUtil's toasts post themselves to the main thread.
                Looper.prepare();
                try {
                    // Sends the coordinates stored by SplashActivity along with the id.
                    BuildingEntityWraper wraper = service.getInfo(id, SplashActivity.mLongitude,
                            SplashActivity.mLatitude);
                    if (wraper != null) {
                        // entity is swapped on the worker thread and read only afterwards, by
                        // fillData on the main thread through handler.post.
                        entity = wraper.building;
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                fillData();
                            }

                        });
                    } else {
                        // With a null wrapper only the dialog closes; the form keeps the blank
                        // entity with the splash location.
                        CommonUtil.dismissProgressDialog();
                    }
                } catch (BusinessException e) {
                    CommonUtil.dismissProgressDialog();
                    CommonUtil.showNetIconToast(activity, e.message);
                } finally {
                    // The Looper prepared above is quit so this thread can end.
                    Looper.myLooper().quit();
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Runs on the main thread and copies the formatted fields of the loaded entity into the views.
     * Network images are registered with uploader as initialized, so they count against
     * MAX_PICTURES. The stored tags are selected in the tag grid, and both calendars move to the
     * stored dates so the pickers open there.
     */
    private void fillData() {

        TextUtil.setText(mTvName, entity.name);
        TextUtil.setText(mTvDeveloper, entity.developer);
        TextUtil.setText(mTvSupervisor, entity.supervisor);
        TextUtil.setText(mTvBuilder, entity.builder);
        TextUtil.setText(mTvStructure, entity.structureFormat);
        TextUtil.setText(mTvArea, entity.areaFormat);
        TextUtil.setText(mTvHeight, entity.heightFormat);
        TextUtil.setText(mTvBuildingQuantity, entity.buildingQuantityFormat);
        TextUtil.setText(mTvStartDate, entity.startDateFormat);
        TextUtil.setText(mTvEndDate, entity.endDateFormat);
        TextUtil.setText(mTvRegion, entity.locationFormat);
        TextUtil.setText(mTvAddress, entity.address);
        TextUtil.setText(mTvDescription, entity.descriptions);

        if (entity.images != null) {
            // Bimp.tempSelectBitmap is a static selection list; it is also cleared on the title
            // back button and after a successful save.
            Bimp.tempSelectBitmap.clear();
            for (BuildingEntity.ImgUrl o : entity.images) {
                uploader.addInitializedNetworkImage(o.url);
            }
            adapter.update(uploader.getInitializedImages());
        }
        if (entity.tags != null) {

            mTaWorkAdapter.changeSelectArray(entity.tags);
        }

        // startDate and endDate hold epoch milliseconds, the same form the date listeners write.
        fromDay.setTimeInMillis(entity.startDate);

        toDay.setTimeInMillis(entity.endDate);
        CommonUtil.dismissProgressDialog();

    }

    /**
     * 返回时关掉选择窗口
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While the pop-up is showing, back restores the window alpha and closes it, returning
        // before finish(); otherwise back finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (mPop2.isShowing()) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                mPop2.dismiss();
                return false;

            }

            finish();

        }

        return super.onKeyDown(keyCode, event);

    }

    private void initView() {

        // The layout is inflated into parentView and set as content before any findViewById, and
        // Init() follows because it looks up the two grids.
        Res.init(this);
        bimap = BitmapFactory.decodeResource(getResources(), R.drawable.register_add);
        parentView = getLayoutInflater().inflate(R.layout.activity_project, null);
        setContentView(parentView);

        Init();

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("发布在建工程");

        mBtnLeft = (Button) findViewById(R.id.btn_title_left);
        mBtnLeft.setOnClickListener(this);
        mBtnLeft.setVisibility(View.VISIBLE);

        mBtnTitleRight = (Button) findViewById(R.id.btn_title_right);
        mBtnTitleRight.setVisibility(View.VISIBLE);
        mBtnTitleRight.setBackgroundResource(R.drawable.release);
        mBtnTitleRight.setOnClickListener(this);

        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvDeveloper = (TextView) findViewById(R.id.tv_developer);
        mTvSupervisor = (TextView) findViewById(R.id.tv_supervisor);

        mTvBuilder = (TextView) findViewById(R.id.tv_builder);
        mTvStructure = (TextView) findViewById(R.id.tv_structure);

        mTvArea = (TextView) findViewById(R.id.tv_area);
        mTvHeight = (TextView) findViewById(R.id.tv_height);
        tv_circles = (TextView) findViewById(R.id.tv_circles);

        mTvBuildingQuantity = (TextView) findViewById(R.id.tv_buildingQuantity);

        mTvRegion = (TextView) findViewById(R.id.tv_region);
        mTvAddress = (TextView) findViewById(R.id.tv_address);
        mTvDescription = (TextView) findViewById(R.id.tv_description);
        mTvStartDate = (TextView) findViewById(R.id.tv_startDate);
        mTvEndDate = (TextView) findViewById(R.id.tv_endDate);

        mTvName.setOnClickListener(this);
        mTvDeveloper.setOnClickListener(this);
        mTvSupervisor.setOnClickListener(this);
        mTvBuilder.setOnClickListener(this);
        mTvStructure.setOnClickListener(this);
        mTvArea.setOnClickListener(this);
        mTvHeight.setOnClickListener(this);
        mTvBuildingQuantity.setOnClickListener(this);

        mTvRegion.setOnClickListener(this);
        mTvAddress.setOnClickListener(this);
        mTvDescription.setOnClickListener(this);
        mTvStartDate.setOnClickListener(this);
        mTvEndDate.setOnClickListener(this);

        tv_circles.setOnClickListener(this);

        // A new project defaults to the location and address SplashActivity captured; getData
        // later overwrites entity when editing.
        entity.latitude = SplashActivity.mLatitude;
        entity.longitude = SplashActivity.mLongitude;

        mTvAddress.setText(SplashActivity.mAddress);
        entity.address = SplashActivity.mAddress;

        // Both calendars start at the current time and supply the year and month that the date
        // pickers open on.
        fromDay = Calendar.getInstance();

        toDay = Calendar.getInstance();

    }

    /**
     * 图片点击选择窗口
     */
    AlertView actionsheet;

    /**
     * Builds the photo action sheet and wires both grids; sheet position 0 opens the camera and
     * position 1 the gallery.
     */
    public void Init() {

        actionsheet = new AlertView("上传头像", null, "取消", null, new String[]{
                "拍照", "从相册中选择"}, this,
                AlertView.Style.ActionSheet, new OnItemClickListener() {

            @Override
            public void onItemClick(Object o, int position) {
                // Built on every click so the limit and the pre-checked local picks reflect the
                // uploader's current state.
                FunctionConfig config = new FunctionConfig.Builder()
                        .setMutiSelectMaxSize(MAX_PICTURES - uploader.getInitializedImagesCount())
                        .setSelected(
                                uploader.getLocalSelectedImages()).build();

                if (position == 0) {
                    // When the uploader reports no room under MAX_PICTURES, a toast is shown and
                    // the sheet closes without opening the camera.
                    if (!uploader.canOpenAddCamera(MAX_PICTURES)) {
                        Toast.makeText(ProjectActivity.this, "超过图片数限制" + MAX_PICTURES
                                + ",请删除一些再拍照", Toast.LENGTH_SHORT).show();
                        actionsheet.dismiss();
                        return;
                    }
                    GalleryFinal.openCamera(REQUEST_CODE_CAMERA_GALLERY, config,
                            mOnHanlderResultCallback);
                } else if (position == 1) {
                    GalleryFinal.openGalleryMuti(REQUEST_CODE_ALBUM_GALLERY, config,
                            mOnHanlderResultCallback);
                }

                // Reached after either choice, so the sheet always closes once an item is handled.
                actionsheet.dismiss();
            }
        });

        mGridviewPic = (XGridView) findViewById(R.id.gridview_pic);
        mGridviewPic.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGridviewWork = (XGridView) findViewById(R.id.gridview_work);
        mTaWorkAdapter = new TagAdapter(this, Code.children(Code.Function.PROJECT_TAGS));
        mGridviewWork.setAdapter(mTaWorkAdapter);
        mGridviewWork.setSelector(new ColorDrawable(Color.TRANSPARENT));

        adapter = new ChoosePhotoListAdapter(this, null, uploader.handler);
        mGridviewPic.setAdapter(adapter);

        mGridviewPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    actionsheet.show();

                }
            }
        });

        mGridviewWork.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the tapped tag, then rebuilds entity.tagz from the adapter's whole
                // current selection rather than from this one tag.
                mTaWorkAdapter.change(position);
                entity.tagz = CodeItem.getByCode(mTaWorkAdapter.getSelect());

            }
        });

    }

    @SuppressLint({
            "InflateParams", "ClickableViewAccessibility"
    })
    private void initPop2() {
        // Creates the one shared PopupWindow; each list shown later swaps its contents through
        // mCategaryAdapter2.changedata.
        mPopView2 = LayoutInflater.from(this).inflate(R.layout.pop_choose2, null);
        // showCategoryLocation dims the window to alpha 0.6, so this tap handler and the cancel
        // button below put it back to 1 before dismissing.
        mPopView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);

                if (mPop2 != null) {
                    mPop2.dismiss();
                }
            }

        });

        mPopTvTitle = (TextView) mPopView2.findViewById(R.id.tv_title);
        Button btn_cancel = (Button) mPopView2.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);

                if (mPop2 != null) {
                    mPop2.dismiss();
                }
            }

        });
        mPop2 = new PopupWindow(mPopView2, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The pop-up takes no focus, so key events stay with the activity; this is why onKeyDown
        // checks mPop2.isShowing().
        mPop2.setFocusable(false);
        mPop2.setAnimationStyle(R.style.mypopwindow_anim_style);
        mPop2.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mPop2.dismiss();
                    return true;
                }
                return false;
            }
        });
        // PopupWindow needs a background drawable for outside touches to reach the interceptor on
        // older Android versions.
        mPop2.setBackgroundDrawable(new BitmapDrawable());

        mCategaryListView2 = (ListView) mPopView2.findViewById(R.id.list);
        // Callback types: 100 province, 1 city, 11 district, 3 structure, 4 area, 5 height; the
        // second request overload does nothing.
        mCategaryAdapter2 = new SelectChildrenAdapter(this, new ArrayList<CodeItem>(),
                new AdapterCallback() {
                    @Override
                    public void request(Object product, int position, int type) {
                        CodeItem children = (CodeItem) product;

                        // City step: the city code and name are kept, then districts for
                        // "provinceCode,cityCode" load on a worker, and handler1 reopens the
                        // pop-up with them.
                        if (type == 1) {
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 1f;
                            getWindow().setAttributes(lp);
                            mPop2.dismiss();
                            tempregion = children.realmGet$code();
                            tempaddrformat = tempaddrformat + "-" + children.realmGet$name();
                            refeshChildData(tempprovence + "," + tempregion);
                        } else if (type == 3) {
                            // The name is shown and kept for display, and the code is the value
                            // sent with entity.
                            mTvStructure.setText(children.realmGet$name());

                            entity.structureFormat = children.realmGet$name();
                            entity.structure = children.realmGet$code();

                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 1f;
                            getWindow().setAttributes(lp);
                            mPop2.dismiss();
                        } else if (type == 4) {

                            entity.area = children.realmGet$code();
                            entity.areaFormat = children.realmGet$name();

                            mTvArea.setText(children.realmGet$name());

                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 1f;
                            getWindow().setAttributes(lp);
                            mPop2.dismiss();

                        } else if (type == 5) {

                            entity.height = children.realmGet$code();
                            entity.heightFormat = children.realmGet$name();

                            mTvHeight.setText(children.realmGet$name());

                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 1f;
                            getWindow().setAttributes(lp);
                            mPop2.dismiss();

                        } else if (type == 11) {
                            // Only this last step writes province, region and district into
                            // entity; leaving the chain earlier changes just the temp fields.
                            tempdistrict = children.realmGet$code();
                            tempaddrformat = tempaddrformat + "-" + children.realmGet$name();
                            mTvRegion.setText(tempaddrformat);
                            entity.province = tempprovence;
                            entity.region = tempregion;
                            entity.district = tempdistrict;

                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 1f;
                            getWindow().setAttributes(lp);

                            mPop2.dismiss();

                        } else if (type == 100) {
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 1f;
                            getWindow().setAttributes(lp);
                            mPop2.dismiss();
                            showCategoryLocation(City.of(children.realmGet$code()), 1);
                            tempprovence = children.realmGet$code();
                            tempaddrformat = children.realmGet$name();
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
     * 刷新区县数据
     *
     * @param provinceCity 省份编码与城市编码，以逗号分隔
     */
    private void refeshChildData(final String provinceCity) {
        CommonUtil.showProgressDialog(this);

        new Thread(new Runnable() {

            public void run() {
                FoundationService s = new FoundationService();
                try {
                    entities = s.district(provinceCity);
                    if (entities == null || entities.isEmpty()) {
                        CommonUtil.dismissProgressDialog();
                        return;
                    } else {
                        // Only a non-empty district list posts message 1; a null or empty list
                        // only closes the progress dialog, and a BusinessException also shows its
                        // message.
                        handler1.sendEmptyMessage(1);
                    }
                } catch (BusinessException e) {
                    CommonUtil.dismissProgressDialog();
                    CommonUtil.showNetIconToast(ProjectActivity.this, e.message);
                }

            }
        }).start();

    }

    /**
     * 弹出选择框
     *
     * @param childrens 可选项
     * @param type 选择框类型
     */
    private void showCategoryLocation(List<CodeItem> childrens, int type) {
        // The window dims to 0.6, the list and type go to the adapter, and the pop-up shows at the
        // bottom of rl_parent. Every branch below calls the same showAtLocation, so type only
        // changes how the adapter callback handles the pick.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        mCategaryAdapter2.changedata(childrens, type, "");
        mCategaryListView2.bringToFront();
        if (type == 1) {

            mPop2.showAtLocation((View) findViewById(R.id.rl_parent), Gravity.BOTTOM, 0, 0);

        } else if (type == 11) {

            mPop2.showAtLocation((View) findViewById(R.id.rl_parent), Gravity.BOTTOM, 0, 0);

        } else if (type == 3) {
            mPop2.showAtLocation((View) findViewById(R.id.rl_parent), Gravity.BOTTOM, 0, 0);

        } else if (type == 4) {

            mPop2.showAtLocation((View) findViewById(R.id.rl_parent), Gravity.BOTTOM, 0, 0);

        } else if (type == 5) {

            mPop2.showAtLocation((View) findViewById(R.id.rl_parent), Gravity.BOTTOM, 0, 0);

        } else if (type == 6) {

            mPop2.showAtLocation((View) findViewById(R.id.rl_parent), Gravity.BOTTOM, 0, 0);

        } else if (type == 7) {

            mPop2.showAtLocation((View) findViewById(R.id.rl_parent), Gravity.BOTTOM, 0, 0);

        } else if (type == 8) {

            mPop2.showAtLocation((View) findViewById(R.id.rl_parent), Gravity.BOTTOM, 0, 0);

        } else {
            mPop2.showAtLocation((View) findViewById(R.id.rl_parent), Gravity.BOTTOM, 0, 0);

        }

    }

    /**
     * 获得系统sdk版本
     */

    public static int getSDKVersionNumber() {
        // Parses the string form Build.VERSION.SDK; a non-numeric value yields 0.
        int sdkVersion;
        try {
            sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;
    }

    @SuppressLint("SdCardPath")
    public String getString(String s) {
        String path = null;
        if (s == null) {
            return "";
        }
        for (int i = s.length() - 1; i > 0; i--) {
            s.charAt(i);
        }

        return path;
    }

    /**
     * 启动相机拍照
     */
    public void photo() {
        // Opens the system camera activity with TAKE_PICTURE as request code.
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    /**
     * Every click first restores full window alpha, then dispatches on the clicked view id.
     */
    public void onClick(View v) {

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);

        switch (v.getId()) {

            case R.id.btn_title_left:
                Bimp.tempSelectBitmap.clear();
                finish();
                break;
            case R.id.btn_title_right:

                try {
                    // save runs only after setOKClick passes; any exception from either is only
                    // printed.
                    if (setOKClick()) {
                        save();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.tv_address:
                Intent intent = new Intent(this, MapChooseActivity.class);
                // Request code 20 is handled in onActivityResult, which reads an Address2 with
                // coordinates.
                startActivityForResult(intent, 20);

                break;
            case R.id.tv_description:
                // getString(int) here is Context's resource lookup, not the String overload
                // declared in this class; the 10 pairs with the requestCode 10 branch in
                // onActivityResult.
                CommonUtil.changeActivity(this, EditDescriptionDetailActivity.class, "工程简介",
                        getString(R.string.pref_tv_description), mTvDescription.getText()
                                .toString()
                                .trim(), 10, InPutTypeEntity.STRING.getCode());
                break;
            case R.id.ll_phono:
                startActivityForResult(new Intent(this, SelectPicPopup.class), 4129);
                break;
            case R.id.tv_name:
                CommonUtil.changeActivity(this, EditSingleItemActivity.class, "工程名称",
                        "请输入工程名称", mTvName.getText().toString().trim(), 0, InPutTypeEntity.STRING.getCode());

                break;
            case R.id.tv_developer:
                CommonUtil.changeActivity(this, EditSingleItemActivity.class, "业主单位",
                        "请输入业主单位", mTvDeveloper.getText().toString().trim(), 9, InPutTypeEntity.STRING.getCode());
                break;

            case R.id.tv_supervisor:
                CommonUtil.changeActivity(this, EditSingleItemActivity.class, "监工单位",
                        "请输入监工单位", mTvSupervisor.getText().toString().trim(), 40, InPutTypeEntity.STRING.getCode());
                break;

            case R.id.tv_builder:
                CommonUtil.changeActivity(this, EditSingleItemActivity.class, "施工单位",
                        "请输入施工单位", mTvBuilder.getText().toString().trim(), 50, InPutTypeEntity.STRING.getCode());
                break;

            case R.id.tv_structure:
                mPopTvTitle.setText("结构类型");
                showCategoryLocation(Code.children(Code.Function.PROJECT_STRUCTURE), 3);

                break;

            case R.id.tv_area:
                mPopTvTitle.setText("建筑面积");
                showCategoryLocation(Code.children(Code.Function.PROJECT_AREA), 4);

                break;

            case R.id.tv_height:
                mPopTvTitle.setText("最高层数");
                showCategoryLocation(Code.children(Code.Function.PROJECT_HEIGHT), 5);

                break;

            case R.id.tv_buildingQuantity:
                String quantity = "";
                // The current value comes from entity rather than the TextView, because the view
                // shows the count with a 栋 suffix.
                if (entity.buildingQuantity != null) {
                    quantity = entity.buildingQuantity.toString();
                }
                CommonUtil.changeActivity(this, EditSingleItemActivity.class, "楼栋数量",
                        "请输入楼栋数量", quantity, 60, InPutTypeEntity.INTEGER.getCode());
                break;
            case R.id.tv_startDate:
                // Only year and month go to the dialog, matching the "yyyy.MM" text the listener
                // writes.
                DatePickerDialog fromdpd = new CustomerDatePickerDialog(
                        ProjectActivity.this, FromDateListener, fromDay.get(Calendar.YEAR),
                        fromDay.get(Calendar.MONTH));
                fromdpd.show();
                break;
            case R.id.tv_endDate:
                DatePickerDialog todpd = new CustomerDatePickerDialog(
                        ProjectActivity.this, ToDateListener, toDay.get(Calendar.YEAR),
                        toDay.get(Calendar.MONTH));
                todpd.show();
                break;

            case R.id.tv_region:
                mPopTvTitle.setText("所在区域");
                // Type 100 starts the province→city→district chain.
                showCategoryLocation(Province.of(), 100);

                break;

            case R.id.tv_circles:
                Intent intent1 = new Intent(this, PublishDynamicChooseCircleActivity.class);
                startActivityForResult(intent1, CHOOSE_CIRCLE);
                break;

            default:
                break;

        }
    }

    /**
     * Picker positions for start and end dates; created in initView, moved by fillData and by the
     * two date listeners.
     */
    private Calendar fromDay;
    private Calendar toDay;

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * 界面暂停回调函数
     */
    @Override
    protected void onPause() {

        super.onPause();

    }

    // 验证是否填写并显示，
    private boolean setOKClick() {

        try {
            check(mTvName.getText().toString().trim(), "请填写工程名称");
            check(mTvDeveloper.getText().toString().trim(), "请填写业主单位");
            check(mTvSupervisor.getText().toString().trim(), "请填写监理单位");
            check(mTvBuilder.getText().toString().trim(), "请填写施工单位");
            check(mTvStructure.getText().toString().trim(), "请选择结构类型");
            check(mTvArea.getText().toString().trim(), "请选择建筑面积");
            check(mTvHeight.getText().toString().trim(), "请选择最高楼层");
            check(mTvBuildingQuantity.getText().toString().trim(), "请填写楼栋数量");
            check(mTvRegion.getText().toString().trim(), "请填写所在区域");
            check(mTvAddress.getText().toString().trim(), "请选择工程地址");
            check(mTvStartDate.getText().toString().trim(), "请选择开工时间");
            check(mTvEndDate.getText().toString().trim(), "请选择竣工时间");
            check(mTvDescription.getText().toString().trim(), "请填写工程介绍");
            if (uploader.getUploadedImages().isEmpty() && uploader.getUploadingImageCounts() == 0) {
                CommonUtil.showToast(this, "亲，请选择工程图");
            } else if (uploader.getUploadingImageCounts() > 0) {
                CommonUtil.showToast(this, uploader.getUploadingImageCounts() + " 张图片正在上传,请稍后");
            } else {
                return true;
            }

        } catch (BusinessException ex) {
            CommonUtil.showToast(this, ex.message);
        }

        return false;

    }

    /**
     * StringUtils.isBlank treats null, "" and whitespace-only text as missing.
     */
    private void check(String str, String message) throws BusinessException {
        if (StringUtils.isBlank(str)) {
            throw BusinessException.build("亲，" + message);
        }
    }

    /**
     * 提交保存数据
     */
    private void save() {

        CommonUtil.showProgressDialog(this);
        final ProjectActivity activity = this;
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // Same pattern as getData: the Looper prepared here is quit in finally.
                Looper.prepare();
                try {

                    entity.imagez = StringUtils.join(uploader.getUploadedImages(), ",");
                    String id = getIntent().getStringExtra("id");
                    entity.tags = null;
                    entity.images = null;
                    entity.jobs = null;
                    entity.labours = null;
                    entity.claims = null;
                    entity.refreshTime = null;
                    entity.refreshTimeFormat = null;
                    if (id != null) {
                        service.update(entity);
                        CommonUtil.showToast(ProjectActivity.this, "修改成功，请等待审核");
                    } else {
                        service.insert(entity);
                        CommonUtil.showToast(ProjectActivity.this, "发布成功，请等待审核");
                    }

                    // On success the static selection is cleared and result code 74565 goes back
                    // to the caller before finishing.
                    Bimp.tempSelectBitmap.clear();
                    Intent intent = new Intent();
                    setResult(74565, intent);
                    finish();
                } catch (BusinessException e) {
                    // On failure the dialog closes and the form stays open for another attempt.
                    CommonUtil.dismissProgressDialog();
                    CommonUtil.showNetIconToast(activity, e.message);
                } finally {
                    Looper.myLooper().quit();
                }
            }
        };
        new Thread(runnable).start();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Dispatches on requestCode; a null data intent, as when the user backs out, leaves every
     * field unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TAG", "resultCode---" + requestCode + " resultCode" + resultCode);
        if (requestCode == 0) {
            if (data != null) {
                entity.name = data.getStringExtra("name");
                TextUtil.setText(mTvName, entity.name);

            }
        } else if (requestCode == 20) {
            if (data != null) {
                // The coordinates arrive as strings; a non-numeric value makes Double.parseDouble
                // throw NumberFormatException.
                Address2 address = (Address2) data.getSerializableExtra("address");
                TextUtil.setText(mTvAddress, address.getAddress());
                entity.address = address.getAddress();
                entity.latitude = Double.parseDouble(address.getAddress_lt());
                entity.longitude = Double.parseDouble(address.getAddress_lg());
            }
        } else if (requestCode == 9) {
            if (data != null) {
                entity.developer = data.getStringExtra("name");
                TextUtil.setText(mTvDeveloper, entity.developer);
            }
        } else if (requestCode == 10) {
            if (data != null) {
                entity.descriptions = data.getStringExtra("name");
                TextUtil.setText(mTvDescription, entity.descriptions);
            }
        } else if (requestCode == 40) {
            if (data != null) {
                entity.supervisor = data.getStringExtra("name");
                TextUtil.setText(mTvSupervisor, entity.supervisor);
            }
        } else if (requestCode == 50) {
            if (data != null) {
                entity.builder = data.getStringExtra("name");
                TextUtil.setText(mTvBuilder, entity.builder);
            }
        } else if (requestCode == 60) {
            if (data != null) {
                // The returned text is parsed as an integer, so "12" stores 12 and shows "12栋";
                // non-numeric text throws NumberFormatException.
                entity.buildingQuantity = Integer.valueOf(data.getStringExtra("name"));
                entity.buildingQuantityFormat = entity.buildingQuantity + "栋";
                TextUtil.setText(mTvBuildingQuantity, entity.buildingQuantityFormat);
            }
        } else if (requestCode == CHOOSE_CIRCLE) {
            if (data != null) {
                String circleIds = data.getStringExtra("circleIds");
                String circleNames = data.getStringExtra("circleNames");
                tv_circles.setText(circleNames);
                entity.circleIds = circleIds;
            }
        }

    }

    /**
     * Writes the picked date into fromDay, shows it as "yyyy.MM" and stores the millis in
     * entity.startDate; monthOfYear is zero-based, so 2 appears as month 03.
     */
    private DatePickerDialog.OnDateSetListener FromDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int myyear, int monthOfYear, int dayOfMonth) {
            fromDay.set(Calendar.YEAR, myyear);
            fromDay.set(Calendar.MONTH, monthOfYear);
            fromDay.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            mTvStartDate.setText(DateTimeUtil.format(fromDay.getTime(), "yyyy.MM"));
            entity.startDate = fromDay.getTimeInMillis();

        }

    };
    /**
     * Same as FromDateListener for the end date, writing toDay and entity.endDate.
     */
    private DatePickerDialog.OnDateSetListener ToDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int myyear, int monthOfYear, int dayOfMonth) {
            toDay.set(Calendar.YEAR, myyear);
            toDay.set(Calendar.MONTH, monthOfYear);
            toDay.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            mTvEndDate.setText(DateTimeUtil.format(toDay.getTime(), "yyyy.MM"));
            entity.endDate = toDay.getTimeInMillis();
        }
    };
    /**
     * 用户相关资源
     */

    public static Bitmap bimap;
    private View parentView;

    /**
     * Request codes given to GalleryFinal and compared in mOnHanlderResultCallback to tell camera
     * results from album results.
     */
    static final int REQUEST_CODE_CAMERA_GALLERY = 1049;
    static final int REQUEST_CODE_ALBUM_GALLERY = 1048;

    /**
     * Written by refeshChildData's worker thread and read by handler1 on the main thread after
     * message 1.
     */
    List<District> entities;

    /**
     * A null or empty result list is ignored. A camera shot is appended with add, while an album
     * result replaces the local picks with reset, because the gallery opened with those picks
     * pre-checked. Either way the grid then shows uploader.getCallbackDisplayImages().
     */
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {

        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList == null || resultList.isEmpty()) {
                return;
            }
            if (reqeustCode == REQUEST_CODE_CAMERA_GALLERY) {
                uploader.add(resultList);

            } else if (reqeustCode == REQUEST_CODE_ALBUM_GALLERY) {

                uploader.reset(resultList);
            }

            adapter.update(uploader.getCallbackDisplayImages());
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // A GalleryFinal failure only shows its message as a short toast.
            Toast.makeText(ProjectActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };
}
