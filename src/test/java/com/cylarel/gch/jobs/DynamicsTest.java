/*
 * Exercises the home feed and the dynamic screens under Robolectric against the test server. Test
 * data is seeded through the app's services and RestAPI (post, comment, rename, likes) as
 * whichever user login() last signed in. The screens are then driven: feed() finds a tab's page
 * inside MainActivity's first tab, row() and content() read cards, and detail() opens a dynamic
 * through its feed card. Screens a card starts for a result are launched by hand from the recorded
 * intent. Their result goes back through result() to the hosted page that opened them, or through
 * receiveResult to a standalone activity. Loads finish asynchronously, so each check after a tap
 * waits with waitFor or settle().
 */
package com.cylarel.gch.jobs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylarel.gch.AdDetailActivity;
import com.cylarel.gch.AppTest;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.MainActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.SHowViewPagerImageActivity;
import com.cylarel.gch.activity.circle.EditCommentActivity;
import com.cylarel.gch.activity.home.DynamicListFragment;
import com.cylarel.gch.activity.home.HomePageActivity;
import com.cylarel.gch.activity.mine.PersonDataDetailActivity;
import com.cylarel.gch.activity.project_circle.DynamicDetailActivity;
import com.cylarel.gch.activity.project_circle.ZaiListActivity;
import com.cylarel.gch.activity.project_circle.publish_dynamic.PublishDynamicChooseCircleActivity;
import com.cylarel.gch.activity.project_circle.publish_dynamic.PublishDynamicNewActivity;
import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.project_circle.DynamicNewApi;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.CommendPager;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;
import com.cylarel.gch.entity.project_circle.PublishDynamic;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.UserService;
import com.cylarel.gch.service.project_circle.CircleServiceNew;
import com.cylarel.gch.service.project_circle.DynamicNewService;
import com.cylarel.gch.session.Sessions;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.finalteam.galleryfinal.GalleryProxyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dynamics feed, a dynamic's detail, comments, likes, favorites, share and publishing. */
public class DynamicsTest extends AppTest {

