/*
 * Drives the certification centre and its forms under Robolectric against the test server. Each
 * test signs in a fresh mobile number, seeds state through CertificateService where needed, then
 * taps a CertificatesActivity row into a CertificateActivity form. The helpers run in a fixed
 * order: centre() launches and waits for the list, open() taps a row and waits for the form, edits
 * and the option and photo pickers fill it, and submitted() waits for the form to finish and
 * replays its result into the centre. CertificateService().certify() then reads back what the
 * server stored, so the saved fields can be checked against what was typed or picked.
 */
package com.cylarel.gch.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import cn.finalteam.galleryfinal.GalleryProxyActivity;
import com.cylarel.gch.AppTest;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.certificate.CertificateActivity;
import com.cylarel.gch.activity.certificate.CertificatesActivity;
import com.cylarel.gch.entity.certificate.CertificationDto;
import com.cylarel.gch.service.CertificateService;
import com.cylarel.gch.utils.ProgressDialogUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static com.cylarel.gch.jobs.ResumeTest.edit;
import static com.cylarel.gch.jobs.ResumeTest.pick;
import static com.cylarel.gch.jobs.ResumeTest.popup;
import static com.cylarel.gch.jobs.ResumeTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My certification status and the certifications I submit, with their photos. */
public class CertificationTest extends AppTest {

    /** The certification centre lists the six certifications, each with my status of it. */
    @Test
    public void seeMyCertificationStatus() throws Throwable {
        // The certifications are seeded through the service rather than the screens. Identity is
        // submitted and then approved by the test server, while the worker one is only submitted,
        // so rows 0 and 1 show two different statuses.
        String me = newMobile();
        login(me);
        CertificationDto identity = new CertificationDto();
        identity.identity = new CertificationDto.Identity();
        identity.identity.realname = "张三";
        new CertificateService().certify(identity);
        server.approve(me);
        CertificationDto worker = new CertificationDto();
        worker.worker = new CertificationDto.Worker();
        worker.worker.workerPosition = "1";
        new CertificateService().certify(worker);

        // Rows keep a fixed order used throughout this class: 0 identity, 1 work team, 2
        // practising, 3 to 5 the company kinds. subList(0, 2) takes only the row's title and
        // status texts.
        ListView list = centre().findViewById(R.id.certificatesListView);
        assertEquals(Arrays.asList("个人认证", "已认证"), texts(ResumeTest.row(list, 0)).subList(0, 2));
        assertEquals(Arrays.asList("兄弟班组认证", "审核中"), texts(ResumeTest.row(list, 1)).subList(0, 2));
        assertEquals(Arrays.asList("执业资格认证", "未认证"), texts(ResumeTest.row(list, 2)).subList(0, 2));
        // Only the title is checked for the last row, which confirms that a sixth row exists.
        assertEquals("建筑企业认证", texts(ResumeTest.row(list, 5)).get(0));
    }

    /** Submit my identity with both photos; it is pending until passed, and shown again on reopening. */
    @Test
    public void submitIdentityCertification() throws Throwable {
        start();
        String me = newMobile();
        login(me);
        CertificatesActivity centre = centre();
        CertificateActivity form = open(centre, 0, R.id.realname);
        edit(form, R.id.realname, "张三");
        edit(form, R.id.identity_no, "11010519491231002X");
        click(form, R.id.sex_woman_rb);
        // The city field opens two popups in turn, province first and then city; each pick is made
        // on the popup on screen at that moment.
        click(form, R.id.tvUserCity);
        pick(popup(), "四川省");
        pick(popup(), "成都市");
        click(form, R.id.identity_positive_image);
        // Each photo tap starts the gallery, and photo() waits for the upload toast named here, so
        // the next tap comes only after this upload ends.
        photo("证件正面照上传完毕");
        click(form, R.id.identity_reverse_image);
        photo("证件反面照上传完毕");
        click(form, R.id.identity_sumit);
        ListView list = submitted(centre, form);
        assertTrue(texts(ResumeTest.row(list, 0)).contains("审核中"));

        CertificationDto saved = new CertificateService().certify();
        assertEquals("11010519491231002X", saved.identity.idcard);
        // The woman button is stored as F, and the city picked as 四川省 then 成都市 is stored as cd,
        // while the reopened form below shows it as 四川省-成都市.
        assertEquals("F", saved.identity.sex);
        assertEquals("cd", saved.identity.city);
        // Both photos must be stored as server upload paths, not as the local cache file the
        // gallery returned.
        assertTrue(saved.identity.image.contains("/upload/") && saved.identity.imageBack.contains("/upload/"));
        // Approval happens on the server only; reopening a fresh centre is what makes the form
        // load the stored details and show the approved stamp.
        server.approve(me);
        CertificateActivity again = open(centre(), 0, R.id.realname);
        assertEquals("张三", text(again, R.id.realname));
        assertEquals("四川省-成都市", text(again, R.id.tvUserCity));
        assertTrue(again.findViewById(R.id.identity_stamp_image).isShown());
    }

