package com.cylarel.gch.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylarel.gch.AppTest;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.LoginSuccessCHooseSexActivity;
import com.cylarel.gch.LoginSuccessEditUserinfoActivity;
import com.cylarel.gch.MainActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.WebActivity;
import com.cylarel.gch.activity.setting.SettingsActivity;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.UserService;
import com.cylarel.gch.session.Foundations;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.storage.entity.area.Province;
import com.cylarel.gch.utils.ProgressDialogUtils;
import com.cylarel.gch.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.Collections;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.GalleryProxyActivity;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, the service agreement, the profile after the first login, log out. */
public class AccountTest extends AppTest {

    /** From the Me page, log in with the phone number and the SMS code the stand-in sent. */
    @Test
    public void logInWithPhoneAndSmsCode() throws Throwable {
        // Tab 4 is the Me page; with nobody signed in, its profile entry leads to the login
        // screen.
        Activity me = tab(main(), 4);
        click(me, R.id.edit_user_info);
        LoginActivity login = next(me, LoginActivity.class);
        String mobile = newMobile();
        signIn(login, mobile);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(mobile, Sessions.getCurrentUser(login).mobile);
        // No thread may still run LoginActivity's inner classes, so its background work has ended
        // before the next screen is looked for.
        noWorkerOf(LoginActivity.class);
        LoginSuccessEditUserinfoActivity profile = opened(LoginSuccessEditUserinfoActivity.class);
        assertTrue(profile.getIntent().getBooleanExtra("is_to_home", false));
    }

