/*
 * End-to-end Robolectric tests that drive the app's older market screens: projects, job postings
 * and applications, labour posts, second-hand goods and the user's own publishes. Each test first
 * runs start(), then seeds the backend through listing, project, send or company, with
 * server.approve making seeded items visible. It then launches screens, taps them through the
 * helpers at the bottom and checks list rows, toasts and the intents the screens start. Screens
 * opened for a result are run inside forResult, which feeds their result back to the opener. State
 * shared between tests is reset in clearJobSearch: the JobSearchVO singleton and the static salary
 * filter; the shadow geocoder always answers with one fixed place.
 */
package com.cylarel.gch.jobs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.finalteam.galleryfinal.GalleryProxyActivity;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import com.cylarel.gch.AppTest;
import com.cylarel.gch.ChooseActivity;
import com.cylarel.gch.JobChooseActivity;
import com.cylarel.gch.JobMainActivity;
import com.cylarel.gch.JobTabActivity;
import com.cylarel.gch.LocationActivity;
import com.cylarel.gch.MeActivity;
import com.cylarel.gch.PersonTabActivity;
import com.cylarel.gch.ProjectActivity;
import com.cylarel.gch.ProjectDetailActivity;
import com.cylarel.gch.ProjectJobActivity;
import com.cylarel.gch.ProjectJobDetailActivity;
import com.cylarel.gch.ProjectPersonActivity;
import com.cylarel.gch.ProjectPersonDetailActivity;
import com.cylarel.gch.ProjectSecondHandDetailActivity;
import com.cylarel.gch.ProjectTabActivity;
import com.cylarel.gch.ProjectTranstationActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.ResumeViewActivity;
import com.cylarel.gch.SecondHandActivity;
import com.cylarel.gch.SecondHandTabActivity;
import com.cylarel.gch.SplashActivity;
import com.cylarel.gch.activity.mine.MyPublishActivity;
import com.cylarel.gch.activity.mine.MyTabEmploymentActivity;
import com.cylarel.gch.activity.mine.MyTabResumeActivity;
import com.cylarel.gch.entity.BuildingEntity;
import com.cylarel.gch.entity.SecondHandSearchVO;
import com.cylarel.gch.entity.certificate.CertificationDto;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.entity.work.JobEntity;
import com.cylarel.gch.entity.work.JobSearchVO;
import com.cylarel.gch.entity.work.LabourEntity;
import com.cylarel.gch.service.CertificateService;
import com.cylarel.gch.service.ResumeSendService;
import com.cylarel.gch.service.SecondHand.SecondHandService;
import com.cylarel.gch.service.building.BuildingService;
import com.cylarel.gch.service.work.JobService;
import com.cylarel.gch.service.work.MyJobService;
import com.cylarel.gch.storage.entity.area.Province;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.Constants;
import com.cylarel.gch.utils.ImagesUploader;
import com.cylarel.gch.utils.ProgressDialogUtils;
import com.cylarel.gch.utils.Utils;
import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Nearby projects, job postings and applications, labour, second-hand and my publishes on the older screens. */
@Config(shadows = OldMarketTest.PlaceGeocoder.class)
public class OldMarketTest extends AppTest {

    /** The platform geocoder as the tests see it: every look-up finds the one known place. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * The one address every geocoder look-up returns. Its coordinates equal those that start()
         * passes to here, so the device location and the geocoded place agree.
         */
        static final Address PLACE = new Address(Locale.CHINA);

        static {
            PLACE.setAddressLine(0, "四川省成都市武侯区天府大道1号");
            PLACE.setLatitude(30.66);
            PLACE.setLongitude(104.06);
        }

        /**
         * Answering true tells code that checks Geocoder.isPresent() that look-ups are available,
         * so it goes on to call the methods below.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Latitude, longitude and max are ignored. Even a max of zero yields the single place, so
         * reverse look-ups are never empty.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return Collections.singletonList(PLACE);
        }

        /**
         * Forward search ignores the name, so any query text resolves to the same place.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return Collections.singletonList(PLACE);
        }
    }

    /** The job search is one object for the whole app and keeps its filters; each test starts without them. */
    @After
    public void clearJobSearch() {
        // Clearing the private static field makes the next JobSearchVO.instance() call build a
        // fresh search, so filters one test chose do not leak into the next.
        ReflectionHelpers.setStaticField(JobSearchVO.class, "instance", null);
        // The salary choice lives in a static field of the filter screen, outside the search
        // object, so it is cleared on its own.
        JobChooseActivity.mSalary = null;
    }

    /** The projects of the city picked in the hub, narrowed by area on the filter screen; a row opens its project. */
    @Test
    public void browseNearbyProjectsAndFilterByArea() throws Throwable {
        start();
        // Three buildings: two share a city code and one is in another city. The area codes 3 and
        // 1 let the later area filter keep only the first. Only the first one's id is kept,
        // because that row is opened at the end.
        String id = listing(newMobile(), "/api/building", "name", "绵阳体育馆", "area", "3", "province", "sichuan", "region", "my");
        listing(newMobile(), "/api/building", "name", "绵阳科技城", "area", "1", "province", "sichuan", "region", "my");
        listing(newMobile(), "/api/building", "name", "成都体育馆", "area", "3", "province", "sichuan", "region", "cd");
        ProjectTranstationActivity hub = launch(ProjectTranstationActivity.class);
        // The left title button opens the province and city picker popup that choose() taps
        // through.
        click(hub, R.id.btn_title_left);
        choose("四川省");
        choose("绵阳市");
        click(hub, R.id.nearby_project_ll);
        ProjectTabActivity projects = next(hub, ProjectTabActivity.class);
        View list = projects.findViewById(R.id.main_list);
        // The list fills asynchronously from the backend, so both expected rows are awaited before
        // anything is checked.
        waitFor(() -> shows(list, "绵阳体育馆") && shows(list, "绵阳科技城"));
        // Checked only after the wait, so the other city's project is truly absent and not merely
        // not yet loaded.
        assertFalse(shows(list, "成都体育馆"));
        click(projects, R.id.btn_title_right);
        // The filter screen is started for a result. forResult runs it and hands its result back,
        // which is what triggers the reload.
        forResult(projects, (ChooseActivity filter) -> {
            // The area option that, as the waits below show, keeps the area-3 project and drops
            // the area-1 one.
            tapRow(filter.findViewById(R.id.gridview_0), "5万平方米以上");
            click(filter, R.id.btn_ok);
        });
        // Waiting for the dropped row to disappear proves the reload happened. Only after that is
        // the kept row checked.
        waitFor(() -> !shows(list, "绵阳科技城"));
        assertTrue(shows(list, "绵阳体育馆"));
        tapRow(list, "绵阳体育馆");
        // The detail screen receives the listing id as the "id" string extra, the same id
        // listing() parsed from the backend.
        assertEquals(id, next(projects, ProjectDetailActivity.class).getIntent().getStringExtra("id"));
    }