    /** Submit a company certification of each kind (produce, rent, building) with its licence photo. */
    @Test
    public void submitCompanyCertificationOfEachKind() throws Throwable {
        start();
        // Each entry gives the centre row position, the stored company block to read back, and the
        // category label to pick in the option dialog.
        String[][] kinds = {{"3", "PRODUCE", "设备制造"}, {"4", "RENT", "设备租赁"}, {"5", "COMPANY", "监理单位"}};
        for (String[] kind : kinds) {
            // A fresh user is needed per kind, because once one trade certification is sought the
            // others refuse to open (see onlyOneTradeCertificationCanBeSought).
            login(newMobile());
            CertificatesActivity centre = centre();
            CertificateActivity form = open(centre, Integer.parseInt(kind[0]), R.id.company_code);
            edit(form, R.id.company_code, "91510100MA61");
            edit(form, R.id.company, "成都建工集团");
            edit(form, R.id.company_postion, "项目经理");
            click(form, R.id.company_category);
            option(kind[2]);
            click(form, R.id.company_image);
            photo("证件图片上传完毕");
            click(form, R.id.company_submit);
            submitted(centre, form);

            CertificationDto saved = new CertificateService().certify();
            // RENT and PRODUCE map to their own blocks; any other tag, here COMPANY, falls through
            // to saved.company.
            CertificationDto.Company company = kind[1].equals("PRODUCE") ? saved.produce
                    : kind[1].equals("RENT") ? saved.rent : saved.company;
            // A submitted form leaves status O, whereas the refused submissions in the later tests
            // leave N.
            assertEquals("O", company.status);
            assertEquals("成都建工集团", company.company);
            // categoryFormat holds the label as shown in the picker, so it equals kind[2].
            assertEquals(kind[2], company.categoryFormat);
            assertEquals("91510100MA61", company.certificateId);
            assertTrue(company.image.contains("/upload/"));
        }
    }

    /** Submit my practising certificate: its kind, number and photo. */
    @Test
    public void submitPractisingCertificate() throws Throwable {
        start();
        login(newMobile());
        CertificatesActivity centre = centre();
        CertificateActivity form = open(centre, 2, R.id.career);
        click(form, R.id.career);
        option("二级建造师");
        edit(form, R.id.career_number, "川251060912345");
        click(form, R.id.career_image);
        photo("证件图片上传完毕");
        click(form, R.id.career_submit);
        ListView list = submitted(centre, form);
        // Row 2 is the practising row; its status turns pending once the centre has reloaded.
        assertTrue(texts(ResumeTest.row(list, 2)).contains("审核中"));

        CertificationDto.Career saved = new CertificateService().certify().career;
        assertEquals("二级建造师", saved.certificateFormat);
        assertEquals("川251060912345", saved.certificateId);
        assertTrue(saved.image.contains("/upload/"));
    }

