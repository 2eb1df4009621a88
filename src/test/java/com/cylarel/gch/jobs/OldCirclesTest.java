/*
 * Robolectric tests that drive the app's older circle, news, favorites, profile and map screens
 * through their real views, after first seeding data through apiAs calls made as a test user. Each
 * test calls user with a nickname, posts, follows or comments through the API, launches a screen,
 * and then polls with waitFor until the asynchronous load shows the expected rows before it clicks
 * any further. The private helpers find pager pages, rows and row texts, and circle and tweet look
 * up ids from the API so that no test depends on a fixed id. PlacesGeocoder replaces the platform
 * Geocoder in the two map tests. Those tests assign its static places list before any lookup,
 * because every lookup returns that list.
 */
package com.cylarel.gch.jobs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.cylarel.gch.AppTest;
import com.cylarel.gch.CircleTabActivity;
import com.cylarel.gch.EditUserInfoActivity;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.LoginChooseCityCircleActivity;
import com.cylarel.gch.LoginChooseRecommendCircleActivity;
import com.cylarel.gch.MainActivity;
import com.cylarel.gch.MapChooseActivity;
import com.cylarel.gch.MyFavoritesEmploymentActivity;
import com.cylarel.gch.MyFavoritesProjectActivity;
import com.cylarel.gch.MyFavoritesRecruitmentActivity;
import com.cylarel.gch.MyFavoritesSecondhandActivity;
import com.cylarel.gch.ShowMapActivity;
import com.cylarel.gch.UserInfoActivity;
import com.cylarel.gch.activity.circle.CircleNewsDetailActivity;
import com.cylarel.gch.activity.circle.CommentMoreActivity;
import com.cylarel.gch.activity.history.MyHistoryEmploymentActivity;
import com.cylarel.gch.activity.history.MyHistoryProjectActivty;
import com.cylarel.gch.activity.history.MyHistoryRecruitmentActivity;
import com.cylarel.gch.activity.history.MyHistorySecondhandActivity;
import com.cylarel.gch.activity.record.RecordDynamicCommentsListActivity;
import com.cylarel.gch.entity.Address2;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.UserService;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.ProgressDialogUtils;
import com.cylarel.gch.utils.ShareDialog;
import com.cylarel.gch.session.Foundations;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.NoticeDetailActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.project_circle.AccusationActivity;
import com.cylarel.gch.activity.project_circle.AllMyCircleListByTypeActivity;
import com.cylarel.gch.activity.project_circle.CircleDetailHomeActivity;
import com.cylarel.gch.activity.project_circle.CircleIntroduceActivity;
import com.cylarel.gch.activity.project_circle.DynamicCommentslistActivity;
import com.cylarel.gch.activity.project_circle.DynamicDetailActivity;
import com.cylarel.gch.activity.project_circle.ProjectCircleHomeActivity;
import com.cylarel.gch.activity.project_circle.circle_home.HotCircleFragment;
import com.cylarel.gch.activity.project_circle.circle_home.MyCircleFragment;
import com.cylarel.gch.entity.project_circle.Circle;
import com.cylarel.gch.view.HorizontalListView;
import com.cylarel.gch.activity.project_circle.publish_dynamic.PublishDynamicChooseAddActivity;
import com.cylarel.gch.activity.project_circle.publish_dynamic.PublishDynamicChooseTagsActivity;
import com.cylarel.gch.activity.project_circle.publish_dynamic.PublishDynamicNewActivity;
import com.cylarel.gch.activity.search.SearchDynamicResultActivity;
import com.cylarel.gch.activity.search.SearchHomeActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static com.cylarel.gch.jobs.FriendsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older circle screens, reports, publish helpers, search, news, favorites, profile and maps. */
public class OldCirclesTest extends AppTest {