    /** The job postings of the city picked in the hub, narrowed by salary on the filter screen; a row opens the posting. */
    @Test
    public void browseJobPostingsAndFilterBySalary() throws Throwable {
        start();
        // Salary codes 4 and 1 let the filter separate the two postings in the picked city. The
        // third posting is in another city.
        String id = listing(newMobile(), "/api/job", "title", "高薪施工员", "salary", "4", "province", "sichuan", "region", "my");
        listing(newMobile(), "/api/job", "title", "普通资料员", "salary", "1", "province", "sichuan", "region", "my");
        listing(newMobile(), "/api/job", "title", "成都施工员", "salary", "4", "province", "sichuan", "region", "cd");
        ProjectTranstationActivity hub = launch(ProjectTranstationActivity.class);
        click(hub, R.id.btn_title_left);
        choose("四川省");
        choose("绵阳市");
        click(hub, R.id.job_hunting_ll);
        JobTabActivity jobs = next(hub, JobTabActivity.class);
        View list = jobs.findViewById(R.id.main_list);
        waitFor(() -> shows(list, "高薪施工员") && shows(list, "普通资料员"));
        assertFalse(shows(list, "成都施工员"));
        click(jobs, R.id.btn_title_right);
        // Unlike the project filter, this filter screen is started without a result, so next() is
        // used instead of forResult.
        JobChooseActivity filter = next(jobs, JobChooseActivity.class);
        tapRow(filter.findViewById(R.id.gv_salary), "8000以上");
        click(filter, R.id.btn_ok);
        // Confirming the filter only closes the screen. The choice reaches the list through shared
        // state and not through a result.
        assertTrue(filter.isFinishing());
        // Returning to the list is driven by hand: the list applies the new salary only when it
        // resumes, so its onResume is called directly.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(jobs);
        waitFor(() -> !shows(list, "普通资料员"));
        assertTrue(shows(list, "高薪施工员"));
        tapRow(list, "高薪施工员");
        assertEquals(id, next(jobs, ProjectJobDetailActivity.class).getIntent().getStringExtra("id"));
    }

    /** A certified company publishes a job posting from jobs main; it is kept and reloads for editing. */
    @Test
    public void publishJobPostingAndReloadIt() throws Throwable {
        start();
        String mobile = newMobile();
        login(mobile);
        // The job form is published as a company, so the user is given a passed company
        // certification first.
        company(mobile);
        JobMainActivity jobs = launch(JobMainActivity.class);
        // slowClick leaves enough gap after launch for the screen to accept the tap.
        slowClick(jobs, R.id.btn_index_title_right);
        ProjectJobActivity form = next(jobs, ProjectJobActivity.class);
        edit(form, R.id.tv_0, "急招技术负责人");
        click(form, R.id.tv_1); // a city without districts closes the wait
        choose("广东省");
        choose("东莞市");
        // The location picker shows a progress dialog while it loads. Its closing marks the city
        // choice as done before the region row is used.
        waitFor(() -> !ProgressDialogUtils.isShowing());
        // Choosing the region again through the full picker fixes the district the reload is later
        // compared against.
        region(form, R.id.tv_1);
        place(form, R.id.project_job_loc_ll);
        // Each pair names a row view id and the code function whose first option that row's picker
        // must show.
        pickFirst(form, new String[][]{{"tv_5", "JOB_POSITION"}, {"tv_6", "JOB_CERTIFICATE"}, {"tv_7", "JOB_EDUCATION"},
                {"tv_8", "JOB_EXPERIENCE"}, {"tv_9", "JOB_PERSONS"}, {"tv_10", "JOB_SALARY"},
                {"project_job_probation_period_tv", "TRYOUT_DURATION"}, {"project_job_probation_salary_tv", "TRYOUT_SALARY"}});
        // DatePicker months count from zero, so month 4 passed here is shown on the reloaded form
        // as month number 5.
        month(form, R.id.project_job_probation_entry_time_tv, 2025, 4);
        edit(form, R.id.tv_description, "负责现场技术管理");
        // The right title button submits. The form finishes only when the backend accepts the
        // posting.
        click(form, R.id.btn_title_right);
        waitFor(form::isFinishing);
        assertEquals("发布成功，请等待审核", ShadowToast.getTextOfLatestToast());

        // Until the operator passes the posting it is not returned by the public search used next.
        server.approve(mobile);
        // The search singleton was cleared after the previous test, so it carries no filters and
        // this user's only posting is first.
        JobEntity job = new JobService().getInfo(JobSearchVO.instance()).jobs.get(0);
        assertEquals("急招技术负责人", job.title);
        ProjectJobActivity again = launch(ProjectJobActivity.class, intent(ProjectJobActivity.class, "id", job.id));
        waitFor(() -> "急招技术负责人".equals(text(again, R.id.tv_0)));
        // Proves the entry month survives a save and reload, written as year, dash and one-based
        // month.
        assertEquals("2025-5", text(again, R.id.project_job_probation_entry_time_tv));
        // The salary row shows the name of the first JOB_SALARY option that pickFirst chose,
        // looked up again so no label is hard-coded.
        assertEquals(Code.children(Code.Function.JOB_SALARY).get(0).realmGet$name(), text(again, R.id.tv_10));
        edit(again, R.id.tv_0, "急招施工负责人");
        click(again, R.id.btn_title_right);
        waitFor(again::isFinishing);
        // A fresh screen on the same id shows the edited title was stored and the month was kept
        // through the edit.
        ProjectJobActivity edited = launch(ProjectJobActivity.class, intent(ProjectJobActivity.class, "id", job.id));
        waitFor(() -> "急招施工负责人".equals(text(edited, R.id.tv_0)));
        assertEquals("2025-5", text(edited, R.id.project_job_probation_entry_time_tv));
        // a posting without an entry time opens for editing too
        String undated = listing(mobile, "/api/job", "title", "急招资料员");
        ProjectJobActivity bare = launch(ProjectJobActivity.class, intent(ProjectJobActivity.class, "id", undated));
        // The closed progress dialog shows the load finished without the missing entry time
        // stopping it.
        waitFor(() -> "急招资料员".equals(text(bare, R.id.tv_0)) && !ProgressDialogUtils.isShowing());
    }

