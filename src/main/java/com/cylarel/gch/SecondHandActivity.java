/*
 * An Android screen for filling in and publishing a second-hand goods listing: title, condition,
 * quantity and unit, prices and unit, contact, region, map location, circles, description and up
 * to MAX_PICTURES photos. When started with an "id" extra it loads the existing listing through
 * getdata and later sends changes through update; otherwise save posts a new listing over
 * HttpClient. Free-text fields are edited in separate activities, and their results return through
 * onActivityResult keyed by request code. Coded choices come from one shared bottom popup, mPop2,
 * whose adapter callback branches on a type number. Chosen codes sit in fields such as mcategory
 * and mpriceUnit, names in the TextViews, and both feed the request body once setOKClick passes.
 */
package com.cylarel.gch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.cylarel.gch.adapter.CommonChooseAdapter;
import com.cylarel.gch.adapter.SelectChildrenAdapter;
import com.cylarel.gch.adapter.photo.ChoosePhotoListAdapter;
import com.cylarel.gch.callback.AdapterCallback;
import com.cylarel.gch.callback.JSONObjectCallback;
import com.cylarel.gch.entity.Address2;
import com.cylarel.gch.entity.InPutTypeEntity;
import com.cylarel.gch.pic.util.Bimp;
import com.cylarel.gch.pic.util.Res;
import com.cylarel.gch.service.FoundationService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.storage.entity.area.City;
import com.cylarel.gch.storage.entity.area.District;
import com.cylarel.gch.storage.entity.area.Province;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.API;
import com.cylarel.gch.utils.AndroidBackend;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.utils.Constants;
import com.cylarel.gch.utils.HttpClient;
import com.cylarel.gch.utils.ImagesUploader;
import com.cylarel.gch.utils.TaskCallback;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.XGridView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The activity is its own click listener: each view registered with setOnClickListener(this) must
 * have its id handled in onClick, and ids not listed there fall to the default branch and do
 * nothing.
 */
@SuppressLint("SdCardPath")
public class SecondHandActivity extends BaseActivity {
    private View parentView;
    private TextView mTvTitle;
    private Button mBtnLeft;
    private Button mBtnTitleRight;
    private XGridView mGridviewPic;
    private ChoosePhotoListAdapter adapter;
    private LinearLayout ll_popup;

    /**
     * Field labels are numbered by position on the form. For fields edited in another activity the
     * number doubles as the request code, so mTv4 is opened with code 4 and refilled when code 4
     * returns in onActivityResult.
     */
    private TextView mTv0;
    private TextView mTv1;
    private TextView mTv2;
    private TextView mTv3;
    private TextView mTv4;
    private TextView mTv5;
    private TextView mTv6;
    private TextView mTv7;
    private TextView mTv8;
    private TextView mTv9;
    private TextView mTv10;
    private TextView mTv11;
    /**
     * mTv97 shows the quantity unit; mTv98 and mTv99 both show the single price unit, since
     * choosing either one writes the same name to both.
     */
    private TextView mTv97;
    private TextView mTv98;

    private TextView mTv99;
    private TextView mTvDesc;

    private Button btnNoMoveFee; //免运费
    private Button btnMoveFee;   //收运费

    /**
     * The ship-fee pair works like the move-fee pair: a click sets mshipFee and updateShipFee
     * repaints both buttons.
     */
    private Button btnNoShipFee;
    private Button btnShipFee;
    /**
     * Each flag holds "Y" or "N", is changed only by its pair of tab buttons, and starts at "Y".
     */
    private String mmoveFee = "Y";
    private String mshipFee = "Y";
    private TextView tv_project_secondhand_circles;
    /**
     * Comma-style id string returned by the circle chooser under "circleIds"; it stays null until
     * a circle is chosen, and the request body then carries null.
     */
    String circleIds;
    /**
     * Request code for the circle chooser; it has to differ from the other codes handled in
     * onActivityResult (0 to 13 and 20).
     */
    final int CHOOSE_CIRCLE = 110;

    /**
     * Codes picked in the popup are kept here for the request body, while their display names go
     * into the matching TextViews.
     */
    private String mstructure;
    private String mheight;//层高
    private String mstartDate;
    private String mendDate;
    private String marea;//面积
    private String msection;//片区
    private String mregion;//区域
    private String province;
    private String mpriceUnit;//价格单位
    private String mquantityUnit;//数量单位
    /**
     * Starts as "" rather than null, so an untouched condition is sent as an empty string.
     */
    private String mnewLevel = "";//新旧程度
    private String mcategory;
    private String mtags;
    private String murgent;
    TextView secondhand_name_tv;
    TextView secondhand_model_tv;
    /**
     * Map-picked coordinates; while either is still "", update and save fall back to the
     * coordinates held by SplashActivity.
     */
    String address_lt = "";
    String address_lg = "";

