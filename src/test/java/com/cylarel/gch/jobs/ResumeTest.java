/*
 * Drives the job-seeking page, the resume overview and each resume section screen under
 * Robolectric, and checks both what the screens show and what the services read back from the test
 * server. Most tests call start() to load shared lookup data, log in as a fresh mobile number, and
 * may seed data through the service classes before launching a screen. The helpers below tap rows,
 * pick popup choices, set dates and type into editors. A child screen's result is handed back with
 * receiveResult, so the parent's onActivityResult runs before the next step. Calls such as launch,
 * next, click, waitFor, login, newMobile, server and api are inherited from AppTest.
 */
package com.cylarel.gch.jobs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylarel.gch.AppTest;
import com.cylarel.gch.EditDescriptionDetailActivity;
import com.cylarel.gch.EditSingleItemActivity;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.PersonJobMainActivity;
import com.cylarel.gch.PersonResumeMainActivity;
import com.cylarel.gch.ProjectJobDetailActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.ResumeBasicInfoActvity;
import com.cylarel.gch.ResumeEducationActivity;
import com.cylarel.gch.ResumeExpectActivity;
import com.cylarel.gch.ResumeExperienceActivity;
import com.cylarel.gch.ResumeExperienceMainActivity;
import com.cylarel.gch.ResumeIntroActivity;
import com.cylarel.gch.ResumeSkillActivity;
import com.cylarel.gch.ResumeViewActivity;
import com.cylarel.gch.entity.ResumeBasicInfoEntity;
import com.cylarel.gch.entity.ResumeEducationEntity;
import com.cylarel.gch.entity.ResumeExpectEntity;
import com.cylarel.gch.entity.ResumeExperienceEntity;
import com.cylarel.gch.entity.ResumeSkillEntity;
import com.cylarel.gch.entity.certificate.CertificationDto;
import com.cylarel.gch.entity.work.MyJobEntity;
import com.cylarel.gch.entity.work.MyJobResumeEntity;
import com.cylarel.gch.service.CertificateService;
import com.cylarel.gch.service.ResumeBasicInfoService;
import com.cylarel.gch.service.ResumeEducationService;
import com.cylarel.gch.service.ResumeExpectService;
import com.cylarel.gch.service.ResumeExperienceService;
import com.cylarel.gch.service.ResumeIntroService;
import com.cylarel.gch.service.ResumeSendService;
import com.cylarel.gch.service.ResumeSkillService;
import com.cylarel.gch.service.ResumeViewService;
import com.cylarel.gch.service.work.MyJobService;
import com.cylarel.gch.session.Foundations;
import com.cylarel.gch.storage.entity.area.Province;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.utils.ProgressDialogUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My job seeking and my resume, section by section. */
public class ResumeTest extends AppTest {

    /** My job-seeking lists my applications by their status and shows how complete my resume is. */
    @Test
    public void seeMyApplicationsByStatusAndResumeCompleteness() throws Throwable {
        // Loads the work-status codes and provinces first, because the pickers used later are
        // built from them.
        start();
        String owner = newMobile(), me = newMobile();
        // job() logs in as the owner each time and returns the posting id, so the session is the
        // owner's after this line.
        String invited = job(owner, "招聘施工员"), turnedDown = job(owner, "招聘资料员");
        login(me);
        // Both applications are sent as me; mark() later reads the first application of each job,
        // so each job must get exactly one.
        new ResumeSendService().submitInfo(invited);
        new ResumeSendService().submitInfo(turnedDown);
        // With only the introduction filled in, the page is expected to show 16%.
        new ResumeIntroService().submitInfo("十年施工经验");
        login(owner);
        // The job marked P is expected under the interviews tab and the one marked X under the
        // fail tab.
        mark(invited, "P");
        mark(turnedDown, "X");
        // Back to my session, so the page lists my applications rather than the owner's postings.
        login(me);

        PersonJobMainActivity jobs = launch(PersonJobMainActivity.class);
        ListView list = jobs.findViewById(R.id.lv_job);
        // The list and the percentage load asynchronously, so the test polls until both show up;
        // the default tab lists every application.
        waitFor(() -> titles(list).size() == 2 && "16%".equals(text(jobs, R.id.tv_percent)));
        click(jobs, R.id.person_job_interviews_layout);
        waitFor(() -> titles(list).equals(List.of("招聘施工员")));
        assertTrue(texts(row(list, 0)).contains("通过初筛"));
        // Tapping a row opens the posting's detail screen, and the posting id goes in the "id"
        // extra.
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals(invited, next(jobs, ProjectJobDetailActivity.class).getIntent().getStringExtra("id"));
        click(jobs, R.id.person_job_fail_layout);
        waitFor(() -> titles(list).equals(List.of("招聘资料员")));
        click(jobs, R.id.person_job_success_layout);
        // Neither job was marked as a success, so the success tab is empty and shows its tip
        // layout.
        waitFor(() -> titles(list).isEmpty() && jobs.findViewById(R.id.layout_tip).isShown());
    }

