/*
 * Drives the older Me page, project hubs, the project form and the project detail page through
 * Robolectric, checking each against the server and the local services. Each test signs in fresh
 * users made by newMobile, launches an activity, clicks views by id and asserts the toast text,
 * the next activity started or the stored data. Shared helpers come from AppTest and from
 * OldMarketTest's static members, and the class config installs OldMarketTest's PlaceGeocoder
 * shadow for map places. Later tests cover the rules: signed-out users go to login, uncertified
 * users are refused, and favorites toggle.
 */
package com.cylarel.gch.jobs;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylarel.gch.AdDetailActivity;
import com.cylarel.gch.AppTest;
import com.cylarel.gch.JobMainActivity;
import com.cylarel.gch.LocationActivity;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.MeActivity;
import com.cylarel.gch.ProjectActivity;
import com.cylarel.gch.ProjectDetailActivity;
import com.cylarel.gch.ProjectJobActivity;
import com.cylarel.gch.ProjectPersonActivity;
import com.cylarel.gch.ProjectTranstationActivity;
import com.cylarel.gch.ProjectsActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.SecondHandTabActivity;
import com.cylarel.gch.activity.mine.MyPublishActivity;
import com.cylarel.gch.entity.BuildingEntity;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.entity.work.LabourVO;
import com.cylarel.gch.service.building.BuildingService;
import com.cylarel.gch.service.work.LabourService;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.view.AutoScrollViewPager;
import com.cylarel.gch.view.ImageSwitchGallery;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.cylarel.gch.jobs.OldMarketTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older hubs and projects (nearby projects are tested with the other lists in OldMarketTest). */
@Config(shadows = OldMarketTest.PlaceGeocoder.class)
public class OldProjectsTest extends AppTest {

    /** The old Me page shows who I am and my unread messages, and opens my publishes. */
    @Test
    public void oldMePageShowsMeAndOpensMyPublishes() throws Throwable {
        // Both certification requests go through the api helper before the page is launched, so
        // the page loads with them already on record.
        UserDto me = login(newMobile());
        api("/api/user/doCertify", "certificateType", "CAREER");
        api("/api/user/doCertify", "certificateType", "WORKER");
        MeActivity page = launch(MeActivity.class);
        // The page shows the nickname when the user has one and falls back to the mobile number
        // otherwise; the failure message lists every text on the page.
        assertTrue(texts(page).toString(), texts(page).contains(me.nickname != null ? me.nickname : me.mobile));
        // The new-message icon may appear only after the page loads, so the test waits for it
        // rather than checking at once.
        waitFor(() -> page.findViewById(R.id.me_message_new_icon).isShown());
        click(page, R.id.rl_my_publish);
        MyPublishActivity publish = next(page, MyPublishActivity.class);
        assertEquals("我的发布", ((TextView) publish.findViewById(R.id.tv_title)).getText().toString());
    }

    /** The projects hub shows its banner, switches the city and opens second-hand. */
    @Test
    public void projectsHubShowsBannerAndSwitchesCity() throws Throwable {
        start();
        ProjectTranstationActivity hub = launch(ProjectTranstationActivity.class);
        // A non-null adapter on the banner pager means the banner data has arrived, so the city
        // switch is not tested against a half-loaded hub.
        waitFor(() -> ((AutoScrollViewPager) hub.findViewById(R.id.pager)).getAdapter() != null);
        click(hub, R.id.btn_title_left);
        choose("四川省");
        choose("绵阳市");
        assertEquals("绵阳市", ((TextView) hub.findViewById(R.id.btn_title_left)).getText().toString());
        // The preference keeps a stored code rather than the city's display name.
        assertEquals("my", hub.getSharedPreferences("SHARED_PREFERENCES_NAME_USER", 0).getString("tempcity", ""));
        // a province picked, then the city list cancelled, keeps the city and its province
        click(hub, R.id.btn_title_left);
        choose("北京市");
        popup().getContentView().findViewById(R.id.btn_cancel).performClick();
        // Picking 北京市 and then cancelling leaves the province code from the earlier Sichuan pick
        // in place.
        assertEquals("sichuan", hub.getSharedPreferences("SHARED_PREFERENCES_NAME_USER", 0).getString("tempprovence", ""));
        assertEquals("my", hub.getSharedPreferences("SHARED_PREFERENCES_NAME_USER", 0).getString("tempcity", ""));
        click(hub, R.id.second_hand_ll);
        next(hub, SecondHandTabActivity.class);
    }