    /**
     * Created during field initialisation with this activity. It holds the local selections, the
     * images already uploaded and those loaded from the server, and its handler is handed to the
     * photo grid adapter in Init.
     */
    ImagesUploader uploader = ImagesUploader.init(null, this);//图片帮助类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView has to run before getdata, because the detail callback writes into the views it
        // looks up.
        initView();
        initPop2();
        ComponentsManager.getComponentManager().pushComponent(this);
        // The "id" extra marks edit mode. onClick checks the same extra again on publish to choose
        // update over save.
        if ((id = getIntent().getStringExtra("id")) != null) {
            getdata(id);
        }
    }

    private String id;

    private void initView() {
        Res.init(this);

        // The root is inflated by hand and kept in parentView before being set as the content
        // view.
        parentView = getLayoutInflater().inflate(R.layout.activity_second_hand, null);
        setContentView(parentView);
        // Init runs after setContentView because it looks up gridview_pic in the inflated layout.
        Init();
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("二手信息");
        mBtnLeft = (Button) findViewById(R.id.btn_title_left);
        mBtnLeft.setOnClickListener(this);
        mBtnLeft.setVisibility(View.VISIBLE);//返回

        mBtnTitleRight = (Button) findViewById(R.id.btn_title_right);
        mBtnTitleRight.setVisibility(View.VISIBLE);
        mBtnTitleRight.setBackgroundResource(R.drawable.release);//发布
        mBtnTitleRight.setOnClickListener(this);

        mTv0 = (TextView) findViewById(R.id.tv_0);
        mTv1 = (TextView) findViewById(R.id.tv_1);
        mTv2 = (TextView) findViewById(R.id.tv_2);
        mTv3 = (TextView) findViewById(R.id.tv_3);
        mTv4 = (TextView) findViewById(R.id.tv_4);
        mTv5 = (TextView) findViewById(R.id.tv_5);
        mTv6 = (TextView) findViewById(R.id.tv_6);
        tv_project_secondhand_circles = (TextView) findViewById(R.id.tv_project_secondhand_circles);
        mTv7 = (TextView) findViewById(R.id.tv_7);
        mTv8 = (TextView) findViewById(R.id.tv_8);
        mTv9 = (TextView) findViewById(R.id.tv_9);
        mTv10 = (TextView) findViewById(R.id.tv_10);
        mTv11 = (TextView) findViewById(R.id.tv_11);
        mTvDesc = (TextView) findViewById(R.id.tv_description);
        secondhand_name_tv = (TextView) findViewById(R.id.secondhand_name_tv);
        secondhand_model_tv = (TextView) findViewById(R.id.secondhand_model_tv);
        second_hand_to_map_ll = (LinearLayout) findViewById(R.id.second_hand_to_map_ll);
        // Every listener set here routes to onClick. mTv9 gets none, so the address comes only
        // from SplashActivity or from the map row.
        mTv0.setOnClickListener(this);
        mTv1.setOnClickListener(this);
        mTv2.setOnClickListener(this);
        mTv3.setOnClickListener(this);
        mTv4.setOnClickListener(this);
        mTv5.setOnClickListener(this);
        mTv6.setOnClickListener(this);
        mTv7.setOnClickListener(this);
        mTv8.setOnClickListener(this);
        second_hand_to_map_ll.setOnClickListener(this);
        mTv10.setOnClickListener(this);
        mTv11.setOnClickListener(this);
        mTvDesc.setOnClickListener(this);
        // Prefilling from SplashActivity.mAddress lets the address check in setOKClick pass as
        // soon as a location is known.
        mTv9.setText(SplashActivity.mAddress);
        mTv97 = (TextView) findViewById(R.id.tv_97);
        mTv98 = (TextView) findViewById(R.id.tv_98);
        mTv99 = (TextView) findViewById(R.id.tv_99);
        mTv97.setOnClickListener(this);
        mTv98.setOnClickListener(this);
        mTv99.setOnClickListener(this);
        secondhand_name_tv.setOnClickListener(this);
        secondhand_model_tv.setOnClickListener(this);
        tv_project_secondhand_circles.setOnClickListener(this);
        btnNoMoveFee = (Button) findViewById(R.id.tab1);
        btnMoveFee = (Button) findViewById(R.id.tab0);

        btnNoShipFee = (Button) findViewById(R.id.tab3);
        btnShipFee = (Button) findViewById(R.id.tab2);
        Drawable blueBg = ContextCompat.getDrawable(this, R.drawable.blue_background2);
        int white = ContextCompat.getColor(this, R.color.white);
        int my_tab_item_text_secondary = ContextCompat.getColor(this, R.color.my_tab_item_text_secondary);

        // Each fee pair acts as a two-way toggle: the listener writes the flag first, then the
        // update method repaints both buttons from that flag.
        btnNoMoveFee.setClickable(true);
        btnNoMoveFee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mmoveFee = "N";
                updateMoveFee();
            }
        });

        btnMoveFee.setClickable(true);
        btnMoveFee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mmoveFee = "Y";
                updateMoveFee();
            }
        });

        btnNoShipFee.setClickable(true);
        btnNoShipFee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mshipFee = "N";
                updateShipFee();
            }
        });
        btnShipFee.setClickable(true);
        btnShipFee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mshipFee = "Y";
                updateShipFee();
            }
        });


    }

    /**
     * Gives the button that matches mshipFee the blue background and white text, and clears the
     * other to no background with the secondary text colour. Any value other than "Y" highlights
     * the no-fee button.
     */
    private void updateShipFee() {
        Drawable blueBg = ContextCompat.getDrawable(this, R.drawable.blue_background2);
        int white = ContextCompat.getColor(this, R.color.white);
        int my_tab_item_text_secondary = ContextCompat.getColor(this, R.color.my_tab_item_text_secondary);

        if ("Y".equals(mshipFee)) {
            btnShipFee.setBackground(blueBg);
            btnShipFee.setTextColor(white);
            btnNoShipFee.setBackground(null);
            btnNoShipFee.setTextColor(my_tab_item_text_secondary);
        } else {
            btnNoShipFee.setBackground(blueBg);
            btnNoShipFee.setTextColor(white);
            btnShipFee.setBackground(null);
            btnShipFee.setTextColor(my_tab_item_text_secondary);
        }
    }

    /**
     * Same repaint as updateShipFee, driven by mmoveFee: "Y" highlights btnMoveFee, anything else
     * highlights btnNoMoveFee.
     */
    private void updateMoveFee() {
        Drawable blueBg = ContextCompat.getDrawable(this, R.drawable.blue_background2);
        int white = ContextCompat.getColor(this, R.color.white);
        int my_tab_item_text_secondary = ContextCompat.getColor(this, R.color.my_tab_item_text_secondary);

        if ("Y".equals(mmoveFee)) {
            btnMoveFee.setBackground(blueBg);
            btnMoveFee.setTextColor(white);
            btnNoMoveFee.setBackground(null);
            btnNoMoveFee.setTextColor(my_tab_item_text_secondary);
        } else {
            btnNoMoveFee.setTextColor(white);
            btnNoMoveFee.setBackground(blueBg);
            btnMoveFee.setBackground(null);
            btnMoveFee.setTextColor(my_tab_item_text_secondary);
        }
    }

    /**
     * Sets up the photo action sheet and the photo grid, then builds a tag chooser adapter from
     * the PROJECT_TAGS code list.
     */
    public void Init() {

        //上传弹出图片选择
        actionsheet = new AlertView("上传头像", null, "取消", null,
                new String[]{"拍照", "从相册中选择"}, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // The config is built on each click so the limit reflects the current count. For
                // example, with 3 images already loaded from the server, the picker allows 9 - 3 =
                // 6 more, and the current local selections are passed along.
                FunctionConfig config
                        = new FunctionConfig.Builder()
                        .setMutiSelectMaxSize(MAX_PICTURES - uploader.getInitializedImagesCount())
                        .setSelected(uploader.getLocalSelectedImages())
                        .build();
                // Positions follow the button array: 0 is the camera, 1 is the album, and any
                // other position only dismisses the sheet.
                if (position == 0) {
                    // The camera is refused once MAX_PICTURES images are held.
                    if (!uploader.canOpenAddCamera(MAX_PICTURES)) {
                        Toast.makeText(SecondHandActivity.this, "超过图片数限制" + MAX_PICTURES + ",请删除一些再拍照", Toast.LENGTH_SHORT).show();
                        actionsheet.dismiss();
                        return;
                    }
                    // The camera result is appended to the current images in
                    // mOnHanlderResultCallback, while the album result below replaces the local
                    // selection.
                    GalleryFinal.openCamera(REQUEST_CODE_CAMERA_GALLERY, config, mOnHanlderResultCallback);
                } else if (position == 1) {
                    GalleryFinal.openGalleryMuti(REQUEST_CODE_ALBUM_GALLERY, config, mOnHanlderResultCallback);
                }
                // Reached by every branch except the over-limit return, which dismisses the sheet
                // itself.
                actionsheet.dismiss();
            }
        });

        mGridviewPic = (XGridView) findViewById(R.id.gridview_pic);
        // A transparent selector removes the pressed highlight from grid cells.
        mGridviewPic.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter starts with no data and is filled later through adapter.update, from the
        // gallery callback or from getdata.
        adapter = new ChoosePhotoListAdapter(this, null, uploader.handler);
        mGridviewPic.setAdapter(adapter);
        mGridviewPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first cell opens the action sheet; taps on other cells do nothing in
                // this listener.
                if (position == 0) {
                    actionsheet.show();
                }
            }
        });
        // Turns each PROJECT_TAGS code item into a map with "code" and "name"; a null list leaves
        // items empty.
        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
        List<CodeItem> list_tags = Code.children(Code.Function.PROJECT_TAGS);
        if (list_tags != null) {
            for (int i = 0; i < list_tags.size(); i++) {
                HashMap<String, Object> item_tag = new HashMap<String, Object>();
                item_tag.put("code", list_tags.get(i).realmGet$code());
                item_tag.put("name", list_tags.get(i).realmGet$name());
                items.add(item_tag);
            }
        }
        // from/to bind each item's "name" to item_textView in an item_hot row.
        String[] from = {"name"};
        int[] to = {R.id.item_textView};
        String keyStr = "";
        CommonChooseAdapter mAdapter = new CommonChooseAdapter(
                SecondHandActivity.this, items,
                R.layout.item_hot, from, to, new String[]{keyStr});
    }


    /**
     * Built in Init and shown when the first grid cell is tapped.
     */
    AlertView actionsheet;

    /**
     * Builds the single popup reused for every coded choice. showCategoryLocation dims the window
     * to 0.6 and opens it, and the close paths here put the alpha back to 1.
     */
    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    private void initPop2() {
        mPopView2 = LayoutInflater.from(this).inflate(R.layout.pop_choose2, null);
        // A tap on the popup's root, outside the list, closes it and restores full brightness.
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
        mPopTvTitle = (TextView) mPopView2.findViewById(R.id.tv_title);
        Button btn_cancel = (Button) mPopView2.findViewById(R.id.btn_cancel);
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

        // The popup is not focusable, so key presses still reach the activity, where onKeyDown
        // closes it on back.
        mPop2 = new PopupWindow(mPopView2, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mPop2.setFocusable(false);
        mPop2.setAnimationStyle(R.style.mypopwindow_anim_style);
        // A touch outside the popup window closes it and is consumed.
        mPop2.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mPop2.dismiss();
                    return true;
                }
                return false;
            }
        });
        // A background drawable is set because PopupWindow needs one for outside touches to be
        // reported on older platform versions.
        mPop2.setBackgroundDrawable(new BitmapDrawable());

        mCategaryListView2 = (ListView) mPopView2.findViewById(R.id.list);
        // The adapter hands back the tapped CodeItem together with the type given to
        // showCategoryLocation, and the branches below act on that type.
        mCategaryAdapter2 = new SelectChildrenAdapter(SecondHandActivity.this, new ArrayList<CodeItem>(), new AdapterCallback() {
            @Override
            public void request(Object product, int position, int type) {
                CodeItem codeItem = (CodeItem) product;
                // City step of the region cascade. With province name P and city name C,
                // tempaddrformat becomes "P-C", and districts are fetched for
                // "provinceCode,cityCode".
                if (type == 1) {//区域
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    mPop2.dismiss();
                    tempregion = codeItem.realmGet$code();
                    tempaddrformat = tempaddrformat + "-" + codeItem.realmGet$name();
                    refeshChildData(tempprovence + "," + tempregion);
                } else if (type == 3) {
                    mstructure = codeItem.realmGet$code();
                    mTv3.setText(codeItem.realmGet$name());

                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    mPop2.dismiss();
                } else if (type == 4) {//area
                    marea = codeItem.realmGet$code();
                    mTv4.setText(codeItem.realmGet$name());

                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    mPop2.dismiss();
                } else if (type == 5) {
                    mheight = codeItem.realmGet$code();
                    mTv5.setText(codeItem.realmGet$name());

                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    mPop2.dismiss();
                } else if (type == 7) {
                    mTv7.setText(codeItem.realmGet$name());

                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    mPop2.dismiss();
                } else if (type == 8) {
                    murgent = codeItem.realmGet$code();
                    mTv8.setText(codeItem.realmGet$name());

                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    mPop2.dismiss();
                } else if (type == 10) {
                    tempdistrict = codeItem.realmGet$code();
                    tempaddrformat = tempaddrformat + "-" + codeItem.realmGet$name();
                    province = tempprovence;
                    mregion = tempregion;
                    msection = tempdistrict;
                    mTv10.setText(tempaddrformat);

                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    mPop2.dismiss();
                } else if (type == 11) {
                    mcategory = codeItem.realmGet$code();
                    mTv11.setText(codeItem.realmGet$name());

                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    mPop2.dismiss();
                } else if (type == 12) {
                    // Condition choice: the code goes to mnewLevel and the name to mTv1, the field
                    // setOKClick checks for condition.
                    mnewLevel = codeItem.realmGet$code();
                    mTv1.setText(codeItem.realmGet$name());

                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    mPop2.dismiss();
                } else if (type == 97) {//数量单位
                    mquantityUnit = codeItem.realmGet$code();
                    setPopText(mTv97, codeItem.realmGet$name());
                } else if (type == 98 || type == 99) {
                    mpriceUnit = codeItem.realmGet$code();
                    setPopText(mTv98, codeItem.realmGet$name());
                    setPopText(mTv99, codeItem.realmGet$name());
                } else if (type == 100) {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    mPop2.dismiss();
                    showCategoryLocation(City.of(codeItem.realmGet$code()), 1);
                    // The province is kept only in temporaries here. It is copied into province,
                    // mregion and msection only when a district is finally picked (or, for a city
                    // without districts, by message 2 of handler1).
                    tempprovence = codeItem.realmGet$code();
                    tempaddrformat = codeItem.realmGet$name();
                }

            }

            // The two-argument callback does nothing in this screen.
            @Override
            public void request(Object product, int position) {
            }
        });
        mCategaryListView2.setAdapter(mCategaryAdapter2);
        mCategaryListView2.setSelector(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * Districts are fetched on a worker thread and handed to the main thread through handler1.
     * Message 1 is sent only when at least one district comes back. An empty list sends message 2,
     * which commits the province and city alone, and a BusinessException sends message 3.
     */
    private void refeshChildData(final String code) {
        // The dialog shown here is dismissed in each handler1 branch.
        CommonUtil.showProgressDialog(this);
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        FoundationService s = new FoundationService();
                        try {
                            // entities is written on the worker thread before the message is sent,
                            // and handler1 reads it back on the main thread.
                            entities = s.district(code);
                            if (entities != null && !entities.isEmpty()) {
                                handler1.sendEmptyMessage(1);
                            } else {
                                handler1.sendEmptyMessage(2);
                            }
                        } catch (BusinessException e) {
                            // The exception's message travels in msg.obj and is shown as a toast
                            // in case 3.
                            handler1.obtainMessage(3, e.message).sendToTarget();
                        }
                    }
                }
        ).start();


    }

    /**
     * Writes the chosen name, restores brightness and closes the popup.
     */
    private void setPopText(TextView textView, String text) {
        textView.setText(text);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
        mPop2.dismiss();
    }

    /**
     * Districts fetched by refeshChildData and read by handler1 case 1.
     */
    List<District> entities;
    /**
     * Created with the no-argument Handler constructor during field initialisation, so its
     * messages run on the main thread's looper, where views can be changed.
     */
    Handler handler1 = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    CommonUtil.dismissProgressDialog();
                    // The districts are shown as code items under type 10, which leads to the
                    // final district branch of the popup callback.
                    showCategoryLocation(District.of(entities), 10);
                    break;
                case 2:
                    CommonUtil.dismissProgressDialog();
                    province = tempprovence;
                    mregion = tempregion;
                    // A city with no districts commits only province and city; msection is set to
                    // null and the label keeps "P-C".
                    msection = null;
                    mTv10.setText(tempaddrformat);
                    break;
                case 3:
                    CommonUtil.dismissProgressDialog();
                    CommonUtil.showToast(SecondHandActivity.this, String.valueOf(msg.obj));
                    break;
            }
        }
    };

    /**
     * 分类弹出窗口
     *
     * @param products 要展示的分类
     * @param type     弹窗类型
     */
    private void showCategoryLocation(List<CodeItem> products, int type) {

        // The window is dimmed while the popup is up; each close path in this class sets alpha
        // back to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);

        // The list and type are swapped in the shared adapter; that type comes back to the request
        // callback when a row is tapped.
        mCategaryAdapter2.changedata(products, type, "");
        mCategaryListView2.bringToFront();
        // The popup is anchored to the bottom of rl_parent.
        mPop2.showAtLocation((View) findViewById(R.id.rl_parent), Gravity.BOTTOM, 0, 0);
    }

    public String getString(String str) {
        String string = null;
        if (str == null) {
            string = "";
        } else {
            for (int i = str.length() - 1; i > 0; i--) {
                char c = str.charAt(i);

            }
        }
        return string;
    }

    public void photo() {
        // The system camera is started with TAKE_PICTURE (1). onActivityResult has no branch for
        // 1, so the result is ignored.
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(openCameraIntent, TAKE_PICTURE); //这次请求码没用
    }

    private TextView mPopTvTitle;
    public PopupWindow mPop2 = null;
    private ListView mCategaryListView2;
    private SelectChildrenAdapter mCategaryAdapter2;
    private View mPopView2 = null;
    /**
     * Temporaries for the province, city and district cascade. They are committed to province,
     * mregion and msection only at its end.
     */
    String tempregion;
    String tempdistrict;
    String tempprovence;
    String tempaddrformat;

    @Override
    public void onClick(View v) {

        // Every click first restores full window brightness, whatever view was tapped.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
        switch (v.getId()) {
            case R.id.btn_title_left:
                // The shared Bimp selection is cleared before leaving.
                Bimp.tempSelectBitmap.clear();
                finish();
                break;
            case R.id.btn_title_right:
                // setOKClick shows its own toast when validation fails. Any exception thrown while
                // building or sending the request is only printed.
                try {
                    if (setOKClick()) {
                        if (getIntent().getStringExtra("id") != null) {
                            update();
                        } else {
                            save();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.tv_description:
                // Each editor call passes a title, a hint, the current text, a request code and an
                // input type. The request code (10 here) picks the field refilled in
                // onActivityResult.
                CommonUtil.changeActivity(SecondHandActivity.this, EditDescriptionDetailActivity.class, "二手物品描述", "物品的长宽高,使用情况等等", mTvDesc.getText().toString().trim(), 10, InPutTypeEntity.STRING.getCode());
                break;

            // SelectPicPopup is started with 4129, which onActivityResult does not handle.
            case R.id.ll_phono:
                Intent intenttb = new Intent(SecondHandActivity.this, SelectPicPopup.class);
                startActivityForResult(intenttb, 4129); //选择头像 不处理

                break;
            case R.id.tv_0:
                CommonUtil.changeActivity(SecondHandActivity.this, EditSingleItemActivity.class, "标题", "请输入名称", mTv0.getText().toString().trim(), 0, InPutTypeEntity.STRING.getCode());
                break;
            case R.id.tv_10:
                mPopTvTitle.setText("所在区域");
                // Starts the region cascade: province (type 100), then city (type 1), then
                // district (type 10).
                showCategoryLocation(Province.of(), 100);
                break;
            case R.id.tv_7:
                CommonUtil.changeActivity(SecondHandActivity.this, EditSingleItemActivity.class, "联系人", "如：张三", mTv7.getText().toString().trim(), 7, InPutTypeEntity.STRING.getCode());
                break;
            case R.id.tv_8:
                // MOBILE input type for the phone field; price fields use DECIMAL and quantity
                // uses INTEGER.
                CommonUtil.changeActivity(SecondHandActivity.this, EditSingleItemActivity.class, "电话", "如：13800000000", mTv8.getText().toString().trim(), 8, InPutTypeEntity.MOBILE.getCode());
                break;

            case R.id.tv_1:
                mPopTvTitle.setText("新旧程度");
                showCategoryLocation(Code.children(Code.Function.SECONDHAND_NEW_LEVEL), 12);
                break;
            case R.id.tv_4:
                CommonUtil.changeActivity(SecondHandActivity.this, EditSingleItemActivity.class, "现价", "如：4000", mTv4.getText().toString().trim(), 4, InPutTypeEntity.DECIMAL.getCode());
                break;
            case R.id.tv_2:
                CommonUtil.changeActivity(SecondHandActivity.this, EditSingleItemActivity.class, "数量", "如：70", mTv2.getText().toString().trim(), 2, InPutTypeEntity.INTEGER.getCode());
                break;

            case R.id.tv_3:
                CommonUtil.changeActivity(SecondHandActivity.this, EditSingleItemActivity.class, "原价", "如：5000", mTv3.getText().toString().trim(), 3, InPutTypeEntity.DECIMAL.getCode());
                break;
            case R.id.tv_11:
                mPopTvTitle.setText("物品分类");
                showCategoryLocation(Code.children(Code.Function.SECONDHAND_CATEGORY), 11);
                break;
            case R.id.secondhand_name_tv:
                // Codes 12 and 13 come back into the name and model labels.
                CommonUtil.changeActivity(SecondHandActivity.this, EditSingleItemActivity.class, "物品名称", "如：工字钢", secondhand_name_tv.getText().toString().trim(), 12, InPutTypeEntity.STRING.getCode());
                break;
            case R.id.secondhand_model_tv:
                CommonUtil.changeActivity(SecondHandActivity.this, EditSingleItemActivity.class, "型号", "如：14号(可不填)", secondhand_model_tv.getText().toString().trim(), 13, InPutTypeEntity.STRING.getCode());
                break;
            case R.id.tv_97:
                mPopTvTitle.setText("数量单位");
                showCategoryLocation(Code.children(Code.Function.SECONDHAND_QUANTITY_UNIT), 97);
                break;
            // Both price-unit rows open the same code list. The differing type (99 or 98) does not
            // matter, because the callback treats both the same way.
            case R.id.tv_99:
                mPopTvTitle.setText("价格单位");
                showCategoryLocation(Code.children(Code.Function.SECONDHAND_PRICE_UNIT), 99);
                break;
            case R.id.second_hand_to_map_ll://定位
                // The map chooser answers on request code 20 with an Address2 carrying the address
                // text and coordinates.
                Intent intent_map = new Intent(this, MapChooseActivity.class);
                startActivityForResult(intent_map, 20);
                break;
            case R.id.tv_project_secondhand_circles:
                Intent circleSelectIntent = new Intent(this, PublishDynamicChooseCircleActivity.class);
                startActivityForResult(circleSelectIntent, CHOOSE_CIRCLE);
                break;

            case R.id.tv_98:
                mPopTvTitle.setText("价格单位");
                showCategoryLocation(Code.children(Code.Function.SECONDHAND_PRICE_UNIT), 98);
                break;
            default:
                break;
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

    }

    /**
     * Each check throws on the first blank value, so only the first missing field is reported and
     * the order of calls sets the priority. For example, with a title but no category, the toast
     * asks for the category.
     */
    private boolean setOKClick() {
        boolean isChecked = true;
        try {
            String tv0 = mTv0.getText().toString().trim();  //1标题
            String tv1 = mTv1.getText().toString().trim();  //2新旧程度
            String tv2 = mTv2.getText().toString().trim();//3数量
            String tv3 = mTv3.getText().toString().trim();  //4原价
            String tv4 = mTv4.getText().toString().trim();  //5现价
            String tv7 = mTv7.getText().toString().trim();  //7联系人
            String tv8 = mTv8.getText().toString().trim();  //6电话
            String tv9 = mTv9.getText().toString().trim();  //9具体地址

            String tv10 = mTv10.getText().toString().trim();    //10所在区域
            String tv11 = mTv11.getText().toString().trim();    //11物品分类
            String tv97 = mTv97.getText().toString().trim();
            String tv98 = mTv98.getText().toString().trim();
            String tv99 = mTv99.getText().toString().trim();
            String tv12 = secondhand_name_tv.getText().toString().trim();
            String tvDesc = mTvDesc.getText().toString().trim();
            check(tv0, "请填写售卖标题");
            check(tv11, "请选择物品分类");
            check(tv1, "请选择新旧程度");
            check(tv2, "请填写数量");
            check(tv97, "请选择数量单位");
            check(tv12, "请填写物品名称");
            check(tv98, "请选择原价单位");
            check(tv4, "请填写卖售价");
            check(tv99, "请选择售价单位");
            check(tv7, "请填写联系人");
            check(tv8, "请填写电话");
            check(tv10, "请选择所在区域");
            check(tv9, "请开启定位以便定位物品地址");
            check(tvDesc, "请填写物品描述");

            // Images rule: nothing uploaded and nothing uploading asks the user to pick images,
            // and any upload still running blocks publishing. With 2 still uploading, the toast
            // starts with "2".
            if (uploader.getUploadedImages().isEmpty() && uploader.getUploadingImageCounts() == 0) {
                isChecked = false;
                CommonUtil.showToast(this, "亲，请选择二手商品图");
            } else if (uploader.getUploadingImageCounts() > 0) {
                isChecked = false;
                CommonUtil.showToast(this, uploader.getUploadingImageCounts() + "张图片正在上传,请稍后");
            }
        } catch (BusinessException ex) {
            isChecked = false;
            CommonUtil.showToast(this, ex.message);
        }

        return isChecked;
    }

    /**
     * isBlank treats null, empty and whitespace-only text as missing. The message is prefixed with
     * "亲，" before being thrown.
     */
    private void check(String tv, String messgae) throws BusinessException {
        if (StringUtils.isBlank(tv)) {
            throw BusinessException.build("亲，" + messgae);
        }
    }

    /**
     * 发布
     */
    private void update() {

        // Same body as save, plus the listing id taken from the intent extra.
        Map<String, Object> body = new HashMap<String, Object>();

        body.put("id", getIntent().getStringExtra("id"));

        // Uploaded image references are joined with commas, so ["a","b"] becomes "a,b" and an
        // empty list becomes "".
        body.put("imagez", StringUtils.join(uploader.getUploadedImages(), ","));

        body.put("title", mTv0.getText().toString().trim());
        body.put("category", mcategory);
        body.put("newLevel", mnewLevel);
        body.put("quantity", mTv2.getText().toString().trim());
        body.put("quantityUnit", mquantityUnit);
        body.put("salePrice", mTv4.getText().toString().trim());
        body.put("priceUnit", mpriceUnit);
        body.put("descriptions", mTvDesc.getText().toString().trim());
        body.put("contact", mTv7.getText().toString().trim());
        body.put("mobile", mTv8.getText().toString().trim());
        body.put("address", mTv9.getText().toString().trim());

        body.put("name", secondhand_name_tv.getText().toString().trim());
        body.put("model", secondhand_model_tv.getText().toString().trim());
        // If either map coordinate is still empty, both are taken from SplashActivity, so the sent
        // pair never mixes the two sources.
        if (address_lg.isEmpty() || address_lt.isEmpty()) {
            body.put("longitude", SplashActivity.mLongitude);
            body.put("latitude", SplashActivity.mLatitude);
        }
        else {
            body.put("longitude", address_lg);
            body.put("latitude", address_lt);
        }
        body.put("region", mregion);//区域
        body.put("section", msection);//点击所在区域选社区得数据
        body.put("province", province);
        body.put("circleIds", circleIds);

        Log.e("SHIT", body.toString());
        // Success sets result code 74565, the same code save uses, before finishing; failure only
        // logs and finishes without setting a result.
        AndroidBackend.instannce.updateSecondhand(new TaskCallback() {
            @Override
            public void success(Object message) {
                Log.i("SECOND_HAND", String.valueOf(message));
                Intent intent = new Intent();
                setResult(74565, intent);
                finish();
            }

            @Override
            public void fail(Object message) {
                Log.e("SECOND_HAND", String.valueOf(message));
                finish();
            }
        }, body);
    }

    /**
     * 发布
     */
    private void save() {
        // HttpClient gets two maps: params01 with method, url and optional token, and body with
        // the listing fields.
        String url = "";

        Map<String, Object> params01 = new HashMap<String, Object>();
        params01.put("method", "POST");
        url = Constants.SECONDHAND_PUBLISH;

        params01.put("url", url);
        // The token is sent only when a non-empty one is stored in preferences.
        if (mPrefUtils.getData(R.string.pref_token, "").length() > 0)
            params01.put("token", mPrefUtils.getData(R.string.pref_token, ""));
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("imagez", StringUtils.join(uploader.getUploadedImages(), ","));

        body.put("title", mTv0.getText().toString().trim());
        body.put("category", mcategory);
        body.put("newLevel", mnewLevel);
        body.put("quantity", mTv2.getText().toString().trim());
        body.put("quantityUnit", mquantityUnit);
        body.put("salePrice", mTv4.getText().toString().trim());
        body.put("priceUnit", mpriceUnit);
        body.put("descriptions", mTvDesc.getText().toString().trim());
        body.put("contact", mTv7.getText().toString().trim());
        body.put("mobile", mTv8.getText().toString().trim());
        body.put("address", mTv9.getText().toString().trim());

        body.put("name", secondhand_name_tv.getText().toString().trim());
        body.put("model", secondhand_model_tv.getText().toString().trim());
        if (address_lg.isEmpty() || address_lt.isEmpty()) {
            body.put("longitude", SplashActivity.mLongitude);
            body.put("latitude", SplashActivity.mLatitude);
        }
        else {
            body.put("longitude", address_lg);
            body.put("latitude", address_lt);
        }
        body.put("region", mregion);//区域
        body.put("section", msection);//点击所在区域选社区得数据
        body.put("province", province);
        body.put("circleIds", circleIds);

        // The dialog is dismissed at the start of setServerResult.
        CommonUtil.showProgressDialog(this);
        new HttpClient(SecondHandActivity.this, new JSONObjectCallback() {
            @Override
            public void setServerResult(String result) {
                CommonUtil.dismissProgressDialog();

                // A null map leaves the screen open with the form as filled in; only a non-null
                // map finishes the activity.
                Map<String, Object> map = API.ShowToast(SecondHandActivity.this, result);

                if (map != null) {
                    // On success the shared Bimp selection is cleared and result 74565 is set
                    // before finishing.
                    Bimp.tempSelectBitmap.clear();
                    Intent intent = new Intent();
                    setResult(74565, intent);
                    finish();

                    // The server's message is preferred for the toast, with a fixed text used when
                    // none is present.
                    if (map.get(Constants.message) != null) {
                        CommonUtil.showToast(SecondHandActivity.this, map.get(Constants.message));
                    } else {
                        CommonUtil.showToast(SecondHandActivity.this, "发布成功，请等待审核");
                    }

                }
            }
        }).execute(params01, body);
    }


    /**
     * True only when the response has a "data" entry that is a Map. For example, {"data": "x"}
     * gives false.
     */
    private boolean sanity(Map<String, Object> result) {
        return result != null && result.get("data") != null && result.get("data") instanceof Map;
    }

    /**
     * 获取二手商品详情
     *
     * @param id
     */
    private void getdata(final String id) {
        // Loads the listing being edited and fills the form and the photo grid from its "goods"
        // map.
        CommonUtil.showProgressDialog(this);
        AndroidBackend.instannce.secondhandDetail(new TaskCallback() {
            @Override
            public void success(Object message) {
                Map<String, Object> result = (Map<String, Object>) message;
                if (sanity(result)) {
                    final Map<String, Object> data = (Map<String, Object>) ((Map<String, Object>) result.get("data")).get("goods");
                    List<Object> imgs = (List<Object>) data.get("images");
                    // The form is filled only when "goods" carries an "images" list; without it,
                    // only the dialog is closed.
                    if (imgs != null) {
                        for (Object img : imgs) {
                            Map<String, String> tmp = (Map<String, String>) img;
                            String url = tmp.get("url");
                            // Server image URLs are registered as initialized images, so they
                            // count against MAX_PICTURES in the picker config.
                            uploader.addInitializedNetworkImage(url);
                        }
                        // Views are written inside runOnUiThread, which runs the block on the main
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextUtil.setText(findViewById(R.id.tv_0), data.get("title"));
                                // String.valueOf turns an absent value into the text "null", so
                                // these three fields are never Java null after loading.
                                mregion = String.valueOf(data.get("region"));
                                msection = String.valueOf(data.get("section"));
                                province = String.valueOf(data.get("province"));
                                mcategory = (String)data.get("category");
                                TextUtil.setText(findViewById(R.id.tv_11), data.get("categoryFormat"));

                                mnewLevel = (String) data.get("newLevel");
                                TextUtil.setText(findViewById(R.id.tv_1), data.get("newLevelFormat"));

                                mquantityUnit = (String) data.get("quantityUnit");
                                mTv97.setText((String)data.get("quantityUnitFormat"));
                                // Quantity is normalised to a whole number before display, so
                                // "70.0" shows as 70.
                                data.put("quantity", doubleToInteger(data.get("quantity").toString()));
                                TextUtil.setText(findViewById(R.id.tv_2), data.get("quantity"));

                                TextUtil.setText(findViewById(R.id.tv_4), data.get("salePrice"));
                                mpriceUnit = (String)data.get("priceUnit");
                                mTv98.setText((String)data.get("priceUnitFormat"));
                                mTv99.setText((String)data.get("priceUnitFormat"));
                                secondhand_name_tv.setText((String) data.get("name"));
                                if (!Utils.stringIsNull((String) data.get("model")))
                                    secondhand_model_tv.setText((String) data.get("model"));
                                TextUtil.setText(findViewById(R.id.tv_7), data.get("contact"));
                                TextUtil.setText(findViewById(R.id.tv_8), data.get("mobile"));
                                TextUtil.setText(findViewById(R.id.tv_10), data.get("locationFormat"));
                                TextUtil.setText(findViewById(R.id.tv_9), data.get("address"));
                                TextUtil.setText(findViewById(R.id.tv_description), data.get("descriptions"));

                                // The grid is refreshed with the server images registered above.
                                adapter.update(uploader.getInitializedImages());
                            }
                        });

                    }
                }
                // Runs right after the UI block is posted, whether or not the data passed sanity.
                CommonUtil.dismissProgressDialog();
            }

            @Override
            public void fail(Object message) {
                CommonUtil.dismissProgressDialog();
            }
        }, id);
    }

    /**
     * Request codes for the legacy camera and picture paths; only TAKE_PICTURE is used, by
     * photo().
     */
    private static final int TAKE_PICTURE = 1;
    private static final int CHOOSE_PICTURE = 2;
    /**
     * These two codes tell the gallery callback whether a result came from the album or the
     * camera.
     */
    static final int REQUEST_CODE_ALBUM_GALLERY = 1048;
    static final int REQUEST_CODE_CAMERA_GALLERY = 1049;
    /**
     * Upper limit of images per listing, used for the picker size and the camera check.
     */
    static final int MAX_PICTURES = 9;

    /**
     * Parses with BigDecimal and truncates the fraction, so "70.9" gives 70. Blank or unparseable
     * text gives null, and values beyond int range wrap, because intValue keeps only the low 32
     * bits.
     */
    private Integer doubleToInteger(String str) {
        Integer i = null;
        if (!StringUtils.isBlank(str))
            try {
                BigDecimal bigDecimal = new BigDecimal(str);
                i = bigDecimal.intValue();
            } catch (Exception e) {//数字解析不了抛异常
            }
        return i;

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Routes each returned result by request code. Each editor branch returns early on null data,
     * as when the user backs out without saving.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TAG", "resultCode---" + requestCode + " resultCode" + resultCode);
        if (requestCode == 0) {
            if (data == null) {
                return;
            }
            TextUtil.setText(mTv0, data.getStringExtra("name"));
        } else if (requestCode == 2) {
            if (data == null) {
                return;
            }
            TextUtil.setText(mTv2, data.getStringExtra("name"));
        } else if (requestCode == 3) {
            if (data == null) {
                return;
            }
            TextUtil.setText(mTv3, data.getStringExtra("name"));
        } else if (requestCode == 4) {
            if (data == null) {
                return;
            }
            TextUtil.setText(mTv4, data.getStringExtra("name"));
        } else if (requestCode == 7) {
            if (data == null) {
                return;
            }
            TextUtil.setText(mTv7, data.getStringExtra("name"));
        } else if (requestCode == 8) {
            if (data == null) {
                return;
            }
            TextUtil.setText(mTv8, data.getStringExtra("name"));
        } else if (requestCode == 9) {
            if (data == null) {
                return;
            }
            TextUtil.setText(mTv9, data.getStringExtra("name"));
        } else if (requestCode == 10) {
            if (data == null) {
                return;
            }
            TextUtil.setText(mTvDesc, data.getStringExtra("name"));
        } else if (requestCode == 11) {
            if (data == null) {
                return;
            }
            TextUtil.setText(mTv11, data.getStringExtra("name"));
        } else if (requestCode == 20) {
            if (data == null) {
                return;
            }
            // The map result supplies the address text and both coordinates, which then replace
            // the SplashActivity fallback in update and save.
            Address2 address = (Address2) data.getSerializableExtra("address");
            TextUtil.setText(mTv9, address.getAddress());
            address_lt = address.getAddress_lt();
            address_lg = address.getAddress_lg();

        }else if (requestCode == 12) {
            if (data == null)
                return;
            TextUtil.setText(secondhand_name_tv, data.getStringExtra("name"));
        }else if(requestCode == 13){
            if (data == null)
                return;
            TextUtil.setText(secondhand_model_tv, data.getStringExtra("name"));
        }
        else if (requestCode == CHOOSE_CIRCLE) {
            // Circle ids and names are stored only when data is present; a cancelled chooser keeps
            // the earlier choice.
            if (data != null) {
                circleIds = data.getStringExtra("circleIds");
                String circleNames = data.getStringExtra("circleNames");
                tv_project_secondhand_circles.setText(circleNames);
            }
        }
    }

    /**
     * Back with the popup showing restores brightness, closes the popup and returns without
     * calling super. Otherwise back finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPop2.isShowing()) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                mPop2.dismiss();
                return false;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Gallery results arrive here for both request codes; a null or empty list changes nothing.
     */
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList == null || resultList.isEmpty()) {
                return;
            }
            // A camera shot is a new image, so it is appended to the images already chosen.
            if (reqeustCode == REQUEST_CODE_CAMERA_GALLERY) {//拍照 添加
                uploader.add(resultList);
            } else if (reqeustCode == REQUEST_CODE_ALBUM_GALLERY) {//相册 重置
                uploader.reset(resultList);
            }

            // The grid is redrawn from the uploader's display list after either change.
            adapter.update(uploader.getCallbackDisplayImages());
        }

        // Picker errors are shown as a short toast with the library's message.
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(SecondHandActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * The map row that opens MapChooseActivity on request code 20.
     */
    LinearLayout second_hand_to_map_ll;
}