    /** Submit my work team: its size, years, area, trade and a work photo. */
    @Test
    public void submitWorkerCertification() throws Throwable {
        start();
        login(newMobile());
        CertificatesActivity centre = centre();
        CertificateActivity form = open(centre, 1, R.id.worker_persons);
        click(form, R.id.worker_persons);
        option("5-10人");
        click(form, R.id.worker_year);
        option("3年以上");
        // The work area uses the same two-level region popup as the identity city; 重庆市 is picked
        // at both levels.
        click(form, R.id.worker_category);
        pick(popup(), "重庆市");
        pick(popup(), "重庆市");
        click(form, R.id.worker_postion);
        option("钢筋工");
        click(form, R.id.worker_image);
        photo("证件图片上传完毕");
        click(form, R.id.worker_submit);
        ListView list = submitted(centre, form);
        assertTrue(texts(ResumeTest.row(list, 1)).contains("审核中"));

        CertificationDto.Worker saved = new CertificateService().certify().worker;
        assertEquals("5-10人", saved.workerPersonsFormat);
        assertEquals("3年以上", saved.workerYearsFormat);
        // Only the province label is read back for the area.
        assertEquals("重庆市", saved.provinceFormat);
        assertEquals("钢筋工", saved.workerPositionFormat);
        assertTrue(saved.image.contains("/upload/"));
    }

    // ---- rules the certification screens rest on

    /** Once one trade certification is sought, the other four stay closed; the identity one still opens. */
    @Test
    public void onlyOneTradeCertificationCanBeSought() throws Throwable {
        login(newMobile());
        CertificationDto worker = new CertificationDto();
        worker.worker = new CertificationDto.Worker();
        // An empty Worker block is enough for the centre to count a trade certification as sought.
        new CertificateService().certify(worker);
        CertificatesActivity centre = centre();
        ListView list = centre.findViewById(R.id.certificatesListView);
        // Tapping the practising row is refused with a toast and starts nothing. The open() calls
        // below show that the worker row and the identity row still start their forms.
        list.performItemClick(ResumeTest.row(list, 2), 2, 2);
        assertEquals("除个人认证以外，其余五项认证只能进行一项认证", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(centre).getNextStartedActivity());
        open(centre, 1, R.id.worker_persons);
        open(centre, 0, R.id.realname);
    }

    /** A real name of one character, a malformed ID number, or missing photos are refused; nothing is sent. */
    @Test
    public void identityFormRefusesBadDetails() throws Throwable {
        login(newMobile());
        CertificateActivity form = open(centre(), 0, R.id.realname);
        // The checks fire in this order, so each later one is reached only once the earlier field
        // passes: a one-character name, then a 13-digit ID, then missing photos.
        edit(form, R.id.realname, "张");
        click(form, R.id.identity_sumit);
        assertEquals("真实姓名不符合规则", ShadowToast.getTextOfLatestToast());
        edit(form, R.id.realname, "张三");
        edit(form, R.id.identity_no, "1101051949123");
        click(form, R.id.identity_sumit);
        assertEquals("18位身份证号码不符合规则", ShadowToast.getTextOfLatestToast());
        edit(form, R.id.identity_no, "11010519491231002X");
        click(form, R.id.identity_sumit);
        assertEquals("您的身份证图片还未上传", ShadowToast.getTextOfLatestToast());
        // The form stays open and the identity block is still N, so none of the refused taps
        // reached the server.
        assertFalse(form.isFinishing());
        assertEquals("N", new CertificateService().certify().identity.status);
    }

    /** The company and worker forms name the first detail still missing; nothing is sent. */
    @Test
    public void tradeFormsNameTheFirstMissingDetail() throws Throwable {
        start();
        login(newMobile());
        CertificateActivity company = open(centre(), 5, R.id.company_code);
        click(company, R.id.company_submit);
        // An empty company form fails first on the licence code length.
        assertEquals("执照不能少于2个字符,并不能大于30个字符", ShadowToast.getTextOfLatestToast());
        edit(company, R.id.company_code, "91510100MA61");
        edit(company, R.id.company, "成都建工集团");
        click(company, R.id.company_submit);
        // With the code and name filled in, the category is the next check; after the category and
        // position are set, the missing photo is.
        assertEquals("类别不能为空", ShadowToast.getTextOfLatestToast());
        click(company, R.id.company_category);
        option("施工单位");
        edit(company, R.id.company_postion, "项目经理");
        click(company, R.id.company_submit);
        assertEquals("您的证明图片还未上传", ShadowToast.getTextOfLatestToast());

        CertificateActivity worker = open(centre(), 1, R.id.worker_persons);
        click(worker, R.id.worker_submit);
        // The worker form checks the headcount first, then the work area; 不限 for the years passes.
        assertEquals("请选择人数", ShadowToast.getTextOfLatestToast());
        click(worker, R.id.worker_persons);
        option("1-5人");
        click(worker, R.id.worker_year);
        option("不限");
        click(worker, R.id.worker_submit);
        assertEquals("请选择工作范围", ShadowToast.getTextOfLatestToast());
        CertificationDto saved = new CertificateService().certify();
        // Both blocks still read N, so no refused submission was stored.
        assertEquals(Arrays.asList("N", "N"), Arrays.asList(saved.company.status, saved.worker.status));
    }

