/*
 * Shows a read-only résumé preview and, when it is opened for a job application, lets the viewer
 * mark the applicant as fit or unfit. onCreate runs init, which looks up the views and builds
 * adapters around an empty entity. getData then loads the résumé, its user and the application on
 * a worker thread, and posts fillData to the main-thread handler to fill the views. The fields
 * inData, user and application are written by that thread and read later by fillData and reject.
 * Tapping an experience row opens its detail screen; the two verdict buttons send a status through
 * reject, which ends the screen with a result.
 */
package com.cylarel.gch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cylarel.gch.adapter.ExperienceAdapter;
import com.cylarel.gch.adapter.certificate.TagAdapter;
import com.cylarel.gch.api.resume.ResumeViewWrapper;
import com.cylarel.gch.entity.ResumeExperienceEntity;
import com.cylarel.gch.entity.ResumeViewEntity;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.ResumeViewService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.utils.SharedPreferencesUtils;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.view.RoundImageView;
import com.cylarel.gch.view.XGridView;
import com.cylarel.gch.view.XListView;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * Registered as the click listener for the back button, the avatar and the two verdict buttons;
 * onClick acts on all of these except the avatar.
 */
public class ResumeViewActivity extends Activity implements View.OnClickListener
{

    /**
     * Intent extra keys read by ResumeExperienceActivity: SEND carries the experience id as a
     * string, and SEND_TYPE carries the mode, which is always "view" here.
     */
    public static final String SEND = "send";
    public static final String SEND_TYPE = "send_type";

    private static final int RETURN_RESULT = 0x0011;
    private Button mBtnLeft;
    private Button mBtnRight;
    private TextView mTvTitle;

    private RoundImageView mImgPhoto;
    private TextView mTvUserName;
    private TextView mTvWorkStatus;
    /**
     * mTvBlackV is the identity badge; mTvBlackG shows a single badge icon chosen by the first
     * matching certification in fillData.
     */
    ImageView mTvBlackV;
    ImageView mTvBlackG;

    // 基本信息
    private TextView mTvBasicName;
    private TextView mTvBasicSex;
    private TextView mTvBasicAge;
    private TextView mTvBasicExp;
    private TextView mTvBasicProjects;
    private TextView mTvBasicCity;
    private TextView mTvBasicMobile;
    // 求职意向
    private TextView mTvTarCity;
    private TextView mTvTarPosition;
    private TextView mTvTarSalary;
    // 教育背景
    private TextView mTvEduCollege;
    private TextView mTvEduSpecialty;
    private TextView mTvEduDegree;
    private TextView mTvEduFrom;
    private TextView mTvEduTo;
    // 基本技能
    private TextView mTvSkillDrawing;
    private TextView mTvSkillStandard;
    private XGridView mGvInstrument;
    private TextView mtvIntroduction;

    private TagAdapter mTaInstrument;
    private XGridView mGvSoftWare;
    private TagAdapter mTaSoftWare;

    protected SharedPreferencesUtils mPrefUtils = null;
    private XListView mListView;
    private ExperienceAdapter experienceAdapter;
    /**
     * Starts as an empty entity so initListView has an experiences value to hand to the adapter
     * before loading ends; the worker thread replaces it with wrapper.resume.
     */
    private ResumeViewEntity inData;
    protected ResumeViewService service;

    /**
     * Created while the activity is constructed on the main thread, so it posts to that thread's
     * looper; runnables posted from worker threads therefore run where views may be touched.
     */
    final Handler handler = new Handler();
    private TextView mTvFit;
    private TextView mTvUnFit;
    private LinearLayout mLlBottom;
    /**
     * Both come from the launching intent; getData and the bottom-bar rule in fillData depend on
     * whether they are present.
     */
    private String id;
    private String entityId;


    private ResumeViewEntity record;
    /**
     * Set from the fetched wrapper; reject sends its id, and fillData reads its status to decide
     * whether the verdict bar is shown.
     */
    private ResumeViewWrapper.Application application;


    /**
     * Posted by getData's worker thread so that fillData never runs off the main thread.
     */
    final Runnable mUpdateResults = new Runnable()
    {
        public void run()
        {
            fillData();
        }
    };