    /** The phone number and code checks refuse bad input (a message, or the buttons off); the server refuses a wrong code. */
    @Test
    public void loginRefusesBadPhoneOrCode() throws Throwable {
        LoginActivity login = launch(LoginActivity.class);
        View verify = login.findViewById(R.id.btn_verify);
        View submit = login.findViewById(R.id.btn_login);
        // With the number empty, the code button answers with a prompt toast.
        click(login, R.id.btn_verify);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_account, newMobile());
        click(login, R.id.btn_login);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_password, "一二三四");
        click(login, R.id.btn_login);
        assertEquals("验证码不能是汉字", ShadowToast.getTextOfLatestToast());
        // Three characters leave the login button unclickable and four make it clickable, so the
        // length check runs as the text changes, without a tap.
        type(login, R.id.et_password, "123");
        assertFalse(submit.isClickable());
        type(login, R.id.et_password, "1234");
        assertTrue(submit.isClickable());
        click(login, R.id.btn_login);
        // No code was requested for this number, so the server refuses 1234; its reply arrives
        // asynchronously, hence the wait instead of an immediate check.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(Utils.isLogin(login));

        // A seven-digit number switches both buttons off, even with the four-digit code still
        // filled in.
        type(login, R.id.et_account, "1390000");
        assertFalse(verify.isClickable() || submit.isClickable());
    }

    /** Read the service agreement from the login screen and from Settings. */
    @Test
    public void readServiceAgreement() throws Throwable {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.agreement_btn);
        WebActivity web = opened(WebActivity.class);
        assertEquals("服务协议", ((TextView) web.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(web.getIntent().getStringExtra("content").contains("欢迎使用工程汇"));
        WebView page = web.findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/page/article/agreement"));

        SettingsActivity settings = launch(SettingsActivity.class);
        click(settings, R.id.setting_service_protocol);
        assertEquals("服务协议", opened(WebActivity.class).getIntent().getStringExtra("title"));
    }

    /** After the first login, set nickname, region and avatar, then the sex; the stand-in keeps them. */
    @Test
    public void completeProfileAfterFirstLogin() throws Throwable {
        // The region popup picks from the loaded provinces, so the test waits until the province
        // table is filled.
        Foundations.refresh(); // as the start does: the regions to choose from
        waitFor(() -> !Province.of().isEmpty());
        // With is_to_home set, the flow ends by starting MainActivity, which is opened at the end
        // of the test.
        LoginActivity login = launch(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("is_to_home", true));
        signIn(login, newMobile());
        LoginSuccessEditUserinfoActivity edit = opened(LoginSuccessEditUserinfoActivity.class);
        type(edit, R.id.nick_name_ed, "王工");
        click(edit, R.id.regen_tv);
        // The same popup first lists provinces, then the chosen province's cities.
        pick(edit.mPop2, "四川省");
        pick(edit.mPop2, "成都市");
        assertEquals("四川省 成都市", ((TextView) edit.findViewById(R.id.regen_tv)).getText().toString());
        // an upload that fails closes its wait
        GalleryFinal.OnHanlderResultCallback picked = ReflectionHelpers.getField(edit, "mOnHanlderResultCallback");
        // The picker's callback is called directly with a file under the cache dir that was never
        // created, so the upload fails on a missing file.
        picked.onHanlderSuccess(0, Collections.singletonList(new PhotoInfo(edit.getCacheDir() + "/gone/none.jpg")));
        // String.valueOf turns a missing toast into "null" instead of throwing, and the wait also
        // requires the progress dialog to be gone.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("文件不存在") && !ProgressDialogUtils.isShowing());

        click(edit, R.id.add_photo_ll);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The option sheet is the latest dialog; choosing the album starts the gallery's proxy
        // screen.
        withText(sheet.getWindow().getDecorView(), "从相册中选择").performClick();
        GalleryProxyActivity picker = next(edit, GalleryProxyActivity.class);
        Uri photo = Uri.parse("content://gallery/photos/1");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(photo,
                new URL("http://127.0.0.1:" + server.port() + "/files/img/avatar.png").openStream());
        // The proxy screen receives the result of the picker it started, as if a photo had been
        // chosen.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(photo));
        waitFor(() -> "头像上传完毕".equals(ShadowToast.getTextOfLatestToast()));

        click(edit, R.id.btn_next);
        LoginSuccessCHooseSexActivity sex = opened(LoginSuccessCHooseSexActivity.class);
        click(sex, R.id.sex_man_ll);
        waitFor(sex::isFinishing);
        UserDto saved = new UserService().info();
        assertEquals("王工", saved.nickname);
        assertEquals("M", saved.sex);
        assertEquals("cd", saved.city);
        assertTrue(saved.photo.contains("/upload/"));
        TextView name = tab(opened(MainActivity.class), 4).findViewById(R.id.me_name_tv);
        waitFor(() -> "王工".equals(name.getText().toString()));
    }

    /** Log out from Settings; back on the Me page it shows the sign-in prompt. */
    @Test
    public void logOutFromSettings() throws Throwable {
        String mobile = newMobile();
        login(mobile);
        // Built directly rather than through launch(), so its lifecycle stays in the test's hands
        // and closeScreens does not tear it down.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Activity me = tab(main.get(), 4);
        TextView name = me.findViewById(R.id.me_name_tv);
        waitFor(() -> mobile.equals(name.getText().toString()));
        click(me, R.id.me_setup_rl);
        SettingsActivity settings = next(me, SettingsActivity.class);
        // Paused as it would be behind Settings; resuming it later must make the Me page show the
        // signed-out state.
        main.pause();
        click(settings, R.id.btnLoginOut);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        idle();
        assertFalse(Utils.isLogin(settings));
        assertTrue(settings.isFinishing());
        opened(LoginActivity.class);
        main.resume();
        assertEquals("立即登录", name.getText().toString());
    }

    /** Logs in on the login screen as the user does: phone number, SMS code, login. */
    static void signIn(LoginActivity login, String mobile) throws Exception {
        type(login, R.id.et_account, mobile);
        click(login, R.id.btn_verify);
        TextView verify = login.findViewById(R.id.btn_verify);
        waitFor(() -> verify.getText().toString().contains("秒后重发"));
        type(login, R.id.et_password, server.lastSmsCode(mobile));
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
    }

    /** Waits until the app starts a screen of the class (from any screen or thread) and opens it. */
    static <T extends Activity> T opened(Class<T> type) throws Exception {
        // A one-element array lets the lambda keep the intent it finds.
        Intent[] found = {null};
        ComponentName screen = new ComponentName(RuntimeEnvironment.getApplication(), type);
        waitFor(() -> {
            // Drains the application's started intents until one targets the class; the others are
            // taken off the queue and dropped, so they cannot be found later.
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                found[0] = screen.equals(i.getComponent()) ? i : null;
            }
            return found[0] != null;
        });
        return launch(type, found[0]);
    }

    /** Taps the row showing the text in the popup list. */
    private static void pick(PopupWindow popup, String text) {
        View content = popup.getContentView();
        // The popup's content is never laid out by a window here, so it is measured and laid out
        // by hand, letting its list create the rows tapText searches.
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 480, content.getMeasuredHeight());
        tapText(content, text);
    }
}