    /** Browse the feed with its banner, load more, back to top, refresh, and the 热门 tab. */
    @Test
    public void browseFeed() throws Throwable {
        login(newMobile());
        // Eleven posts, newest first: the first page holds a header at position 0 and ten cards,
        // feed 10 at 1 down to feed 1 at 10. Its item count is therefore 11, and feed 0 arrives
        // only with the next page, at position 11.
        String first = post("feed 0", 0);
        for (int i = 1; i < 11; i++) {
            post("feed " + i, 0);
        }
        MainActivity main = main();
        View page = feed(main, "N");
        RecyclerView list = page.findViewById(R.id.main_list);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("feed 10", content(list, 1));
        // The banner loads separately from the cards, so it gets its own wait.
        waitFor(() -> texts(page.findViewById(R.id.banner_pager)).contains("工程汇，建筑人的朋友圈"));
        ((View) withText(page, "工程汇，建筑人的朋友圈").getParent()).findViewById(R.id.img_0).performClick();
        assertEquals(AdDetailActivity.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());

        ((BGARefreshLayout) page.findViewById(R.id.pull_refresh_layout)).beginLoadingMore();
        waitFor(() -> list.getAdapter().getItemCount() > 11);
        assertEquals("feed 0", content(list, 11));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivTop).getVisibility());
        click(page, R.id.ivTop);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, page.findViewById(R.id.ivTop).getVisibility());

        // A post made after the feed loaded appears only once the refresh button reloads it, at
        // position 1 under the header.
        post("feed new", 0);
        click(page, R.id.refresh_dynamic_iv);
        waitFor(() -> "feed new".equals(content(list, 1)));

        // Thirty comments put feed 0 at the head of the 热门 tab, whose list starts its cards at
        // position 0 rather than 1.
        for (int i = 0; i < 30; i++) {
            comment(first, "顶", null);
        }
        // The 热门 switch lives on the main screen's current page activity, not on the feed page
        // view.
        click(main.getLocalActivityManager().getCurrentActivity(), R.id.dynamic_hot_rl);
        RecyclerView hot = feed(main, "RH").findViewById(R.id.main_list);
        waitFor(() -> "feed 0".equals(content(hot, 0)));
        assertEquals("30", text(row(hot, 0), R.id.dynamic_comment_tv));
    }

    /** Like a dynamic on its feed card, see it kept on reload, and unlike it. */
    @Test
    public void likeAndUnlikeOnFeed() throws Throwable {
        login(newMobile());
        post("like me", 0);
        View page = feed(main(), "N");
        RecyclerView list = page.findViewById(R.id.main_list);
        waitFor(() -> "like me".equals(content(list, 1)));
        // Liking turns the counter text into 1; after unliking it shows the label 赞 again rather
        // than 0. Each refresh checks that the server kept the state.
        row(list, 1).findViewById(R.id.dynamic_star_ll).performClick();
        waitFor(() -> "1".equals(text(row(list, 1), R.id.dynamic_star_tv)));
        click(page, R.id.refresh_dynamic_iv);
        waitFor(() -> row(list, 1).findViewById(R.id.dynamic_star_iv).isSelected());
        assertEquals("1", text(row(list, 1), R.id.dynamic_star_tv));
        row(list, 1).findViewById(R.id.dynamic_star_ll).performClick();
        waitFor(() -> "赞".equals(text(row(list, 1), R.id.dynamic_star_tv)));
        click(page, R.id.refresh_dynamic_iv);
        waitFor(() -> !row(list, 1).findViewById(R.id.dynamic_star_iv).isSelected());
    }

    /** Comment on a dynamic from its feed card with the emoticon keyboard. */
    @Test
    public void commentFromFeed() throws Throwable {
        login(newMobile());
        post("comment me", 0);
        MainActivity main = main();
        View page = feed(main, "N");
        RecyclerView list = page.findViewById(R.id.main_list);
        waitFor(() -> "comment me".equals(content(list, 1)));
        click(row(list, 1), R.id.dynamic_comment_ll);
        // The card starts the comment editor for a result from the main activity, and the test
        // launches the editor from that intent itself.
        Intent request = shadowOf((Activity) main).getNextStartedActivityForResult().intent;
        EditCommentActivity edit = launch(EditCommentActivity.class, request);
        type(edit, R.id.comment_words, "好");
        click(edit, R.id.ivFace);
        // The emoticon pager's first child is a grid of emoticons. Choosing the first one appends
        // to the typed text, so the text must grow past the one character typed.
        GridView emoticons = (GridView) ((ViewPager) edit.findViewById(R.id.view_epv)).getChildAt(0);
        emoticons.performItemClick(emoticons.getChildAt(0), 0, 0);
        String typed = text(edit.getWindow().getDecorView(), R.id.comment_words);
        assertTrue(typed.length() > 1);
        click(edit, R.id.tvRightTitle);
        assertTrue(edit.isFinishing());
        result(main, request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor(() -> "1".equals(text(row(list, 1), R.id.dynamic_comment_tv)));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        click(page, R.id.refresh_dynamic_iv);
        waitFor(() -> "1".equals(text(row(list, 1), R.id.dynamic_comment_tv)));
    }

    /** Delete my own dynamic from the feed after confirming. */
    @Test
    public void deleteOwnDynamic() throws Throwable {
        login(newMobile());
        post("keep me", 0);
        post("delete me", 0);
        View page = feed(main(), "N");
        RecyclerView list = page.findViewById(R.id.main_list);
        waitFor(() -> "delete me".equals(content(list, 1)));
        // Deletion asks twice: first a menu with 删除, then a confirmation with 确定.
        click(row(list, 1), R.id.tvDelete);
        clickInDialog("删除");
        clickInDialog("确定");
        // With delete me gone, the older keep me moves up to position 1.
        waitFor(() -> "keep me".equals(content(list, 1)));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A dynamic's detail with its images, likers, hot and all comments (sorted both ways, the
     * second page on scrolling down), and a like on a comment kept on reload.
     */
    @Test
    public void openDetail() throws Throwable {
        // In setup, the author posts with three images, and a second user adds c0 to c10 (c10
        // newest). That user likes c10, since commentIds lists newest first, and likes the dynamic
        // before the author opens the detail.
        String author = newMobile();
        login(author);
        String id = post("detail me", 3);
        login(newMobile());
        for (int i = 0; i < 11; i++) {
            comment(id, "c" + i, null);
        }
        new DynamicNewService().dynamicCommentstar(commentIds(id).get(0));
        RestAPI.call(RestAPI.api(DynamicNewApi.class).dynamicstar(id));
        login(author);
        DynamicDetailActivity detail = detail("detail me");
        RecyclerView list = ((PullToRefreshRecyclerView) detail.findViewById(R.id.pullRecyclerView)).getRefreshableView();
        assertEquals(3, ((GridView) detail.findViewById(R.id.dynamic_detail_image_gv)).getAdapter().getCount());
        assertEquals("1人赞了", text(detail.getWindow().getDecorView(), R.id.dynamic_detail_zan_num_tv));
        // c10 is the one hot comment, and the first page of all comments reaches c1; c0 appears
        // only once rows() scrolls down and the next page loads.
        assertTrue(rows(list).containsAll(Arrays.asList("精彩评论(1)", "c10", "全部评论(11)", "c1")));
        waitFor(() -> rows(list).contains("c0"));
        // The sort switch sits in the sticky header container, and switching the order puts c0,
        // the oldest, at row 4.
        detail.findViewById(R.id.stickyHeadContainer).findViewById(R.id.dynamic_comments_sord_ll).performClick();
        waitFor(() -> "c0".equals(text(row(list, 4), R.id.tvContent)));
        tap(row(list, 4).findViewById(R.id.lineZan));
        waitFor(() -> row(list, 4).findViewById(R.id.ivZan).isSelected());
        // After the like on c0, a pull to refresh reloads the detail, and its hot section then
        // counts two comments.
        pull(detail.findViewById(R.id.pullRecyclerView));
        waitFor(() -> rows(list).contains("精彩评论(2)"));
    }

    /** Reply to someone's comment on the detail page, then delete my reply. */
    @Test
    public void replyToCommentAndDeleteIt() throws Throwable {
        String author = newMobile();
        login(author);
        String id = post("reply here", 0);
        login(newMobile());
        // The commenter's nickname is set before commenting, so the reply hint and the quoted name
        // can be checked against it.
        String nickname = rename("张工");
        comment(id, "first!", null);
        login(author);
        DynamicDetailActivity detail = detail("reply here");
        RecyclerView list = ((PullToRefreshRecyclerView) detail.findViewById(R.id.pullRecyclerView)).getRefreshableView();
        // Row 2 holds the only comment; tapping someone else's comment opens the reply editor with
        // their nickname in the hint.
        tap(row(list, 2));
        Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
        EditCommentActivity edit = launch(EditCommentActivity.class, request);
        assertEquals("回复" + nickname, ((TextView) edit.findViewById(R.id.comment_words)).getHint().toString());
        type(edit, R.id.comment_words, "thanks");
        click(edit, R.id.tvRightTitle);
        shadowOf(detail).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor(() -> rows(list).containsAll(Arrays.asList("全部评论(2)", "thanks", "first!")));
        // After the reply, row 2 is the new reply, which names the comment it answers and quotes
        // its text.
        assertEquals(nickname, text(row(list, 2), R.id.tvCommentName));
        assertEquals("first!", text(row(list, 2), R.id.tvCommentContent));

        // Tapping my own reply offers deletion instead of a reply; afterwards only the first
        // comment's id remains on the server.
        tap(row(list, 2));
        clickInDialog("删除");
        clickInDialog("确定");
        waitFor(() -> rows(list).contains("全部评论(1)") && !rows(list).contains("thanks"));
        assertEquals(Collections.singletonList(commentIds(id).get(0)), commentIds(id));
    }

    /** Add a dynamic to my favorites from its detail, seen again on reopening, and remove it. */
    @Test
    public void favoriteAndUnfavorite() throws Throwable {
        login(newMobile());
        post("keep this", 0);
        DynamicDetailActivity detail = detail("keep this");
        // The collect icon's selected state shows the favorite. Each detail() call opens a new
        // detail, so the state seen there comes from the server.
        click(detail, R.id.dynamic_detail_collect_iv);
        waitFor(() -> detail.findViewById(R.id.dynamic_detail_collect_iv).isSelected());
        assertEquals(detail.getString(R.string.save_successed), ShadowToast.getTextOfLatestToast());
        DynamicDetailActivity again = detail("keep this");
        assertTrue(again.findViewById(R.id.dynamic_detail_collect_iv).isSelected());
        click(again, R.id.dynamic_detail_collect_iv);
        waitFor(() -> !again.findViewById(R.id.dynamic_detail_collect_iv).isSelected());
        assertFalse(detail("keep this").findViewById(R.id.dynamic_detail_collect_iv).isSelected());
    }

    /** Share a dynamic to WeChat: the system share sheet gets its text and link, the share is recorded. */
    @Test
    public void shareDynamic() throws Throwable {
        String mobile = newMobile();
        login(mobile);
        String id = post("share me", 1);
        DynamicDetailActivity detail = detail("share me");
        click(detail, R.id.dynamic_detail_share_iv);
        clickInDialog("微信");
        // The share goes out from the application as a chooser intent whose EXTRA_INTENT is the
        // ACTION_SEND carrying the text and the /page/T/ link.
        Intent sheet = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("share me"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/page/T/" + id));
        // The share record reaches the server asynchronously; String.valueOf turns a null result
        // into the text null instead of throwing.
        waitFor(() -> String.valueOf(server.lastShare(mobile)).contains("\"entityId\":\"" + id + "\",\"entityType\":\"T\""));
    }

    /** See who liked a dynamic, and open a liker's page. */
    @Test
    public void seeWhoLiked() throws Throwable {
        String author = newMobile();
        login(author);
        String id = post("liked", 0);
        login(newMobile());
        String liker = rename("李工");
        // The like is sent straight through the API as the renamed user, so the likers list shows
        // that nickname.
        RestAPI.call(RestAPI.api(DynamicNewApi.class).dynamicstar(id));
        login(author);
        DynamicDetailActivity detail = detail("liked");
        click(detail, R.id.dynamic_more_zan_iv);
        ZaiListActivity likers = next(detail, ZaiListActivity.class);
        waitFor(() -> texts(likers).contains(liker));
        assertEquals("1人赞了", text(likers.getWindow().getDecorView(), R.id.tvTitle));
        ListView list = likers.findViewById(R.id.zar_list);
        // Tapping the first liker opens that user's person page.
        list.performItemClick(list.getChildAt(0), 0, 0);
        next(likers, PersonDataDetailActivity.class);
    }

    /** View a feed card's images full screen, swipe through them and tap to close. */
    @Test
    public void viewImagesFullScreen() throws Throwable {
        login(newMobile());
        post("three photos", 3);
        MainActivity main = main();
        RecyclerView list = feed(main, "N").findViewById(R.id.main_list);
        waitFor(() -> "three photos".equals(content(list, 1)));
        GridView grid = row(list, 1).findViewById(R.id.dynamic_image_gv);
        assertEquals(3, grid.getAdapter().getCount());
        // Tapping the second image opens the viewer at 2/3, counted from 1; moving the pager to
        // item 2 then shows 3/3.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        SHowViewPagerImageActivity viewer = next(main, SHowViewPagerImageActivity.class);
        assertEquals("2/3", text(viewer.getWindow().getDecorView(), R.id.tvIndex));
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        idle();
        assertEquals("3/3", text(viewer.getWindow().getDecorView(), R.id.tvIndex));
        // A tap on the page closes the viewer.
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        assertTrue(viewer.isFinishing());
    }

    /** Publish a dynamic with text, a photo from the gallery and a circle; it heads the feed. */
    @Test
    public void publishDynamic() throws Throwable {
        login(newMobile());
        // Following circle 1 gives the circle chooser two rows: 全部 and that circle.
        new CircleServiceNew().followCircle("1");
        MainActivity main = main();
        View page = feed(main, "N");
        RecyclerView list = page.findViewById(R.id.main_list);
        click(page, R.id.publish_dynamic_iv);
        Intent request = shadowOf((Activity) main).getNextStartedActivityForResult().intent;
        PublishDynamicNewActivity publish = launch(PublishDynamicNewActivity.class, request);
        type(publish, R.id.publish_dynamic_content_tv, "新工地开工");

        click(publish, R.id.publish_dynamic_choose_circle_rl);
        Intent choosing = shadowOf(publish).getNextStartedActivityForResult().intent;
        PublishDynamicChooseCircleActivity choose = launch(PublishDynamicChooseCircleActivity.class, choosing);
        ListView circles = choose.findViewById(R.id.publish_dynamic_choose_circle_lv);
        waitFor(() -> circles.getAdapter() != null && circles.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("全部", "成都建筑圈"), texts(circles));
        circles.performItemClick(circles.getChildAt(1), 1, 1);
        // The chooser's result is handed to the publish screen by hand, and the screen then shows
        // the chosen name.
        shadowOf(publish).receiveResult(choosing, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("成都建筑圈", text(publish.getWindow().getDecorView(), R.id.publish_dynamic_choose_circle_tv));

        GridView photos = publish.findViewById(R.id.publish_dynamic_image_gv);
        // The first cell of the empty photo grid opens a choice dialog, and its album entry starts
        // the gallery proxy through the application.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        clickInDialog("从相册中选择");
        GalleryProxyActivity gallery = launch(GalleryProxyActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Intent picking = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picking.getAction());
        // A 64 by 48 PNG written with ImageIO to the files dir is returned as the picked photo,
        // and the counter then reads 1/1.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "site.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(gallery).receiveResult(picking, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> "1/1".equals(text(publish.getWindow().getDecorView(), R.id.image_number_tv)));

        // The right title button publishes. The screen finishes after success, and its result goes
        // to the feed page, which reloads with the new dynamic on top.
        click(publish, R.id.tvRightTitle);
        waitFor(publish::isFinishing);
        result(main, request, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        waitFor(() -> "新工地开工".equals(content(list, 1)));
        assertEquals("成都建筑圈", text(row(list, 1), R.id.dynamic_circle_name_tv));
        assertEquals(1, ((GridView) row(list, 1).findViewById(R.id.dynamic_image_gv)).getAdapter().getCount());
    }

    /** The 关注 tab asks a signed-out user to log in; signed in, with no follows, it leads to the circles page; it then holds the posts of a followed circle. */
    @Test
    public void followTabNeedsLoginThenLeadsToCircles() throws Throwable {
        // A separate user posts into a new circle through the API, then the session is logged out
        // so that the 关注 tab starts signed out.
        String[] poster = FriendsTest.user("圈里人");
        String circle = OldCirclesTest.circle(poster, "成都建筑圈");
        apiAs(poster[1], "/api/tweet/new", "content", "圈里的动态", "circleId", circle);
        Sessions.logout(RuntimeEnvironment.getApplication());
        MainActivity main = main();
        HomePageActivity home = (HomePageActivity) tab(main, 0);
        click(home, R.id.dynamic_follow_rl);
        assertEquals(LoginActivity.class.getName(),
                shadowOf((Activity) main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Asking for a login leaves the dynamics pager on its first page.
        assertEquals(0, ((ViewPager) home.findViewById(R.id.dynamic_pager)).getCurrentItem());
        login(newMobile());
        click(home, R.id.dynamic_follow_rl);
        View page = feed(main, "F");
        // Signed in but following nothing, the F page shows its empty tip, and the link on it
        // switches the home pager to page 2.
        waitFor(() -> page.findViewById(R.id.layout_tip).getVisibility() == View.VISIBLE);
        assertEquals("暂无关注，赶紧去关注圈子吧", text(page, R.id.no_data_tv));
        click(page, R.id.tvGuanzhu);
        assertEquals(2, ((ViewPager) home.findViewById(R.id.homepage_pager)).getCurrentItem());
        // Following the circle through the API and then refreshing brings the poster's dynamic
        // into the F page.
        api("/api/circle/follow/" + circle);
        click(page, R.id.refresh_dynamic_iv);
        waitFor(() -> texts(page).contains("圈里的动态"));
    }

    /** Publishing while signed out asks for a login, then goes straight on to one publish screen. */
    @Test
    public void publishAfterLogin() throws Throwable {
        MainActivity main = main();
        click(feed(main, "N"), R.id.publish_dynamic_iv);
        Intent request = shadowOf((Activity) main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), request.getComponent().getClassName());
        login(newMobile());
        // A RESULT_OK from the login screen makes the main page start exactly one publish screen;
        // the second read returns null.
        result(main, request, Activity.RESULT_OK, new Intent());
        assertEquals(PublishDynamicNewActivity.class.getName(),
                shadowOf((Activity) main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNull(shadowOf((Activity) main).getNextStartedActivityForResult());
    }

    /** A blank comment, and a dynamic without text or without a photo, are refused. */
    @Test
    public void blankCommentAndDynamicAreRefused() throws Throwable {
        login(newMobile());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditCommentActivity.class);
        // An empty AddCommentOut is enough for the editor to start. Whitespace-only text is
        // refused, and the editor stays open.
        EditCommentActivity edit = launch(EditCommentActivity.class, intent.putExtra("addCommentOut", new AddCommentOut()));
        type(edit, R.id.comment_words, "  ");
        click(edit, R.id.tvRightTitle);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // The publish screen checks for text before it checks for photos.
        PublishDynamicNewActivity publish = launch(PublishDynamicNewActivity.class);
        click(publish, R.id.tvRightTitle);
        assertEquals("亲，请填写内容", ShadowToast.getTextOfLatestToast());
        type(publish, R.id.publish_dynamic_content_tv, "no photo");
        click(publish, R.id.tvRightTitle);
        assertEquals(publish.getString(R.string.at_least_one_image), ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
    }

    /** A comment on a dynamic deleted meanwhile is refused with a message, and the feed reloads without it. */
    @Test
    public void commentOnDeletedDynamic() throws Throwable {
        login(newMobile());
        post("still here", 0);
        String id = post("going away", 0);
        MainActivity main = main();
        View page = feed(main, "N");
        RecyclerView list = page.findViewById(R.id.main_list);
        waitFor(() -> "going away".equals(content(list, 1)));
        // The dynamic is deleted through the API while its card is still on screen, so the client
        // learns of it only when the comment is sent.
        RestAPI.call(RestAPI.api(DynamicNewApi.class).deleteEntity(id, "T"));
        click(row(list, 1), R.id.dynamic_comment_ll);
        Intent request = shadowOf((Activity) main).getNextStartedActivityForResult().intent;
        EditCommentActivity edit = launch(EditCommentActivity.class, request);
        type(edit, R.id.comment_words, "too late");
        click(edit, R.id.tvRightTitle);
        result(main, request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("内容不存在或已删除"));
        clickInDialog("确定");
        // After the message is confirmed, the feed reloads with the remaining post at position 1.
        waitFor(() -> "still here".equals(content(list, 1)));
    }

    /** A like on the detail page shows on the feed card on going back; a deletion there reloads the feed. */
    @Test
    public void detailChangesReachTheFeed() throws Throwable {
        login(newMobile());
        post("older", 0);
        post("from detail", 0);
        MainActivity main = main();
        RecyclerView list = feed(main, "N").findViewById(R.id.main_list);
        waitFor(() -> "from detail".equals(content(list, 1)));
        click(row(list, 1), R.id.dynamic_item_ll);
        Intent request = shadowOf((Activity) main).getNextStartedActivityForResult().intent;
        DynamicDetailActivity detail = launch(DynamicDetailActivity.class, request);
        waitFor(() -> "from detail".equals(text(detail.getWindow().getDecorView(), R.id.dynamic_detail_content_tv)));
        click(detail, R.id.dynamic_detail_zar_iv);
        waitFor(() -> "1".equals(text(detail.getWindow().getDecorView(), R.id.dynamic_detail_star_tv)));
        // Going back through lineLeft sets a result carrying the like; handing it to the feed page
        // updates the card without a refresh.
        click(detail, R.id.lineLeft);
        result(main, request, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("1", text(row(list, 1), R.id.dynamic_star_tv));
        assertTrue(row(list, 1).findViewById(R.id.dynamic_star_iv).isSelected());

        click(row(list, 1), R.id.dynamic_item_ll);
        request = shadowOf((Activity) main).getNextStartedActivityForResult().intent;
        DynamicDetailActivity again = launch(DynamicDetailActivity.class, request);
        // tvDelete becomes visible only after the detail has loaded, so the test waits for it
        // before tapping.
        waitFor(() -> again.findViewById(R.id.tvDelete).getVisibility() == View.VISIBLE);
        click(again, R.id.tvDelete);
        clickInDialog("删除");
        clickInDialog("确定");
        // The detail finishes after the deletion, and its result makes the feed reload, which
        // brings older to position 1.
        waitFor(again::isFinishing);
        result(main, request, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        waitFor(() -> "older".equals(content(list, 1)));
    }

    /** One image shows large; four show two by two with a gap, each opening the viewer at its own place. */
    @Test
    public void detailImageLayouts() throws Throwable {
        login(newMobile());
        post("one image", 1);
        DynamicDetailActivity one = detail("one image");
        assertEquals(View.VISIBLE, one.findViewById(R.id.one_imagez_iv).getVisibility());
        click(one, R.id.one_imagez_iv);
        SHowViewPagerImageActivity single = next(one, SHowViewPagerImageActivity.class);
        // A single image opens the viewer with an empty index.
        assertEquals("", text(single.getWindow().getDecorView(), R.id.tvIndex));

        post("four images", 4);
        DynamicDetailActivity four = detail("four images");
        GridView grid = four.findViewById(R.id.dynamic_detail_image_gv);
        // Four images give five grid cells. The cell at 2 starts nothing, while position 4 opens
        // the fourth image as 4/4.
        assertEquals(5, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertNull(shadowOf(four).getNextStartedActivity());
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        SHowViewPagerImageActivity viewer = next(four, SHowViewPagerImageActivity.class);
        assertEquals("4/4", text(viewer.getWindow().getDecorView(), R.id.tvIndex));
    }

    /** On a feed card, a tap on someone's hot comment replies to it; a tap on mine deletes it from the card. */
    @Test
    public void hotCommentsOnFeedCard() throws Throwable {
        String author = newMobile();
        login(author);
        String id = post("hot talk", 0);
        // Each comment is liked right after it is posted, while it is still the newest, so both
        // become hot comments on the card.
        comment(id, "mine", null);
        new DynamicNewService().dynamicCommentstar(commentIds(id).get(0));
        login(newMobile());
        rename("赵工");
        comment(id, "theirs", null);
        new DynamicNewService().dynamicCommentstar(commentIds(id).get(0));
        login(author);
        MainActivity main = main();
        RecyclerView list = feed(main, "N").findViewById(R.id.main_list);
        waitFor(() -> "hot talk".equals(content(list, 1)));
        ListView hot = row(list, 1).findViewById(R.id.dynamic_comments_lv);
        assertEquals(2, hot.getAdapter().getCount());
        // The order of the two hot comments is not fixed here, so theirs is found by its text and
        // mine is the other row.
        int theirs = texts(hot).get(0).endsWith("theirs") ? 0 : 1;
        hot.performItemClick(hot.getChildAt(theirs), theirs, theirs);
        Intent reply = shadowOf((Activity) main).getNextStartedActivityForResult().intent;
        // Tapping theirs starts a reply that carries the dynamic id and the commenter's nickname.
        AddCommentOut out = (AddCommentOut) reply.getSerializableExtra("addCommentOut");
        assertEquals("赵工", out.atName);
        assertEquals(id, out.id);

        hot.performItemClick(hot.getChildAt(1 - theirs), 1 - theirs, 1 - theirs);
        clickInDialog("删除");
        clickInDialog("确定");
        // Deleting mine from the card leaves its hot list with one entry, and the server keeps one
        // comment.
        waitFor(() -> ((ListView) row(list, 1).findViewById(R.id.dynamic_comments_lv)).getAdapter().getCount() == 1);
        assertTrue(texts(row(list, 1).findViewById(R.id.dynamic_comments_lv)).get(0).endsWith("theirs"));
        assertEquals(1, commentIds(id).size());
    }

    /** The page of the home feed with the tab (N, RH, F), once shown. */
    private static View feed(MainActivity main, String tab) throws Exception {
        // Tab 0 of the main screen is the home page. Its first fragment holds the feed pages as
        // child fragments, told apart by their tab argument.
        FragmentActivity home = (FragmentActivity) tab(main, 0);
        Fragment outer = home.getSupportFragmentManager().getFragments().get(0);
        for (Fragment f : outer.getChildFragmentManager().getFragments()) {
            if (f instanceof DynamicListFragment && tab.equals(f.getArguments().getString("tab"))) {
                // A page's view exists only after its fragment is created, hence the wait before
                // returning; if no fragment matches, the test ends with an AssertionError.
                waitFor(() -> f.getView() != null && f.getView().findViewById(R.id.main_list) != null);
                return f.getView();
            }
        }
        throw new AssertionError("no feed page " + tab);
    }

    /** The texts of all the list's rows, scrolling down through them and back to the top. */
    private static List<String> rows(RecyclerView list) {
        // A position whose row comes back null adds no texts, and the final row(list, 0) puts the
        // list back at the top for later reads.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            out.addAll(row == null ? Collections.<String>emptyList() : texts(row));
        }
        row(list, 0);
        return out;
    }

    /** The content shown on the feed card at the position, or null while there is none. */
    private static String content(RecyclerView list, int position) {
        // Returns null rather than failing while the list is still shorter than the position, so
        // waits can poll it before loading ends.
        View row = list.getAdapter().getItemCount() <= position ? null : row(list, position);
        return row == null ? null : text(row, R.id.dynamic_content_tv);
    }

    /**
     * idle runs what the click posted on the main looper before the next step.
     */
    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    /** Taps the button with the text in the dialog shown last (the text's view or its row). */
    private static void clickInDialog(String text) {
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /**
     * Hands the finished screen's result back to the main screen's current page, which opened it
     * (what the platform's ActivityGroup does: Robolectric does not record the page as the target).
     */
    private static void result(MainActivity main, Intent request, int code, Intent data) {
        // The main screen hosts its pages as local activities, so the result goes to the page that
        // the LocalActivityManager reports as current.
        shadowOf(main.getLocalActivityManager().getCurrentActivity()).receiveResult(request, code, data);
        idle();
    }

    /** Taps the view inside a list row as a finger would (for item-touch listeners). */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // not a double tap
        touch(view);
    }

    /** Opens the detail of the dynamic on top of the feed, as a tap on its card does. */
    private static DynamicDetailActivity detail(String content) throws Exception {
        // Always opens a fresh main screen, and the dynamic must be the newest on the N feed, at
        // position 1 under the header.
        MainActivity main = main();
        RecyclerView list = feed(main, "N").findViewById(R.id.main_list);
        waitFor(() -> content.equals(content(list, 1)));
        click(row(list, 1), R.id.dynamic_item_ll);
        DynamicDetailActivity detail = next(main, DynamicDetailActivity.class);
        RecyclerView comments = ((PullToRefreshRecyclerView) detail.findViewById(R.id.pullRecyclerView)).getRefreshableView();
        // Both the content and the comment header must be shown; settle() then lets pending loads
        // finish before the caller reads or taps.
        waitFor(() -> content.equals(text(detail.getWindow().getDecorView(), R.id.dynamic_detail_content_tv))
                && rows(comments).toString().contains("全部评论("));
        settle();
        return detail;
    }

    /** Waits until no reply has reached the main thread for 300 ms (the detail loads itself twice on worker threads). */
    private static void settle() throws InterruptedException {
        // quiet counts consecutive idle checks taken 50 ms apart and drops to 0 on any pending
        // message, so six in a row make 300 ms.
        for (int quiet = 0; quiet < 6; ) {
            Thread.sleep(50);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            idle();
        }
    }

    /** Comments on the dynamic as the signed-in user, in reply to the comment when one is given. */
    private static void comment(String id, String content, String atId) throws Throwable {
        // A null atId posts a top-level comment.
        AddCommentOut out = new AddCommentOut();
        out.id = id;
        out.content = content;
        out.atId = atId;
        new DynamicNewService().addComment(out);
    }

    /** The ids of the dynamic's comments, newest first. */
    private static List<String> commentIds(String id) throws Throwable {
        // Only the one page that moreComment returns for this pager is read.
        CommendPager pager = new CommendPager(1);
        List<String> ids = new ArrayList<>();
        for (DynamicCommentz c : new DynamicNewService().moreComment(id, pager).comments) {
            ids.add(c.id);
        }
        return ids;
    }

    /** Pulls the list down from its top and lets go, as a finger does to refresh it. */
    private static void pull(View view) {
        ((PullToRefreshRecyclerView) view).getRefreshableView().scrollToPosition(0);
        idle();
        pullDown(view);
    }

    /** Gives the signed-in user the nickname, and returns it. */
    private static String rename(String nickname) throws Throwable {
        // The session's user object is changed and sent back through UserService, so other users
        // see the new nickname.
        UserDto user = Sessions.getCurrentUser(RuntimeEnvironment.getApplication());
        user.nickname = nickname;
        new UserService().update(user);
        return nickname;
    }

    /** Publishes a dynamic as the signed-in user, with that many images; returns its id. */
    private static String post(String content, int images) throws Throwable {
        PublishDynamic p = new PublishDynamic();
        p.content = content;
        StringBuilder urls = new StringBuilder();
        // Builds a comma-joined list: three images give
        // /files/img/0.png,/files/img/1.png,/files/img/2.png.
        for (int i = 0; i < images; i++) {
            urls.append(i == 0 ? "" : ",").append("/files/img/").append(i).append(".png");
        }
        p.imagez = urls.toString();
        new CircleServiceNew().addCircle(p);
        // The first tweet in the user's list is taken as the one just published.
        return RestAPI.call(RestAPI.api(DynamicNewApi.class).getallTweet(
                Collections.<String, Object>singletonMap("uid", Sessions.getUserId()))).tweets.get(0).id;
    }
}
