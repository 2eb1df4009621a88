/*
 * Robolectric tests for the records feature, driven against a live server. Each test signs in a
 * fresh user and seeds records, stages, dynamics and comments straight through RecordService. It
 * then reaches the screens through the main activity's tabs and taps them as a user would.
 * Assertions check both what the screens show and what the server reports back. The helpers poll
 * both the main looper and wall-clock time, because the screens load over the network. Every
 * seeded name carries a fresh tag, so rows from earlier runs on the same server cannot satisfy an
 * assertion.
 */
package com.cylarel.gch.jobs;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cylarel.gch.AppTest;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.MainActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.SplashActivity;
import com.cylarel.gch.activity.circle.EditCommentActivity;
import com.cylarel.gch.activity.mine.MyRecordProjectActivity;
import com.cylarel.gch.activity.record.PublishRecordActivity;
import com.cylarel.gch.activity.record.PublishRecordDynamicActivity;
import com.cylarel.gch.activity.record.PublishRecordEditIntroActivity;
import com.cylarel.gch.activity.record.PublishRecordEditStageActivity;
import com.cylarel.gch.activity.record.PublishRecordINputNameActivity;
import com.cylarel.gch.activity.record.RecordConstruDynamicListActivity;
import com.cylarel.gch.activity.record.RecordDynamicDetailActivity;
import com.cylarel.gch.activity.record.RecordDynamicZaiListActivity;
import com.cylarel.gch.activity.record.RecordProjectDetailActivity;
import com.cylarel.gch.activity.record.RecordProjectListActivity;
import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.project_circle.DynamicNewApi;
import com.cylarel.gch.entity.RecordProject;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.CommendPager;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;
import com.cylarel.gch.entity.record.PublishRecordDynamicOut;
import com.cylarel.gch.entity.record.PublishRecordOut;
import com.cylarel.gch.entity.record.PublishRecordStageOut;
import com.cylarel.gch.entity.record.RecordDynamic;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.RecordService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Foundations;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.utils.Constants;
import com.cylarel.gch.utils.ImagesUploader;
import com.cylarel.gch.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import cn.finalteam.galleryfinal.GalleryProxyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The records (工程实录), on a tall screen so that lists show all their rows. */
@Config(qualifiers = "h2000dp")
public class RecordsTest extends AppTest {

    /**
     * Seeds and reads back server data as whichever user is signed in at the moment of the call,
     * without going through any screen.
     */
    private final RecordService records = new RecordService();

    /** The main screen as the start opens it, with the base codes loaded. */
    private static MainActivity start() throws Throwable {
        // Written with commit, which is synchronous, so the flag is stored before the splash
        // activity starts.
        Utils.getSp().edit().putBoolean(Constants.FIRST_OPEN, true).commit();
        SplashActivity splash = launch(SplashActivity.class);
        // Polls until the region codes have loaded, so the region entries the tests pick from
        // later can exist.
        waitFor(() -> !Code.children(Code.Function.RECORD_REGION).isEmpty());
        // Advances two seconds of virtual time so delayed work posted by the splash can run before
        // next looks for the started main activity.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next(splash, MainActivity.class);
    }

    /** The records tab's sub-page (0 dynamics, 1 projects). */
    private static Activity records(MainActivity main, int sub) {
        // Tab 1 is expected to host its sub-pages in an ActivityGroup, and the cast fails
        // otherwise; any sub value other than 0 selects the projects page.
        ActivityGroup home = (ActivityGroup) tab(main, 1);
        click(home, sub == 0 ? R.id.tab_constru_dynamic : R.id.tab_project);
        // The sub-tab click switches the group's current local activity, so the page returned is
        // the one just selected.
        return home.getLocalActivityManager().getCurrentActivity();
    }

    /** A new record of the signed-in user, with its first stage, as the server gives it back. */
    private RecordProject newRecord(String name, String structure, String region) throws Throwable {
        // The stage name and the "介绍" prefix are fixed here because later tests look for "基础" and
        // for "介绍" plus the name on screen.
        PublishRecordOut out = new PublishRecordOut();
        out.name = name;
        out.structure = structure;
        out.region = region;
        out.stageName = "基础";
        out.descriptions = "介绍" + name;
        records.publishRecord(out);
        // Reading the unfinished record back yields the id and current stageId that posting a
        // dynamic needs; publishRecord itself returns nothing used here.
        return records.getNoFinishRecord().record;
    }

    /**
     * Posts to the record's stageId as held by the passed object, so after adding a stage callers
     * refetch the record to post into the new stage.
     */
    private void newDynamic(RecordProject record, String content) throws Throwable {
        PublishRecordDynamicOut out = new PublishRecordDynamicOut();
        out.recordId = record.id;
        out.stageId = record.stageId;
        out.content = content;
        // A fixed server path is used, so no upload takes place when seeding.
        out.imagez = "/files/a.png";
        records.publishRecordDynamic(out);
    }