    /** The old circle home: newest and hot dynamics with the banner, like one, publish and search. */
    @Test
    public void browseOldCircleHome() throws Throwable {
        String[] me = user("圈主页");
        // The dynamic goes into the circle found by name and carries one image path, so the newest
        // feed's first row should show this content with a one-cell image grid.
        apiAs(me[1], "/api/tweet/new", "content", "首页最新一条", "circleId", circle(me, "成都建筑圈"), "imagez", "/files/img/site.png");
        ProjectCircleHomeActivity home = launch(ProjectCircleHomeActivity.class);
        // Page 0 of the home pager is the newest feed; list waits until the pager's current item
        // is that index before it looks for the page.
        RecyclerView newest = list(home, 0);
        // The feed loads off the main thread, so the test polls until row 0 holds this post's
        // text; checking the count alone could pass on older posts already in the feed.
        waitFor(() -> newest.getAdapter().getItemCount() > 0 && "首页最新一条".equals(text(row(newest, 0), R.id.dynamic_content_tv)));
        assertEquals(1, ((GridView) row(newest, 0).findViewById(R.id.dynamic_image_gv)).getAdapter().getCount());
        // Tapping the star area likes the dynamic, and the counter should read "1" once the like
        // request has been answered.
        row(newest, 0).findViewById(R.id.dynamic_star_ll).performClick();
        waitFor(() -> "1".equals(text(row(newest, 0), R.id.dynamic_star_tv)));
        // Tapping the hot tab moves the pager to page 1, and fragment waits for that before it
        // returns the visible page.
        click(home, R.id.project_home_hot_rl);
        RecyclerView hot = list(home, 1);
        waitFor(() -> hot.getAdapter().getItemCount() > 0);
        // The banner pager sits inside the hot page's own view, and it gets an adapter only after
        // its data has loaded, so both conditions are polled.
        ViewPager banner = ((Fragment) fragment(home, 1)).getView().findViewById(R.id.hot_circle_pager);
        waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() > 0);
        noWorkerOf(HotCircleFragment.class);
        // Each icon starts a screen; next checks which activity the home screen started.
        click(home, R.id.project_home_release_iv);
        next(home, PublishDynamicNewActivity.class);
        click(home, R.id.project_home_search_iv);
        next(home, SearchHomeActivity.class);
        // a refused unstar closes the wait and keeps the star
        Sessions.logout(RuntimeEnvironment.getApplication());
        row(newest, 0).findViewById(R.id.dynamic_star_ll).performClick();
        waitFor(() -> !ProgressDialogUtils.isShowing());
        assertEquals("1", text(row(newest, 0), R.id.dynamic_star_tv));
        // the pages made again after a rotation keep their feeds
        ActivityController<ProjectCircleHomeActivity> turned = Robolectric.buildActivity(ProjectCircleHomeActivity.class).setup();
        turned.recreate();
        RecyclerView again = list(turned.get(), 0);
        waitFor(() -> again.getAdapter().getItemCount() > 0 && "首页最新一条".equals(text(row(again, 0), R.id.dynamic_content_tv)));
        // Ending the rebuilt activity through pause, stop and destroy releases it after the check.
        turned.pause().stop().destroy();
    }

    /** All city circles by type from the old circle page, and a circle opened from there. */
    @Test
    public void listCityCirclesByType() throws Throwable {
        user("同城圈");
        // With the type extra "T", the screen titles itself "同城圈" and lists exactly two circles.
        AllMyCircleListByTypeActivity all = launch(AllMyCircleListByTypeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AllMyCircleListByTypeActivity.class).putExtra("type", "T"));
        ListView list = all.findViewById(R.id.all_my_circles_lv);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("同城圈", text(all, R.id.tv_title));
        // Each row is built with getView and all its texts are collected, because the two circles
        // can arrive in either order; containsAll checks both names whatever the order.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            names.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        assertTrue(names.toString(), names.containsAll(Arrays.asList("成都建筑圈", "重庆建筑圈")));
        // performItemClick with row 0's view and position 0 fires the list's item listener, which
        // should open that circle's page.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        next(all, CircleDetailHomeActivity.class);
        noWorkerOf(CircleDetailHomeActivity.class);
    }

    /** My circles on the old circle page: the one I follow, and the city and project circles. */
    @Test
    public void myCirclesOnOldCircleHome() throws Throwable {
        String[] me = user("我的圈");
        String followed = circle(me, "重庆建筑圈");
        // Following one circle through the API before launch means the horizontal strip of my
        // circles should hold exactly one entry.
        apiAs(me[1], "/api/circle/follow/" + followed);
        ProjectCircleHomeActivity home = launch(ProjectCircleHomeActivity.class);
        // The circle tab moves the pager to page 3, where the MyCircleFragment page holds the
        // strip and the city and project lists.
        click(home, R.id.project_home_circle_rl);
        View page = ((MyCircleFragment) fragment(home, 3)).getView();
        HorizontalListView mine = page.findViewById(R.id.my_circle_hlv);
        ListView cities = page.findViewById(R.id.my_circle_city_circle_xlv);
        ListView projects = page.findViewById(R.id.my_circle_recommend_circle_xlv);
        waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, mine.getVisibility());
        // The two city rows may come in either order, so their first texts are compared as a set
        // and not by position.
        assertTrue(Arrays.asList(item(cities, 0), item(cities, 1)).containsAll(Arrays.asList("成都建筑圈", "重庆建筑圈")));
        assertEquals("天府新区项目圈", item(projects, 0));
        ((ViewGroup) mine.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(followed, next(home, CircleDetailHomeActivity.class).getIntent().getStringExtra("id"));
    }

    /** After login, follow a city circle and then a recommended one to reach the main screen; both kept. */
    @Test
    public void followCirclesAfterLogin() throws Throwable {
        String[] me = user("新用户");
        LoginChooseCityCircleActivity city = launch(LoginChooseCityCircleActivity.class);
        GridView cities = city.findViewById(R.id.circle_gv);
        // Two city circles are offered; tapping next before following any of them only shows the
        // toast and stays on this screen.
        waitFor(() -> cities.getAdapter().getCount() == 2);
        click(city, R.id.next_bt);
        assertEquals("最少加入1个地区圈子", ShadowToast.getTextOfLatestToast());
        // Each cell's submit button follows that circle, and the "关注成功" toast marks the server's
        // answer.
        cities.getAdapter().getView(0, null, cities).findViewById(R.id.submit_bt).performClick();
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        click(city, R.id.next_bt);
        LoginChooseRecommendCircleActivity recommend = next(city, LoginChooseRecommendCircleActivity.class);
        GridView projects = recommend.findViewById(R.id.circle_gv);
        waitFor(() -> projects.getAdapter().getCount() > 0);
        click(recommend, R.id.next_bt);
        assertEquals("最少加入1个主题圈子", ShadowToast.getTextOfLatestToast());
        projects.getAdapter().getView(0, null, projects).findViewById(R.id.submit_bt).performClick();
        // On the recommended screen, the follow is confirmed by the adapter item's followed flag
        // turning true, not by a toast.
        waitFor(() -> ((Circle) projects.getAdapter().getItem(0)).followed);
        click(recommend, R.id.next_bt);
        next(recommend, MainActivity.class);
        // The follows total from /api/circle counts both follows made here, the city circle and
        // the recommended one.
        assertEquals(2, apiAs(me[1], "/api/circle").getAsJsonObject("follows").get("total").getAsInt());
    }

    /** An old circle's page with its notice; follow it, kept on reload; its introduction lists its admins and me. */
    @Test
    public void followOldCircleAndReadItsNotice() throws Throwable {
        String[] me = user("圈成员");
        String id = circle(me, "天府新区项目圈");
        tweet(me, id, "项目圈里的动态");
        CircleDetailHomeActivity page = circlePage(id);
        assertEquals("天府新区项目圈", text(page, R.id.circle_detail_name_tv));
        RecyclerView list = page.findViewById(R.id.main_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0 && "项目圈里的动态".equals(text(row(list, 0), R.id.dynamic_content_tv)));
        // The notice title must be non-empty, because later steps compare the rotated title
        // against it.
        String notice = text(page, R.id.circle_detail_notice_title_tv);
        assertTrue(notice.length() > 0);
        // Tapping the notice title opens its detail, and the detail's texts include the same
        // title.
        click(page, R.id.circle_detail_notice_title_tv);
        assertTrue(texts(next(page, NoticeDetailActivity.class)).contains(notice));
        // The second tap comes before the title has rotated, so it must open the same notice
        // again.
        click(page, R.id.circle_detail_notice_title_tv); // tapped again before the title turns
        assertTrue(texts(next(page, NoticeDetailActivity.class)).contains(notice));
        // the title turns without holding the main thread, and stops once the page is closed
        long start = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(System.nanoTime() - start < 400_000_000L);
        // After five simulated seconds the title shows a different notice than before.
        assertNotEquals(notice, text(page, R.id.circle_detail_notice_title_tv));
        // A second page, built through a controller, is destroyed once its first notice shows;
        // five more simulated seconds must leave its title unchanged, so rotation stops when the
        // page is destroyed.
        ActivityController<CircleDetailHomeActivity> closed = Robolectric.buildActivity(CircleDetailHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CircleDetailHomeActivity.class).putExtra("id", id)).setup();
        waitFor(() -> notice.equals(text(closed.get(), R.id.circle_detail_notice_title_tv)));
        closed.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(notice, text(closed.get(), R.id.circle_detail_notice_title_tv));
        // The label starts as "关注"; after the tap it reads "已关注", and a newly loaded page shows
        // the same, so the follow is stored on the server.
        assertEquals("关注", text(page, R.id.circle_detail_follow_tv));
        click(page, R.id.circle_detail_follow_rl);
        waitFor(() -> "已关注".equals(text(page, R.id.circle_detail_follow_tv)));
        assertEquals("已关注", text(circlePage(id), R.id.circle_detail_follow_tv));
        // The top area opens the introduction, whose texts must include my nickname and the two
        // admins' names.
        click(page, R.id.circle_detail_top_rl);
        CircleIntroduceActivity intro = next(page, CircleIntroduceActivity.class);
        waitFor(() -> texts(intro).containsAll(Arrays.asList("圈成员", "天府圈主", "天府副圈主")));
        assertEquals("天府新区项目圈详情", text(intro, R.id.tv_title));
        // The right title button must open a ShareDialog that is showing.
        click(intro, R.id.btn_title_right);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        // Tapping follow while already following asks for confirmation; the dialog's ok button
        // unfollows, and both the introduction and a newly loaded page go back to "关注".
        click(intro, R.id.circle_detail_follow_rl);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle();
        waitFor(() -> "关注".equals(text(intro, R.id.circle_detail_follow_tv)));
        assertEquals("关注", text(circlePage(id), R.id.circle_detail_follow_tv));
    }

    /** Report a dynamic with a chosen reason; the stand-in keeps the report. */
    @Test
    public void reportDynamicWithReason() throws Throwable {
        String[] me = user("举报人");
        String tweet = tweet(me, circle(me, "重庆建筑圈"), "可疑广告");
        AccusationActivity report = launch(AccusationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccusationActivity.class).putExtra("id", tweet));
        assertEquals("举报", text(report, R.id.tv_title));
        // The chosen option is sent as the reason text "虚假信息".
        click(report, R.id.accuse_reason_fake);
        click(report, R.id.accuse_submit_bt);
        // The screen finishes at once on submit, while the toast appears only after the request
        // completes, so the finish is checked first and the toast is polled.
        assertTrue(report.isFinishing());
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        // lastAccusation returns the JSON the server kept for the user's third entry. It must
        // carry this dynamic's id, entity type "T" and the reason text.
        String kept = server.lastAccusation(me[2]);
        assertTrue(kept, kept.contains("\"entityId\":\"" + tweet + "\",\"entityType\":\"T\",\"reason\":\"虚假信息\""));
    }

    /** Reporting needs a sign-in: signed out, the report opens the sign-in and nothing is sent. */
    @Test
    public void reportWhenSignedOutAsksToSignIn() throws Throwable {
        String[] me = user("未登录");
        String tweet = tweet(me, circle(me, "重庆建筑圈"), "登出后举报");
        // Signing out after the post was made means the submit opens LoginActivity, and the server
        // keeps no report for this user.
        Sessions.logout(RuntimeEnvironment.getApplication());
        AccusationActivity report = launch(AccusationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccusationActivity.class).putExtra("id", tweet));
        click(report, R.id.accuse_submit_bt);
        next(report, LoginActivity.class);
        assertEquals(null, server.lastAccusation(me[2]));
    }

    /** Pick a tag for a dynamic from the stand-in's tags, or keep what was typed. */
    @Test
    public void chooseTagForDynamic() throws Throwable {
        user("选标签");
        PublishDynamicChooseTagsActivity tags = launch(PublishDynamicChooseTagsActivity.class);
        ListView list = tags.findViewById(R.id.choose_tag_lv);
        // Five tags are loaded; typing "安" narrows the list so that row 0 is the typed text itself
        // and row 1 is the matching tag "安全".
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        type(tags, R.id.choose_tag_search_ed, "安");
        assertEquals(Arrays.asList("安", "安全"), Arrays.asList(item(list, 0), item(list, 1)));
        // Picking row 1 sets RESULT_OK and hands the tag back in the "tag" extra.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(tags).getResultCode());
        assertEquals("安全", shadowOf(tags).getResultIntent().getStringExtra("tag"));
    }

    /** Pick where a dynamic was written among the places near me, or none. */
    @Test
    public void chooseLocationForDynamic() throws Throwable {
        String[] me = user("选位置");
        // A part of newMobile() from index 7 on is built into the address, so the row checked
        // below is the one this post created.
        String place = "春熙路" + newMobile().substring(7) + "号";
        // The post sits at 30.6571, 104.0808 and the chooser opens at 30.6570, 104.0810. That is
        // about 0.0001° of latitude (about 11 m) and 0.0002° of longitude (about 19 m at this
        // latitude) away, so the place counts as nearby.
        apiAs(me[1], "/api/tweet/new", "content", "逛街", "address", place, "latitude", "30.6571", "longitude", "104.0808");
        PublishDynamicChooseAddActivity choose = launch(PublishDynamicChooseAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublishDynamicChooseAddActivity.class)
                        .putExtra("mLatitude", 30.6570).putExtra("mLongitude", 104.0810));
        ListView list = choose.findViewById(R.id.choode_addr_lv);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // Row 0 is the "不显示位置" choice. Row 1's first text holds the place on two lines, which is
        // why it equals the place, a newline and the place again.
        assertEquals("不显示位置", item(list, 0));
        assertEquals(place + "\n" + place, item(list, 1));
        // Picking row 1 returns RESULT_OK with only the plain address in the "address" extra.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals(place, shadowOf(choose).getResultIntent().getStringExtra("address"));
    }

    /** All comments of a dynamic: add one, like one, sort oldest first; signed out, replying to a hot one asks to sign in. */
    @Test
    public void commentAndLikeInAllComments() throws Throwable {
        String[] other = user("先评论");
        String tweet = tweet(other, circle(other, "成都建筑圈"), "讨论浇筑时间");
        // The first user's comment "早上浇" exists before the screen opens, so the all-comments list
        // starts with one row.
        apiAs(other[1], "/api/tweet/comment", "id", tweet, "content", "早上浇");
        // The screen is opened after this second user is made, and the new comment and the like
        // below are its actions.
        user("后评论");
        DynamicCommentslistActivity comments = launch(DynamicCommentslistActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DynamicCommentslistActivity.class).putExtra("id", tweet));
        ListView all = comments.findViewById(R.id.all_comment_list);
        waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == 1);
        click(comments, R.id.comment_dynamic_rl);
        comment(comments, "晚上浇");
        // The list shows newest first, so the new comment "晚上浇" lands at row 0 and the earlier one
        // moves to row 1.
        waitFor(() -> all.getAdapter().getCount() == 2);
        assertEquals("晚上浇", commentText(all, 0));
        // Liking row 1 likes "早上浇"; its counter is read from a freshly built row view until it
        // shows "1".
        all.getAdapter().getView(1, null, all).findViewById(R.id.dynamic_detail_publish_zan_ll).performClick();
        waitFor(() -> "1".equals(text(all.getAdapter().getView(1, null, all), R.id.dynamic_detail_publish_zan_nummber_tv)));
        // Sorting flips the order to oldest first, so "早上浇" must come to row 0 only after the
        // reload has been applied.
        sort(comments, () -> "早上浇".equals(commentText(all, 0)));
        ListView hot = comments.findViewById(R.id.hot_comment_list);
        // The liked comment is the one the hot list must show.
        waitFor(() -> hot.getAdapter().getCount() == 1 && "早上浇".equals(commentText(hot, 0)));
        Sessions.logout(RuntimeEnvironment.getApplication());
        // The same intent is launched again after signing out; tapping the hot comment to reply
        // must then open LoginActivity.
        DynamicCommentslistActivity signedOut = launch(DynamicCommentslistActivity.class, comments.getIntent());
        ListView hotShown = signedOut.findViewById(R.id.hot_comment_list);
        waitFor(() -> hotShown.getAdapter().getCount() == 1);
        hotShown.getAdapter().getView(0, null, hotShown).findViewById(R.id.item_ll).performClick();
        next(signedOut, LoginActivity.class);
    }

    /** The old dynamics search finds by keyword and opens a found dynamic. */
    @Test
    public void searchDynamicsByKeyword() throws Throwable {
        String[] me = user("搜动态");
        // The keyword takes a part of newMobile() from index 6 on, so the search matches only the
        // dynamic posted here.
        String word = "旧搜索" + newMobile().substring(6);
        tweet(me, circle(me, "成都建筑圈"), word + "的内容");
        SearchDynamicResultActivity search = launch(SearchDynamicResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchDynamicResultActivity.class).putExtra("content", word));
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.search_result_lv)).getRefreshableView();
        // The one found dynamic gives three adapter entries; it sits at position 1, with one entry
        // on each side.
        waitFor(() -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(word + "的内容", text(row, R.id.dynamic_content_tv));
        // Tapping the row's item area opens the dynamic's detail screen.
        row.findViewById(R.id.dynamic_item_ll).performClick();
        next(search, DynamicDetailActivity.class);
    }

    /** The old all-comments screen of a record dynamic: add a comment and see it listed, and another on reload. */
    @Test
    public void commentInRecordDynamicComments() throws Throwable {
        String[] me = user("实录评论");
        // The record is made with one stage, "基础"; the first listed record and its first stage
        // supply the ids for the record dynamic.
        apiAs(me[1], "/api/record/new", "name", "旧评论实录", "stageName", "基础");
        JsonObject record = apiAs(me[1], "/api/record/all").getAsJsonArray("records").get(0).getAsJsonObject();
        apiAs(me[1], "/api/record/tweet/new", "recordId", record.get("id").getAsString(), "content", "垫层完成",
                "stageId", record.getAsJsonArray("stages").get(0).getAsJsonObject().get("id").getAsString(), "imagez", "/files/img/a.png");
        // The record dynamic's id is read back from the record's tweet list, taking the first
        // entry.
        String tweet = apiAs(me[1], "/api/record/tweet", "recordId", record.get("id").getAsString())
                .getAsJsonArray("recordtweets").get(0).getAsJsonObject().get("id").getAsString();
        RecordDynamicCommentsListActivity comments = launch(RecordDynamicCommentsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordDynamicCommentsListActivity.class).putExtra("id", tweet));
        // The screen counts as loaded once its tip layout is shown, before any comment exists.
        waitFor(() -> comments.findViewById(R.id.layout_tip).isShown());
        click(comments, R.id.comment_dynamic_rl);
        comment(comments, "强度够了");
        ListView all = comments.findViewById(R.id.all_comment_list);
        waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == 1 && "强度够了".equals(commentText(all, 0)));
        // The API must report exactly one stored comment, the one sent from the screen.
        assertEquals(1, apiAs(me[1], "/api/record/tweet/" + tweet + "/comment").getAsJsonArray("recordcomments").size());
        // A second comment is added through the API behind the screen's back, so it appears only
        // after sort reloads the list.
        apiAs(me[1], "/api/record/tweet/comment", "id", tweet, "content", "再养护三天");
        sort(comments, () -> all.getAdapter().getCount() == 2);
    }

    /**
     * Taps the sort header of an all-comments screen, which reloads the list; the rows the list
     * shows change only once the main thread runs, where the list reads them.
     */
    private static void sort(Activity comments, Callable<Boolean> reloaded) throws Exception {
        // Sleeping 500 ms without running the main looper leaves a background load time to finish.
        // The condition must still be false then, which shows the adapter's rows change only on
        // the main thread and never from the worker.
        comments.findViewById(R.id.sord_ll).performClick();
        Thread.sleep(500);
        assertFalse(reloaded.call());
        waitFor(reloaded);
    }

    /** The old news channels: open a post, like it, add it to favorites and report it. */
    @Test
    public void readLikeKeepAndReportNews() throws Throwable {
        String[] me = user("看资讯");
        CircleNewsDetailActivity detail = news();
        // The like count changes at once on tap, with no wait, and a reopened screen later shows
        // the stored "赞(1)".
        assertEquals("赞(0)", text(detail, R.id.news_stars_text));
        click(detail, R.id.news_stars);
        assertEquals("赞(1)", text(detail, R.id.news_stars_text));
        click(detail, R.id.action_collect);
        waitFor(() -> "已经收藏".equals(ShadowToast.getTextOfLatestToast()));
        click(detail, R.id.action_report);
        // The report asks for confirmation; its positive button sends the report, which the server
        // keeps with entity type "N".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.lastAccusation(me[2]).contains("\"entityType\":\"N\""));
        CircleNewsDetailActivity again = launch(CircleNewsDetailActivity.class, detail.getIntent());
        waitFor(() -> "赞(1)".equals(text(again, R.id.news_stars_text)));
        // Favorites of type "N" must hold exactly one entry, the post collected here.
        assertEquals(1, apiAs(me[1], "/api/user/myFavorite", "entityType", "N").getAsJsonArray("favorites").size());
    }

    /** Comment on a news post, reply to the comment, and see both under more comments. */
    @Test
    public void commentAndReplyOnNews() throws Throwable {
        user("评资讯");
        CircleNewsDetailActivity detail = news();
        click(detail, R.id.action_comment);
        // comment sends the text through the screen's input; the new comment then shows among the
        // detail's texts.
        comment(detail, "新规要学");
        waitFor(() -> texts(detail).contains("新规要学"));
        ListView comments = detail.findViewById(R.id.news_comments_list);
        // Tapping comment row 0 makes the next comment a reply to it.
        comments.performItemClick(comments.getAdapter().getView(0, null, comments), 0, 0);
        comment(detail, "同意");
        // A reply may be shown inside a longer text, so the joined texts are searched as one
        // string and not as exact entries.
        waitFor(() -> texts(detail).toString().contains("同意"));
        click(detail, R.id.news_comment_more);
        CommentMoreActivity more = next(detail, CommentMoreActivity.class);
        waitFor(() -> texts(more).toString().contains("新规要学") && texts(more).toString().contains("同意"));
    }

    /** The old favorites and history lists of projects, jobs, labour and second-hand goods. */
    @Test
    public void oldFavoritesAndHistoryOfListings() throws Throwable {
        String[] owner = user("发布者");
        String suffix = newMobile().substring(7);
        // Each row holds the create path, the title field, the owner's list path, the JSON array
        // key and the entity type letter used for favorites.
        String[][] listings = {{"/api/building", "name", "/api/user/building", "buildings", "B"},
                {"/api/job", "title", "/api/user/myJob", "buildings", "J"},
                {"/api/labour", "title", "/api/user/labour", "labours", "L"},
                {"/api/goods", "title", "/api/user/goods", "goodss", "G"}};
        List<String> ids = new ArrayList<>();
        for (String[] l : listings) {
            // Each listing is titled "旧收藏", then its type letter and the shared suffix, and its id
            // is read as the first entry of the owner's list.
            apiAs(owner[1], l[0] + "/new", l[1], "旧收藏" + l[4] + suffix);
            ids.add(apiAs(owner[1], l[2]).getAsJsonArray(l[3]).get(0).getAsJsonObject().get("id").getAsString());
        }
        String[] me = user("收藏者");
        for (int i = 0; i < listings.length; i++) {
            // The second user adds each listing as a favorite and then fetches its detail, and the
            // history screens are expected to list it after that fetch.
            apiAs(me[1], "/api/user/favorite", "entityType", listings[i][4], "entityId", ids.get(i));
            apiAs(me[1], listings[i][0] + "/" + ids.get(i));
        }
        Class<?>[] screens = {MyFavoritesProjectActivity.class, MyFavoritesEmploymentActivity.class,
                MyFavoritesRecruitmentActivity.class, MyFavoritesSecondhandActivity.class, MyHistoryProjectActivty.class,
                MyHistoryEmploymentActivity.class, MyHistoryRecruitmentActivity.class, MyHistorySecondhandActivity.class};
        // The first four screens are favorites and the last four are histories, in the same
        // listing order, so i % 4 maps each back to its row; for example i = 5, the history of
        // jobs, uses listings[1].
        for (int i = 0; i < screens.length; i++) {
            String title = "旧收藏" + listings[i % 4][4] + suffix;
            Activity screen = launch(screens[i].asSubclass(Activity.class));
            waitFor(() -> texts(screen).contains(title));
        }
        // a pull-down refresh that the server refuses keeps the favorite jobs shown
        MyFavoritesEmploymentActivity jobs = launch(MyFavoritesEmploymentActivity.class);
        ListView rows = jobs.findViewById(R.id.lst_my_history_employment);
        // The list counts as loaded once its adapter exists and no progress dialog is showing.
        waitFor(() -> rows.getAdapter() != null && !ProgressDialogUtils.isShowing());
        int shown = rows.getAdapter().getCount();
        // Signing out makes the pulled refresh fail, and the rows shown before must stay.
        Sessions.logout(RuntimeEnvironment.getApplication());
        pullDown(jobs.findViewById(R.id.scolv_history_employment));
        waitFor(() -> !ProgressDialogUtils.isShowing());
        assertEquals(shown, rows.getAdapter().getCount());
    }

    /** My profile shown read-only, with the way to edit it. */
    @Test
    public void viewMyProfileReadOnly() throws Throwable {
        user("看资料");
        UserDto me = Sessions.getCurrentUser(RuntimeEnvironment.getApplication());
        // The sex "F", the education code "4" and the city are stored and then reread into the
        // session, so the screen shows server data.
        me.sex = "F";
        me.education = "4";
        me.city = "成都";
        new UserService().update(me);
        Sessions.refresh(RuntimeEnvironment.getApplication(), new UserService().info());
        // The education label comes from the loaded codes, so the test waits until
        // RESUME_EDUCATION has children before it opens the screen that maps "4" to "本科".
        Foundations.refresh();
        waitFor(() -> !Code.children(Code.Function.RESUME_EDUCATION).isEmpty());
        UserInfoActivity info = launch(UserInfoActivity.class);
        assertEquals(Arrays.asList("看资料", "女", "本科", "成都"), Arrays.asList(text(info, R.id.tvUserNickName),
                text(info, R.id.tvUserSex), text(info, R.id.tvUserPracticingCertificate), text(info, R.id.tvUserCity)));
        click(info, R.id.btnUpdateMyUser);
        next(info, EditUserInfoActivity.class);
    }

    /** Show a place with its address found from its coordinates and its distance, and open it in a map app. */
    @Test
    @Config(shadows = PlacesGeocoder.class)
    public void showPlaceOnMap() throws Throwable {
        // The geocoder finds the address line for the place's coordinates, since every lookup
        // returns this list.
        PlacesGeocoder.places = Arrays.asList(place("天府大道北段1700号", 30.57, 104.06));
        // Here is 0.09° of latitude north of the place at the same longitude. 0.09 × about 111.2
        // km gives about 10.0 km, so the distance text starts with "距您 10".
        here(30.66, 104.06);
        ShowMapActivity map = launch(ShowMapActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShowMapActivity.class)
                .putExtra("name", "环球中心").putExtra("latitude", 30.57).putExtra("longitude", 104.06));
        waitFor(() -> "天府大道北段1700号".equals(text(map, R.id.location_address_tv)));
        assertEquals("环球中心", text(map, R.id.location_name_tv));
        assertTrue(text(map, R.id.location_distance_tv), text(map, R.id.location_distance_tv).startsWith("距您 10"));
        click(map, R.id.btn_open_map);
        Intent open = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The geo URI puts the coordinates twice and the name in parentheses, percent-encoded as
        // UTF-8 bytes.
        assertEquals("geo:30.57,104.06?q=30.57,104.06(%E7%8E%AF%E7%90%83%E4%B8%AD%E5%BF%83)", open.getData().toString());
    }

    /** Pick a place: the addresses near me, or those found by name, and the chosen one handed back. */
    @Test
    @Config(shadows = PlacesGeocoder.class)
    public void pickPlaceOnMap() throws Throwable {
        PlacesGeocoder.places = Arrays.asList(place("春熙路1号", 30.65, 104.08), place("春熙路2号", 30.66, 104.08));
        // The nearby lookup returns both places, so the list holds two rows.
        here(30.65, 104.08);
        MapChooseActivity choose = launch(MapChooseActivity.class);
        ListView list = choose.findViewById(R.id.lv_address);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The places are swapped before the search, because the shadow answers every lookup from
        // the same list.
        PlacesGeocoder.places = Arrays.asList(place("宽窄巷子", 30.67, 104.05));
        type(choose, R.id.et_address, "宽窄巷子");
        click(choose, R.id.btn_search);
        waitFor(() -> list.getAdapter().getCount() == 1 && "宽窄巷子".equals(item(list, 0)));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // The chosen place comes back as a serialized Address2 whose address is the line that was
        // found.
        Address2 chosen = (Address2) shadowOf(choose).getResultIntent().getSerializableExtra("address");
        assertEquals("宽窄巷子", chosen.getAddress());
    }

    /** The first post of the old news channels' first tab, opened as a tap on it does; a tap on the banner row above opens nothing. */
    private static CircleNewsDetailActivity news() throws Throwable {
        CircleTabActivity tabs = launch(CircleTabActivity.class);
        ListView list = tabs.findViewById(R.id.circle_fragment_list);
        // The wait goes on until the count exceeds the header rows, so at least one post row
        // exists.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        // Position 0 is a header row, the banner, and tapping it must start nothing.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertNull("the banner row opened a screen", shadowOf(tabs).getNextStartedActivity());
        // The first post sits right after the header rows, so its position equals the header
        // count.
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
        CircleNewsDetailActivity detail = next(tabs, CircleNewsDetailActivity.class);
        waitFor(() -> text(detail, R.id.news_title).length() > 0);
        return detail;
    }

    private static Address place(String line, double latitude, double longitude) {
        Address a = new Address(Locale.CHINA);
        a.setAddressLine(0, line);
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        return a;
    }

    /** The platform geocoder as the tests set it: every lookup, by place or by name, finds the given places. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        static List<Address> places = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return places;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return places;
        }
    }

    /** The old circle page of the circle, once its data is shown. */
    private static CircleDetailHomeActivity circlePage(String id) throws Throwable {
        CircleDetailHomeActivity page = launch(CircleDetailHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CircleDetailHomeActivity.class).putExtra("id", id));
        // The page counts as shown once the circle name is non-empty.
        waitFor(() -> text(page, R.id.circle_detail_name_tv).length() > 0);
        return page;
    }

    /** The page of the old circle home with the index, once shown. */
    private static Object fragment(ProjectCircleHomeActivity home, int index) throws Throwable {
        // After the pager reaches the index, the page returned is the first fragment that is
        // marked visible to the user and has an attached view. A FragmentPagerAdapter marks only
        // its current page that way, and an AssertionError follows if none qualifies.
        ViewPager pager = home.findViewById(R.id.project_home_pager);
        waitFor(() -> pager.getCurrentItem() == index);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getUserVisibleHint() && f.getView() != null && f.getView().getParent() != null) {
                return f;
            }
        }
        throw new AssertionError("no page " + index);
    }

    private static RecyclerView list(ProjectCircleHomeActivity home, int index) throws Throwable {
        // Pages 0 and 1 are both cast to HotCircleFragment, and each holds its feed in main_list.
        return ((HotCircleFragment) fragment(home, index)).getView().findViewById(R.id.main_list);
    }

    private static String commentText(ListView list, int position) {
        // A new row view is built for the position, and its comment text view is read.
        return text(list.getAdapter().getView(position, null, list), R.id.comment_detail_content_tv);
    }

    private static String item(ListView list, int position) {
        // A new row view is built for the position, and its first text is returned.
        return texts(list.getAdapter().getView(position, null, list)).get(0);
    }

    /** The id of the circle with the name. */
    static String circle(String[] user, String name) throws Throwable {
        for (JsonElement type : apiAs(user[1], "/api/circle").getAsJsonArray("allCircles")) {
            for (JsonElement c : type.getAsJsonObject().getAsJsonArray("circles")) {
                if (name.equals(c.getAsJsonObject().get("name").getAsString())) {
                    return c.getAsJsonObject().get("id").getAsString();
                }
            }
        }
        throw new AssertionError("no circle " + name);
    }

    /** Publishes a dynamic into the circle as the user; its id. */
    private static String tweet(String[] user, String circle, String content) throws Throwable {
        apiAs(user[1], "/api/tweet/new", "content", content, "circleId", circle);
        // After posting, the user's dynamics are fetched by the user's first entry as uid, and
        // entry 0 of that list is taken as the new dynamic's id.
        JsonObject last = apiAs(user[1], "/api/tweet", "uid", user[0]).getAsJsonArray("tweets").get(0).getAsJsonObject();
        return last.get("id").getAsString();
    }
}
