/*
 * Robolectric tests that drive the app's resources tab, channel lists, resource details, download
 * list and messages screens against a test server. Each test first prepares server state through
 * `api()`, `login()` and service calls, then opens screens and checks what they show or what their
 * adapters hold. Helpers find views by their shown text and climb to the list row holding them.
 * Other helpers send finger-like touches at computed coordinates and read items straight from
 * adapters. Most flows begin at `start()`, which opens the main screen through the splash screen.
 */
package com.cylarel.gch.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cylarel.gch.AppTest;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.MainActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.SplashActivity;
import com.cylarel.gch.activity.downloadmanage.MyDownloadListActivity;
import com.cylarel.gch.activity.information.CommentAdapter;
import com.cylarel.gch.activity.information.InformationHomeActivity;
import com.cylarel.gch.activity.information.InformationListActivity;
import com.cylarel.gch.activity.information.InformationListDetailActivity;
import com.cylarel.gch.activity.message.ComentsListActivity;
import com.cylarel.gch.activity.message.MessageActivity;
import com.cylarel.gch.activity.message.MessagesActivity;
import com.cylarel.gch.activity.mine.PersonDataDetailActivity;
import com.cylarel.gch.activity.project_circle.DynamicDetailActivity;
import com.cylarel.gch.adapter.BaseRecyclerViewAdapter;
import com.cylarel.gch.entity.certificate.CertificationDto;
import com.cylarel.gch.entity.information.Resource;
import com.cylarel.gch.entity.message.Comments;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;
import com.cylarel.gch.entity.project_circle.PublishDynamic;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.im.ConversationListActivity;
import com.cylarel.gch.service.CertificateService;
import com.cylarel.gch.service.project_circle.CircleServiceNew;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.utils.Constants;
import com.cylarel.gch.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Resources and my downloads; messages. */
public class ResourcesMessagesTest extends AppTest {

    /** The main screen as the start opens it, with the base codes loaded. */
    private static MainActivity start() throws Exception {
        // `commit()` writes synchronously, so the flag is stored before the splash activity is
        // launched on the next line.
        Utils.getSp().edit().putBoolean(Constants.FIRST_OPEN, true).commit();
        SplashActivity splash = launch(SplashActivity.class);
        // Resource-type codes must exist before the resources tab can build its channels, so the
        // start waits for them.
        waitFor(() -> !Code.children(Code.Function.RESOURCE_TYPE).isEmpty());
        // Runs main-looper tasks posted with delays of up to two seconds, so work the splash
        // screen schedules within that time has run before `next()` looks for the started
        // `MainActivity`.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next(splash, MainActivity.class);
    }

    /**
     * True when some view under the root presents the text; `withText` gives null when none does.
     */
    private static boolean shows(View root, String text) {
        return withText(root, text) != null;
    }

    private static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** The row (the item view of its list) that shows the text. */
    private static View row(Activity activity, String text) {
        return row(activity.getWindow().getDecorView(), text);
    }