    /** View a job posting, apply with my resume, favorite and report it, and open its project and map. */
    @Test
    public void viewJobPostingAndApply() throws Throwable {
        start();
        String employer = newMobile();
        String building = project(employer, "锦城广场");
        // Index 1 is used rather than 0, so a screen that always shows the first option would fail
        // the check on the project page.
        CodeItem experience = Code.children(Code.Function.JOB_EXPERIENCE).get(1);
        // This posting is tied to the building and has coordinates, so its map and project rows
        // both have somewhere to go.
        String job = listing(employer, "/api/job", "title", "急招施工员", "buildingId", building, "latitude", "30.66", "longitude", "104.06",
                "experience", experience.realmGet$code());
        // Sent without building or coordinates, so its map row has nothing to show.
        String unplaced = listing(employer, "/api/job", "title", "急招资料员");
        // A new user applies, because a poster may not apply to their own posting.
        login(newMobile());
        // the map row of a job not yet loaded, or without coordinates, opens nothing
        ProjectJobDetailActivity bare = launch(ProjectJobDetailActivity.class, intent(ProjectJobDetailActivity.class, "id", unplaced));
        // Tapped before the detail has loaded, this tap must start nothing either.
        click(bare, R.id.project_job_detail_to_map_ll);
        waitFor(() -> "急招资料员".equals(text(bare, R.id.tv_0)));
        click(bare, R.id.project_job_detail_to_map_ll);
        // getNextStartedActivity returns null here, showing neither tap started the map screen.
        assertNull(shadowOf(bare).getNextStartedActivity());
        ProjectJobDetailActivity detail = launch(ProjectJobDetailActivity.class, intent(ProjectJobDetailActivity.class, "id", job));
        waitFor(() -> "急招施工员".equals(text(detail, R.id.tv_0)));
        assertEquals("锦城广场", text(detail, R.id.tv_2));
        // tab3 is the apply button on this screen. Success is announced by a toast.
        click(detail, R.id.tab3);
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        favoriteAndReport(detail);
        click(detail, R.id.project_job_detail_to_project_rl);
        ProjectDetailActivity project = next(detail, ProjectDetailActivity.class);
        assertEquals(building, project.getIntent().getStringExtra("id"));
        ListView jobs = project.findViewById(R.id.lv_list_job);
        // Only one of the employer's postings is tied to this building, so the project's job list
        // has exactly one row.
        waitFor(() -> jobs.getAdapter().getCount() == 1);
        // The row is made through the adapter without layout. It must show the experience name for
        // the code sent with the posting.
        assertEquals(experience.realmGet$name(), text(jobs.getAdapter().getView(0, null, jobs), R.id.tv_experience));
        click(detail, R.id.project_job_detail_to_map_ll);
        // Compared with a small tolerance, since the extra is a double. The default 0 would fail
        // if the extra were missing.
        assertEquals(30.66, next(detail, LocationActivity.class).getIntent().getDoubleExtra("latitude", 0), 1e-6);
        // Applications are only visible to the poster, so the poster is signed in again before
        // counting them.
        login(employer);
        assertEquals(1, new MyJobService().resumeInfo(job, 1).applications.size());
    }