    // ---- helpers

    /** Loads that the screens started end before the screens close, so none of them reaches into the next test. */
    /** The certification centre, as launched, with its six rows loaded. */
    private static CertificatesActivity centre() throws Exception {
        // launch comes from AppTest. The wait ends only once the adapter is set and the loading
        // dialog has closed, so any rows read afterwards are the loaded ones.
        CertificatesActivity centre = launch(CertificatesActivity.class);
        ListView list = centre.findViewById(R.id.certificatesListView);
        waitFor(() -> list.getAdapter() != null && !ProgressDialogUtils.isShowing());
        return centre;
    }

    /** Taps the centre's row and waits until the form it opens has loaded (its field reacts to taps). */
    private static CertificateActivity open(CertificatesActivity centre, int position, int field) throws Throwable {
        ListView list = centre.findViewById(R.id.certificatesListView);
        // The row's position doubles as its item id.
        list.performItemClick(ResumeTest.row(list, position), position, position);
        CertificateActivity form = next(centre, CertificateActivity.class);
        // The field gets its click listener only once the form has loaded, so taps made before
        // this would do nothing.
        waitFor(() -> form.findViewById(field).hasOnClickListeners());
        return form;
    }

    /** Waits for the form to close after its submission and hands its result back to the centre; the centre's list, reloaded. */
    private static ListView submitted(CertificatesActivity centre, CertificateActivity form) throws Exception {
        // The form finishes itself after a successful submit, and the toast confirms the server
        // accepted it.
        waitFor(form::isFinishing);
        assertEquals("您的认证信息已提交,请等待审核", ShadowToast.getTextOfLatestToast());
        // Robolectric does not deliver the form's result to the centre by itself, so it is
        // replayed with the form's result code and data; this is what makes the centre reload.
        shadowOf(centre).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitFor(() -> !ProgressDialogUtils.isShowing()); // the list is shown again before the dialog goes
        return centre.findViewById(R.id.certificatesListView);
    }

    /** Turns the option picker on screen to the label and confirms it. */
    private static void option(String label) {
        // The latest dialog must be the option dialog that the preceding click opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = find(dialog.getWindow().getDecorView());
        // The value is set to the label's index among the displayed values, so the label must
        // match one exactly; indexOf gives -1 when it is absent.
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(label));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the confirm's posted work on the main looper before the test reads the form.
        idle();
    }

    /**
     * Searches depth-first in child order and returns the first NumberPicker under the view, or
     * null if there is none; a view that is not a ViewGroup ends the loop at once.
     */
    private static NumberPicker find(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** In the gallery that the form opened, picks a picture and waits for its upload's toast. */
    private static void photo(String uploaded) throws Throwable {
        // Clearing toasts first stops an earlier upload's identical toast from ending the wait at
        // once.
        ShadowToast.reset();
        // The form starts the gallery proxy through the application, so the proxy's intent is read
        // there and the proxy is launched with it.
        Intent proxy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GalleryProxyActivity gallery = launch(GalleryProxyActivity.class, proxy);
        // A 16 by 16 PNG written to the cache dir is what the gallery returns as the chosen
        // picture; PNG ignores the quality of 100.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The proxy's own request for a picture is answered with RESULT_OK and the file's URI,
        // which passes it on to the form's upload.
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        waitFor(() -> uploaded.equals(ShadowToast.getTextOfLatestToast()));
    }
}
