/*
 * Robolectric tests that drive the app's search hub, its six search result screens, feedback,
 * about, the update check and cache clearing, and check what the server keeps. Each test seeds
 * data through service classes (CircleServiceNew, RecordService, UserService) as the logged-in
 * user, then works the screens by clicking views, typing and waiting. hub() opens the search home
 * from the home tab, search() taps one of its keyword rows by index, and row() finds a result row
 * in the shared main_list by its text. Assertions rely on the latest toast and latest dialog, so
 * each check must follow the step that produced it.
 */
package com.cylarel.gch.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.cylarel.gch.AboutUsActivity;
import com.cylarel.gch.AppTest;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.circle.EditCommentActivity;
import com.cylarel.gch.activity.information.InformationListAdapter;
import com.cylarel.gch.activity.information.InformationListDetailActivity;
import com.cylarel.gch.activity.post.PostDetailActivity;
import com.cylarel.gch.activity.project_circle.DynamicDetailActivity;
import com.cylarel.gch.activity.record.RecordDynamicDetailActivity;
import com.cylarel.gch.activity.record.RecordProjectDetailActivity;
import com.cylarel.gch.activity.search.SearchDynamicResultNewActivity;
import com.cylarel.gch.activity.search.SearchHomeActivity;
import com.cylarel.gch.activity.search.SearchInformationActivity;
import com.cylarel.gch.activity.search.SearchPeopleResultNewActivity;
import com.cylarel.gch.activity.search.SearchPostResultNewActivity;
import com.cylarel.gch.activity.search.SearchRecordDynamicResultNewActivity;
import com.cylarel.gch.activity.search.SearchRecordResultNewActivity;
import com.cylarel.gch.activity.setting.SettingFeedbackActivity;
import com.cylarel.gch.activity.setting.SettingsActivity;
import com.cylarel.gch.entity.RecordProject;
import com.cylarel.gch.entity.information.Resource;
import com.cylarel.gch.entity.project_circle.PublishDynamic;
import com.cylarel.gch.entity.record.PublishRecordDynamicOut;
import com.cylarel.gch.entity.record.PublishRecordOut;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.RecordService;
import com.cylarel.gch.service.UserService;
import com.cylarel.gch.service.project_circle.CircleServiceNew;
import com.cylarel.gch.storage.entity.PostRead;
import com.cylarel.gch.upgrade.UpgradeApp;
import com.cylarel.gch.utils.AbFileUtil;
import com.cylarel.gch.utils.ImagesUploader;
import com.cylarel.gch.utils.ProgressDialogUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search, feedback, about, the update check and the image cache. */
public class SearchSettingsTest extends AppTest {

    /** The home tab's search button opens the hub; a keyword offers six searches, none the tiles. */
    @Test
    public void typeKeywordOffersSixSearches() throws Throwable {
        // Typing a keyword fills the suggestion list with six rows; the resource row uses a
        // full-width colon, so the expected strings must match exactly, and the missing tile label
        // shows the tiles are hidden while a keyword is present.
        SearchHomeActivity hub = hub("塔吊");
        ListView rows = hub.findViewById(R.id.search_home_lv);
        assertEquals(6, rows.getAdapter().getCount());
        assertTrue(texts(hub).containsAll(List.of("搜动态: 塔吊", "找人: 塔吊", "搜资料：塔吊", "搜实录动态: 塔吊")));
        assertFalse(texts(hub).contains("实录"));
        // Emptying the box hides the suggestion list and brings back the six tile labels.
        type(hub, R.id.title_cleared, "");
        assertEquals(View.GONE, rows.getVisibility());
        assertTrue(texts(hub).containsAll(List.of("动态", "帖子", "资料", "人脉", "实录", "实录动态")));
    }