    /** From my job seeking, open my resume, see each section's state and set my work status. */
    @Test
    public void openMyResumeAndSetWorkStatus() throws Throwable {
        start();
        login(newMobile());
        // Seeded through the service so that one section counts as done before the overview opens.
        new ResumeIntroService().submitInfo("十年施工经验");
        PersonResumeMainActivity resume = resume();
        waitFor(() -> "16%(待完善)".equals(text(resume, R.id.info_complete)));
        assertEquals("已完善", text(resume, R.id.introduction_complete));
        assertEquals("未完善", text(resume, R.id.base_complete));
        assertEquals("立刻设置工作状态", text(resume, R.id.tvPrivilege));

        // The work-status popup is filled from the RESUME_WORK_STATUS codes that start() waited
        // for.
        click(resume, R.id.tvPrivilege);
        pick(popup(), "离职，随时到岗");
        waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
        noWorkerOf(PersonResumeMainActivity.class);
        // A fresh launch reads the status back, which shows the choice was saved and not only
        // displayed.
        PersonResumeMainActivity again = launch(PersonResumeMainActivity.class);
        waitFor(() -> "离职，随时到岗".equals(text(again, R.id.tvPrivilege)));
    }

    /** Edit my resume's basic info; the overview counts it done and it is shown again on reopening. */
    @Test
    public void editResumeBasicInfo() throws Throwable {
        start();
        login(newMobile());
        PersonResumeMainActivity resume = resume();
        ResumeBasicInfoActvity basic = section(resume, R.id.resume_base_info, ResumeBasicInfoActvity.class);
        click(basic, R.id.col_sex);
        pick(popup(), "女");
        click(basic, R.id.col_age);
        // DatePickerDialog months count from zero, so 4 is May; only the year is checked below, as
        // an age.
        date(1990, 4);
        click(basic, R.id.col_exp);
        pick(popup(), "3-5年");
        edit(basic, R.id.col_projects, "6");
        click(basic, R.id.col_city);
        // Choosing a province opens a second popup; popup() then returns that newer window, the
        // city list.
        pick(popup(), "四川省");
        pick(popup(), "绵阳市");
        edit(basic, R.id.col_mobile, "13800001111");
        save(resume, basic);
        waitFor(() -> "已完善".equals(text(resume, R.id.base_complete)));

        // The entity holds codes, not the labels that were picked: 女 is stored as "F", 3-5年 as "3"
        // and 绵阳市 as "my".
        ResumeBasicInfoEntity saved = new ResumeBasicInfoService().getInfo();
        assertEquals("F", saved.getSex());
        assertEquals("3", saved.getExperience());
        assertEquals(6, (int) saved.getProjects());
        assertEquals("my", saved.getCity());
        assertEquals("13800001111", saved.getMobile());
        ResumeBasicInfoActvity again = launch(ResumeBasicInfoActvity.class);
        // On reopening, the province and city labels are joined with a hyphen.
        waitFor(() -> "四川省-绵阳市".equals(text(again, R.id.tv_city)));
        assertEquals("女", text(again, R.id.tv_sex));
        assertEquals("6个", text(again, R.id.tv_projects));
        // Age is derived from the year alone, so a test run in, say, 2025 expects "35岁".
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 1990) + "岁", text(again, R.id.tv_age));

        // the count emptied and sent back with the keyboard's Done shows no count, and the screen still saves
        click(again, R.id.col_projects);
        EditSingleItemActivity editor = next(again, EditSingleItemActivity.class);
        // The editor is sent back with the keyboard's Done action instead of its submit button.
        type(editor, R.id.et_name, "");
        ((EditText) editor.findViewById(R.id.et_name)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The result is handed back by hand, as save() and edit() do, so the form's
        // onActivityResult runs.
        shadowOf(again).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
        // An empty count is shown as empty text, not as "0个".
        assertEquals("", text(again, R.id.tv_projects));
        click(again, R.id.btn_title_right);
        waitFor(again::isFinishing);
    }

    /** Set the city, position and salary I look for. */
    @Test
    public void editJobIntention() throws Throwable {
        start();
        login(newMobile());
        PersonResumeMainActivity resume = resume();
        ResumeExpectActivity expect = section(resume, R.id.resume_target_info, ResumeExpectActivity.class);
        // Province first, then city, as in the basic-info screen; the saved codes are "cd" for 成都市
        // and "3" for 安全员.
        click(expect, R.id.col_city);
        pick(popup(), "四川省");
        pick(popup(), "成都市");
        click(expect, R.id.col_position);
        pick(popup(), "安全员");
        click(expect, R.id.col_salary);
        pick(popup(), "5000-8000");
        save(resume, expect);
        waitFor(() -> "已完善".equals(text(resume, R.id.target_complete)));

        ResumeExpectEntity saved = new ResumeExpectService().getInfo();
        assertEquals("cd", saved.getCity());
        assertEquals("3", saved.getPosition());
        ResumeExpectActivity again = launch(ResumeExpectActivity.class);
        waitFor(() -> "四川省-成都市".equals(text(again, R.id.tv_city)));
        assertEquals("安全员", text(again, R.id.tv_position));
        assertEquals("5000-8000", text(again, R.id.tv_salary));

        // a province picked, then the city list closed without a city, leaves the saved place as it was
        click(again, R.id.col_city);
        // Picking only a province and then closing the city popup must not overwrite the saved
        // province "sichuan" or city "cd".
        pick(popup(), "重庆市");
        popup().dismiss();
        // Saving still finishes the screen even though the city choice was left incomplete.
        click(again, R.id.btn_title_right);
        waitFor(again::isFinishing);
        ResumeExpectEntity kept = new ResumeExpectService().getInfo();
        assertEquals("sichuan", kept.getProvince());
        assertEquals("cd", kept.getCity());
    }

    /** Enter my highest education: school, major, degree and the months it ran. */
    @Test
    public void editEducation() throws Throwable {
        start();
        login(newMobile());
        PersonResumeMainActivity resume = resume();
        ResumeEducationActivity education = section(resume, R.id.resume_edu_info, ResumeEducationActivity.class);
        edit(education, R.id.col_school, "西南交通大学");
        edit(education, R.id.col_major, "土木工程");
        click(education, R.id.col_edu);
        pick(popup(), "本科");
        click(education, R.id.col_from_day);
        // Zero-based months: (2008, 8) is shown as 2008年09月 and (2012, 6) as 2012年07月, both
        // zero-padded.
        date(2008, 8);
        click(education, R.id.col_to_day);
        date(2012, 6);
        save(resume, education);
        waitFor(() -> "已完善".equals(text(resume, R.id.edu_complete)));
        // Runs before the read-back through the service.
        noWorkerOf(ResumeEducationActivity.class);

        ResumeEducationEntity saved = new ResumeEducationService().getInfo();
        assertEquals("西南交通大学", saved.getCollege());
        // The degree 本科 is stored as "4"; previewMyResume relies on the same mapping in reverse.
        assertEquals("4", saved.getDegree());
        ResumeEducationActivity again = launch(ResumeEducationActivity.class);
        waitFor(() -> "2012年07月".equals(text(again, R.id.tv_to_day)));
        assertEquals("2008年09月", text(again, R.id.tv_from_day));
        assertEquals("土木工程", text(again, R.id.tv_major));
        assertEquals("本科", text(again, R.id.tv_edu));
    }

    /** Add a work experience, see it listed, then open it and change it. */
    @Test
    public void addThenEditWorkExperience() throws Throwable {
        start();
        login(newMobile());
        PersonResumeMainActivity resume = resume();
        ResumeExperienceMainActivity experiences = section(resume, R.id.resume_job_info, ResumeExperienceMainActivity.class);
        ListView list = experiences.findViewById(R.id.listView);
        // The bottom bar of the experience list opens an empty experience editor for a new entry.
        click(experiences, R.id.ll_bottom);
        ResumeExperienceActivity added = next(experiences, ResumeExperienceActivity.class);
        edit(added, R.id.col_company, "中建三局");
        edit(added, R.id.col_position, "施工员");
        edit(added, R.id.col_salary, "6000");
        // The content row opens the longer-text editor instead of the single-field one.
        edit(added, R.id.col_about, EditDescriptionDetailActivity.class, "主体结构施工");
        click(added, R.id.col_from_day);
        date(2013, 2);
        // The result goes back to the experience list, not to the overview, because the list
        // opened the editor.
        save(experiences, added);
        // The row is looked up by its company text, because rows are rebuilt through the adapter.
        waitFor(() -> list.getAdapter().getCount() == 1 && withText(row(list, 0), "中建三局") != null);

        list.performItemClick(row(list, 0), 0, 0);
        ResumeExperienceActivity opened = next(experiences, ResumeExperienceActivity.class);
        // Opening a saved entry prefills it; salary is shown with 元/月, and month index 2 is shown
        // as 2013年3月, without zero padding, unlike the education dates.
        waitFor(() -> "6000元/月".equals(text(opened, R.id.tv_salary)));
        assertEquals("2013年3月", text(opened, R.id.tv_from_day));
        edit(opened, R.id.col_salary, "7500");
        save(experiences, opened);
        // The toast 更新成功 marks an update of the opened entry rather than a new one.
        waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
        noWorkerOf(ResumeExperienceActivity.class);
        List<ResumeExperienceEntity> saved = new ResumeExperienceService().getInfo();
        // Still one entry after the edit, so saving an opened entry replaces it and does not add a
        // copy.
        assertEquals(1, saved.size());
        assertEquals("7500", saved.get(0).getSalary());
        assertEquals("主体结构施工", saved.get(0).getAbout());
    }

    /** Tag the instruments and software I use and rate my drawing and standards skills. */
    @Test
    public void editSkills() throws Throwable {
        start();
        login(newMobile());
        PersonResumeMainActivity resume = resume();
        ResumeSkillActivity skill = section(resume, R.id.resume_skill_info, ResumeSkillActivity.class);
        // Positions are indexes into each grid's adapter; instruments 1 and 2 are tagged and
        // software 0 is tagged.
        tag(skill, R.id.col_instruments, 1);
        tag(skill, R.id.col_instruments, 2);
        tag(skill, R.id.col_softWares, 0);
        click(skill, R.id.col_drawing);
        pick(popup(), "能绘制图纸");
        click(skill, R.id.col_standard);
        pick(popup(), "熟悉");
        save(resume, skill);
        waitFor(() -> "已完善".equals(text(resume, R.id.skill_complete)));

        ResumeSkillEntity saved = new ResumeSkillService().getInfo();
        // Two instruments are saved, and the first one read back is the item at position 1, 全站仪.
        assertEquals(2, saved.getInstruments().size());
        assertEquals("全站仪", saved.getInstruments().get(0).realmGet$name());
        assertEquals("CAD", saved.getSofewares().get(0).realmGet$name());
        ResumeSkillActivity again = launch(ResumeSkillActivity.class);
        waitFor(() -> "能绘制图纸".equals(text(again, R.id.tv_drawing)));
        assertEquals("熟悉", text(again, R.id.tv_standard));
    }

    /** Write my self-introduction; it is kept and shown when I come back. */
    @Test
    public void editSelfIntroduction() throws Throwable {
        start();
        login(newMobile());
        PersonResumeMainActivity resume = resume();
        ResumeIntroActivity intro = section(resume, R.id.resume_introduction_info, ResumeIntroActivity.class);
        // The introduction is typed straight into the screen; there is no separate editor.
        type(intro, R.id.et_name, "擅长现场管理");
        save(resume, intro);
        waitFor(() -> "已完善".equals(text(resume, R.id.introduction_complete)));
        noWorkerOf(ResumeIntroActivity.class);
        // The intro service returns the introduction as a plain string.
        assertEquals("擅长现场管理", new ResumeIntroService().getInfo());
        ResumeIntroActivity again = launch(ResumeIntroActivity.class);
        waitFor(() -> "擅长现场管理".equals(text(again, R.id.et_name)));
    }

    /** Preview my resume from its overview, with every section I filled in. */
    @Test
    public void previewMyResume() throws Throwable {
        start();
        login(newMobile());
        // All three sections are seeded through the services, so the preview shows data read from
        // the server.
        new ResumeIntroService().submitInfo("擅长现场管理");
        ResumeEducationEntity education = new ResumeEducationEntity();
        education.setCollege("西南交通大学");
        education.setDegree("4");
        new ResumeEducationService().submitInfo(education);
        ResumeExperienceEntity experience = new ResumeExperienceEntity();
        experience.setCompany("中建三局");
        experience.setPosition("施工员");
        new ResumeExperienceService().submitInfo(experience);
        PersonResumeMainActivity resume = resume();
        click(resume, R.id.btn_title_right);
        ResumeViewActivity preview = next(resume, ResumeViewActivity.class);
        waitFor(() -> "擅长现场管理".equals(text(preview, R.id.tv_introduction)));
        assertEquals("西南交通大学", text(preview, R.id.tv_edu_college));
        // The stored degree "4" is shown as 本科.
        assertEquals("本科", text(preview, R.id.tv_edu_degree));
        ListView list = preview.findViewById(R.id.listView);
        assertTrue(withText(row(list, 0), "中建三局") != null);
        assertFalse(preview.findViewById(R.id.tv_bottom).isShown());
    }

    // ---- rules the resume screens rest on

    /** Signed out, my resume opens the login page instead, the work status cannot be set, and failed loads close their wait. */
    @Test
    public void signedOutUserIsSentToLogInForTheResume() throws Throwable {
        // There is no login here, so every screen below runs signed out.
        start();
        PersonJobMainActivity jobs = launch(PersonJobMainActivity.class);
        // Same half-second guard as in resume(): a tap too soon after the previous one is ignored.
        Thread.sleep(600);
        click(jobs, R.id.rl_my_data0);
        List<String> opened = new ArrayList<>();
        // Every started intent is drained, because the tap may start more than one screen; the
        // assertion message prints all of them.
        for (Intent i; (i = shadowOf(jobs).getNextStartedActivity()) != null; ) {
            opened.add(i.getComponent().getClassName());
        }
        assertTrue(opened.toString(), opened.contains(LoginActivity.class.getName())
                && !opened.contains(PersonResumeMainActivity.class.getName()));

        // The overview is launched directly, bypassing the login redirect, to test its own
        // signed-out checks.
        PersonResumeMainActivity resume = launch(PersonResumeMainActivity.class);
        click(resume, R.id.tvPrivilege);
        assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
        // popup() may return null or an older window; either way nothing may be showing.
        assertFalse(popup() != null && popup().isShowing());
        // After each failed signed-out load, the progress dialog must close and not stay on
        // screen.
        waitFor(() -> !ProgressDialogUtils.isShowing());
        click(jobs, R.id.person_job_interviews_layout);
        waitFor(() -> !ProgressDialogUtils.isShowing());
        launch(ResumeEducationActivity.class);
        waitFor(() -> !ProgressDialogUtils.isShowing());
    }

    /** An empty introduction, or one over 500 characters, is refused and nothing is sent. */
    @Test
    public void introductionMustBeGivenAndAtMost500Characters() throws Throwable {
        // No start() here: this screen's checks use no picker data.
        login(newMobile());
        ResumeIntroActivity intro = launch(ResumeIntroActivity.class);
        // Whitespace only counts as empty, so the text is trimmed before the check.
        type(intro, R.id.et_name, "   ");
        click(intro, R.id.btn_title_right);
        waitFor(() -> "请填入个人介绍".equals(ShadowToast.getTextOfLatestToast()));
        // A new char array is all '\0', so the replace gives 501 copies of 字, one more than the
        // limit.
        type(intro, R.id.et_name, new String(new char[501]).replace('\0', '字'));
        click(intro, R.id.btn_title_right);
        waitFor(() -> "填入信息过多,请不要超过500个字符".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(intro.isFinishing());
        // Neither attempt reached the server, so the service still has no introduction.
        assertNull(new ResumeIntroService().getInfo());
    }

    /** A work experience needs its company, position, salary, content and start month; the end month may stay open. */
    @Test
    public void workExperienceNeedsAllButItsEndMonth() throws Throwable {
        login(newMobile());
        // The editor is launched directly with the SEND extra rather than from the list screen.
        ResumeExperienceActivity editor = launch(ResumeExperienceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResumeExperienceActivity.class).putExtra(ResumeExperienceActivity.SEND, ""));
        // Company is the first field checked, so an empty form reports it first.
        click(editor, R.id.btn_title_right);
        assertEquals("输入错误,公司没有填写", ShadowToast.getTextOfLatestToast());
        edit(editor, R.id.col_company, "中建三局");
        edit(editor, R.id.col_position, "施工员");
        edit(editor, R.id.col_salary, "6000");
        edit(editor, R.id.col_about, EditDescriptionDetailActivity.class, "主体结构施工");
        // Everything but the dates is filled in; the start month is checked next, and the end
        // month is never required.
        click(editor, R.id.btn_title_right);
        assertEquals("输入错误,入职时间没有填写", ShadowToast.getTextOfLatestToast());
        click(editor, R.id.col_from_day);
        date(2013, 2);
        click(editor, R.id.btn_title_right);
        waitFor(editor::isFinishing);
        // The end month was never set, so it is saved as null.
        assertNull(new ResumeExperienceService().getInfo().get(0).getTo());
    }

    /** A work experience opened from the preview is shown read-only. */
    @Test
    public void experienceOpenedFromPreviewIsReadOnly() throws Throwable {
        login(newMobile());
        ResumeExperienceEntity experience = new ResumeExperienceEntity();
        experience.setCompany("中建三局");
        experience.setSalary("6000");
        // Seeded without opening any editor, so the preview is the only screen involved.
        new ResumeExperienceService().submitInfo(experience);
        ResumeViewActivity preview = launch(ResumeViewActivity.class);
        ListView list = preview.findViewById(R.id.listView);
        // Waits for both the rows and the closed progress dialog before tapping, so the click
        // lands on loaded data.
        waitFor(() -> list.getAdapter().getCount() > 0 && !ProgressDialogUtils.isShowing());
        list.performItemClick(row(list, 0), 0, 0);
        ResumeExperienceActivity shown = next(preview, ResumeExperienceActivity.class);
        assertEquals("中建三局", text(shown, R.id.tv_company));
        assertEquals("6000元/月", text(shown, R.id.tv_salary));
        // Read-only means no save button in the title bar and no click listeners on the rows.
        assertFalse(shown.findViewById(R.id.btn_title_right).isShown());
        assertFalse(shown.findViewById(R.id.col_company).hasOnClickListeners());
    }

    /** The overview's badges show a passed identity and the first passed trade certification, not pending ones. */
    @Test
    public void resumeBadgesShowOnlyPassedCertifications() throws Throwable {
        String me = newMobile();
        login(me);
        CertificationDto identity = new CertificationDto();
        identity.identity = new CertificationDto.Identity();
        new CertificateService().certify(identity);
        CertificationDto worker = new CertificationDto();
        worker.worker = new CertificationDto.Worker();
        // Identity and worker are submitted before the approval, so approve() passes both.
        new CertificateService().certify(worker);
        server.approve(me);
        CertificationDto career = new CertificationDto();
        career.career = new CertificationDto.Career();
        // Career is submitted after the approval, so it is still pending when the overview loads.
        new CertificateService().certify(career);
        // Logs in again before the overview opens.
        login(me);
        PersonResumeMainActivity resume = launch(PersonResumeMainActivity.class);
        ImageView trade = resume.findViewById(R.id.tvBlackG);
        assertTrue(resume.findViewById(R.id.tvBlackV).isShown());
        assertTrue(trade.isShown());
        // The trade badge shows the worker drawable: the first passed trade certification, not the
        // pending career.
        assertEquals(R.drawable.worker, shadowOf(trade.getDrawable()).getCreatedFromResId());
    }

    // ---- helpers

    /** Loads that the screens started end before the screens close, so none of them reaches into the next test. */
    static void start() throws Exception {
        // Reloads the shared lookup data, then waits until the work-status codes and provinces are
        // non-empty, since popups built before that would have no choices.
        Foundations.refresh();
        waitFor(() -> !Code.children(Code.Function.RESUME_WORK_STATUS).isEmpty() && !Province.of().isEmpty());
    }

    /** My resume's overview, opened from my job-seeking page as the user does. */
    private static PersonResumeMainActivity resume() throws Throwable {
        // The overview is reached through its entry row rather than launched directly, which
        // exercises the page's login check.
        PersonJobMainActivity jobs = launch(PersonJobMainActivity.class);
        Thread.sleep(600); // the page ignores a tap that follows another within half a second
        click(jobs, R.id.rl_my_data0);
        return next(jobs, PersonResumeMainActivity.class);
    }

    /** Opens a section of the resume from its overview. */
    private static <T extends Activity> T section(PersonResumeMainActivity resume, int row, Class<T> type) throws Throwable {
        // Tapping the overview row starts the section, and next() returns the screen that was
        // started.
        click(resume, row);
        return next(resume, type);
    }

    /** Saves the section with the title bar's button and hands its result back to the overview. */
    private static void save(Activity overview, Activity section) throws Exception {
        // The title button validates and saves; waiting for finishing means it passed validation
        // and the request returned.
        click(section, R.id.btn_title_right);
        waitFor(section::isFinishing);
        // Hands the section's result code and data to the parent, then idles the main looper so
        // the parent's refresh runs.
        shadowOf(overview).receiveResult(section.getIntent(), shadowOf(section).getResultCode(), shadowOf(section).getResultIntent());
        idle();
    }

    /** Taps the row, types the value in the single-field editor it opens and hands it back. */
    static void edit(Activity form, int row, String value) throws Exception {
        // Most rows use the single-field editor; content rows pass the longer-text editor class to
        // the overload below.
        edit(form, row, EditSingleItemActivity.class, value);
    }

    /** The same with the editor that the row opens (the single-field one, or the one for a longer text). */
    private static void edit(Activity form, int row, Class<? extends Activity> type, String value) throws Exception {
        // The editor is expected to put the typed value into its result when its submit button is
        // pressed.
        click(form, row);
        Activity editor = next(form, type);
        type(editor, R.id.et_name, value);
        click(editor, R.id.btn_submit);
        shadowOf(form).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
    }

    /** Sets the month in the date picker on screen and confirms it. */
    static void date(int year, int month) {
        // Assumes the latest dialog is the date picker that the preceding tap opened; the cast
        // fails otherwise.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The day is always 1 and the month is zero-based, as DatePickerDialog expects.
        dialog.updateDate(year, month, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Simulates tapping one cell of a tag grid: the adapter builds a fresh view for the position,
     * and the position also serves as the item id.
     */
    private static void tag(Activity form, int grid, int position) {
        AdapterView<?> view = form.findViewById(grid);
        view.performItemClick(view.getAdapter().getView(position, null, (ViewGroup) view), position, position);
        idle();
    }

    /**
     * The most recent popup window of the app; it can be null, or an older one that is already
     * dismissed.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the choice that shows the text in the popup's list. */
    static void pick(PopupWindow popup, String text) {
        assertTrue("no popup on screen", popup != null && popup.isShowing());
        // The choices sit in the first ListView found inside the popup's content.
        ListView list = find(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are rebuilt through the adapter, so a click only works if getView attaches the
            // listener.
            View view = withText(list.getAdapter().getView(i, null, list), text);
            // The text view itself may not be clickable, so the search walks up to the nearest
            // ancestor that has a listener.
            while (view != null && !view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            if (view != null) {
                view.performClick();
                idle();
                return;
            }
        }
        // Reached when no row has the text, or none of its ancestors has a click listener.
        throw new AssertionError("no choice " + text);
    }

    /**
     * Depth-first search that returns the first ListView in the view tree, or null when there is
     * none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Builds a fresh row view from the adapter rather than the one on screen, so it reflects the
     * adapter's current data.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reads each row's tv_title; a row without that view would throw here.
     */
    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(R.id.tv_title)).getText().toString());
        }
        return out;
    }

    /** A job posting that the owner published and the operator passed; its id. */
    private static String job(String owner, String title) throws Throwable {
        login(owner);
        // Publishes the posting as the owner; the returned text is not used.
        send("/api/job/new", "title", title, "position", "2", "salary", "3");
        // Approval is needed before the posting counts as published.
        server.approve(owner);
        // Only page 1 of the owner's jobs is searched, matching by title, so titles must be unique
        // there.
        for (MyJobEntity mine : new MyJobService().getInfo(1).buildings) {
            if (title.equals(mine.title)) {
                return mine.id;
            }
        }
        throw new AssertionError("no posting " + title);
    }

    /** As the job's owner, marks the one application to it. */
    private static void mark(String jobId, String status) throws Throwable {
        // Takes the first application on page 1 of the job's applicants; with one applicant per
        // job, that is mine.
        MyJobResumeEntity application = new MyJobService().resumeInfo(jobId, 1).applications.get(0);
        // The status code goes through rejectInfo, whatever the code is.
        new ResumeViewService().rejectInfo(application.id, status);
    }

    private static String send(String path, String... fields) throws Throwable {
        // Turns the API reply into a string, so a null reply becomes "null".
        return String.valueOf(api(path, fields));
    }
}