    /** The poster reads an applicant's resume from my job postings and marks it fit; the mark is kept. */
    @Test
    public void reviewApplicationAndMarkItFit() throws Throwable {
        start();
        String employer = newMobile();
        String job = listing(employer, "/api/job", "title", "急招施工员");
        // The seeker's user object is kept so the application's userId can be matched to it later.
        UserDto seeker = login(newMobile());
        // The application is sent straight through the service. This test is about the poster's
        // side.
        new ResumeSendService().submitInfo(job);
        login(employer);
        MyTabEmploymentActivity mine = launch(MyTabEmploymentActivity.class);
        ListView jobs = mine.findViewById(R.id.main_list);
        waitFor(() -> jobs.getAdapter().getCount() == 1);
        // The resumes button is found in a row the adapter builds anew. Its click listener must be
        // the same one the shown row uses.
        jobs.getAdapter().getView(0, null, jobs).findViewById(R.id.btn_my_tab_resumes).performClick();
        forResult(mine, (MyTabResumeActivity resumes) -> {
            ListView list = resumes.findViewById(R.id.main_list);
            waitFor(() -> list.getAdapter().getCount() == 1);
            // A fresh application is listed with the applied status text before anyone has
            // reviewed it.
            assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("投递成功"));
            list.getAdapter().getView(0, null, list).performClick();
            forResult(resumes, (ResumeViewActivity resume) -> {
                // The bottom bar with the fit button becomes visible only once the resume has
                // loaded.
                waitFor(() -> resume.findViewById(R.id.tv_bottom).getVisibility() == View.VISIBLE);
                click(resume, R.id.tv_fit);
                waitFor(resume::isFinishing);
            });
            // After the resume screen returns its result, the row's status text changes to the
            // invitation state.
            waitFor(() -> texts(list.getAdapter().getView(0, null, list)).contains("邀请面试"));
            // forResult requires the screen to be finishing when the steps end, so the resume list
            // is closed by hand.
            resumes.finish();
        });
        // The mark is checked on the backend, which stores it as status "P".
        assertEquals("P", new MyJobService().resumeInfo(job, 1).applications.get(0).status);
        // userId is numeric in the reply and the user's id is a string, so one is converted before
        // comparing.
        assertEquals(seeker.id, String.valueOf(new MyJobService().resumeInfo(job, 1).applications.get(0).userId));
    }

    /** The labour posts of the city picked in the hub, filtered by trade; a row opens its post. */
    @Test
    public void browseLabourPostsByCityAndTrade() throws Throwable {
        start();
        // Trades 1 and 2 in different cities. The city filter hides the second post before any
        // trade filter is used.
        listing(newMobile(), "/api/labour", "title", "招木工十名", "position", "1", "province", "sichuan", "region", "cd");
        listing(newMobile(), "/api/labour", "title", "绵阳招钢筋工", "position", "2", "province", "sichuan", "region", "my");
        ProjectTranstationActivity hub = launch(ProjectTranstationActivity.class);
        click(hub, R.id.btn_title_left);
        choose("四川省");
        choose("成都市");
        click(hub, R.id.recruitment_site_ll);
        PersonTabActivity labour = next(hub, PersonTabActivity.class);
        View list = labour.findViewById(R.id.main_list);
        waitFor(() -> shows(list, "招木工十名"));
        assertFalse(shows(list, "绵阳招钢筋工"));
        // This layout opens the trade picker popup that choose() taps.
        click(labour, R.id.product_unsend_layout);
        choose("钢筋工");
        // With a trade no post in this city has, the remaining post disappears. Choosing its own
        // trade brings it back.
        waitFor(() -> !shows(list, "招木工十名"));
        click(labour, R.id.product_unsend_layout);
        choose("木工");
        waitFor(() -> shows(list, "招木工十名"));
        tapRow(list, "招木工十名");
        next(labour, ProjectPersonDetailActivity.class);
    }

    /** The owner of a project publishes a labour post for it from the project page; it is kept and reloads for editing. */
    @Test
    public void publishLabourPostForProjectAndReloadIt() throws Throwable {
        start();
        String mobile = newMobile();
        // project() leaves the owner signed in, and the labour form is then opened from that
        // owner's project page.
        String building = project(mobile, "锦城广场");
        company(mobile);
        ProjectDetailActivity detail = launch(ProjectDetailActivity.class, intent(ProjectDetailActivity.class, "id", building));
        waitFor(() -> "锦城广场".equals(text(detail, R.id.tv_name)));
        click(detail, R.id.tv_labour);
        forResult(detail, (ProjectPersonActivity form) -> {
            edit(form, R.id.tv_labour_title, "招木工十名");
            // Same row-to-code pairs as in the job form, here for the eight coded fields of a
            // labour post.
            pickFirst(form, new String[][]{{"tv_position", "LABOUR_POSITION"}, {"tv_groupType", "LABOUR_GROUP_TYPE"},
                    {"tv_groupPersons", "LABOUR_PERSONS"}, {"tv_experience", "LABOUR_EXPERIENCE"}, {"tv_age", "LABOUR_AGE"},
                    {"tv_salaryType", "LABOUR_SALARY_TYPE"}, {"tv_salaryPaid", "LABOUR_SALARY_PAID"},
                    {"tv_salaryProportion", "LABOUR_SALARY_PROPORTION"}});
            month(form, R.id.tv_entryTime, 2025, 4);
            edit(form, R.id.tv_salaryStandard, "300");
            edit(form, R.id.tv_description, "主体模板施工");
            // Chooses the province, city and district that the reload below shows as one joined
            // text.
            region(form, R.id.tv_region);
            click(form, R.id.btn_title_right);
            waitFor(form::isFinishing);
            assertEquals("发布成功，请等待审核", ShadowToast.getTextOfLatestToast());
        });
        server.approve(mobile);
        ProjectDetailActivity again = launch(ProjectDetailActivity.class, intent(ProjectDetailActivity.class, "id", building));
        ListView labours = again.findViewById(R.id.lv_list_labour);
        waitFor(() -> labours.getAdapter().getCount() == 1);
        // The adapter's items are LabourEntity objects. Their numeric id is turned into the string
        // extra the form reads.
        String id = ((LabourEntity) labours.getAdapter().getItem(0)).id.toString();
        ProjectPersonActivity form = launch(ProjectPersonActivity.class, intent(ProjectPersonActivity.class, "id", id));
        waitFor(() -> "招木工十名".equals(text(form, R.id.tv_labour_title)));
        // The region text is the three names region() picked, joined with no separator.
        assertEquals("四川省成都市武侯区", text(form, R.id.tv_region));
        // The building name comes from the project the post was published for; the test never
        // typed it.
        assertEquals("锦城广场", text(form, R.id.tv_buildingName));
        edit(form, R.id.tv_labour_title, "招木工二十名");
        click(form, R.id.btn_title_right);
        waitFor(form::isFinishing);
        // An edit is announced with a different toast than a first publish, though both await
        // review.
        assertEquals("修改成功，请等待审核", ShadowToast.getTextOfLatestToast());
        ProjectPersonActivity edited = launch(ProjectPersonActivity.class, intent(ProjectPersonActivity.class, "id", id));
        waitFor(() -> "招木工二十名".equals(text(edited, R.id.tv_labour_title)));
        assertEquals("四川省成都市武侯区", text(edited, R.id.tv_region));
    }

    /** View a labour post, call its contact (the dialer), favorite and report it, open its project and map. */
    @Test
    public void viewLabourPostAndCallItsContact() throws Throwable {
        start();
        String owner = newMobile();
        String building = project(owner, "锦城广场");
        String id = listing(owner, "/api/labour", "title", "招木工十名", "buildingId", building, "latitude", "30.66",
                "longitude", "104.06", "address", "天府大道1号");
        login(newMobile());
        // With CALL_PHONE granted, tapping call starts an ACTION_CALL intent directly, which the
        // next assertion checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        ProjectPersonDetailActivity detail = launch(ProjectPersonDetailActivity.class, intent(ProjectPersonDetailActivity.class, "id", id));
        waitFor(() -> "招木工十名".equals(text(detail, R.id.tv_0)));
        click(detail, R.id.tab3);
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The contact number is the owner's mobile, which the test also uses as the sign-in name.
        assertEquals("tel:" + owner, call.getDataString());
        favoriteAndReport(detail);
        click(detail, R.id.project_person_detail_to_project_rl);
        assertEquals(building, next(detail, ProjectDetailActivity.class).getIntent().getStringExtra("id"));
        click(detail, R.id.project_person_detail_to_map_ll);
        assertEquals("天府大道1号", next(detail, LocationActivity.class).getIntent().getStringExtra("address"));
    }

    /** The second-hand items of the city picked in the hub, filtered by category; a row opens the item. */
    @Test
    public void browseSecondHandByCityAndCategory() throws Throwable {
        start();
        // Categories 2 and 1 in one city, plus a category-2 item in another city that the city
        // choice hides.
        listing(newMobile(), "/api/goods", "title", "九成新钢管", "category", "2", "province", "sichuan", "region", "cd");
        listing(newMobile(), "/api/goods", "title", "旧挖掘机", "category", "1", "province", "sichuan", "region", "cd");
        listing(newMobile(), "/api/goods", "title", "绵阳旧模板", "category", "2", "province", "sichuan", "region", "my");
        ProjectTranstationActivity hub = launch(ProjectTranstationActivity.class);
        click(hub, R.id.btn_title_left);
        choose("四川省");
        choose("成都市");
        click(hub, R.id.second_hand_ll);
        SecondHandTabActivity goods = next(hub, SecondHandTabActivity.class);
        View list = goods.findViewById(R.id.main_list);
        waitFor(() -> shows(list, "九成新钢管") && shows(list, "旧挖掘机"));
        assertFalse(shows(list, "绵阳旧模板"));
        click(goods, R.id.product_unsend_layout);
        // The category that, per the wait, keeps the category-1 item and drops the category-2 one.
        choose("施工机械");
        waitFor(() -> !shows(list, "九成新钢管") && shows(list, "旧挖掘机"));
        tapRow(list, "旧挖掘机");
        next(goods, ProjectSecondHandDetailActivity.class);
    }

    /** With no city stored yet, the region tab opens the province and city list; a city picked there narrows the list. */
    @Test
    public void secondHandRegionTabWorksWithoutStoredCity() throws Throwable {
        start();
        // No category is set; only the city fields differ, so only the region filter can separate
        // the two items.
        listing(newMobile(), "/api/goods", "title", "成都旧脚手架", "province", "sichuan", "region", "cd");
        listing(newMobile(), "/api/goods", "title", "绵阳旧脚手架", "province", "sichuan", "region", "my");
        // Opened directly rather than from the hub, so no city has been picked and both items list
        // at first.
        SecondHandTabActivity goods = launch(SecondHandTabActivity.class);
        View list = goods.findViewById(R.id.main_list);
        waitFor(() -> shows(list, "成都旧脚手架") && shows(list, "绵阳旧脚手架"));
        click(goods, R.id.product_receive_layout);
        assertTrue(popup().isShowing());
        // The popup's city list is tapped first; the district grid then loads inside the same
        // popup.
        tapRow(popup().getContentView().findViewById(R.id.lv_product_category), "成都市");
        View districts = popup().getContentView().findViewById(R.id.grid);
        waitFor(() -> shows(districts, "武侯区"));
        // The whole-city option narrows the list by city without picking a district.
        tapRow(districts, "全城");
        waitFor(() -> !shows(list, "绵阳旧脚手架"));
        assertTrue(shows(list, "成都旧脚手架"));
    }

    /** Publish a second-hand item from the second-hand list with its editors, pickers, place and photo; it reloads for editing. */
    @Test
    public void publishSecondHandItemAndReloadIt() throws Throwable {
        start();
        String mobile = newMobile();
        login(mobile);
        SecondHandTabActivity goods = launch(SecondHandTabActivity.class);
        // slowClick leaves enough gap after launch for the screen to accept the tap on the publish
        // button.
        slowClick(goods, R.id.btn_index_title_right);
        SecondHandActivity form = next(goods, SecondHandActivity.class);
        edit(form, R.id.tv_0, "九成新钢管出售");
        pickFirst(form, new String[][]{{"tv_11", "SECONDHAND_CATEGORY"}, {"tv_1", "SECONDHAND_NEW_LEVEL"},
                {"tv_97", "SECONDHAND_QUANTITY_UNIT"}, {"tv_98", "SECONDHAND_PRICE_UNIT"}});
        edit(form, R.id.tv_2, "70");
        edit(form, R.id.secondhand_name_tv, "钢管");
        edit(form, R.id.tv_3, "50");
        edit(form, R.id.tv_4, "40");
        edit(form, R.id.tv_7, "张三");
        edit(form, R.id.tv_8, "13800000000");
        region(form, R.id.tv_10);
        place(form, R.id.second_hand_to_map_ll);
        edit(form, R.id.tv_description, "长6米");
        ((AdapterView<?>) form.findViewById(R.id.gridview_pic)).performItemClick(null, 0, 0);
        // The form is submitted only after the upload has finished, so the saved item includes the
        // picture.
        photo();
        click(form, R.id.btn_title_right);
        waitFor(form::isFinishing);
        assertEquals("发布成功，请等待审核", ShadowToast.getTextOfLatestToast());

        server.approve(mobile);
        // A fresh search object with only the keyword finds the item just approved.
        SecondHandSearchVO search = new SecondHandSearchVO();
        search.keyword = "九成新钢管出售";
        String id = new SecondHandService().getInfo(search).goodss.get(0).id;
        SecondHandActivity again = launch(SecondHandActivity.class, intent(SecondHandActivity.class, "id", id));
        waitFor(() -> "九成新钢管出售".equals(text(again, R.id.tv_0)));
        assertEquals("钢管", text(again, R.id.secondhand_name_tv));
        assertEquals("四川省成都市武侯区", text(again, R.id.tv_10));
        // With one uploaded photo the reloaded picture grid has two cells.
        assertEquals(2, ((AdapterView<?>) again.findViewById(R.id.gridview_pic)).getAdapter().getCount());
        edit(again, R.id.tv_0, "钢管低价出售");
        click(again, R.id.btn_title_right);
        waitFor(again::isFinishing);
        SecondHandActivity edited = launch(SecondHandActivity.class, intent(SecondHandActivity.class, "id", id));
        waitFor(() -> "钢管低价出售".equals(text(edited, R.id.tv_0)));
        assertEquals("钢管", text(edited, R.id.secondhand_name_tv));
    }

    /** View a second-hand item with its photos, call the seller (the dialer), favorite and report it, and show it on the map. */
    @Test
    public void viewSecondHandItemAndCallSeller() throws Throwable {
        start();
        // Two picture paths joined by a comma in the imagez field give the detail screen two
        // photos.
        String id = listing(newMobile(), "/api/goods", "title", "九成新钢管", "mobile", "13800000000", "latitude", "30.66",
                "longitude", "104.06", "address", "天府大道1号", "imagez", "/files/img/a.png,/files/img/b.png");
        login(newMobile());
        ProjectSecondHandDetailActivity detail = launch(ProjectSecondHandDetailActivity.class,
                intent(ProjectSecondHandDetailActivity.class, "id", id));
        waitFor(() -> "九成新钢管".equals(text(detail, R.id.tv_0)));
        ViewPager photos = detail.findViewById(R.id.recommend_switchgallery);
        // Jumping to a page past the two photos, without smooth scrolling, must not fail; the
        // pager then holds three child views.
        photos.setCurrentItem(3, false);
        assertEquals(3, photos.getChildCount());
        slowClick(detail, R.id.tab3);
        Intent call = shadowOf(detail).getNextStartedActivity();
        // Without the phone permission granted in this test, the seller is reached through
        // ACTION_DIAL, which opens the dialer with the number.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13800000000", call.getDataString());
        favoriteAndReport(detail);
        click(detail, R.id.project_secondHand_detail_to_map_ll);
        assertEquals("天府大道1号", next(detail, LocationActivity.class).getIntent().getStringExtra("address"));
    }

    /** My publishes show each item's review status; one under review opens for editing, a passed one is refreshed and viewed. */
    @Test
    public void myPublishesEditPendingRefreshAndViewPassed() throws Throwable {
        start();
        String mobile = newMobile();
        // listing() publishes and approves the labour post and leaves this user signed in.
        listing(mobile, "/api/labour", "title", "招木工十名");
        // Sent by the same user but never approved, so this item stays under review.
        send("/api/goods/new", "title", "九成新钢管", "quantity", "70");
        MeActivity me = launch(MeActivity.class);
        click(me, R.id.rl_my_publish);
        MyPublishActivity publish = next(me, MyPublishActivity.class);
        // My publishes hosts its tabs as child activities. The current one at first is the goods
        // tab.
        Activity goods = publish.getLocalActivityManager().getCurrentActivity();
        waitFor(() -> withText(goods.getWindow().getDecorView(), "九成新钢管") != null);
        // The unapproved item shows the under-review status text, and its edit action opens the
        // second-hand form on it.
        assertTrue(texts(goods).contains("审核中"));
        tapText(goods.getWindow().getDecorView(), "修改");
        SecondHandActivity edit = next(goods, SecondHandActivity.class);
        waitFor(() -> "九成新钢管".equals(text(edit, R.id.tv_0)));

        // Switching tabs replaces the current child activity, so the labour tab is fetched again
        // after the click.
        click(publish, R.id.btn_my_recruitment);
        Activity labour = publish.getLocalActivityManager().getCurrentActivity();
        waitFor(() -> withText(labour.getWindow().getDecorView(), "招木工十名") != null);
        // The approved labour post shows the passed status and offers refresh and view actions.
        assertTrue(texts(labour).contains("已通过"));
        tapText(labour.getWindow().getDecorView(), "刷新");
        waitFor(() -> "刷新成功！".equals(ShadowToast.getTextOfLatestToast()));
        tapText(labour.getWindow().getDecorView(), "查看");
        next(labour, ProjectPersonDetailActivity.class);
    }

    // ---- rules and error paths ----

    /** Pulling up adds the next page of ten to the projects or postings and stops after the last; pulling down reloads the first. */
    @Test
    public void listsLoadNextPageOnPullUpAndFirstOnPullDown() throws Throwable {
        start();
        String owner = newMobile();
        login(owner);
        // Eleven of each: one more than a page of ten, so the second page holds exactly one item.
        for (int i = 1; i <= 11; i++) {
            send("/api/building/new", "name", "北京项目" + i, "province", "beijing", "region", "bj");
            send("/api/job/new", "title", "北京职位" + i, "province", "beijing", "region", "bj");
        }
        // One approval after all sends passes every item this owner sent.
        server.approve(owner);
        // Stores the city the list screens read, so both lists show only these eleven items.
        RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREFERENCES_NAME_USER", 0).edit()
                .putString("tempprovence", "beijing").putString("tempcity", "bj").commit();
        // Both screens are launched up front and checked one after the other with the same steps.
        for (Activity screen : new Activity[]{launch(ProjectTabActivity.class), launch(JobTabActivity.class)}) {
            RecyclerView.Adapter<?> rows = ((RecyclerView) screen.findViewById(R.id.main_list)).getAdapter();
            BGARefreshLayout pull = screen.findViewById(R.id.pull_refresh_layout);
            // The adapter holds one item besides the listings, so the first page of ten counts 1 +
            // 10.
            waitFor(() -> rows.getItemCount() == 1 + 10);
            pull.beginLoadingMore();
            waitFor(() -> rows.getItemCount() == 1 + 11);
            // After the last page, the delegate answers false, which tells BGARefreshLayout there
            // is nothing more to load.
            assertFalse(((BGARefreshLayout.BGARefreshLayoutDelegate) screen).onBGARefreshLayoutBeginLoadingMore(pull));
            pull.beginRefreshing();
            // Pulling down reloads from the first page, dropping the second page's item again.
            waitFor(() -> rows.getItemCount() == 1 + 10);
        }
    }

    /** Once my job postings' second page is loaded, editing one reloads the list from its first page, each posting once. */
    @Test
    public void myJobPostingsReloadFromFirstPageAfterAnEdit() throws Throwable {
        start();
        login(newMobile());
        // Ten bare postings fill the first page exactly, so the eleventh appears only after
        // loading more.
        for (int i = 1; i <= 10; i++) {
            send("/api/job/new", "title", "职位" + i);
        }
        // Every field is sent, so the form can be submitted unchanged, and this posting lands on
        // the second page.
        send("/api/job/new", "title", "急招施工员", "province", "sichuan", "region", "cd", "district", "510107", "address", "天府大道1号",
                "latitude", "30.66", "longitude", "104.06", "position", "1", "certificate", "1", "education", "1", "experience", "1",
                "persons", "1", "salary", "1", "descriptions", "负责现场施工", "tryoutDuration", "1", "tryoutSalary", "1", "entryTime", "2025-05");
        MyTabEmploymentActivity mine = launch(MyTabEmploymentActivity.class);
        ListView jobs = mine.findViewById(R.id.main_list);
        // The titles are read from rows the adapter builds anew, in adapter order.
        Supplier<List<String>> titles = () -> rows(jobs).stream()
                .map(row -> text(row, R.id.tv_my_tab_employment_title)).collect(Collectors.toList());
        waitFor(() -> jobs.getAdapter().getCount() == 10);
        // Snapshot of the first page to compare against after the edit.
        List<String> firstPage = titles.get();
        ((BGARefreshLayout) mine.findViewById(R.id.pull_refresh_layout)).beginLoadingMore();
        waitFor(() -> jobs.getAdapter().getCount() == 11);
        // The full posting is found by title among the eleven rows, wherever it sits.
        View posting = rows(jobs).get(titles.get().indexOf("急招施工员"));
        posting.findViewById(R.id.rl_my_tab_edit_employment).performClick();
        forResult(mine, (ProjectJobActivity form) -> {
            waitFor(() -> "急招施工员".equals(text(form, R.id.tv_0)) && !ProgressDialogUtils.isShowing());
            click(form, R.id.btn_title_right);
            waitFor(form::isFinishing);
        });
        // The count leaving 11 shows the list was rebuilt after the edit.
        waitFor(() -> jobs.getAdapter().getCount() != 11);
        // The same ten titles in the same order: reloaded from page one, with no posting repeated.
        assertEquals(firstPage, titles.get());
    }

    /** The publish forms refuse to send and name the first field that is missing. */
    @Test
    public void publishFormsNameTheFirstMissingField() throws Throwable {
        start();
        String mobile = newMobile();
        login(mobile);
        company(mobile);
        // Each form class paired with the toast it must show when submitted empty.
        Object[][] forms = {{ProjectActivity.class, "亲，请填写工程名称"}, {ProjectJobActivity.class, "亲，请填写标题"},
                {ProjectPersonActivity.class, "亲，请输入标题"}, {SecondHandActivity.class, "亲，请填写售卖标题"}};
        for (Object[] form : forms) {
            @SuppressWarnings("unchecked")
            Activity screen = launch((Class<Activity>) form[0]);
            // Lets the form finish its start-up work before the empty submit.
            idle();
            click(screen, R.id.btn_title_right);
            assertEquals(form[1], ShadowToast.getTextOfLatestToast());
            // The refused form stays open, so nothing was sent.
            assertFalse(screen.isFinishing());
        }
    }

    /** A posting takes one application per seeker and none from its own poster. */
    @Test
    public void applyingTwiceOrToOwnPostingIsRefused() throws Throwable {
        start();
        String employer = newMobile();
        String job = listing(employer, "/api/job", "title", "急招施工员");
        // listing() left the employer signed in, so the detail opens as the posting's own poster.
        ProjectJobDetailActivity own = launch(ProjectJobDetailActivity.class, intent(ProjectJobDetailActivity.class, "id", job));
        waitFor(() -> "急招施工员".equals(text(own, R.id.tv_0)));
        click(own, R.id.tab3);
        waitFor(() -> "不能投递自己的职位".equals(ShadowToast.getTextOfLatestToast()));
        login(newMobile());
        ProjectJobDetailActivity detail = launch(ProjectJobDetailActivity.class, intent(ProjectJobDetailActivity.class, "id", job));
        waitFor(() -> "急招施工员".equals(text(detail, R.id.tv_0)));
        click(detail, R.id.tab3);
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // A second tap by the same seeker is refused with a toast rather than sent again.
        click(detail, R.id.tab3);
        waitFor(() -> "您已投递过该职位".equals(ShadowToast.getTextOfLatestToast()));
        login(employer);
        // Only the first application is stored on the backend.
        assertEquals(1, new MyJobService().resumeInfo(job, 1).applications.size());
    }

    // ---- helpers ----

    /** The start as SplashActivity runs it: located (with an address) and the base data loaded. */
    static void start() throws Throwable {
        // Marks the first open so the splash screen takes the path it runs on first launch.
        Utils.getSp().edit().putBoolean(Constants.FIRST_OPEN, true).commit();
        // Puts the device at the coordinates the shadow geocoder's place also has.
        here(30.66, 104.06);
        launch(SplashActivity.class);
        // Start is done only when both the job position codes and the provinces are loaded, since
        // pickers and region choices read them.
        waitFor(() -> !Code.children(Code.Function.JOB_POSITION).isEmpty() && !Province.of().isEmpty());
    }

    static Intent intent(Class<? extends Activity> type, String key, String value) {
        // Every screen in these tests takes its one argument as a string extra, so one key and
        // value suffice.
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, value);
    }

    /** A project that the owner published and the operator passed, with the owner signed in; its id. */
    static String project(String owner, String name) throws Throwable {
        login(owner);
        BuildingEntity building = new BuildingEntity();
        building.name = name;
        building.address = "天府大道1号";
        building.latitude = 30.66;
        building.longitude = 104.06;
        // The building carries an address and coordinates, so its page and the postings tied to it
        // can show a place.
        new BuildingService().insert(building);
        server.approve(owner);
        // For a fresh owner the settled list holds only this building, so its first entry is the
        // one just made.
        return new BuildingService().listSettled().get(0).id;
    }

    /** A listing (job, labour or goods) that the owner sent as its form and the operator passed; its id. */
    static String listing(String owner, String path, String... fields) throws Throwable {
        login(owner);
        send(path + "/new", fields);
        server.approve(owner);
        // For a job the user's list lives at "/api/user/myJob". Otherwise substring(4) drops
        // "/api", so "/api/labour" becomes "/api/user/labour".
        String mine = path.equals("/api/job") ? "/api/user/myJob" : "/api/user" + path.substring(4);
        // The lazy prefix and (?s), which lets the dot match line breaks, keep only the digits of
        // the first "id" in the reply. If no id is present, replaceAll returns the reply
        // unchanged.
        return send(mine).replaceAll("(?s).*?\"id\":(\\d+).*", "$1");
    }

    /** Sends the form to the backend as the signed-in user; the reply. */
    static String send(String path, String... fields) throws Throwable {
        // String.valueOf turns a null reply into "null" instead of throwing.
        return String.valueOf(api(path, fields));
    }

    /** Signs in with a company certification that the operator has passed. */
    static UserDto company(String mobile) throws Throwable {
        // Only the company part of the certification is filled, so the user certifies as a
        // company.
        CertificationDto dto = new CertificationDto();
        dto.company = new CertificationDto.Company();
        dto.company.company = "蜀建集团";
        dto.company.position = "项目经理";
        dto.company.category = "1";
        new CertificateService().certify(dto);
        // The certification counts only once the operator passes it; signing in again then picks
        // up the new standing.
        server.approve(mobile);
        return login(mobile);
    }

    /**
     * Steps may throw checked exceptions, which a plain Consumer could not.
     */
    interface Step<T> {
        void on(T screen) throws Throwable;
    }

    /** Runs the screen that the form started for a result through the user's steps and hands its result back. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T forResult(Activity form, Step<T> user) throws Throwable {
        // Takes the next started-for-result intent from the opener's queue, so each call consumes
        // one such start.
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertNotNull(form.getClass().getSimpleName() + " opened no screen for a result", started);
        // The screen's class is read from the intent's component, and it is launched with that
        // same intent so its extras reach it.
        T screen = (T) launch((Class<Activity>) Class.forName(started.intent.getComponent().getClassName()), started.intent);
        user.on(screen);
        // The steps must end by finishing the screen. Otherwise it has no final result code to
        // hand back.
        assertTrue(screen.isFinishing());
        // Delivers the screen's result code and data to the opener's onActivityResult with the
        // original intent.
        shadowOf(form).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Runs whatever the opener queued while handling the result before the caller checks
        // anything.
        idle();
        return screen;
    }

    /** Types the text into the editor that the row opens. */
    static void edit(Activity form, int row, String text) throws Throwable {
        click(form, row);
        forResult(form, editor -> {
            // The editor screen takes the text in et_name and returns it when submitted.
            type(editor, R.id.et_name, text);
            click(editor, R.id.btn_submit);
        });
    }

    /** Picks the address that the map screen finds where the device is. */
    static void place(Activity form, int row) throws Throwable {
        click(form, row);
        forResult(form, map -> {
            ListView list = map.findViewById(R.id.lv_address);
            // The map screen lists addresses only after the geocoder answers. The shadow's single
            // place makes the first row that place.
            waitFor(() -> list.getAdapter().getCount() > 0);
            // Position 0 is the only row the shadow geocoder's answer can produce.
            list.performItemClick(null, 0, 0);
        });
    }

    /** Picks 四川省, 成都市, 武侯区 in the region picker that the row opens. */
    static void region(Activity form, int row) throws Throwable {
        click(form, row);
        choose("四川省");
        choose("成都市");
        // The districts load after the city is chosen, so their list is awaited before one is
        // tapped.
        waitFor(() -> shows(popup().getContentView().findViewById(R.id.list), "武侯区"));
        choose("武侯区");
    }

    /** Sets the month in the date picker that the row opens. */
    static void month(Activity form, int row, int year, int month) {
        click(form, row);
        // The date row shows a DatePickerDialog, which is the latest dialog right after the click.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument counts from zero and the day is fixed at 1, since only the month is
        // kept.
        dialog.updateDate(year, month, 1);
        // The positive button delivers the chosen date to the form's listener.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** In the photo sheet on screen, picks a picture from the gallery and waits for its upload. */
    static void photo() throws Throwable {
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet option that picks from the gallery starts the gallery library's proxy screen.
        withText(sheet.getWindow().getDecorView(), "从相册中选择").performClick();
        idle();
        // The proxy is started through the application, so the intent is taken from the
        // application's queue.
        Intent proxy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GalleryProxyActivity gallery = launch(GalleryProxyActivity.class, proxy);
        // A real 16 by 16 PNG in the cache dir gives the uploader a readable file.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "site.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the gallery's own picker request with the file's Uri, as a system picker would.
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        // The uploader singleton is private, so it is read through reflection to watch its
        // progress.
        java.lang.reflect.Field field = ImagesUploader.class.getDeclaredField("instance");
        field.setAccessible(true);
        ImagesUploader uploader = (ImagesUploader) field.get(null);
        // Waits until nothing is uploading and at least one image has finished.
        waitFor(() -> uploader.getUploadingImageCounts() == 0 && !uploader.getUploadedImages().isEmpty());
    }

    /** The picker popup that the screen shows last. */
    static PopupWindow popup() {
        // Popups are tracked by the application shadow, so the latest shown one is found without
        // knowing its owner.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the option that shows the text in the picker popup on screen. */
    static void choose(String text) {
        // Fails at once with a clear message if no picker popup is open.
        assertTrue("no picker on screen", popup() != null && popup().isShowing());
        // Every picker popup tapped through choose() holds its options in a view with id list.
        tapRow(popup().getContentView().findViewById(R.id.list), text);
    }

    /** Picks the first option of each (row id, code function) in the form's picker. */
    static void pickFirst(Activity form, String[][] picks) {
        for (String[] pick : picks) {
            // The picks table names rows by their string id. getIdentifier returns 0 for a name
            // that does not exist.
            click(form, form.getResources().getIdentifier(pick[0], "id", form.getPackageName()));
            // Function.valueOf throws IllegalArgumentException for an unknown function name.
            choose(Code.children(Code.Function.valueOf(pick[1])).get(0).realmGet$name());
        }
    }

    /** The rows of a list as its adapter makes them (they need not be laid out). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static List<View> rows(View list) {
        List<View> out = new ArrayList<>();
        // RecyclerView has no getView, so its rows are made by creating and binding a holder per
        // position.
        if (list instanceof RecyclerView) {
            RecyclerView.Adapter adapter = ((RecyclerView) list).getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // Each holder is made for the view type of its position, so mixed row types come
                // out right.
                RecyclerView.ViewHolder holder = adapter.createViewHolder((RecyclerView) list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                out.add(holder.itemView);
            }
        } else {
            Adapter adapter = ((AdapterView<?>) list).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                // A null convertView makes the adapter build a fresh view, separate from any view
                // already on screen.
                out.add(adapter.getView(i, null, (ViewGroup) list));
            }
        }
        return out;
    }

    /**
     * True when any row has a view showing the text. The rows are rebuilt on each call, so this
     * reflects the adapter's current data.
     */
    static boolean shows(View list, String text) {
        for (View row : rows(list)) {
            if (withText(row, text) != null) {
                return true;
            }
        }
        return false;
    }

    /** Taps the row that shows the text: its part that listens for clicks, else the list's item click. */
    static void tapRow(View list, String text) {
        // Each call rebuilds the rows, so taps act on the adapter's current data.
        List<View> rows = rows(list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            View view = withText(rows.get(i), text);
            // All row texts are gathered for the failure message, even past rows that do not
            // match.
            shown.addAll(texts(rows.get(i)));
            // Climbs from the matching view toward the row until a view with a click listener is
            // found, stopping at the row itself.
            while (view != null && !view.hasOnClickListeners() && view != rows.get(i)) {
                view = (View) view.getParent();
            }
            // A clickable part takes the tap. Otherwise the row is clicked through the list's item
            // click, which needs an AdapterView.
            if (view != null && view.hasOnClickListeners()) {
                view.performClick();
            } else if (view != null) {
                ((AdapterView<?>) list).performItemClick(rows.get(i), i, i);
            } else {
                // This row does not show the text; the next row is tried.
                continue;
            }
            // Runs the work the tap queued before returning to the caller.
            idle();
            return;
        }
        // Reached only when no row shows the text; the message lists every text seen.
        throw new AssertionError("no row shows " + text + " in " + shown);
    }

    /** Taps the view half a second after any earlier tap: these screens ignore a tap that comes sooner. */
    static void slowClick(Activity activity, int id) throws InterruptedException {
        // Half a second spaces this tap from an earlier one.
        Thread.sleep(500);
        click(activity, id);
    }

    /** Favorites the item on the detail screen, then reports it after confirming. */
    static void favoriteAndReport(Activity detail) throws Throwable {
        // tab1 favorites the item. The toast confirms it is now favorited.
        click(detail, R.id.tab1);
        waitFor(() -> "已经收藏".equals(ShadowToast.getTextOfLatestToast()));
        // tab0 asks for confirmation in an alert dialog. The report is sent only after its
        // positive button.
        click(detail, R.id.tab0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
