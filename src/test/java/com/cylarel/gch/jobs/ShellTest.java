package com.cylarel.gch.jobs;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cylarel.gch.AppTest;
import com.cylarel.gch.DaemonService;
import com.cylarel.gch.EditDescriptionDetailActivity;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.MainActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.SplashActivity;
import com.cylarel.gch.activity.ReloginActivity;
import com.cylarel.gch.activity.WelcomeActivity;
import com.cylarel.gch.activity.home.HomePageActivity;
import com.cylarel.gch.activity.information.InformationHomeActivity;
import com.cylarel.gch.activity.mine.MeActivityNew;
import com.cylarel.gch.activity.record.RecordHomeActivity;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.certificate.CertificationDto;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.im.ConversationListActivity;
import com.cylarel.gch.service.CertificateService;
import com.cylarel.gch.service.MessageService;
import com.cylarel.gch.service.UserService;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.utils.Constants;
import com.cylarel.gch.utils.DataChangeEvent;
import com.cylarel.gch.utils.ListenerManager;
import com.cylarel.gch.utils.SharedPreferencesUtils;
import com.cylarel.gch.utils.Utils;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the main tabs, the session and push. */
public class ShellTest extends AppTest {

    /** Splash locates the device, loads the base data and opens the main tabs. */
    @Test
    public void startOpensMainTabs() throws Exception {
        Utils.getSp().edit().putBoolean(Constants.FIRST_OPEN, true).commit();
        here(30.66, 104.06);

        SplashActivity splash = launch(SplashActivity.class);
        assertTrue(SplashActivity.mIsLocated);
        assertEquals(104.06, SplashActivity.mLongitude, 1e-6);
        waitFor(() -> !Code.children(Code.Function.GLOBAL_SEX).isEmpty());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        MainActivity main = next(splash, MainActivity.class);
        Activity page = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(page instanceof HomePageActivity);
        assertFalse(texts(main).isEmpty());
        // The app's servers are plain http, which a device allows only where the manifest does.
        assertTrue((main.getApplicationInfo().flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0);
    }

    /** Leaving the splash with back before its delay is up opens no main screen. */
    @Test
    public void backDuringSplashOpensNothing() {
        Utils.getSp().edit().putBoolean(Constants.FIRST_OPEN, true).commit();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    /** The first open shows the welcome pages; entering leads on to the app, and they are not shown again. */
    @Test
    public void firstOpenShowsWelcomePagesOnce() throws Throwable {
        WelcomeActivity welcome = next(launch(SplashActivity.class), WelcomeActivity.class);
        assertTrue(texts(welcome).contains("工程实录"));
        ((ViewPager) welcome.findViewById(R.id.welcome_pager)).setCurrentItem(3);
        idle();
        clickText(welcome, "立即体验");
        assertTrue(welcome.isFinishing());
        SplashActivity splash = next(welcome, SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        next(splash, MainActivity.class);
    }

    /** A welcome page made again after a rotation keeps its own text. */
    @Test
    public void welcomePageKeepsItsTextAfterRotation() {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        ((ViewPager) welcome.get().findViewById(R.id.welcome_pager)).setCurrentItem(2);
        idle();
        welcome.recreate();
        assertTrue(texts(welcome.get()).contains("动态"));
        welcome.pause().stop().destroy();
    }

    /** A main screen made again after a rotation is the only one that turns to the page an event asks for. */
    @Test
    public void onlyTheLiveMainScreenTurnsToAnAskedPage() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity gone = main.get();
        main.recreate();
        ListenerManager.getInstance().sendDataChange(new DataChangeEvent<>(new PagerDto(4), new int[]{MainActivity.class.hashCode()}));
        assertEquals(R.id.main_tab_home, ((RadioGroup) gone.findViewById(R.id.main_tabs)).getCheckedRadioButtonId());
        assertEquals(R.id.main_tab_me, ((RadioGroup) main.get().findViewById(R.id.main_tabs)).getCheckedRadioButtonId());
        main.pause().stop().destroy();
    }

    /** A closed screen is let go, so leaving the app finishes only the open ones. */
    @Test
    public void closedScreenIsNoLongerKeptForExit() {
        ActivityController<EditDescriptionDetailActivity> closed = Robolectric.buildActivity(EditDescriptionDetailActivity.class).setup();
        closed.pause().stop().destroy();
        List<?> kept = ReflectionHelpers.getField(ComponentsManager.getComponentManager(), "components");
        assertFalse(kept.contains(closed.get()));
    }

    /** Switch the five tabs, see the unread count, and leave with a second back press. */
    @Test
    public void switchTabsSeeUnreadBadgeAndPressBackTwiceToExit() throws Throwable {
        login(newMobile());
        sendMessageToSelf();
        MainActivity main = main();
        Class<?>[] pages = {HomePageActivity.class, RecordHomeActivity.class, InformationHomeActivity.class,
                ConversationListActivity.class, MeActivityNew.class};
        for (int i = pages.length - 1; i >= 0; i--) {
            assertTrue(pages[i].isInstance(tab(main, i)));
        }
        TextView notice = tab(main, 3).findViewById(R.id.notice_point_tv);
        TextView badge = main.findViewById(R.id.main_message_badge);
        waitFor(() -> "1".equals(notice.getText().toString()) && badge.isShown() && "1".equals(badge.getText().toString()));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        idle();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }

    /** An expired session opens the offline notice; logging in again closes it and restarts the daemon. */
    @Test
    public void expiredSessionOpensReloginAndLogsInAgain() throws Throwable {
        String mobile = newMobile();
        UserDto user = login(mobile);
        user.nickname = "老李";
        user.sex = "M";
        new UserService().update(user);
        expireSession();
        main();
        ReloginActivity relogin = AccountTest.opened(ReloginActivity.class);
        shadowOf(app()).clearStartedServices();
        click(relogin, R.id.tvRight);
        LoginActivity login = next(relogin, LoginActivity.class);
        AccountTest.signIn(login, mobile);
        shadowOf(relogin).receiveResult(new Intent(relogin, LoginActivity.class), shadowOf(login).getResultCode(), null);
        assertTrue(relogin.isFinishing());
        assertTrue(Utils.isLogin(app()));
        assertEquals(DaemonService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    /** Quitting from the offline notice logs out and closes the main screen. */
    @Test
    public void quitFromReloginLogsOutAndClosesMain() throws Throwable {
        login(newMobile());
        expireSession();
        MainActivity main = main();
        ReloginActivity relogin = AccountTest.opened(ReloginActivity.class);
        click(relogin, R.id.tvLeft);
        assertFalse(Utils.isLogin(app()));
        assertTrue(relogin.isFinishing());
        assertTrue(main.isFinishing());
    }

    /** With no main screen up, an expired session reaches the caller as a plain failure. */
    @Test
    public void expiredSessionWithoutMainScreenIsPlainFailure() throws Throwable {
        login(newMobile());
        expireSession();
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        shadowOf(app()).clearNextStartedActivities();
        String[] failure = {null};
        new MessageService().newMessage(new RetrofitAPI.MyCallback() {
            public void onSuccess(com.cylarel.gch.entity.base.ResponseDto dto) {
            }

            public void onFailure(Throwable e) {
                failure[0] = e.getMessage();
            }

            public void onEndToDo() {
            }
        });
        waitFor(() -> failure[0] != null);
        assertEquals("登录已过期，请重新登录", failure[0]);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** The daemon the app starts at its start sends the heartbeat each minute while logged in, and none after logout. */
    @Test
    public void daemonSendsHeartbeatWhileLoggedIn() throws Throwable {
        String mobile = newMobile();
        login(mobile);
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(new ComponentName(app(), DaemonService.class), started.getComponent());
        ServiceController<DaemonService> daemon = Robolectric.buildService(DaemonService.class, started).create().startCommand(0, 1);
        waitFor(() -> server.lastHeartbeat(mobile) > 0);
        long first = server.lastHeartbeat(mobile);
        Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor(() -> server.lastHeartbeat(mobile) > first);

        long last = server.lastHeartbeat(mobile);
        Sessions.logout(app());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Thread.sleep(300);
        assertEquals(last, server.lastHeartbeat(mobile));
        daemon.destroy();
    }

    /** A NEWPOST push shows the new-post dot until the 头条 page is opened; other commands do nothing. */
    @Test
    public void newPostPushShowsDotOnHomePage() throws Throwable {
        HomePageActivity home = (HomePageActivity) tab(main(), 0);
        View dot = home.findViewById(R.id.ivPostNew);
        push(PushMessageReceiver.ACTION_PASS_THROUGH, "cmd", "OTHER");
        assertEquals(View.GONE, dot.getVisibility());
        push(PushMessageReceiver.ACTION_PASS_THROUGH, "cmd", "NEWPOST");
        assertEquals(View.VISIBLE, dot.getVisibility());
        click(home, R.id.homepage_dynamic_rl);
        assertEquals(View.GONE, dot.getVisibility());
        assertFalse(Utils.getSp().getBoolean("isPostNew", true));
    }

    /** An arrived notification makes the main screen and the message page reload the unread counts. */
    @Test
    public void arrivedNotificationRefreshesBadges() throws Throwable {
        login(newMobile());
        sendMessageToSelf();
        MainActivity main = main();
        TextView badge = main.findViewById(R.id.main_message_badge);
        waitFor(() -> "1".equals(badge.getText().toString()));
        TextView notice = tab(main, 3).findViewById(R.id.notice_point_tv);
        waitFor(() -> "1".equals(notice.getText().toString()));
        sendMessageToSelf();
        push(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED, "title", "认证申请已提交");
        waitFor(() -> "2".equals(notice.getText().toString()) && "2".equals(badge.getText().toString()));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stand-in writes the user a system message when a certification is sent. */
    private static void sendMessageToSelf() throws Throwable {
        CertificationDto certification = new CertificationDto();
        certification.identity = new CertificationDto.Identity();
        certification.identity.realname = "张工";
        new CertificateService().certify(certification);
    }

    /** The session the app holds is no longer known to the server. */
    private static void expireSession() {
        new SharedPreferencesUtils(app(), R.string.pref_name).saveData(R.string.pref_token, "expired");
    }

    /** Delivers a push as the Mi Push stand-in does: a broadcast to the app's receiver. */
    private static void push(String action, String key, String value) {
        app().sendBroadcast(new Intent(action).setPackage(app().getPackageName()).putExtra(key, value));
        idle();
    }
}