    /** The 工程圈 page shows its banner, which turns pages by itself and opens its page, and its publish button opens the project form. */
    @Test
    public void projectsPageOpensProjectForm() throws Throwable {
        start();
        login(newMobile());
        ProjectsActivity page = launch(ProjectsActivity.class);
        ImageSwitchGallery gallery = page.findViewById(R.id.recommend_switchgallery);
        // The gallery must be visible and hold at least one page before the current position is
        // read as the starting point.
        waitFor(() -> page.findViewById(R.id.gallery_rl).getVisibility() == View.VISIBLE && gallery.getChildCount() > 0);
        int shown = gallery.getCurrentItem();
        // Waiting until the position moves one past where it started shows the banner advances
        // without any touch.
        waitFor(() -> gallery.getCurrentItem() == shown + 1);
        gallery.getChildAt(0).findViewById(R.id.img_0).performClick();
        next(page, AdDetailActivity.class);
        slowClick(page, R.id.btnTitleRight);
        next(page, ProjectActivity.class);
    }

    /** Jobs main switches to labour and publishes there only with a certified company. */
    @Test
    public void jobsMainPublishesOnlyWithCertifiedCompany() throws Throwable {
        start();
        String mobile = newMobile();
        login(mobile);
        JobMainActivity jobs = launch(JobMainActivity.class);
        click(jobs, R.id.tab1);
        // slowClick is used on this title button, which runs only after the labour tab is
        // selected; unsigned-up companies get the refusal toast below.
        slowClick(jobs, R.id.btn_index_title_right);
        assertEquals("你还没有通过企业认证,不能发布信息", ShadowToast.getTextOfLatestToast());
        // After the company certification the page is launched again, and the same tab and button
        // now open the labour form instead of the toast.
        company(mobile);
        jobs = launch(JobMainActivity.class);
        click(jobs, R.id.tab1);
        slowClick(jobs, R.id.btn_index_title_right);
        next(jobs, ProjectPersonActivity.class);
    }