    private String token;
    private UserDto user;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_view);
        init();
        ComponentsManager.getComponentManager().pushComponent(this);
    }

    private void init()
    {
        // Order matters: initData creates inData and service, which initListView and getData use,
        // and the view lookups must finish before getData can trigger fillData.
        initData();
        setHeader();
        controllerBind();
        initListView();
        initGridView();
        initGridView();
        getData();
    }

    void initData()
    {
        service = new ResumeViewService();
        this.inData = new ResumeViewEntity();
        mPrefUtils = new SharedPreferencesUtils(this, R.string.pref_name);
        token = mPrefUtils.getData(R.string.pref_token, "");
        // A non-null "id" extra makes getData call the service with id and entityId instead of the
        // no-argument call.
        id = getIntent().getStringExtra("id");
        entityId = getIntent().getStringExtra("entityId");

        String status = getIntent().getStringExtra("status");
        mLlBottom = (LinearLayout) findViewById(R.id.tv_bottom);
        // Hides the verdict bar only until data arrives; fillData sets its visibility again from
        // the loaded application.
        if (status != null && status.equals("Y"))
        {
            mLlBottom.setVisibility(View.GONE);
        }

    }

    void setHeader()
    {
        // 设置Header
        mBtnLeft = (Button) findViewById(R.id.btn_title_left);
        mBtnLeft.setOnClickListener(this);
        mBtnRight = (Button) findViewById(R.id.btn_title_right);
        mBtnRight.setVisibility(View.GONE);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("预览简历");
        mImgPhoto = (RoundImageView) findViewById(R.id.img_head);
        mImgPhoto.setOnClickListener(this);
        mTvWorkStatus = (TextView) findViewById(R.id.tvPrivilege);
        // Removes any icon drawables from the work-status label, so it shows text only.
        mTvWorkStatus.setCompoundDrawables(null, null, null, null);
        mTvUserName = (TextView) findViewById(R.id.tvImmediatelyLogin);
        mTvBlackV = (ImageView) findViewById(R.id.tvBlackV);
        mTvBlackG = (ImageView) findViewById(R.id.tvBlackG);

    }

    void controllerBind()
    {
        // 基本信息
        mTvBasicName = (TextView) findViewById(R.id.tv_basic_name);
        mTvBasicSex = (TextView) findViewById(R.id.tv_basic_sex);
        mTvBasicAge = (TextView) findViewById(R.id.tv_basic_age);
        mTvBasicExp = (TextView) findViewById(R.id.tv_basic_exp);
        mTvBasicProjects = (TextView) findViewById(R.id.tv_basic_projects);
        mTvBasicCity = (TextView) findViewById(R.id.tv_basic_city);
        mTvBasicMobile = (TextView) findViewById(R.id.tv_basic_mobile);
        // 求职意向
        mTvTarCity = (TextView) findViewById(R.id.tv_target_city);
        mTvTarPosition = (TextView) findViewById(R.id.tv_target_position);
        mTvTarSalary = (TextView) findViewById(R.id.tv_target_salary);
        // 教育背景
        mTvEduCollege = (TextView) findViewById(R.id.tv_edu_college);
        mTvEduSpecialty = (TextView) findViewById(R.id.tv_edu_specialty);
        mTvEduDegree = (TextView) findViewById(R.id.tv_edu_degree);
        mTvEduFrom = (TextView) findViewById(R.id.tv_edu_from);
        mTvEduTo = (TextView) findViewById(R.id.tv_edu_to);
        // 基本技能
        mTvSkillDrawing = (TextView) findViewById(R.id.tv_skill_drawing);
        mTvSkillStandard = (TextView) findViewById(R.id.tv_skill_standard);
        mtvIntroduction = (TextView) findViewById(R.id.tv_introduction);

        mTvUnFit = (TextView) findViewById(R.id.tv_un_fit);
        mTvFit = (TextView) findViewById(R.id.tv_fit);
        mTvUnFit.setOnClickListener(this);
        mTvFit.setOnClickListener(this);
    }

    void initListView()
    {

        // 经历信息
        mListView = (XListView) findViewById(R.id.listView);
        // The adapter starts with the experiences of the still-empty entity; fillData later swaps
        // in the loaded list through changeData.
        experienceAdapter = new ExperienceAdapter(this, inData.experiences, false);
        mListView.setAdapter(experienceAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The tapped entry is passed twice: as its id string under SEND and as the
                // serialized entity under "expEntity". Its id must be non-null, or toString throws
                // on the main thread.
                ResumeExperienceEntity entity = experienceAdapter.getItem(position);
                Intent intent = new Intent();
                intent.setClass(ResumeViewActivity.this, ResumeExperienceActivity.class);
                intent.putExtra(SEND, entity.getId().toString());
                intent.putExtra(SEND_TYPE, "view");
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("expEntity", entity);
                intent.putExtras(mBundle);
                startActivity(intent);
            }

        });
    }

    void initGridView()
    {
        // 基本技能
        mTvSkillDrawing = (TextView) findViewById(R.id.tv_skill_drawing);
        mTvSkillStandard = (TextView) findViewById(R.id.tv_skill_standard);
        mGvInstrument = (XGridView) findViewById(R.id.gv_skill_instruments);
        mGvSoftWare = (XGridView) findViewById(R.id.gv_skill_softWares);

        mGvInstrument.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGvSoftWare.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // Each TagAdapter is given the full code list for its category; fillData then marks the
        // user's own entries through changeSelectArray.
        List<CodeItem> children = Code.children(Code.Function.RESUME_INSTRUMENT);
        mTaInstrument = new TagAdapter(this, children);
        mGvInstrument.setAdapter(mTaInstrument);

        children = Code.children(Code.Function.RESUME_SOFTWARE);
        mTaSoftWare = new TagAdapter(this, children);
        mGvSoftWare.setAdapter(mTaSoftWare);

        // 使GridView不可点击
        mGvInstrument.setFocusable(false);
        mGvSoftWare.setFocusable(false);
    }

    private void getData()
    {
        // The dialog opened here is closed on every path of the worker, whether the fetch
        // succeeds, returns null or throws BusinessException.
        CommonUtil.showProgressDialog(this);
        final ResumeViewActivity activity = this;
        Runnable runnable = new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    ResumeViewWrapper wrapper = null;
                    if (getIntent().getStringExtra("id") != null)
                    {
                        wrapper = service.getInfo(id, entityId);
                    } else
                    {
                        wrapper = service.getInfo();
                    }
                    // The dialog closes before the null check, so a null wrapper ends with no
                    // message and the views keep their initial content.
                    CommonUtil.dismissProgressDialog();
                    if (wrapper != null)
                    {
                        inData = wrapper.resume;
                        user = wrapper.user;
                        application = wrapper.application;
                        // Results are stored in the fields first and then drawn on the main
                        // thread; fillData reads whatever those fields hold when it runs.
                        handler.post(mUpdateResults);
                    }
                } catch (BusinessException e)
                {
                    CommonUtil.dismissProgressDialog();
                    // Shows the service's error message; the data fields keep their earlier
                    // values.
                    CommonUtil.showNetIconToast(activity, e.message);
                }
            }

        };
        new Thread(runnable).start();
    }

    private void fillData()
    {
        // 基本信息
        if (inData.basic != null)
        {
            TextUtil.setText(mTvBasicName, inData.basic.getRealname());
            TextUtil.setText(mTvBasicSex, inData.basic.getSexFormat());
            TextUtil.setText(mTvBasicAge, inData.basic.getAge());
            TextUtil.setText(mTvBasicExp, inData.basic.getExperienceFormat());
            // The count gets a unit suffix, so a project count of 3 shows as "3个".
            TextUtil.setText(mTvBasicProjects, inData.basic.getProjects() + "个");
            // Province and city are joined with a hyphen; for example, province P and city C show
            // as "P-C".
            TextUtil.setText(mTvBasicCity,
                inData.basic.getProvinceFormat() + "-" + inData.basic.getCityFormat());
            TextUtil.setText(mTvBasicMobile, inData.basic.getMobile());
        }

        if (inData.expect != null)
        {
            // 求职意向
            TextUtil.setText(mTvTarCity,
                inData.expect.getProvinceFormat() + "-" + inData.expect.getCityFormat());
            TextUtil.setText(mTvTarPosition, inData.expect.getPositionFormat());
            TextUtil.setText(mTvTarSalary, inData.expect.getSalaryFormat());
            TextUtil.setText(mTvWorkStatus, inData.expect.getStatusFormat());

            mPrefUtils.getData(R.string.pref_user_worker_status, "");
            // Overwrites the value set just above: a non-blank status is shown as is, and a blank
            // one is replaced by a "not set" message.
            if (StringUtils.isNotBlank(inData.expect.getStatusFormat()))
            {
                mTvWorkStatus.setText(inData.expect.getStatusFormat());
            } else
            {
                mTvWorkStatus.setText("没设置工作状态");
            }

        }
        if (inData.education != null)
        {
            // 教育背景
            TextUtil.setText(mTvEduCollege, inData.education.getCollege());
            TextUtil.setText(mTvEduSpecialty, inData.education.getSpecialty());
            TextUtil.setText(mTvEduDegree, inData.education.getDegreeFormat());
            TextUtil.setText(mTvEduFrom, inData.education.getFromFormat());
            TextUtil.setText(mTvEduTo, inData.education.getToFormat());
        }

        if (inData.skill != null)
        {
            // 基本技能
            TextUtil.setText(mTvSkillDrawing, inData.skill.getDrawingFormat());
            TextUtil.setText(mTvSkillStandard, inData.skill.getStandardFormat());
            // Only a non-empty list updates the selection; a null or empty list leaves the
            // adapter's current marks in place.
            if (inData.skill.getInstruments() != null && inData.skill.getInstruments().size() > 0)
            {
                mTaInstrument.changeSelectArray(inData.skill.getInstruments());
            }
            if (inData.skill.getSofewares() != null && inData.skill.getSofewares().size() > 0)
            {
                mTaSoftWare.changeSelectArray(inData.skill.getSofewares());
            }
        }
        if (inData.experiences != null)
        {
            experienceAdapter.changeData(inData.experiences);
        }

        // Written even when the introduction is absent, unlike the sections above.
        TextUtil.setText(mtvIntroduction, inData.introduction);

        if (user != null)
        {
            // Picasso loads the photo URL and shows the default avatar while it loads; an empty
            // URL sets the default avatar directly.
            if (!TextUtils.isEmpty(user.photo))
            {
                Picasso.with(this).load(user.photo).placeholder(R.drawable.default_avatar)
                    .into(mImgPhoto);
            } else
            {
                mImgPhoto.setImageResource(R.drawable.default_avatar);
            }
            if (!TextUtils.isEmpty(user.realname))
            {
                mTvUserName.setText(user.realname);
            }else
            {
                mTvUserName.setText("没有身份认证");
            }
            // The V badge depends only on identity status "Y". The G badge takes the first
            // certification with status "Y", checked in the order career, company, worker,
            // produce, rent; for example, if both worker and rent are "Y", the worker icon is
            // shown.
            if (user.certification != null)
            {
                if (user.certification.identity != null)
                {
                    if ("Y".equals(user.certification.identity.status))
                    {
                        mTvBlackV.setVisibility(View.VISIBLE);
                    } else
                    {
                        mTvBlackV.setVisibility(View.GONE);
                    }
                } else
                {
                    mTvBlackV.setVisibility(View.GONE);
                }
                if (user.certification.career != null && "Y".equals(user.certification.career.status))
                {
                    mTvBlackG.setVisibility(View.VISIBLE);
                    mTvBlackG.setImageResource(R.drawable.certificate);
                } else if (user.certification.company != null
                    && "Y".equals(user.certification.company.status))
                {
                    mTvBlackG.setVisibility(View.VISIBLE);
                    mTvBlackG.setImageResource(R.drawable.construction_business);
                } else if (user.certification.worker != null
                    && "Y".equals(user.certification.worker.status))
                {
                    mTvBlackG.setVisibility(View.VISIBLE);
                    mTvBlackG.setImageResource(R.drawable.worker);
                } else if (user.certification.produce != null
                    && "Y".equals(user.certification.produce.status))
                {
                    mTvBlackG.setVisibility(View.VISIBLE);
                    mTvBlackG.setImageResource(R.drawable.produce);
                } else if (user.certification.rent != null
                    && "Y".equals(user.certification.rent.status))
                {
                    mTvBlackG.setVisibility(View.VISIBLE);
                    mTvBlackG.setImageResource(R.drawable.rent);
                } else
                {
                    mTvBlackG.setVisibility(View.GONE);
                }
            } else
            {
                mTvBlackG.setVisibility(View.GONE);
                mTvBlackV.setVisibility(View.GONE);
            }
        }

        // The verdict bar shows only when the screen was opened with both id and entityId and the
        // loaded application has status "Y"; this replaces the earlier choice made in initData.
        if (id != null && entityId != null && application != null && StringUtils.equals(application.
            status, "Y"))
        {
            mLlBottom.setVisibility(View.VISIBLE);
        } else
        {
            mLlBottom.setVisibility(View.GONE);
        }
        mGvInstrument.setFocusable(false);
        mGvSoftWare.setFocusable(false);

        ((ScrollView) findViewById(R.id.scroll_view)).smoothScrollTo(0, 20);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_title_left:
                ResumeViewActivity.this.finish();
                break;
            // The unfit button sends status "X" and the fit button sends "P"; reject accepts only
            // these two values.
            case R.id.tv_un_fit:
                reject("X");
                break;
            case R.id.tv_fit:
                reject("P");
                break;
            default:
                break;
        }
    }

    private void reject(final String status)
    {
        CommonUtil.showProgressDialog(this);
        final ResumeViewActivity activity = this;
        Runnable runnable = new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    // The worker returns quietly, closing only the dialog, when there is no loaded
                    // application or the status is not "X" or "P".
                    if (application == null
                        || (status == null || !(status.equals("X")
                        || status.equals("P"))))
                    {
                        CommonUtil.dismissProgressDialog();
                        return;
                    }
                    // On success the caller receives result code 4369 with the extra "type" set to
                    // 1, and then the screen closes; a BusinessException keeps the screen open and
                    // shows the error.
                    service.rejectInfo(application.id, status);
                    CommonUtil.dismissProgressDialog();
                    CommonUtil.showToast(ResumeViewActivity.this, "已处理成功");
                    Intent intent = new Intent();
                    intent.putExtra("type", 1);
                    ResumeViewActivity.this.setResult(4369, intent);
                    ResumeViewActivity.this.finish();
                } catch (BusinessException e)
                {
                    CommonUtil.dismissProgressDialog();
                    CommonUtil.showNetIconToast(activity, e.message);
                }
            }

        };
        new Thread(runnable).start();
    }
}