    /** Each tile opens its search with no keyword, and that screen sends no search. */
    @Test
    public void tilesOpenEachSearchEmpty() throws Throwable {
        SearchHomeActivity hub = hub("");
        // Tiles and screens are paired by position, so reordering one array without the other
        // breaks the test.
        int[] tiles = {R.id.search_home_dynamic_ll, R.id.search_home_contact_ll, R.id.search_home_project_ll,
                R.id.search_home_information_ll, R.id.search_home_job_ll, R.id.search_home_person_ll};
        Class<?>[] screens = {SearchDynamicResultNewActivity.class, SearchPostResultNewActivity.class,
                SearchPeopleResultNewActivity.class, SearchInformationActivity.class, SearchRecordResultNewActivity.class,
                SearchRecordDynamicResultNewActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            click(hub, tiles[i]);
            // asSubclass turns the Class<?> element into a Class of Activity, which next() needs
            // to return the opened screen.
            Activity screen = next(hub, screens[i].asSubclass(Activity.class));
            assertEquals("", screen.getIntent().getStringExtra("content"));
            // The pause and idle let anything the screen started on opening finish and post its
            // callbacks before the empty list is checked.
            Thread.sleep(100);
            idle();
            assertEquals(0, list(screen).getAdapter().getItemCount());
            assertTrue(texts(screen).contains(screen.getString(R.string.no_search_data)));
        }
    }

    /** Search dynamics shows those holding the keyword; a result opens its detail. */
    @Test
    public void searchDynamicsShowsOnlyMatches() throws Throwable {
        login(newMobile());
        String word = word();
        // Two dynamics are published and only the first holds the unique word, so a count of 1
        // proves the other is left out.
        publish("今天" + word + "进场");
        publish("今天钢筋进场");
        SearchDynamicResultNewActivity result = search(word, 0, SearchDynamicResultNewActivity.class);
        waitFor(() -> texts(result).contains("今天" + word + "进场"));
        assertEquals(1, list(result).getAdapter().getItemCount());
        // Tapping the item area opens the detail screen with the dynamic's "id" extra.
        tap(row(result, "今天" + word + "进场"), R.id.dynamic_item_ll);
        assertNotNull(next(result, DynamicDetailActivity.class).getIntent().getStringExtra("id"));
    }