    /** Publish a project with its editors, pickers, map place and photo; it is kept and reloads for editing. */
    @Test
    public void publishProjectAndReloadItForEditing() throws Throwable {
        start();
        String mobile = newMobile();
        login(mobile);
        ProjectActivity form = launch(ProjectActivity.class);
        edit(form, R.id.tv_name, "天府新城一期");
        edit(form, R.id.tv_developer, "天府置业");
        edit(form, R.id.tv_supervisor, "蜀监理");
        edit(form, R.id.tv_builder, "蜀建集团");
        // Each pair names a picker view and the code list it draws from; pickFirst takes the first
        // entry of each.
        pickFirst(form, new String[][]{{"tv_structure", "PROJECT_STRUCTURE"}, {"tv_area", "PROJECT_AREA"}, {"tv_height", "PROJECT_HEIGHT"}});
        edit(form, R.id.tv_buildingQuantity, "3");
        region(form, R.id.tv_region);
        place(form, R.id.tv_address);
        month(form, R.id.tv_startDate, 2024, 2);
        month(form, R.id.tv_endDate, 2026, 11);
        edit(form, R.id.tv_description, "三栋高层住宅");
        ((AdapterView<?>) form.findViewById(R.id.gridview_pic)).performItemClick(null, 0, 0);
        photo();
        click(form, R.id.btn_title_right);
        // On a successful submit the form finishes itself, so waiting for isFinishing means the
        // save has returned.
        waitFor(form::isFinishing);
        assertEquals("发布成功，请等待审核", ShadowToast.getTextOfLatestToast());

        // The test relies on the project it just published being the first entry listSettled
        // returns.
        BuildingEntity mine = new BuildingService().listSettled().get(0);
        Intent intent = new Intent().putExtra("id", mine.id);
        // Passing the project's id reopens the same form in edit mode, which loads the saved
        // fields and later shows the modify toast instead of the publish one.
        ProjectActivity again = launch(ProjectActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), ProjectActivity.class));
        waitFor(() -> "天府新城一期".equals(text(again, R.id.tv_name)));
        // The quantity typed as 3 comes back with the 栋 unit appended, the same format the service
        // returns in buildingQuantityFormat.
        assertEquals("3栋", text(again, R.id.tv_buildingQuantity));
        // The expected region and address are the ones the region and place helpers filled in on
        // the first form.
        assertEquals("四川省成都市武侯区", text(again, R.id.tv_region));
        assertEquals("四川省成都市武侯区天府大道1号", text(again, R.id.tv_address));
        edit(again, R.id.tv_name, "天府新城二期");
        click(again, R.id.btn_title_right);
        waitFor(again::isFinishing);
        assertEquals("修改成功，请等待审核", ShadowToast.getTextOfLatestToast());
        BuildingEntity edited = new BuildingService().getInfo(mine.id, null, null).building;
        assertEquals("天府新城二期", edited.name);
        assertEquals("3栋", edited.buildingQuantityFormat);
    }

    /** View a project with its labour tab; favorite it, report it and show it on the map. */
    @Test
    public void viewProjectFavoriteReportAndMap() throws Throwable {
        start();
        // project() creates a project under the given mobile and returns its id; the labour post
        // below is tied to it by buildingId.
        String id = project(newMobile(), "锦城广场");
        LabourVO labour = new LabourVO();
        labour.buildingId = id;
        labour.title = "招木工十名";
        new LabourService().insert(labour);
        // This approves whoever is signed in at this point, so it must run before login switches
        // to the viewing user.
        server.approve(Sessions.getCurrentUser(RuntimeEnvironment.getApplication()).mobile);
        login(newMobile());
        ProjectDetailActivity detail = launch(ProjectDetailActivity.class, intent(ProjectDetailActivity.class, "id", id));
        waitFor(() -> "锦城广场".equals(text(detail, R.id.tv_name)));
        click(detail, R.id.rl_tap_labour);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_labour).getVisibility());
        // The labour list holds exactly the one post inserted above.
        assertEquals(1, ((ListView) detail.findViewById(R.id.lv_list_labour)).getAdapter().getCount());
        favoriteAndReport(detail);
        // Favorite state is read back from the service, not from the page, so the change must have
        // reached the server.
        assertTrue(new BuildingService().getInfo(id, null, null).building.favorite);
        click(detail, R.id.tv_address_btn);
        assertEquals("天府大道1号", next(detail, LocationActivity.class).getIntent().getStringExtra("address"));
    }

    /** A certified company settles in to a project and shows among its companies. */
    @Test
    public void companySettlesInToProject() throws Throwable {
        start();
        String id = project(newMobile(), "锦城广场");
        String mobile = newMobile();
        login(mobile);
        company(mobile);
        ProjectDetailActivity detail = launch(ProjectDetailActivity.class, intent(ProjectDetailActivity.class, "id", id));
        waitFor(() -> "锦城广场".equals(text(detail, R.id.tv_name)));
        click(detail, R.id.tv_company);
        // An ACTION_OUTSIDE event on the popup's root view stands in for a tap outside the popup.
        popup().getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(popup().isShowing());
        assertEquals(1f, detail.getWindow().getAttributes().alpha, 0); // closed by a touch outside, the screen is no longer dimmed
        click(detail, R.id.tv_company);
        // The first company category from the local code table is chosen so the choice matches
        // whatever categories are loaded.
        choose(Code.children(Code.Function.PROJECT_COMPANY_CATEGORY).get(0).realmGet$name());
        popup().getContentView().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "企业入驻成功".equals(ShadowToast.getTextOfLatestToast()));
        click(detail, R.id.rl_tap_company);
        ListView companies = detail.findViewById(R.id.lv_list_company);
        // The company list fills asynchronously after the tab is shown, so the test waits for its
        // single row.
        waitFor(() -> companies.getAdapter().getCount() == 1);
        // The row built by the adapter for position 0 must carry the settled company's name.
        assertTrue(texts(companies.getAdapter().getView(0, null, companies)).contains("蜀建集团"));
    }

    // ---- rules and error paths ----

    /** A signed-out user who opens my job-seeking, publishes a project or reports one is sent to login. */
    @Test
    public void signedOutUserIsSentToLogin() throws Throwable {
        start();
        String id = project(newMobile(), "锦城广场");
        // project() leaves its owner signed in, so the session is cleared before the signed-out
        // paths are tried.
        Sessions.logout(RuntimeEnvironment.getApplication());
        MeActivity me = launch(MeActivity.class);
        click(me, R.id.rl_my_data4);
        next(me, LoginActivity.class);
        ProjectsActivity projects = launch(ProjectsActivity.class);
        slowClick(projects, R.id.btnTitleRight);
        next(projects, LoginActivity.class);
        ProjectDetailActivity detail = launch(ProjectDetailActivity.class, intent(ProjectDetailActivity.class, "id", id));
        waitFor(() -> "锦城广场".equals(text(detail, R.id.tv_name)));
        // tab0 on the detail page is the report action, which needs a signed-in user.
        click(detail, R.id.tab0);
        next(detail, LoginActivity.class);
    }

    /** Without a passed company certification a project takes no settling in and no job or labour post. */
    @Test
    public void uncertifiedUserCannotSettleInOrPublishFromProject() throws Throwable {
        start();
        String id = project(newMobile(), "锦城广场");
        login(newMobile());
        ProjectDetailActivity detail = launch(ProjectDetailActivity.class, intent(ProjectDetailActivity.class, "id", id));
        waitFor(() -> "锦城广场".equals(text(detail, R.id.tv_name)));
        for (int row : new int[]{R.id.tv_company, R.id.tv_job, R.id.tv_labour}) {
            // The toast record is cleared on each pass so a toast from the previous row cannot
            // satisfy this row's check.
            ShadowToast.reset();
            click(detail, row);
            assertEquals("你还没有通过企业认证,不能发布入驻", ShadowToast.getTextOfLatestToast());
            // No activity may have been started by the refused tap.
            assertNull(shadowOf(detail).getNextStartedActivity());
        }
    }

    /** A job posting for a project the company has not settled in asks to settle first; settled, the project lets it through. */
    @Test
    public void jobPostingForUnsettledProjectAsksToSettleInFirst() throws Throwable {
        start();
        String id = project(newMobile(), "锦城广场");
        String mobile = newMobile();
        login(mobile);
        company(mobile);
        ProjectDetailActivity detail = launch(ProjectDetailActivity.class, intent(ProjectDetailActivity.class, "id", id));
        waitFor(() -> "锦城广场".equals(text(detail, R.id.tv_name)));
        click(detail, R.id.tv_job);
        // The detail page only records the intent it started for a result, so the job form is
        // launched by hand from that recorded intent.
        ProjectJobActivity form = launch(ProjectJobActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent);
        // Pending main-looper work is run so the settle-in row reflects the loaded settle state
        // before it is checked.
        idle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.project_job_settle_in_rl).getVisibility());
        click(form, R.id.btn_title_right);
        // Submitting while the settle-in row is shown is refused before any field is validated.
        assertEquals("亲，请先入驻该项目", ShadowToast.getTextOfLatestToast());
        click(form, R.id.arrow);
        choose(Code.children(Code.Function.PROJECT_COMPANY_CATEGORY).get(0).realmGet$name());
        popup().getContentView().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "企业入驻成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, form.findViewById(R.id.project_job_settle_in_rl).getVisibility());
        click(form, R.id.btn_title_right);
        // After settling, submit gets past the settle check and stops at the empty title instead.
        assertEquals("亲，请填写标题", ShadowToast.getTextOfLatestToast());

        ProjectDetailActivity again = launch(ProjectDetailActivity.class, intent(ProjectDetailActivity.class, "id", id));
        waitFor(() -> "锦城广场".equals(text(again, R.id.tv_name)));
        click(again, R.id.tv_job);
        // A fresh detail page now passes issett_in true to the job form, since the company is
        // settled in.
        assertTrue(shadowOf(again).getNextStartedActivityForResult().intent.getBooleanExtra("issett_in", false));
    }

    /** A second tap on favorite takes the favorite back, and the item reloads unfavorited. */
    @Test
    public void secondFavoriteTapTakesItBack() throws Throwable {
        start();
        String id = project(newMobile(), "锦城广场");
        login(newMobile());
        ProjectDetailActivity detail = launch(ProjectDetailActivity.class, intent(ProjectDetailActivity.class, "id", id));
        waitFor(() -> "锦城广场".equals(text(detail, R.id.tv_name)));
        click(detail, R.id.tab1);
        // The first tap on tab1 adds the favorite; the toast is awaited because the request
        // returns asynchronously.
        waitFor(() -> "已经收藏".equals(ShadowToast.getTextOfLatestToast()));
        click(detail, R.id.tab1);
        waitFor(() -> "已经取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        // After the second tap the service reports the project as no longer a favorite.
        assertFalse(new BuildingService().getInfo(id, null, null).building.favorite);
    }
}