    /**
     * The text must sit inside a `RecyclerView` or `AbsListView`. If it does not, climbing passes
     * the decor view, whose parent is not a View, and the cast throws.
     */
    private static View row(View root, String text) {
        View view = withText(root, text);
        assertNotNull("no view shows " + text, view);
        // Stops at the view whose direct parent is the list, which is the item view. If the
        // matched view is itself an item, the loop never runs.
        while (!(view.getParent() instanceof RecyclerView || view.getParent() instanceof AbsListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the view showing the text in the dialog shown last. */
    private static void tapInDialog(String text) {
        // Searches only the newest dialog. A dialog opened by an earlier tap is the one searched
        // next, which lets the delete and confirm taps chain.
        View view = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
        idle();
    }

    /** Taps the view at the point, as a finger does. */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same point, 50 ms apart, with coordinates in the view's own space. A
        // RecyclerView or RatingBar routes them as it would a real tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A View's click on ACTION_UP is posted rather than run at once, so idling is needed for
        // the tapped handler to actually run.
        idle();
    }

    /** Rates on the bar at three quarters of its width (four stars of five), as a finger does. */
    private static void rateFour(RatingBar bar) {
        // x is the left padding plus three quarters of the inner width, and y is the vertical
        // middle. For example, width 500 with padding 10 on each side gives 10 + 480 × 0.75 = 370.
        touch(bar, bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.75f, bar.getHeight() / 2f);
    }

    /** Taps the child with the id of the list's item at the adapter position. */
    private static void tapItem(RecyclerView list, int position, int id) {
        // `scrollToPosition` only requests a layout. Measuring and laying out at the current size
        // runs that pass now, so the holder exists; otherwise `findViewHolderForAdapterPosition`
        // can return null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        View target = list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
        // Both positions are in window coordinates; subtracting the list's origin gives the
        // target's centre in the list's own space. For example, a target of 20×10 at (40,300) in a
        // list at (0,100) gives a touch at (50,205).
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        touch(list, at[0] - origin[0] + target.getWidth() / 2f, at[1] - origin[1] + target.getHeight() / 2f);
    }

    /** Picks the entry of the channel list's filter popup opened by the header with the id. */
    private static void filter(Activity list, int header, String entry) {
        // Clicking the header opens a popup window, and the application shadow returns the newest
        // one.
        click(list, header);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // the popup's list is shown again in a new window: lay it out as the window's first pass does
        popup.findViewById(R.id.list).requestLayout();
        idle();
        // The entry is clicked through its row's `R.id.ll` child, not the row itself.
        row(popup, entry).findViewById(R.id.ll).performClick();
        idle();
    }

    /** The resources of the list (a RecyclerView, or the pull-to-refresh view around one). */
    @SuppressWarnings("unchecked")
    private static List<Resource> resources(Activity activity, int list) {
        View view = activity.findViewById(list);
        // `getRefreshableView` returns the RecyclerView wrapped by the pull-to-refresh view.
        RecyclerView recycler = view instanceof RecyclerView ? (RecyclerView) view : ((PullToRefreshRecyclerView) view).getRefreshableView();
        // The adapter is read afresh on each call, so conditions given to `waitFor` see the list
        // as it changes.
        return ((BaseRecyclerViewAdapter<Resource, ?>) recycler.getAdapter()).getList();
    }

    private static List<String> titles(Activity activity, int list) {
        List<String> out = new ArrayList<>();
        for (Resource r : resources(activity, list)) {
            out.add(r.title);
        }
        return out;
    }

    /**
     * Returns the first resource whose title matches exactly; if none matches, it throws an
     * `AssertionError`.
     */
    private static Resource resource(Activity activity, int list, String title) {
        for (Resource r : resources(activity, list)) {
            if (title.equals(r.title)) {
                return r;
            }
        }
        throw new AssertionError("no resource " + title);
    }

    /** The resources tab with its channels and recommended list loaded. */
    private static Activity resources(MainActivity main) throws Exception {
        // Tab index 2 is the resources tab.
        Activity page = tab(main, 2);
        // Ready when the channel grid shows "规范标准" and the recommended list has at least one item.
        waitFor(() -> shows(page, "规范标准") && !titles(page, R.id.pull_refresh_recyclerview).isEmpty());
        return page;
    }

    /** The channel's list, opened from the resources tab. */
    private static InformationListActivity channel(Activity page, String name) throws Exception {
        row(page, name).performClick();
        // `next` takes the activity started by the channel row's click.
        InformationListActivity list = next(page, InformationListActivity.class);
        waitFor(() -> !titles(list, R.id.main_list).isEmpty());
        return list;
    }

    /** A resource's detail page, opened with its id. */
    private static InformationListDetailActivity detail(String id) throws Exception {
        // The detail is launched directly with only the "id" extra, without opening it from a
        // list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationListDetailActivity.class).putExtra("id", id);
        InformationListDetailActivity detail = launch(InformationListDetailActivity.class, intent);
        // A non-empty title is taken as the sign that the detail has loaded.
        waitFor(() -> ((TextView) detail.findViewById(R.id.info_title_tv)).length() > 0);
        return detail;
    }

    private static CommentAdapter commentAdapter(Activity detail) {
        return (CommentAdapter) ((PullToRefreshRecyclerView) detail.findViewById(R.id.pullRecyclerView)).getRefreshableView().getAdapter();
    }

    /** The contents of the rows of a detail page's comment list. */
    private static List<String> comments(Activity detail) {
        List<String> out = new ArrayList<>();
        // `getData` holds only comment items. Headers are counted apart, so adapter position =
        // data index + `getHeaderLayoutCount()`.
        for (DynamicCommentz c : commentAdapter(detail).getData()) {
            out.add(c.content);
        }
        return out;
    }


    private static void assertLoginAsked(Activity from) {
        // Takes the next activity started for a result off the queue, so each call checks the
        // intent from its own tap. That intent must target `LoginActivity` with request code 200.
        ShadowActivity.IntentForResult login = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(200, login.requestCode);
    }

    /** The id of the newest resource of the channel. */
    private static String resourceId(String channel) throws IOException {
        // The first element of the server's resources array for the channel code.
        return api("/api/resource?channel=" + channel).getAsJsonArray("resources").get(0).getAsJsonObject().get("id").getAsString();
    }

    /** Tells the server that the signed-in user downloads the resource, as the detail page does first. */
    private static void serverDownload(String id) throws IOException {
        // Registers a download of the resource for whichever user signed in last; the download
        // list and the download-count order depend on this.
        api("/api/resource/download/" + id);
    }

    /** The signed-in user applies for a certification: the server sends a notice about it. */
    private static void applyForCertification() throws Throwable {
        // Only the identity's real name is filled in before certifying.
        CertificationDto certification = new CertificationDto();
        certification.identity = new CertificationDto.Identity();
        certification.identity.realname = "张工";
        new CertificateService().certify(certification);
    }

    /**
     * Signs in a new user who has a notice and a tweet with a comment of their own on it; another
     * user (returned), who follows them and whom they follow, comments on the tweet and likes it.
     */
    private static UserDto othersReactToMyTweet() throws Throwable {
        // The order matters because each `api` call acts as the user signed in last. "Me" posts
        // the tweet, comments on it and applies for certification. The other user then follows,
        // comments and likes. "Me" signs back in by the same mobile and follows back, which makes
        // the follow mutual. This leaves one notice, two comments and one like: four in all.
        String mobile = newMobile();
        UserDto me = login(mobile);
        PublishDynamic tweet = new PublishDynamic();
        tweet.content = "今天浇筑完成";
        new CircleServiceNew().addCircle(tweet);
        // A new user has only this tweet, so the first element is the one just posted.
        String id = api("/api/tweet?uid=" + me.id).getAsJsonArray("tweets").get(0).getAsJsonObject().get("id").getAsString();
        api("/api/tweet/comment", "id", id, "content", "我补充一句");
        applyForCertification();
        UserDto other = login(newMobile());
        api("/api/friend/follow/" + me.id);
        api("/api/tweet/comment", "id", id, "content", "写得好");
        api("/api/tweet/star/" + id);
        login(mobile);
        api("/api/friend/follow/" + other.id);
        return other;
    }

    /** The comments (tab C) or the likes (tab S) opened from the messages tab. */
    private static ComentsListActivity events(int entry, String shown) throws Exception {
        // Each call starts the app afresh; tab index 3 is the messages tab.
        Activity page = tab(start(), 3);
        click(page, entry);
        ComentsListActivity events = next(page, ComentsListActivity.class);
        waitFor(() -> shows(events, shown));
        return events;
    }

    private static Comments event(ComentsListActivity events, int position) {
        // The adapter item at that list position is cast to `Comments`.
        return (Comments) ((ListView) events.findViewById(R.id.comment_list_lv)).getAdapter().getItem(position);
    }

    /** The resources tab shows the channel grid and the recommended list; a channel opens its list. */
    @Test
    public void browseChannelsAndRecommendedResources() throws Exception {
        Activity page = resources(start());
        assertTrue(shows(page, "施工技术") && shows(page, "管理资料"));
        // The recommended list holds exactly these two titles, in this order.
        assertEquals(asList("项目部管理制度汇编", "建筑施工安全检查标准"), titles(page, R.id.pull_refresh_recyclerview));
        InformationListActivity list = channel(page, "施工技术");
        assertEquals(asList("混凝土结构施工质量验收要点"), titles(list, R.id.main_list));
    }

    /** The channel grid shows eight channels a page, the last page the rest. */
    @Test
    public void channelGridPagesHoldEightChannels() {
        List<Integer> channels = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            channels.add(i);
        }
        // 20 channels split into 8 + 8 + 4. Sixteen give exactly two pages with no empty third,
        // and three give a single page.
        List<List<Integer>> pages = InformationHomeActivity.split(channels, 8);
        assertEquals(asList(8, 8, 4), asList(pages.get(0).size(), pages.get(1).size(), pages.get(2).size()));
        assertEquals(2, InformationHomeActivity.split(channels.subList(0, 16), 8).size());
        assertEquals(1, InformationHomeActivity.split(channels.subList(0, 3), 8).size());
    }

    /** A channel's resources filtered by channel, tab (热门, 推荐) and order (下载排序). */
    @Test
    public void filterChannelResources() throws Exception {
        login(newMobile());
        InformationListActivity list = channel(resources(start()), "规范标准");
        assertEquals(asList("建筑施工安全检查标准"), titles(list, R.id.main_list));
        filter(list, R.id.type_layout, "管理资料");
        // Changing the channel to "管理资料" replaces the list with that channel's two resources.
        waitFor(() -> titles(list, R.id.main_list).equals(asList("施工现场管理台账", "项目部管理制度汇编")));
        filter(list, R.id.address_layout, "热门");
        waitFor(() -> titles(list, R.id.main_list).equals(asList("施工现场管理台账")));
        filter(list, R.id.address_layout, "推荐");
        waitFor(() -> titles(list, R.id.main_list).equals(asList("项目部管理制度汇编")));
        // Adds one download to "项目部管理制度汇编", so it ranks first under "下载排序".
        serverDownload(resource(list, R.id.main_list, "项目部管理制度汇编").id);
        // The tab filter goes back to "全部" first, so both resources are listed again before
        // sorting.
        filter(list, R.id.address_layout, "全部");
        filter(list, R.id.sort_layout, "下载排序");
        waitFor(() -> titles(list, R.id.main_list).equals(asList("项目部管理制度汇编", "施工现场管理台账")));
    }

    /** Comment on a recommended resource from the resources tab; the reloaded list counts it. */
    @Test
    public void commentOnRecommendedResource() throws Exception {
        login(newMobile());
        Activity page = resources(start());
        // The count is read before commenting; the condition below rereads the reloaded adapter
        // until it is one higher.
        int before = resource(page, R.id.pull_refresh_recyclerview, "项目部管理制度汇编").comments;
        row(page, "项目部管理制度汇编").findViewById(R.id.lineComment).performClick();
        comment(page, "很实用的资料");
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast())
                && resource(page, R.id.pull_refresh_recyclerview, "项目部管理制度汇编").comments == before + 1);
    }

    /** Signed out, a channel list's comment button asks for a login; signed in, the comment counts at once. */
    @Test
    public void commentFromChannelListAfterLogin() throws Exception {
        InformationListActivity list = channel(resources(start()), "施工技术");
        int before = resource(list, R.id.main_list, "混凝土结构施工质量验收要点").comments;
        row(list, "混凝土结构施工质量验收要点").findViewById(R.id.lineComment).performClick();
        // Signed out, the comment button starts `LoginActivity` for a result instead of opening a
        // comment box.
        ShadowActivity.IntentForResult login = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        login(newMobile());
        // After signing in at the test level, `RESULT_OK` is handed to the list as if
        // `LoginActivity` had returned; idling lets that handling finish.
        shadowOf(list).receiveResult(login.intent, Activity.RESULT_OK, null);
        idle();
        row(list, "混凝土结构施工质量验收要点").findViewById(R.id.lineComment).performClick();
        comment(list, "验收要点很全");
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // The open list shows the new count without reloading, and the relaunch below shows the
        // server kept it.
        assertEquals(before + 1, resource(list, R.id.main_list, "混凝土结构施工质量验收要点").comments);
        InformationListActivity reload = launch(InformationListActivity.class, list.getIntent());
        waitFor(() -> !titles(reload, R.id.main_list).isEmpty());
        assertEquals(before + 1, resource(reload, R.id.main_list, "混凝土结构施工质量验收要点").comments);
    }

    /** A resource's detail: rate it, favorite it, comment on it and download it; all kept on reload. */
    @Test
    public void rateFavoriteCommentAndDownloadResource() throws Exception {
        login(newMobile());
        InformationListActivity list = channel(resources(start()), "规范标准");
        Resource item = resource(list, R.id.main_list, "建筑施工安全检查标准");
        int comments = item.comments;
        int downloads = item.downloads;
        row(list, "建筑施工安全检查标准").performClick();
        // `peek` leaves the intent queued for `next()`, and keeps it for the relaunch and the
        // result hand-back below.
        Intent open = shadowOf(list).peekNextStartedActivity();
        InformationListDetailActivity detail = next(list, InformationListDetailActivity.class);
        waitFor(() -> shows(detail, "包括安全管理、文明施工、脚手架等检查评分表。"));

        rateFour(detail.findViewById(R.id.info_my_rating_rb));
        waitFor(() -> "评分成功".equals(ShadowToast.getTextOfLatestToast()));
        click(detail, R.id.dynamic_detail_collect_tv);
        waitFor(() -> shows(detail, "已收藏"));
        click(detail, R.id.comment_dynamic_tv);
        comment(detail, "请问有配套表格吗");
        waitFor(() -> comments(detail).contains("请问有配套表格吗"));
        click(detail, R.id.info_download_tv);
        waitFor(() -> shows(detail, "已下载"));

        // A fresh detail from the same intent must show everything kept on the server.
        InformationListDetailActivity again = launch(InformationListDetailActivity.class, open);
        waitFor(() -> comments(again).contains("请问有配套表格吗") && shows(again, "已收藏") && shows(again, "已下载"));
        RatingBar mine = again.findViewById(R.id.info_my_rating_rb);
        // A saved rating reads 4 and the bar turns read-only.
        assertTrue(mine.getRating() == 4f && mine.isIndicator());
        // Going back sets the detail's result, which is forwarded to the list. `item` is the list
        // adapter's own object, so the checks see whatever the list changed on it: one more
        // comment and one more download.
        detail.onBackPressed();
        shadowOf(list).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(item.comments == comments + 1 && item.downloads == downloads + 1);
    }

    /** Signed out, the detail's download, favorite, comment and rating ask for a login. */
    @Test
    public void resourceDetailAsksSignedOutUserToLogIn() throws Exception {
        // No user has signed in within this test, so each action below is expected to ask for a
        // login.
        InformationListDetailActivity detail = detail(resourceId("S"));
        for (int id : new int[]{R.id.info_download_tv, R.id.dynamic_detail_collect_tv, R.id.comment_dynamic_tv}) {
            click(detail, id);
            assertLoginAsked(detail);
        }
        RatingBar mine = detail.findViewById(R.id.info_my_rating_rb);
        rateFour(mine);
        assertLoginAsked(detail);
        // The touch must not change the rating while signed out.
        assertEquals(0f, mine.getRating(), 0f);
    }

    /** Like my comment on a resource's detail (it becomes a hot comment on reload), then delete it. */
    @Test
    public void likeAndDeleteMyCommentOnResourceDetail() throws Exception {
        login(newMobile());
        String id = resourceId("M");
        // The comment is posted through the API first, so it is already there when the detail
        // loads.
        api("/api/resource/comment", "id", id, "content", "台账模板不错");
        InformationListDetailActivity detail = detail(id);
        waitFor(() -> comments(detail).contains("台账模板不错"));
        RecyclerView list = ((PullToRefreshRecyclerView) detail.findViewById(R.id.pullRecyclerView)).getRefreshableView();
        CommentAdapter adapter = commentAdapter(detail);
        int mine = comments(detail).indexOf("台账模板不错");
        // Data index plus header count gives the adapter position; `lineZan` is the like button of
        // that row.
        tapItem(list, mine + adapter.getHeaderLayoutCount(), R.id.lineZan);
        waitFor(() -> adapter.getData().get(mine).stared);
        InformationListDetailActivity reload = detail(id);
        // A second detail for the same id shows the liked comment under the hot-comments header,
        // counted as 1.
        waitFor(() -> "精彩评论(1)".equals(commentAdapter(reload).hotCommon.headerTitle));

        // Tapping the comment text on the first detail, which is still open, opens a dialog: "删除",
        // then "确定" to confirm.
        tapItem(list, mine + adapter.getHeaderLayoutCount(), R.id.tvContent);
        tapInDialog("删除");
        tapInDialog("确定");
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && !comments(detail).contains("台账模板不错"));
    }

    /** My downloads: a download the server knows of is started from the list, opened, then deleted. */
    @Test
    public void startOpenAndDeleteMyDownload() throws Exception {
        login(newMobile());
        MainActivity main = start();
        // The download is registered before the "me" tab is opened, so the list shows it on its
        // first load.
        serverDownload(resource(resources(main), R.id.pull_refresh_recyclerview, "建筑施工安全检查标准").id);
        // Tab index 4 holds the entry to the download list.
        Activity me = tab(main, 4);
        click(me, R.id.me_save_information);
        MyDownloadListActivity downloads = next(me, MyDownloadListActivity.class);
        waitFor(() -> shows(downloads, "全部开始") && shows(downloads, "建筑施工安全检查标准"));
        // The row's progress view starts the download; "已下载(1)" and "打开" show once it has
        // finished.
        row(downloads, "建筑施工安全检查标准").findViewById(R.id.progress).performClick();
        waitFor(() -> shows(downloads, "已下载(1)") && shows(downloads, "打开"));
        row(downloads, "建筑施工安全检查标准").findViewById(R.id.tvOpen).performClick();
        // Opening asks another app to view the file through a `content` URI ending in the
        // downloaded file's name.
        Intent view = shadowOf(downloads).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath().endsWith("/safety-check.txt"));
        assertEquals("content", view.getData().getScheme());
        // Querying the URI through the resolver confirms the file has a size above zero;
        // try-with-resources closes the cursor.
        try (Cursor file = downloads.getContentResolver().query(view.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst() && file.getLong(file.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }

        // `tvRightTitle` toggles edit mode. A row is selected by its check box, then deleted.
        click(downloads, R.id.tvRightTitle);
        row(downloads, "建筑施工安全检查标准").findViewById(R.id.ivCheck).performClick();
        idle();
        click(downloads, R.id.tvDelete);
        waitFor(() -> shows(downloads, "您暂未下载资料"));
        // A relaunched list must stay empty, so the deletion reached storage.
        MyDownloadListActivity reload = launch(MyDownloadListActivity.class);
        waitFor(() -> shows(reload, "您暂未下载资料"));
    }

    /** Start all downloads from the section header; delete needs a selection; select all, also after leaving edit mode and back, deletes every row. */
    @Test
    public void startAllThenSelectAllAndDeleteDownloads() throws Exception {
        login(newMobile());
        serverDownload(resourceId("G"));
        serverDownload(resourceId("S"));
        MyDownloadListActivity downloads = launch(MyDownloadListActivity.class);
        waitFor(() -> shows(downloads, "全部开始") && shows(downloads, "混凝土结构施工质量验收要点"));
        // The star in the section header starts every listed download, and the toast shows at
        // once.
        row(downloads, "全部开始").findViewById(R.id.ivHeaderStar).performClick();
        assertEquals("全部下载开始", ShadowToast.getTextOfLatestToast());
        // With both done, the "已下载(2)" section remains and the header showing start-all or
        // pause-all is gone.
        waitFor(() -> shows(downloads, "已下载(2)") && !shows(downloads, "全部开始") && !shows(downloads, "全部暂停"));

        click(downloads, R.id.tvRightTitle);
        // Deleting with nothing selected only shows a toast.
        click(downloads, R.id.tvDelete);
        assertEquals("请选择要删除的下载", ShadowToast.getTextOfLatestToast());
        click(downloads, R.id.tvAll);
        // Select-all counts both rows and switches its label to "取消全选".
        assertTrue(shows(downloads, "删除(2)") && shows(downloads, "取消全选"));
        // Leaving edit mode and entering it again; select-all must then still select both rows.
        click(downloads, R.id.tvRightTitle);
        click(downloads, R.id.tvRightTitle);
        click(downloads, R.id.tvAll);
        assertTrue(shows(downloads, "删除(2)") && shows(downloads, "取消全选"));
        click(downloads, R.id.tvDelete);
        waitFor(() -> shows(downloads, "您暂未下载资料"));
        MyDownloadListActivity reload = launch(MyDownloadListActivity.class);
        waitFor(() -> shows(reload, "您暂未下载资料"));
    }

    /** The messages tab shows the badges of new notices, comments and likes above the (empty) conversation list. */
    @Test
    public void seeMessageBadgesAndConversationList() throws Throwable {
        othersReactToMyTweet();
        MainActivity main = start();
        ConversationListActivity page = (ConversationListActivity) tab(main, 3);
        TextView badge = main.findViewById(R.id.main_message_badge);
        TextView notices = page.findViewById(R.id.notice_point_tv);
        // Main badge 4 = 1 notice + 2 comments + 1 like. The notices count is 1 because only the
        // certification notice exists.
        waitFor(() -> "4".equals(badge.getText().toString()) && "1".equals(notices.getText().toString()));
        // Both comments on the tweet count, including the user's own one.
        assertEquals("2", ((TextView) page.findViewById(R.id.comment_news_point_tv)).getText().toString());
        // `contacts_point_tv` counts the single like.
        assertEquals("1", ((TextView) page.findViewById(R.id.contacts_point_tv)).getText().toString());
        assertTrue(shows(page, "认证申请已提交"));
        // The conversation list is a fragment held in `R.id.conversationlist`.
        assertNotNull(page.getSupportFragmentManager().findFragmentById(R.id.conversationlist));
    }

    /** Read the notices (工程秘书) and one notice's detail, which is then read on reload. */
    @Test
    public void readNotices() throws Throwable {
        String mobile = newMobile();
        login(mobile);
        applyForCertification();
        // Approval adds a second notice, "审核通过", next to "认证申请已提交".
        server.approve(mobile);
        Activity page = tab(start(), 3);
        click(page, R.id.notice_rl);
        MessagesActivity notices = next(page, MessagesActivity.class);
        waitFor(() -> shows(notices, "审核通过") && shows(notices, "认证申请已提交"));
        View row = row(notices, "审核通过");
        ListView list = notices.findViewById(R.id.list);
        // A click is sent through the ListView with the row's own position, so the list's
        // item-click listener runs.
        list.performItemClick(row, list.getPositionForView(row), 0);
        MessageActivity notice = next(notices, MessageActivity.class);
        WebView content = notice.findViewById(R.id.message_content);
        // The notice body is loaded into the WebView as data with a base URL; the shadow records
        // the last such call.
        waitFor(() -> shows(notice, "审核通过") && shadowOf(content).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("您提交的认证和发布的信息已审核通过。"));

        MessagesActivity reload = launch(MessagesActivity.class);
        waitFor(() -> shows(reload, "审核通过"));
        // After a reload, only the opened notice has lost its unread dot; the other keeps it.
        assertFalse(row(reload, "审核通过").findViewById(R.id.notice_point_tv).isShown());
        assertTrue(row(reload, "认证申请已提交").findViewById(R.id.notice_point_tv).isShown());
    }

    /** A comment on my tweet: open the tweet from it, then reply to it. */
    @Test
    public void openAndReplyToCommentOnMyTweet() throws Throwable {
        othersReactToMyTweet();
        ComentsListActivity comments = events(R.id.comment_news_rl, "评论了你:写得好");
        View row = row(comments, "评论了你:写得好");
        // The other user's comment has no delete button.
        assertFalse(row.findViewById(R.id.tvDelete).isShown());
        row.findViewById(R.id.comments_list_link_ll).performClick();
        // Opening the linked tweet starts `DynamicDetailActivity` with the tweet id as the "id"
        // extra; this call consumes that intent.
        Intent open = shadowOf(comments).getNextStartedActivity();
        assertEquals(DynamicDetailActivity.class.getName(), open.getComponent().getClassName());
        String tweet = open.getStringExtra("id");

        row.findViewById(R.id.comments_list_type_iv).performClick();
        comment(comments, "谢谢支持");
        waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the reply is sent, the screen opens the same tweet and finishes.
        assertEquals(tweet, shadowOf(comments).getNextStartedActivity().getStringExtra("id"));
        assertTrue(comments.isFinishing());
        // The reply must be stored among the tweet's comments on the server.
        assertTrue(api("/api/tweet/" + tweet + "/comment").toString().contains("谢谢支持"));
    }

    /** My own comment on my tweet is listed with 删除; once deleted it shows as deleted on reload. */
    @Test
    public void deleteMyOwnCommentFromMessages() throws Throwable {
        othersReactToMyTweet();
        ComentsListActivity comments = events(R.id.comment_news_rl, "评论了你:我补充一句");
        row(comments, "评论了你:我补充一句").findViewById(R.id.tvDelete).performClick();
        idle();
        tapInDialog("删除");
        tapInDialog("确定");
        // The row stays, and its text is replaced by "*该评论已被用户删除*".
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && shows(comments, "*该评论已被用户删除*"));
        assertFalse(shows(comments, "评论了你:我补充一句"));
    }

    /** A reply to a comment on a tweet deleted meanwhile is refused with a notice, whose OK reloads the list; a later reply is sent again. */
    @Test
    public void replyToCommentOnDeletedTweetReloadsList() throws Throwable {
        othersReactToMyTweet();
        ComentsListActivity comments = events(R.id.comment_news_rl, "评论了你:写得好");
        // The tweet of the first event is deleted through the API, with entity type "T", before
        // replying.
        api("/api/user/delete/entity/" + event(comments, 0).resourceId, "entityType", "T");
        row(comments, "评论了你:写得好").findViewById(R.id.comments_list_type_iv).performClick();
        comment(comments, "谢谢支持");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "内容不存在或已删除"));
        // The refusal dialog is kept, so a later dialog can be told apart from it.
        Dialog refused = ShadowDialog.getLatestDialog();
        tapInDialog("确定");
        // Confirming reloads the list, and the reloaded event marks the tweet as deleted while the
        // screen stays open.
        waitFor(() -> event(comments, 0).resourceResourceDeleted);
        assertFalse(comments.isFinishing());
        row(comments, "评论了你:写得好").findViewById(R.id.comments_list_type_iv).performClick();
        comment(comments, "再试一次");
        // The second reply must bring up a dialog other than the kept one.
        waitFor(() -> ShadowDialog.getLatestDialog() != refused);
    }

    /** A reply to my comment on a resource opens the resource; deleting my comment there reloads the list on return. */
    @Test
    public void openReplyOnResourceAndDeleteMyComment() throws Throwable {
        String mobile = newMobile();
        login(mobile);
        String resource = resourceId("S");
        api("/api/resource/comment", "id", resource, "content", "求一份验收表格");
        // The user has just commented and nobody else has in this test, so the first comment is
        // "mine".
        String mine = api("/api/resource/" + resource + "/comment").getAsJsonArray("comments").get(0).getAsJsonObject().get("id").getAsString();
        login(newMobile());
        // A second user replies with `atId` set to that comment, which makes it a reply to "me".
        api("/api/resource/comment", "id", resource, "content", "已发你邮箱", "atId", mine);
        login(mobile);
        ComentsListActivity comments = events(R.id.comment_news_rl, "回复了你:已发你邮箱");
        assertTrue(shows(comments, "[资料评论]求一份验收表格"));
        // The first event object is kept; after a reload the list holds new objects, which is how
        // the wait below detects it.
        Comments first = event(comments, 0);
        row(comments, "回复了你:已发你邮箱").findViewById(R.id.comments_list_link_ll).performClick();
        // `peek` keeps the intent queued for `next()` and keeps it for handing back the result.
        Intent open = shadowOf(comments).peekNextStartedActivity();
        InformationListDetailActivity detail = next(comments, InformationListDetailActivity.class);
        waitFor(() -> comments(detail).contains("求一份验收表格"));
        RecyclerView list = ((PullToRefreshRecyclerView) detail.findViewById(R.id.pullRecyclerView)).getRefreshableView();
        tapItem(list, comments(detail).indexOf("求一份验收表格") + commentAdapter(detail).getHeaderLayoutCount(), R.id.tvContent);
        tapInDialog("删除");
        tapInDialog("确定");
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        detail.onBackPressed();
        // Forwarding the detail's result lets the messages list react to the deletion made there.
        shadowOf(comments).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitFor(() -> event(comments, 0) != first);
    }

    /** The likes I received (tab S), without a reply button. */
    @Test
    public void seeLikesOnMyTweet() throws Throwable {
        othersReactToMyTweet();
        // `contacts_rl` opens the likes, whose row shows the liked tweet's text.
        ComentsListActivity likes = events(R.id.contacts_rl, "[动态]今天浇筑完成");
        assertTrue(shows(likes, "赞"));
        // Like rows have no reply button.
        assertFalse(row(likes, "[动态]今天浇筑完成").findViewById(R.id.comments_list_type_iv).isShown());
    }

    /** From a commenter's page (we follow each other), start a private chat: up to the IM stand-in. */
    @Test
    public void chatPrivatelyWithCommenter() throws Throwable {
        othersReactToMyTweet();
        ComentsListActivity comments = events(R.id.comment_news_rl, "评论了你:写得好");
        row(comments, "评论了你:写得好").findViewById(R.id.comments_list_icon_iv).performClick();
        PersonDataDetailActivity person = next(comments, PersonDataDetailActivity.class);
        // The test waits until the send-message entry is shown for the mutually followed
        // commenter.
        waitFor(() -> person.findViewById(R.id.sendmessage_ll).isShown());
        click(person, R.id.sendmessage_ll);
        // Starting a chat only shows the toast "聊天服务不可用".
        assertEquals("聊天服务不可用", ShadowToast.getTextOfLatestToast());
    }
}