    /** Like (kept on the next search), unlike, comment and delete a dynamic in the results. */
    @Test
    public void likeCommentAndDeleteInDynamicResults() throws Throwable {
        login(newMobile());
        String word = word();
        publish("塔吊" + word);
        SearchDynamicResultNewActivity result = search(word, 0, SearchDynamicResultNewActivity.class);
        waitFor(() -> texts(result).contains("塔吊" + word));
        // Liking turns the star text from "赞" to the count "1"; the fresh search below shows the
        // server kept the like.
        tap(row(result, "塔吊" + word), R.id.dynamic_star_ll);
        waitFor(() -> stars(result, "塔吊" + word).equals("1"));
        SearchDynamicResultNewActivity again = search(word, 0, SearchDynamicResultNewActivity.class);
        waitFor(() -> texts(again).contains("塔吊" + word));
        assertEquals("1", stars(again, "塔吊" + word));
        tap(row(again, "塔吊" + word), R.id.dynamic_star_ll);
        // Unliking the only like shows the label "赞" again rather than "0".
        waitFor(() -> stars(again, "塔吊" + word).equals("赞"));
        comment(again, row(again, "塔吊" + word).findViewById(R.id.dynamic_comment_ll), "注意安全");
        assertEquals("1", ((TextView) row(again, "塔吊" + word).findViewById(R.id.dynamic_comment_tv)).getText().toString());

        // Deleting goes through two dialogs in order: a menu holding "删除", then an alert whose
        // btn_ok confirms; the latest-dialog lookups depend on that order.
        tap(row(again, "塔吊" + word), R.id.tvDelete);
        clickIn(ShadowDialog.getLatestDialog(), "删除");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> list(again).getAdapter().getItemCount() == 0);
    }

    /** The result box searches its own text again; pages after the first are added on, for the keyword searched even when the box was edited since. */
    @Test
    public void searchAgainAndLoadMoreInResults() throws Throwable {
        login(newMobile());
        String word = word();
        // Twelve matching dynamics: the first page shows 10, one load-more adds the last 2 to make
        // 12, and a second load-more finds nothing.
        for (int i = 0; i < 12; i++) {
            publish(word + "第" + i + "条");
        }
        // A keyword nothing matches first shows the no-data text; the box's IME search action then
        // searches the word typed into it.
        SearchDynamicResultNewActivity result = search("没有这个词", 0, SearchDynamicResultNewActivity.class);
        waitFor(() -> texts(result).contains(result.getString(R.string.no_search_data)));
        TextView box = result.findViewById(R.id.title_cleared);
        box.setText(word);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list(result).getAdapter().getItemCount() == 10);
        // The box is changed back before loading more, yet the next page still holds the word's
        // dynamics, so load-more uses the last searched keyword, not the box text.
        box.setText("没有这个词");
        // Returns true while a further page was requested and false once none is left; the test
        // passes null for the refresh layout.
        assertTrue(result.onBGARefreshLayoutBeginLoadingMore(null));
        waitFor(() -> list(result).getAdapter().getItemCount() == 12);
        assertFalse(result.onBGARefreshLayoutBeginLoadingMore(null));
    }

    /** Search headline posts; a result opens the post and is marked read. */
    @Test
    public void searchPostsShowsOnlyMatches() throws Throwable {
        // Row 1 is the post search; the server's headline data is expected to hold a post with the
        // keyword and one without it.
        SearchPostResultNewActivity result = search("装配式", 1, SearchPostResultNewActivity.class);
        waitFor(() -> texts(result).contains("装配式建筑今年新开工面积再创新高"));
        assertFalse(texts(result).contains("住建部发布建筑施工安全新规"));
        tap(row(result, "装配式建筑今年新开工面积再创新高"), R.id.dynamic_item_ll);
        String id = next(result, PostDetailActivity.class).getIntent().getStringExtra("id");
        // Opening a post from the results marks its id as read in local storage.
        assertTrue(PostRead.isRead(id));
    }

    /** Search people by name; follow back a fan from the results (kept by the server), then message them. */
    @Test
    public void searchPeopleFollowBackAndMessage() throws Throwable {
        String word = word();
        UserDto me = login(newMobile());
        // A second user named "老"+word logs in and follows the first, so the first has a fan in
        // the results.
        named(newMobile(), "老" + word);
        new UserService().followFriend(me.id);
        // substring(1) drops the leading "词", so this third name lacks the whole word; with word
        // "词12345" the name is "张工12345" and does not match.
        named(newMobile(), "张工" + word.substring(1));
        // named() leaves the last new user logged in, so the first user logs back in before
        // searching.
        login(me.mobile);
        SearchPeopleResultNewActivity result = search(word, 2, SearchPeopleResultNewActivity.class);
        waitFor(() -> texts(result).contains("老" + word));
        assertEquals(1, list(result).getAdapter().getItemCount());
        // The fan shows the follow button "关注"; tapping it turns the row into "互相关注", and the
        // later search shows the server kept it.
        assertTrue(texts(result).contains("关注"));
        tap(row(result, "老" + word), R.id.my_followfans_follow_ll);
        waitFor(() -> texts(result).contains("互相关注"));
        SearchPeopleResultNewActivity again = search(word, 2, SearchPeopleResultNewActivity.class);
        waitFor(() -> texts(again).contains("互相关注"));
        tap(row(again, "老" + word), R.id.my_followfans_sendmsg_ll);
        // Messaging from the results only reports that chat is unavailable in this environment.
        assertEquals("聊天服务不可用", ShadowToast.getTextOfLatestToast());
    }

    /** Search resources; comment on one from the results; a result opens its detail. */
    @Test
    public void searchResourcesAndCommentOne() throws Throwable {
        login(newMobile());
        SearchInformationActivity result = search("施工", 3, SearchInformationActivity.class);
        waitFor(() -> list(result).getAdapter().getItemCount() > 0);
        for (Resource found : ((InformationListAdapter) list(result).getAdapter()).getList()) {
            // Every result must hold the keyword in its title or abstract; the title passed as the
            // message names the offending one.
            assertTrue(found.title, (found.title + found.abstracts).contains("施工"));
            assertFalse(found.title.equals("项目部管理制度汇编"));
        }
        // The first visible row is picked and its comment count read as an integer before
        // commenting.
        String title = ((TextView) list(result).getChildAt(0).findViewById(R.id.tvTitle)).getText().toString();
        TextView comments = row(result, title).findViewById(R.id.tvComments);
        int before = Integer.parseInt(comments.getText().toString());
        comment(result, row(result, title).findViewById(R.id.lineComment), "很实用");
        // The count view is looked up again because the list may rebind its rows after the
        // comment.
        comments = row(result, title).findViewById(R.id.tvComments);
        assertEquals(String.valueOf(before + 1), comments.getText().toString());
        row(result, title).performClick();
        idle();
        // Tapping the row itself opens the detail with the resource passed as a Serializable
        // extra.
        assertNotNull(next(result, InformationListDetailActivity.class).getIntent().getSerializableExtra("resource"));
    }

    /** Search record projects and record dynamics; a result opens its detail. */
    @Test
    public void searchRecordsAndRecordDynamics() throws Throwable {
        login(newMobile());
        String word = word();
        RecordService records = new RecordService();
        PublishRecordOut record = new PublishRecordOut();
        record.name = word + "大厦";
        record.stageName = "基础";
        records.publishRecord(record);
        // Read right after the first publish so it gives the word's project id and stage id for
        // the record dynamic.
        RecordProject project = records.getNoFinishRecord().record;
        PublishRecordDynamicOut tweet = new PublishRecordDynamicOut();
        tweet.recordId = project.id;
        tweet.stageId = project.stageId;
        tweet.imagez = "/files/img/pour.png";
        tweet.content = "浇筑底板";
        records.publishRecordDynamic(tweet);
        // The same request object is published again under a name without the word, giving a
        // second project the search must leave out.
        record.name = "另一个大厦";
        records.publishRecord(record);

        SearchRecordResultNewActivity projects = search(word, 4, SearchRecordResultNewActivity.class);
        waitFor(() -> texts(projects).contains(word + "大厦"));
        assertEquals(1, list(projects).getAdapter().getItemCount());
        tap(row(projects, word + "大厦"), R.id.record_item_ll);
        // The project detail receives the project's id as its "id" extra.
        assertEquals(project.id, next(projects, RecordProjectDetailActivity.class).getIntent().getStringExtra("id"));

        SearchRecordDynamicResultNewActivity dynamics = search(word, 5, SearchRecordDynamicResultNewActivity.class);
        waitFor(() -> texts(dynamics).contains("浇筑底板"));
        assertEquals(1, list(dynamics).getAdapter().getItemCount());
        tap(row(dynamics, "浇筑底板"), R.id.dynamic_item_ll);
        next(dynamics, RecordDynamicDetailActivity.class);
    }

    /** Send feedback with text and a photo from the album; the server keeps both. */
    @Test
    public void sendFeedbackWithTextAndPhoto() throws Throwable {
        UserDto me = login(newMobile());
        SettingsActivity settings = settings();
        click(settings, R.id.setting_feedback);
        SettingFeedbackActivity feedback = next(settings, SettingFeedbackActivity.class);
        type(feedback, R.id.content, "希望增加夜间模式");
        GridView grid = feedback.findViewById(R.id.publish_dynamic_image_gv);
        // The grid's first cell opens a dialog of photo sources; choosing the album starts the
        // gallery picker.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        clickIn(ShadowDialog.getLatestDialog(), "从相册中选择");
        Activity picker = next(feedback, cn.finalteam.galleryfinal.GalleryProxyActivity.class);
        File photo = new File(feedback.getCacheDir(), "site.png");
        // An 8x8 PNG written to the cache directory is handed back as the picker's result, as if
        // chosen from the album.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // The grid grows from one cell to two once the photo is added.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        ImagesUploader uploader = ReflectionHelpers.getField(feedback, "uploader");
        // The private uploader is read by reflection to wait until the one photo has uploaded, so
        // the submission includes its path.
        waitFor(() -> uploader.getUploadedImages().size() == 1);
        click(feedback, R.id.submit);
        waitFor(feedback::isFinishing);
        assertEquals("谢谢您的反馈,我们会尽快处理", ShadowToast.getTextOfLatestToast());
        String kept = server.lastFeedback(me.mobile);
        // The stored feedback must hold the text, an "/upload/" image path and the user's mobile.
        assertTrue(kept, kept.contains("希望增加夜间模式") && kept.contains("/upload/") && kept.contains(me.mobile));
    }

    /** Feedback needs a login, a mobile of at most 20 digits, and text or a photo. */
    @Test
    public void feedbackNeedsLoginMobileAndContent() throws Throwable {
        SettingsActivity settings = settings();
        click(settings, R.id.setting_feedback);
        // Without a login, feedback sends the user to the login screen.
        next(settings, LoginActivity.class);
        login(newMobile());
        SettingFeedbackActivity feedback = launch(SettingFeedbackActivity.class);
        type(feedback, R.id.content, "内容");
        // This mobile has 21 digits, one over the limit of 20, so it is rejected.
        type(feedback, R.id.mobile, "139123456789012345678");
        click(feedback, R.id.submit);
        assertEquals("您输入的电话号码不符合规则", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.mobile, "13912345678");
        // With a valid mobile but no text and no photo, submission is refused and the screen stays
        // open.
        type(feedback, R.id.content, "");
        click(feedback, R.id.submit);
        assertEquals("请填写反馈内容或上传图片", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }

    /** About shows the version and copies the email. */
    @Test
    public void aboutShowsVersionAndCopiesEmail() throws Throwable {
        SettingsActivity settings = settings();
        click(settings, R.id.setting_about_gch);
        AboutUsActivity about = next(settings, AboutUsActivity.class);
        assertTrue(texts(about).contains("正式版:2.3.1"));
        click(about, R.id.tvEmail);
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        // Clicking the email copies exactly its shown text to the clipboard.
        assertEquals(((TextView) about.findViewById(R.id.tvEmail)).getText().toString(), clipboard.getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    /** A newer version on the server offers the update, which the download manager fetches. */
    @Test
    public void checkUpdateOffersNewerVersion() throws Throwable {
        Context app = RuntimeEnvironment.getApplication();
        // Lowering the installed version name to 2.3.0 makes the server's 2.3.1 count as newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.3.0";
        SettingsActivity settings = settings();
        click(settings, R.id.setting_check_version);
        // ProgressDialog is itself an AlertDialog, so the latest alert dialog is the progress
        // dialog until the result dialog replaces it.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        // Confirming the update enqueues one download request pointing at the test server's apk
        // path on its port.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        DownloadManager downloads = (DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        Uri apk = shadowOf(shadowOf(downloads).getRequest(0)).getUri();
        assertEquals("http://127.0.0.1:" + server.port() + "/files/apk/gch-2.3.1.apk", apk.toString());
        assertEquals("正在下载新版本", ShadowToast.getTextOfLatestToast());
    }

    /** The installed version, the same as the server's, offers nothing. */
    @Test
    public void checkUpdateOffersNothingWhenNotNewer() throws Throwable {
        SettingsActivity settings = settings();
        click(settings, R.id.setting_check_version);
        waitFor(() -> !ProgressDialogUtils.isShowing());
        // After the progress dialog hides, the pause and idle let late callbacks run; the latest
        // alert dialog is still the progress dialog, so no update dialog appeared.
        Thread.sleep(300);
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        // Also checks that no UpgradeApp work was left behind.
        noWorkerOf(UpgradeApp.class);
    }

    /** Clearing the cache asks first; confirmed, it empties Glide's disk cache. */
    @Test
    public void clearCacheEmptiesImageCache() throws Throwable {
        // Glide and its disk cache outlive each test's app; made again, the cache is in this app's files.
        ReflectionHelpers.setStaticField(Glide.class, "glide", null);
        ReflectionHelpers.setStaticField(DiskLruCacheWrapper.class, "wrapper", null);
        SettingsActivity settings = settings();
        // A file placed in the image download directory stands for a cached image; cancelling
        // leaves it and confirming removes it.
        File cached = new File(AbFileUtil.getImageDownloadDir(settings), "cached.0");
        assertTrue(cached.createNewFile());
        click(settings, R.id.setting_clear_cache);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_cancel).performClick();
        idle();
        assertTrue(cached.exists());
        click(settings, R.id.setting_clear_cache);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
        // The toast is checked at once, while the file's removal is only waited for, as it can
        // finish later.
        assertEquals("清除完毕！", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !cached.exists());
    }

    /** Opens the search hub from the home tab's search button and types the keyword. */
    private static SearchHomeActivity hub(String keyword) throws Exception {
        // Tab 0 of the main screen is the home tab holding the search button.
        Activity home = tab(main(), 0);
        click(home, R.id.homepage_search_bt);
        SearchHomeActivity hub = next(home, SearchHomeActivity.class);
        type(hub, R.id.title_cleared, keyword);
        return hub;
    }

    /** Taps the hub's row for the keyword (0 dynamics .. 5 record dynamics) and opens its screen. */
    private static <T extends Activity> T search(String keyword, int row, Class<T> screen) throws Exception {
        SearchHomeActivity hub = hub(keyword);
        ListView rows = hub.findViewById(R.id.search_home_lv);
        // getChildAt indexes only rows laid out on screen, so all six rows must be visible for
        // each index to work.
        rows.performItemClick(rows.getChildAt(row), row, row);
        return next(hub, screen);
    }

    /** A keyword no other test uses. */
    private static String word() {
        // Keeps the digits of a new mobile from index 5 onward, so the word is as distinct as
        // those digits are.
        return "词" + newMobile().substring(5);
    }

    private static void publish(String content) throws Throwable {
        // Published straight through the service as the logged-in user, bypassing the publish
        // screen.
        PublishDynamic dynamic = new PublishDynamic();
        dynamic.content = content;
        new CircleServiceNew().addCircle(dynamic);
    }

    /** A new user with the nickname, set as the profile editor saves it. */
    private static void named(String mobile, String nickname) throws Throwable {
        // Logs in as the given mobile, renames the user and saves it, leaving that user logged in.
        UserDto user = login(mobile);
        user.nickname = nickname;
        new UserService().update(user);
    }

    private static RecyclerView list(Activity activity) {
        // Every result screen here keeps its results in a RecyclerView with this id.
        return activity.findViewById(R.id.main_list);
    }

    /** The result row that shows the text. */
    private static View row(Activity activity, String text) {
        RecyclerView list = list(activity);
        // Only attached children are scanned, so a row scrolled off screen is not found and the
        // AssertionError lists the screen's texts instead.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text + " in " + texts(activity));
    }

    /** Taps the comment button, writes the comment in EditCommentActivity and hands it back. */
    private static void comment(Activity from, View button, String text) throws Exception {
        button.performClick();
        // The overload finishes writing in the comment editor and returns to the screen; the wait
        // ends on the success toast.
        comment(from, text);
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String stars(Activity activity, String text) {
        // Shows the like count, or "赞" when there are none.
        return ((TextView) row(activity, text).findViewById(R.id.dynamic_star_tv)).getText().toString();
    }

    private static void tap(View row, int id) {
        row.findViewById(id).performClick();
        // Idling after the click runs the work the click posted before the caller checks the
        // result.
        idle();
    }

    private static void clickIn(Dialog dialog, String text) {
        // Finds the view showing the text inside the dialog's window and clicks it.
        withText(dialog.getWindow().getDecorView(), text).performClick();
        idle();
    }

    private static SettingsActivity settings() throws Exception {
        // Tab 4 is the me tab, whose setup row opens the settings screen.
        Activity me = tab(main(), 4);
        click(me, R.id.me_setup_rl);
        return next(me, SettingsActivity.class);
    }
}