    /** Opens the filter header and picks the entry shown with the text. */
    private static void filter(Activity page, int header, String entry) {
        click(page, header);
        // Takes the latest popup the application shadow saw, so the header click must have shown
        // one.
        pick(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(), entry);
    }

    /** Picks the row shown with the text in the popup's list, as the list binds it. */
    private static void pick(PopupWindow pop, String entry) {
        assertTrue(pop.isShowing());
        // The popup's content is expected to hold a ListView with id list; entries are matched
        // against its rows.
        ListView list = pop.getContentView().findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built through the adapter rather than read from laid-out children, so
            // entries that are not on screen are still found; the first matching row is tapped.
            View row = list.getAdapter().getView(i, null, list);
            if (withText(row, entry) != null) {
                tapText(row, entry);
                return;
            }
        }
        // Reached when no row carries the text, for example when the codes behind the list have
        // not loaded.
        throw new AssertionError("no entry " + entry);
    }

    private static void clickText(Dialog dialog, String text) {
        // Searches the whole dialog window, so the text may sit in any button or row of the
        // dialog.
        tapText(dialog.getWindow().getDecorView(), text);
    }

    /** The first view with the id that is on screen, under the root. */
    private static View shown(View root, int id) {
        // The isShown check skips hidden views with the same id, such as a copy inside a header
        // that is gone.
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        // Depth-first in child order, so the first shown match wins; null comes back when nothing
        // matches.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shown(((ViewGroup) root).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until the screen shows every text. */
    private static void see(Activity page, String... shown) throws Exception {
        // The ten-second deadline is wall-clock time, so a stalled server fails the test instead
        // of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!texts(page).containsAll(Arrays.asList(shown))) {
            if (System.currentTimeMillis() > end) {
                // The message lists every text on screen next to the wanted ones, which shows what
                // did load.
                throw new AssertionError(texts(page) + " lacks " + Arrays.toString(shown));
            }
            // Each round runs 20 ms of posted main-looper work and sleeps 20 ms of real time so
            // background network threads can reply.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Waits until the screen no longer shows the text. */
    private static void gone(Activity page, String text) throws Exception {
        // Mirrors see: the same ten-second deadline and the same 20 ms rounds, but it waits for
        // the text to disappear.
        long end = System.currentTimeMillis() + 10000;
        while (texts(page).contains(text)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(texts(page) + " still shows " + text);
            }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Browse record dynamics by building type, region and sort. */
    @Test
    public void browseRecordDynamicsWithFilters() throws Throwable {
        // The seeded records belong to whoever is signed in, so login must come first.
        login(newMobile());
        // A fresh value serves as a suffix that makes each name unique for this run.
        String tag = newMobile();
        // The two records differ in both structure and region code, so each filter below can tell
        // them apart.
        newDynamic(newRecord("成都住宅" + tag, "1", "cd"), "成都动态" + tag);
        newDynamic(newRecord("重庆商业" + tag, "2", "cq"), "重庆动态" + tag);
        Activity page = records(start(), 0);
        assertTrue(page instanceof RecordConstruDynamicListActivity);
        // Both dynamics are shown before filtering, so the later gone proves that a filter removed
        // one.
        see(page, "重庆动态" + tag, "成都动态" + tag);

        filter(page, R.id.type_layout, "商业");
        filter(page, R.id.address_layout, "重庆");
        filter(page, R.id.sort_layout, "最新更新");
        gone(page, "成都动态" + tag);
        // After picking, each header shows the chosen entry's label, which is why the labels
        // appear among the texts.
        see(page, "重庆动态" + tag, "商业", "重庆", "最新更新");
        // The first click opens the sort popup and the second closes it, so the latest popup must
        // no longer be showing.
        click(page, R.id.sort_layout);
        click(page, R.id.sort_layout);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** Browse record projects by building type, region and sort. */
    @Test
    public void browseRecordProjectsWithFilters() throws Throwable {
        login(newMobile());
        String tag = newMobile();
        newRecord("成都住宅" + tag, "1", "cd");
        newRecord("重庆商业" + tag, "2", "cq");
        Activity page = records(start(), 1);
        assertTrue(page instanceof RecordProjectListActivity);
        // Both projects show unfiltered first, so the gone below shows the filters took effect.
        see(page, "重庆商业" + tag, "成都住宅" + tag);

        filter(page, R.id.type_layout, "住宅");
        filter(page, R.id.address_layout, "成都");
        filter(page, R.id.sort_layout, "最新发布");
        gone(page, "重庆商业" + tag);
        see(page, "成都住宅" + tag, "住宅", "成都", "最新发布");
    }

    /** Open a record project from the list, see its dynamics by stage and share it. */
    @Test
    public void viewRecordProjectByStageAndShare() throws Throwable {
        login(newMobile());
        String tag = newMobile();
        // With these codes the detail page is expected to show "市政" and "绵阳", as asserted below.
        RecordProject record = newRecord("大桥" + tag, "4", "my");
        newDynamic(record, "打桩" + tag);
        // Adding a stage makes it the record's current stage; the earlier record object keeps the
        // first stageId.
        records.newRecordStage(new PublishRecordStageOut(record.id, "架梁"));
        // Refetched so the second dynamic goes into the new stage rather than the first.
        newDynamic(records.getNoFinishRecord().record, "吊装" + tag);
        Activity list = records(start(), 1);
        see(list, "大桥" + tag);
        tapText(list.getWindow().getDecorView(), "大桥" + tag);
        RecordProjectDetailActivity detail = next(list, RecordProjectDetailActivity.class);
        see(detail, "大桥" + tag, "介绍大桥" + tag, "吊装" + tag, "市政", "绵阳");
        // The detail opens on the current stage, so the dynamic of the earlier stage is not shown
        // yet.
        assertFalse(texts(detail).contains("打桩" + tag));

        click(detail, R.id.dynamic_type_rl);
        PopupWindow stages = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = stages.getContentView().findViewById(R.id.info_details_popup_list);
        // Row 0 of the stage list brings in the dynamics of both stages, as the next check
        // expects.
        rows.performItemClick(null, 0, 0);
        see(detail, "吊装" + tag, "打桩" + tag);

        click(detail, R.id.btn_title_right_white);
        // Choosing the share target starts a chooser; its EXTRA_INTENT holds the send intent whose
        // text must link the record's page by id.
        clickText(ShadowDialog.getLatestDialog(), "微信");
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/page/R/" + record.id));
    }

    /** The record dynamics tab with the newest dynamic of the signed-in user on top. */
    private static RecordConstruDynamicListActivity dynamics(String shown) throws Throwable {
        RecordConstruDynamicListActivity page = (RecordConstruDynamicListActivity) records(start(), 0);
        see(page, shown);
        return page;
    }

    /** The dynamic shown first in the list. */
    private static RecordDynamic first(Activity page) {
        RecyclerView list = page.findViewById(R.id.main_list);
        // Reads the adapter's data rather than a view, so index 0 is the newest dynamic; the cast
        // assumes the list holds RecordDynamic items.
        return (RecordDynamic) ((BaseQuickAdapter) list.getAdapter()).getData().get(0);
    }

    private void comment(String dynamic, String content) throws Throwable {
        AddCommentOut out = new AddCommentOut();
        out.id = dynamic;
        out.content = content;
        records.addComment(out);
    }

    /** The comments of the record dynamic as the server keeps them, newest first. */
    private List<DynamicCommentz> comments(String dynamic) {
        try {
            // Only page 1 is read, which is enough for the few comments these tests write.
            return records.moreComment(dynamic, new CommendPager(1)).recordcomments;
        } catch (BusinessException e) {
            // A failed read becomes a test failure carrying the server's message.
            throw new AssertionError(e.message);
        }
    }

    /** A record dynamic from the list, with its related dynamics, hot and all comments (sorted) and its project. */
    @Test
    public void openRecordDynamicDetail() throws Throwable {
        login(newMobile());
        String tag = newMobile();
        RecordProject record = newRecord("学校" + tag, "3", "cd");
        newDynamic(record, "旧动态" + tag);
        newDynamic(record, "新动态" + tag);
        RecordConstruDynamicListActivity list = dynamics("新动态" + tag);
        // The newest dynamic is first in the list, so this is the id of "新动态".
        String id = first(list).id;
        comment(id, "先评" + tag);
        comment(id, "后评" + tag);
        // Comments come back newest first, so index 1 is the earlier "先评"; starring it makes it
        // the single hot comment behind "精彩评论(1)".
        records.dynamicCommentstar(comments(id).get(1).id);
        tapText(list.getWindow().getDecorView(), "新动态" + tag);
        RecordDynamicDetailActivity detail = next(list, RecordDynamicDetailActivity.class);
        see(detail, "新动态" + tag, "旧动态" + tag, "精彩评论(1)", "全部评论(2)", "学校" + tag);
        List<String> shown = texts(detail);
        // "先评" appears twice, once among hot comments and once among all comments, so lastIndexOf
        // compares positions in the all-comments list, where newest first puts "后评" above.
        assertTrue(shown.lastIndexOf("后评" + tag) < shown.lastIndexOf("先评" + tag));

        // The sort toggle is looked up inside the list, where it is shown, and touching it
        // reverses the comment order.
        touch(shown(detail.findViewById(R.id.pullRecyclerView), R.id.dynamic_comments_sord_ll));
        waitFor(() -> texts(detail).lastIndexOf("后评" + tag) > texts(detail).lastIndexOf("先评" + tag));
        click(detail, R.id.record_intro_rl);
        // The intro row opens the project detail, passing the record id as the "id" extra.
        assertEquals(record.id, next(detail, RecordProjectDetailActivity.class).getIntent().getStringExtra("id"));
    }

    /** The detail of the newest record dynamic, opened from the record dynamics tab. */
    private static RecordDynamicDetailActivity detail(String content) throws Throwable {
        RecordConstruDynamicListActivity list = dynamics(content);
        tapText(list.getWindow().getDecorView(), content);
        RecordDynamicDetailActivity detail = next(list, RecordDynamicDetailActivity.class);
        see(detail, content);
        return detail;
    }

    /** Writes the comment on the comment screen the detail opened, and hands it back. */
    private static void write(Activity detail, String text) throws Throwable {
        // The detail screen must already have started the comment screen; next takes that started
        // activity.
        EditCommentActivity edit = next(detail, EditCommentActivity.class);
        type(edit, R.id.comment_words, text);
        click(edit, R.id.tvRightTitle);
        // Robolectric does not hand a finished activity's result to its caller, so the result is
        // delivered by hand and idle then lets the detail act on it.
        shadowOf(detail).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idle();
    }

    /** Like and unlike a record dynamic on its detail page; the server keeps each. */
    @Test
    public void likeAndUnlikeRecordDynamic() throws Throwable {
        login(newMobile());
        String tag = newMobile();
        // The first user owns the dynamic; the second login below makes a different user the
        // liker.
        newDynamic(newRecord("商场" + tag, "2", "cd"), "封顶" + tag);
        login(newMobile());
        RecordDynamicDetailActivity detail = detail("封顶" + tag);
        String id = detail.getIntent().getStringExtra("id");
        click(detail, R.id.dynamic_detail_star_ll);
        waitFor(() -> texts(detail).contains("1人赞了"));
        // The like is checked on the server as well as in the "1人赞了" text.
        assertTrue(records.recordDynamicDetail(id).recordtweet.stared);
        click(detail, R.id.dynamic_detail_star_ll);
        waitFor(() -> !texts(detail).contains("1人赞了"));
        // A second click removes the like, bringing the server's count back to 0.
        assertEquals(0, records.recordDynamicDetail(id).recordtweet.stars);
    }

    /** Comment on a record dynamic, reply to a comment and like it. */
    @Test
    public void commentReplyAndLikeComment() throws Throwable {
        login(newMobile());
        String tag = newMobile();
        newDynamic(newRecord("医院" + tag, "3", "cd"), "装修" + tag);
        // The returned user is kept to check later that the first comment is attributed to them.
        UserDto me = login(newMobile());
        RecordDynamicDetailActivity detail = detail("装修" + tag);
        String id = detail.getIntent().getStringExtra("id");
        click(detail, R.id.comment_dynamic_tv);
        write(detail, "进度快" + tag);
        waitFor(() -> texts(detail).contains("进度快" + tag));
        // The toast confirms that the server accepted the comment.
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        login(newMobile());
        RecordDynamicDetailActivity other = detail("装修" + tag);
        see(other, "进度快" + tag);
        View row = withText(other.getWindow().getDecorView(), "进度快" + tag);
        // Walks up from the text to the list's direct child, so the like button found belongs to
        // that comment's row and not to another row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        touch(shown(row, R.id.lineZan));
        // Newest first, so index 0 is still the only comment until the reply is written.
        waitFor(() -> comments(id).get(0).stared);
        // Touching a comment's text opens the comment screen as a reply to it.
        touch(withText(other.getWindow().getDecorView(), "进度快" + tag));
        write(other, "谢谢" + tag);
        waitFor(() -> texts(other).contains("谢谢" + tag));
        List<DynamicCommentz> kept = comments(id);
        assertEquals(me.id, kept.get(1).user.id);
        // After the reply, index 0 is the reply and index 1 the original; the reply's atid, turned
        // into a string, must equal the original's id.
        assertEquals(kept.get(1).id, String.valueOf(kept.get(0).atid));
    }

    /** Favorite, share and delete my record dynamic from its detail page. */
    @Test
    public void favoriteShareAndDeleteRecordDynamic() throws Throwable {
        login(newMobile());
        String tag = newMobile();
        newDynamic(newRecord("厂房" + tag, "2", "cd"), "验收" + tag);
        RecordConstruDynamicListActivity list = dynamics("验收" + tag);
        tapText(list.getWindow().getDecorView(), "验收" + tag);
        RecordDynamicDetailActivity detail = next(list, RecordDynamicDetailActivity.class);
        see(detail, "验收" + tag);
        // A user taps once the loading view is gone: the poll that hides it drops what the screen's handler still holds.
        waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !detail.findViewById(R.id.relaLoad).isShown();
        });
        String id = detail.getIntent().getStringExtra("id");
        // The favorite icon turns selected once the server has answered, which the waitFor
        // observes before the server itself is checked.
        click(detail, R.id.dynamic_detail_collect_iv);
        waitFor(() -> detail.findViewById(R.id.dynamic_detail_collect_iv).isSelected());
        assertTrue(records.recordDynamicDetail(id).recordtweet.favorited);

        click(detail, R.id.dynamic_detail_share_iv);
        clickText(ShadowDialog.getLatestDialog(), "QQ");
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The dynamic's share link uses the "RT" page path with the dynamic id, unlike the "R"
        // path of a record.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/page/RT/" + id));

        click(detail, R.id.tvDelete);
        // Deleting takes two dialogs: the action sheet's "删除" and then the confirmation's "确定".
        clickText(ShadowDialog.getLatestDialog(), "删除");
        clickText(ShadowDialog.getLatestDialog(), "确定");
        waitFor(detail::isFinishing);
        // The list lives inside the records ActivityGroup, so its parent receives the result;
        // without this the list would not be told to drop the row.
        shadowOf(list.getParent()).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        gone(list, "验收" + tag);
    }

    /** See who liked a record dynamic. */
    @Test
    public void seeWhoLikedRecordDynamic() throws Throwable {
        login(newMobile());
        String tag = newMobile();
        newDynamic(newRecord("住宅" + tag, "1", "cd"), "交房" + tag);
        login(newMobile());
        RecordDynamicDetailActivity detail = detail("交房" + tag);
        click(detail, R.id.dynamic_detail_star_ll);
        waitFor(() -> texts(detail).contains("1人赞了"));
        click(detail, R.id.dynamic_more_zan_iv);
        RecordDynamicZaiListActivity likers = next(detail, RecordDynamicZaiListActivity.class);
        // The liker list must show the nickname that the server reports for the first liker.
        see(likers, records.recordDynamicDetail(detail.getIntent().getStringExtra("id")).recordtweet.starz.get(0).nickname);
    }

    /** Edits a field of the form on its own screen, as the form opened it, and hands the text back. */
    private static Activity edit(Activity form, int row, Class<? extends Activity> screen, String text) throws Throwable {
        // The form must start the given screen from this row; next fails if another activity was
        // started.
        click(form, row);
        Activity edit = next(form, screen);
        type(edit, R.id.content_et, text);
        click(edit, R.id.tvRightTitle);
        // The result is handed back whether or not the screen accepted the text, so callers check
        // the toast or whether the screen finished.
        shadowOf(form).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idle();
        // The edit screen is returned so a caller can check that it stayed open after rejecting
        // its input.
        return edit;
    }

    /** Chooses a photo in the system gallery that the photo picker opened. */
    private static void photo(Activity screen) throws Throwable {
        GalleryProxyActivity picker = next(screen, GalleryProxyActivity.class);
        File file = new File(screen.getCacheDir(), "site.png");
        // An 8x8 PNG is written into the cache directory so that a real file sits behind the
        // returned Uri.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        Intent gallery = shadowOf(picker).getNextStartedActivity();
        // The picker has started the system gallery; answering that intent with RESULT_OK and the
        // file's Uri completes the selection.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Waits for the dialog with the message and taps its button. */
    private static void answer(String message, String button) throws Throwable {
        // The dialog may appear only after a server reply, so this waits until the latest dialog
        // is showing and contains the message.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
        clickText(ShadowDialog.getLatestDialog(), button);
    }

    /** Create a record project from the projects tab (warned that the unfinished one freezes), then go on to post. */
    @Test
    public void createRecordProject() throws Throwable {
        login(newMobile());
        String tag = newMobile();
        // An existing unfinished record is what makes the creation warning appear; it must be
        // finished once the new record is created.
        RecordProject old = newRecord("旧楼" + tag, "1", "cd");
        Activity list = records(start(), 1);
        click(list, R.id.publish_dynamic_iv);
        answer("创建新的实录项目后，之前实录项目将无法再更新动态，是否确认创建？", "确定");
        PublishRecordActivity form = next(list, PublishRecordActivity.class);
        edit(form, R.id.record_name_rl, PublishRecordINputNameActivity.class, "新楼" + tag);
        click(form, R.id.record_type_rl);
        // The form reuses its one popup for both the type and region lists.
        pick(form.mPop2, "商业");
        click(form, R.id.record_regin_rl);
        pick(form.mPop2, "重庆");
        edit(form, R.id.record_stage_rl, PublishRecordEditStageActivity.class, "开挖");
        click(form, R.id.record_intro_rl);
        Activity intro = next(form, PublishRecordEditIntroActivity.class);
        type(intro, R.id.content_et, "地下三层");
        click(intro, R.id.ivFace);
        GridView emoticons = (GridView) ((ViewPager) intro.findViewById(R.id.view_epv)).getChildAt(0);
        // Inserting the first emoticon yields the "[微笑]" code that the saved description is
        // checked for below.
        emoticons.performItemClick(emoticons.getChildAt(0), 0, 0);
        click(intro, R.id.tvRightTitle);
        // Delivered by hand, like the other screen results, so the form receives the intro text.
        shadowOf(form).receiveResult(intro.getIntent(), shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        click(form, R.id.add_photo_rl);
        clickText(ShadowDialog.getLatestDialog(), "从相册中选择");
        photo(form);
        // Uploading runs in the background; the form's private uploader is read by reflection so
        // that submitting waits for one finished upload.
        ImagesUploader uploader = ReflectionHelpers.getField(form, "uploader");
        waitFor(() -> uploader.getUploadedImages().size() == 1);
        click(form, R.id.submit_bt);
        answer("实录创建完成，是否立即创建动态？", "确定");
        // The publish screen starts only after the server replies to the dialog's confirmation, so
        // this waits for the started activity.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        PublishRecordDynamicActivity post = next(form, PublishRecordDynamicActivity.class);
        // The label joins the record name and the stage name with a hyphen.
        assertEquals("新楼" + tag + "-开挖", ((TextView) post.findViewById(R.id.publish_dynamic_choose_circle_tv)).getText().toString());

        RecordProject kept = records.getNoFinishRecord().record;
        // The server's formatted structure and region labels must match the entries picked in the
        // form.
        assertEquals(Arrays.asList("新楼" + tag, "商业", "重庆", "开挖"), Arrays.asList(kept.name, kept.structureFormat, kept.regionFormat, kept.stageName));
        assertEquals("[微笑]地下三层", kept.descriptions);
        // The stored image path is a server upload path, which shows that the uploaded photo was
        // saved with the record.
        assertTrue(kept.image.contains("/upload/"));
        // Creating the new record marked the old one finished with "Y".
        assertEquals("Y", records.recordDetail(old.id).record.finish);
    }

    /** The publish screen that the dynamics tab's publish button opens for my unfinished record. */
    private static PublishRecordDynamicActivity publish(Activity list) throws Throwable {
        click(list, R.id.publish_dynamic_iv);
        // The publish screen starts only after the server answers, so the click alone is not
        // enough.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        return next(list, PublishRecordDynamicActivity.class);
    }

    /** Add a stage to my current record from the publish screen. */
    @Test
    public void addStageToCurrentRecord() throws Throwable {
        login(newMobile());
        String tag = newMobile();
        newRecord("隧道" + tag, "4", "cq");
        PublishRecordDynamicActivity post = publish(records(start(), 0));
        TextView label = post.findViewById(R.id.publish_dynamic_choose_circle_tv);
        // A record seeded by newRecord starts in stage "基础", which the label shows.
        assertEquals("隧道" + tag + "-基础", label.getText().toString());
        edit(post, R.id.new_stage_rl, PublishRecordEditStageActivity.class, "掘进");
        waitFor(() -> "阶段创建成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("隧道" + tag + "-掘进", label.getText().toString());
        RecordProject kept = records.getNoFinishRecord().record;
        assertEquals("掘进", kept.stageName);
        // The screen's private stageId must follow the new stage, so the next dynamic is posted
        // into it.
        assertEquals(kept.stageId, ReflectionHelpers.getField(post, "stageId"));
    }

    /** Publish a record dynamic with text, an emoticon and a photo to the current record and stage. */
    @Test
    public void publishRecordDynamic() throws Throwable {
        login(newMobile());
        String tag = newMobile();
        newRecord("水厂" + tag, "4", "cd");
        Activity list = records(start(), 0);
        PublishRecordDynamicActivity post = publish(list);
        type(post, R.id.publish_dynamic_content_tv, "沉淀池" + tag);
        click(post, R.id.ivFace);
        GridView emoticons = (GridView) ((ViewPager) post.findViewById(R.id.view_epv)).getChildAt(0);
        emoticons.performItemClick(emoticons.getChildAt(0), 0, 0);
        GridView images = post.findViewById(R.id.publish_dynamic_image_gv);
        // Cell 0 of the image grid opens the photo source dialog.
        images.performItemClick(images.getChildAt(0), 0, 0);
        clickText(ShadowDialog.getLatestDialog(), "从相册中选择");
        photo(post);
        // "1/1" appears once the one chosen photo has been counted; the test waits for it before
        // publishing.
        waitFor(() -> "1/1".equals(((TextView) post.findViewById(R.id.image_number_tv)).getText().toString()));
        click(post, R.id.tvRightTitle);
        waitFor(post::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The result goes to the ActivityGroup hosting the list so that the list reloads and shows
        // the new dynamic.
        shadowOf(list.getParent()).receiveResult(post.getIntent(), shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
        see(list, "[微笑]沉淀池" + tag, "水厂" + tag);
    }

    /** Manage my record projects from the Me page: the current record and stage, all stages, sort, another project. */
    @Test
    public void manageMyRecordProjects() throws Throwable {
        login(newMobile());
        String tag = newMobile();
        newDynamic(newRecord("甲" + tag, "1", "cd"), "甲动态" + tag);
        RecordProject record = newRecord("乙" + tag, "2", "cd");
        newDynamic(record, "乙一" + tag);
        records.newRecordStage(new PublishRecordStageOut(record.id, "二期"));
        newDynamic(records.getNoFinishRecord().record, "乙二" + tag);
        // Tab 4 is the Me page, which shows the newest dynamic of the current record.
        Activity me = tab(start(), 4);
        see(me, "乙二" + tag);
        click(me, R.id.more_project_rl);
        MyRecordProjectActivity mine = next(me, MyRecordProjectActivity.class);
        // My records page opens on the current record and its current stage, so the first stage's
        // dynamic is hidden.
        see(mine, "乙" + tag, "二期", "乙二" + tag);
        assertFalse(texts(mine).contains("乙一" + tag));

        // On this page the address header holds the stage choice, and "全部" brings in the dynamics
        // of every stage.
        filter(mine, R.id.address_layout, "全部");
        see(mine, "乙一" + tag, "乙二" + tag);
        filter(mine, R.id.sort_layout, "最新发布");
        // Switching the sort to "最新发布" and back to "全部" must keep both dynamics listed.
        filter(mine, R.id.sort_layout, "全部");
        see(mine, "乙一" + tag, "乙二" + tag);
        // The type header here lists projects by name, and picking the other project replaces the
        // shown dynamics.
        filter(mine, R.id.type_layout, "甲" + tag);
        gone(mine, "乙二" + tag);
        see(mine, "甲动态" + tag);
    }

    /** Publishing from the record tabs asks to sign in first; without an unfinished record both open the project form. */
    @Test
    public void publishNeedsSignInThenFormFollowsUnfinishedRecord() throws Throwable {
        // No user is signed in, so the first publish click must open the login screen.
        MainActivity main = start();
        Activity dynamics = records(main, 0);
        click(dynamics, R.id.publish_dynamic_iv);
        next(dynamics, LoginActivity.class);
        // A fresh user has no unfinished record, so both tabs must open the project form instead
        // of the publish screen.
        login(newMobile());
        click(dynamics, R.id.publish_dynamic_iv);
        waitFor(() -> shadowOf(dynamics).peekNextStartedActivity() != null);
        next(dynamics, PublishRecordActivity.class);
        Activity projects = records(main, 1);
        click(projects, R.id.publish_dynamic_iv);
        waitFor(() -> shadowOf(projects).peekNextStartedActivity() != null);
        next(projects, PublishRecordActivity.class);
    }

    /** The project form names the first missing field, then the missing photo; the name screen refuses a blank name. */
    @Test
    public void projectFormChecksFieldsAndPhoto() throws Throwable {
        login(newMobile());
        // The form is launched directly without the splash, so base codes are refreshed and
        // awaited here for the region list.
        Foundations.refresh();
        waitFor(() -> !Code.children(Code.Function.RECORD_REGION).isEmpty());
        PublishRecordActivity form = launch(PublishRecordActivity.class);
        click(form, R.id.submit_bt);
        assertEquals("亲，请填写项目名称", ShadowToast.getTextOfLatestToast());
        // A single space counts as blank: the name screen shows the error and stays open.
        Activity name = edit(form, R.id.record_name_rl, PublishRecordINputNameActivity.class, " ");
        assertEquals("工程项目名称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
        edit(form, R.id.record_name_rl, PublishRecordINputNameActivity.class, "名称");
        click(form, R.id.submit_bt);
        // The check names only the first missing field, which is now the type.
        assertEquals("亲，请选择工程类别", ShadowToast.getTextOfLatestToast());
        click(form, R.id.record_type_rl);
        pick(form.mPop2, "住宅");
        click(form, R.id.record_regin_rl);
        pick(form.mPop2, "北京");
        edit(form, R.id.record_stage_rl, PublishRecordEditStageActivity.class, "阶段");
        edit(form, R.id.record_intro_rl, PublishRecordEditIntroActivity.class, "介绍");
        click(form, R.id.record_intro_rl);
        // The intro screen reopens with the saved text "介绍", two characters of the 500 allowed.
        assertEquals("2/500", text(next(form, PublishRecordEditIntroActivity.class), R.id.tvLengs));
        click(form, R.id.submit_bt);
        assertEquals("请上传项目照片", ShadowToast.getTextOfLatestToast());
        // Every refused submit left the server without an unfinished record.
        assertNull(records.getNoFinishRecord().record);
    }

    /** A record dynamic needs text and at least one uploaded photo. */
    @Test
    public void recordDynamicNeedsTextAndPhoto() throws Throwable {
        login(newMobile());
        RecordProject record = newRecord("空" + newMobile(), "1", "cd");
        // Launched directly with the recordId and stageId extras that the publish flow passes.
        PublishRecordDynamicActivity post = launch(PublishRecordDynamicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublishRecordDynamicActivity.class)
                        .putExtra("recordId", record.id).putExtra("stageId", record.stageId));
        click(post, R.id.tvRightTitle);
        assertEquals("亲，请填写内容", ShadowToast.getTextOfLatestToast());
        type(post, R.id.publish_dynamic_content_tv, "只有文字");
        click(post, R.id.tvRightTitle);
        // Text alone is refused, and the screen stays open.
        assertEquals("请至少选择一张图片", ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());
    }

    /** Liking, commenting and favoriting ask to sign in; only the author of an unfinished record may delete. */
    @Test
    public void detailAsksSignInAndOffersDeleteToAuthorOfUnfinishedRecord() throws Throwable {
        String author = newMobile();
        login(author);
        String tag = newMobile();
        newDynamic(newRecord("旧" + tag, "1", "cd"), "早期" + tag);
        RecordDynamicDetailActivity mine = detail("早期" + tag);
        assertTrue(mine.findViewById(R.id.tvDelete).isShown());
        String id = mine.getIntent().getStringExtra("id");
        // One intent is reused so that each user opens the same dynamic.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RecordDynamicDetailActivity.class).putExtra("id", id);

        Sessions.logout(RuntimeEnvironment.getApplication());
        RecordDynamicDetailActivity guest = launch(RecordDynamicDetailActivity.class, open);
        see(guest, "早期" + tag);
        assertFalse(guest.findViewById(R.id.tvDelete).isShown());
        // Each button must send a guest to the login screen instead of acting.
        for (int button : new int[]{R.id.dynamic_detail_star_ll, R.id.comment_dynamic_tv, R.id.dynamic_detail_collect_iv}) {
            click(guest, button);
            next(guest, LoginActivity.class);
        }
        login(newMobile());
        RecordDynamicDetailActivity other = launch(RecordDynamicDetailActivity.class, open);
        see(other, "早期" + tag);
        assertFalse(other.findViewById(R.id.tvDelete).isShown());
        login(author);
        // Creating another record finishes the old one, so even its author loses the delete
        // action.
        newRecord("新" + tag, "1", "cd");
        RecordDynamicDetailActivity frozen = launch(RecordDynamicDetailActivity.class, open);
        see(frozen, "早期" + tag);
        assertFalse(frozen.findViewById(R.id.tvDelete).isShown());
    }

    /** My own comment can be deleted; commenting on a dynamic deleted meanwhile says so and closes the page. */
    @Test
    public void deleteOwnCommentAndCommentOnDeletedDynamic() throws Throwable {
        login(newMobile());
        String tag = newMobile();
        newDynamic(newRecord("桥" + tag, "4", "cd"), "合龙" + tag);
        RecordDynamicDetailActivity detail = detail("合龙" + tag);
        String id = detail.getIntent().getStringExtra("id");
        // Written straight through the service, so the page shows it only after the UI comment
        // below reloads the list.
        comment(id, "删我" + tag);
        click(detail, R.id.comment_dynamic_tv);
        write(detail, "留我" + tag);
        see(detail, "删我" + tag, "留我" + tag);
        // Touching my own comment offers a delete dialog, followed by a confirmation.
        touch(withText(detail.getWindow().getDecorView(), "删我" + tag));
        clickText(ShadowDialog.getLatestDialog(), "删除");
        clickText(ShadowDialog.getLatestDialog(), "确定");
        gone(detail, "删我" + tag);
        // Only the comment written through the screen remains on the server.
        assertEquals(1, comments(id).size());

        // Deletes the dynamic through the API as type "RT", behind the open page's back.
        RestAPI.call(RestAPI.api(DynamicNewApi.class).deleteEntity(id, "RT"));
        click(detail, R.id.comment_dynamic_tv);
        write(detail, "晚了" + tag);
        // The server reply to the late comment makes the page show this dialog and then close.
        answer("内容不存在或已删除", "确定");
        assertTrue(detail.isFinishing());
    }

    /** From my records, add a stage to the current record, then go on to post in it. */
    @Test
    public void addStageThenPostFromMyRecords() throws Throwable {
        login(newMobile());
        String tag = newMobile();
        newDynamic(newRecord("塔" + tag, "3", "bj"), "塔基" + tag);
        Activity me = tab(start(), 4);
        see(me, "塔基" + tag);
        click(me, R.id.more_project_rl);
        MyRecordProjectActivity mine = next(me, MyRecordProjectActivity.class);
        see(mine, "塔" + tag, "基础");
        // The create-stage button opens the stage screen and, once the result is handed back, adds
        // the stage to the current record.
        edit(mine, R.id.create_stage_bt, PublishRecordEditStageActivity.class, "塔身");
        see(mine, "塔身");
        assertEquals("创建阶段成功", ShadowToast.getTextOfLatestToast());
        click(mine, R.id.create_dynamic_bt);
        waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
        PublishRecordDynamicActivity post = next(mine, PublishRecordDynamicActivity.class);
        assertEquals("塔" + tag + "-塔身", ((TextView) post.findViewById(R.id.publish_dynamic_choose_circle_tv)).getText().toString());
        // The publish screen is given the new stage's id as its stageId extra.
        assertEquals(records.getNoFinishRecord().record.stageId, post.getIntent().getStringExtra("stageId"));
    }
}
