/*
 * Robolectric tests of the home tab's posts page and circles page. Most tests start the app
 * through the splash screen via home, which waits for the post-type codes and lets the splash hand
 * over to MainActivity, then reach a channel of the posts page or the circles page and open posts,
 * comments or circles from their lists. Server state is set up directly through the app's services
 * (CircleServiceNew, DynamicNewService, PostService, UserService), with asynchronous callbacks
 * awaited by waitFor. Results of child screens are handed back by hand through back, since the
 * shadows start no real activity stack.
 */
package com.cylarel.gch.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylarel.gch.AdDetailActivity;
import com.cylarel.gch.AppTest;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.MainActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.SplashActivity;
import com.cylarel.gch.activity.circle.CIrcleDetailIntroduceActivity;
import com.cylarel.gch.activity.circle.CircleDetailWithDynamicActivity;
import com.cylarel.gch.activity.circle.CircleMembersActicity;
import com.cylarel.gch.activity.circle.EditCommentActivity;
import com.cylarel.gch.activity.home.CircleHomeFragment;
import com.cylarel.gch.activity.home.HomePageActivity;
import com.cylarel.gch.activity.post.PostCommentsListActivity;
import com.cylarel.gch.activity.post.PostDetailActivity;
import com.cylarel.gch.activity.post.PostListHOmeFragment;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.post.Postwrapper;
import com.cylarel.gch.api.project_circle.DynamicNewWrapper;
import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.post.PostOut;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.Circle;
import com.cylarel.gch.entity.project_circle.CircleType;
import com.cylarel.gch.entity.project_circle.DynamicNew;
import com.cylarel.gch.entity.project_circle.DynamicOut;
import com.cylarel.gch.entity.project_circle.DynamicUser;
import com.cylarel.gch.entity.project_circle.PublishDynamic;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.PostService;
import com.cylarel.gch.service.UserService;
import com.cylarel.gch.service.project_circle.DynamicNewService;
import com.cylarel.gch.service.project_circle.CircleServiceNew;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.utils.Constants;
import com.cylarel.gch.utils.ProgressDialogUtils;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.PullToRefreshEmptyRecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Headline posts (头条) and circles: the home tab's pages 1 and 2. */
public class PostsCirclesTest extends AppTest {

    /** The home page as the start opens it, with the base codes loaded. */
    private static HomePageActivity home() throws Throwable {
        // The first-open flag is set to true on every call, so every start takes the same splash
        // path.
        Utils.getSp().edit().putBoolean(Constants.FIRST_OPEN, true).commit();
        SplashActivity splash = launch(SplashActivity.class);
        waitFor(() -> !Code.children(Code.Function.POST_TYPE).isEmpty());
        // Advancing the main looper clock two seconds lets timed work posted by the splash run,
        // after which MainActivity has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // MainActivity hosts its tabs as local activities, and right after start the current one
        // is the home page.
        return (HomePageActivity) next(splash, MainActivity.class).getLocalActivityManager().getCurrentActivity();
    }

    private static Fragment fragment(FragmentActivity activity, Class<?> type) {
        // Returns the first added fragment of the type; failing the test if there is none keeps
        // later casts from seeing null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The posts page (home page 1) of the channel tab, once its list is loaded. */
    private static View channel(HomePageActivity home, String name) throws Throwable {
        click(home, R.id.homepage_dynamic_rl);
        View posts = fragment(home, PostListHOmeFragment.class).getView();
        TabLayout tabs = posts.findViewById(R.id.xTablayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // contentEquals compares the tab's CharSequence text; the matching tab's view is a
            // child of the TabLayout's first child, the tab strip, and is clicked there.
            if (name.contentEquals(tabs.getTabAt(i).getText())) {
                ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).performClick();
                idle();
            }
        }
        ViewPager pager = posts.findViewById(R.id.dynamic_pager);
        // The shown page is the pager adapter's fragment at the current item, and its RecyclerView
        // sits inside the pull-to-refresh wrapper.
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        RecyclerView list = ((PullToRefreshEmptyRecyclerView) page.findViewById(R.id.pullRecyclerView)).getRefreshableView();
        // Loaded means at least one item and the pull-to-refresh text no longer shown.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && !((TextView) page.findViewById(R.id.pull_to_refresh_text)).isShown());
        return page;
    }

    /** The shown view with the text, under the root. */
    private static View find(View root, String text) {
        View view = withText(root, text);
        assertNotNull("no view shows " + text, view);
        return view;
    }

    /** The row of the shown comment with that text. */
    private static View said(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any text containing the string, ignoring case, so hits are
        // narrowed to shown comment bodies and the first one's list row is returned.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (view.getId() == R.id.tvContent && view.isShown()) {
                return row(view);
            }
        }
        throw new AssertionError("no comment " + text);
    }

    /** Taps the text in the dialog on top (action sheet, message box or share sheet). */
    private static void press(String text) {
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }


    /** Browse posts by channel, with the banner and read markers kept across starts. */
    @Test
    public void browsePostsByChannel() throws Throwable {
        HomePageActivity home = home();
        View page = channel(home, "头条");
        // The banner image is reached through the banner container's parent; tapping it must start
        // the ad detail.
        View banner = ((View) page.findViewById(R.id.banner_rl).getParent()).findViewById(R.id.image_iv);
        waitFor(banner::isShown);
        banner.performClick();
        assertEquals(AdDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        TextView title = (TextView) find(page, "冬季混凝土施工的十个要点");
        // The title's colour before opening is the unread colour, kept for comparison after the
        // restart.
        int unread = title.getCurrentTextColor();
        touch(title);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), open.getComponent().getClassName());
        // One second on the main looper lets the read mark apply before the colour is read again;
        // it must be the gray read colour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int read = ((TextView) find(page, "冬季混凝土施工的十个要点")).getCurrentTextColor();
        assertEquals(home.getResources().getColor(R.color.post_item_abstracts_gray), read);

        // A second start of the app shows the read mark outlives the first home page: the opened
        // title stays gray while another title keeps the unread colour.
        HomePageActivity again = home();
        page = channel(again, "头条");
        assertEquals(read, ((TextView) find(page, "冬季混凝土施工的十个要点")).getCurrentTextColor());
        assertEquals(unread, ((TextView) find(page, "装配式建筑今年新开工面积再创新高")).getCurrentTextColor());

        // The policy channel lists its own posts only, so the headline post from above must be
        // absent.
        page = channel(again, "政策");
        assertTrue(withText(page, "住建部发布建筑施工安全新规") != null);
        assertTrue(withText(page, "冬季混凝土施工的十个要点") == null);
    }

    /** The row of a list that holds the view. */
    private static View row(View view) {
        // Climbs until the parent is the RecyclerView, returning the item view; the view must lie
        // inside one.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Read a post, comment on it, and in all its comments like and delete my comment. */
    @Test
    public void readPostAndJoinItsComments() throws Throwable {
        login(newMobile());
        HomePageActivity home = home();
        touch(find(channel(home, "头条"), "冬季混凝土施工的十个要点"));
        PostDetailActivity detail = next(home, PostDetailActivity.class);
        waitFor(() -> texts(detail).contains("冬季混凝土施工的十个要点"));
        assertTrue(texts(detail).toString().contains("保温养护"));

        click(detail, R.id.comment_dynamic_tv);
        comment(detail, "测温要勤");
        waitFor(() -> texts(detail).contains("评论 1") && texts(detail).contains("测温要勤"));

        click(detail, R.id.comment_count_tv);
        // The request is peeked before next takes it, so it can later relaunch the comments list
        // and carry that list's result back to the detail.
        Intent asked = shadowOf(detail).peekNextStartedActivity();
        PostCommentsListActivity all = next(detail, PostCommentsListActivity.class);
        waitFor(() -> texts(all).contains("测温要勤"));
        touch(said(all, "测温要勤").findViewById(R.id.lineZan));
        waitFor(() -> "1".equals(((TextView) said(all, "测温要勤").findViewById(R.id.tvZans)).getText().toString()));

        // A new instance of the list must show the liked comment under the highlighted-comments
        // header with a count of 1.
        PostCommentsListActivity reloaded = launch(PostCommentsListActivity.class, asked);
        waitFor(() -> texts(reloaded).contains("测温要勤"));
        assertTrue(texts(reloaded).toString(), texts(reloaded).contains("精彩评论(1)"));
        // Touching my comment's row opens the action sheet; delete, then confirm.
        touch(said(reloaded, "测温要勤"));
        press("删除");
        press("确定");
        waitFor(() -> !texts(reloaded).contains("测温要勤"));
        // Leaving by the back button hands the list's result to the detail, which then no longer
        // shows the deleted comment.
        back(detail, asked, reloaded, R.id.lineLeft);
        waitFor(() -> texts(detail).contains("评论") && !texts(detail).contains("测温要勤"));
    }

    private static String circleId(String name) throws Throwable {
        // Searches every category of the circle list for an exact name match and fails the test if
        // none matches.
        for (CircleType type : new CircleServiceNew().myCircles().allCircles) {
            for (Circle circle : type.circles) {
                if (name.equals(circle.name)) {
                    return circle.id;
                }
            }
        }
        throw new AssertionError("no circle " + name);
    }

    /** The circles page (home page 2), once loaded. */
    private static View circles(HomePageActivity home) throws Throwable {
        click(home, R.id.homepage_circle_rl);
        View page = fragment(home, CircleHomeFragment.class).getView();
        // The page counts as loaded once the all-circles header shows its count in parentheses.
        waitFor(() -> ((TextView) page.findViewById(R.id.circle_all_tv)).getText().toString().startsWith("全部("));
        return page;
    }

    /** Taps the circle shown in the all-circles list or the followed grid, and opens its page. */
    private static CircleDetailWithDynamicActivity open(HomePageActivity home, View page, String name) throws Throwable {
        View view = find(page, name);
        // Climbs from the shown name to the item view whose parent is the list or grid.
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        // If the item view has no click listener of its own, the click goes through the
        // AdapterView at the item's position instead.
        if (!view.performClick()) {
            list.performItemClick(view, list.getPositionForView(view), 0);
        }
        idle();
        CircleDetailWithDynamicActivity circle = next(home, CircleDetailWithDynamicActivity.class);
        // The circle page is ready once its loading layer is no longer shown.
        waitFor(() -> !((View) circle.findViewById(R.id.relaLoad)).isShown());
        return circle;
    }

    /** My followed circles and all circles by category. */
    @Test
    public void browseFollowedAndAllCircles() throws Throwable {
        login(newMobile());
        // The follow is made through the service before the app starts, so the circles page shows
        // one followed circle from its first load.
        new CircleServiceNew().followCircle(circleId("重庆建筑圈"));
        HomePageActivity home = home();
        View page = circles(home);
        assertTrue(texts(page).contains("关注(1)"));
        assertTrue(texts(page.findViewById(R.id.circle_followed_gv)).contains("重庆建筑圈"));
        ExpandableListView all = page.findViewById(R.id.circle_all_expand);
        // Categories start collapsed: the project circle is not listed until its group row,
        // labelled with a count of 1, is expanded by an item click.
        assertFalse(texts(all).contains("天府新区项目圈"));
        View group = find(all, "项目圈(1)");
        all.performItemClick(group, all.getPositionForView(group), 0);
        waitFor(() -> withText(all, "天府新区项目圈") != null);
        CircleDetailWithDynamicActivity circle = open(home, all, "天府新区项目圈");
        assertEquals("天府新区项目圈", text(circle, R.id.circle_name_tv));
    }

    /** Publishes the dynamics into the circle as the signed-in user; their ids, in that order. */
    private static String[] publish(String circle, String... contents) throws Throwable {
        // Each dynamic is published 5 ms after the previous one, keeping their publish times apart
        // for the publish-order check in the sort test.
        for (String content : contents) {
            PublishDynamic dynamic = new PublishDynamic();
            dynamic.content = content;
            dynamic.circleId = circle;
            new CircleServiceNew().addCircle(dynamic);
            Thread.sleep(5);
        }
        // The circle's dynamics are read back for the current user with tab N, page 1, to learn
        // the new ids.
        DynamicOut out = new DynamicOut();
        out.cid = circle;
        out.uid = Sessions.getCurrentUser(RuntimeEnvironment.getApplication()).id;
        out.tab = "N";
        out.page = 1;
        String[] ids = new String[contents.length];
        new DynamicNewService().getallTweet(out, new RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>>() {
            public void onSuccess(ResponseDto<DynamicNewWrapper> dto) {
                for (DynamicNew dynamic : dto.data.tweets) {
                    // Each returned dynamic is stored at the index of its content among the
                    // arguments, so the result follows argument order whatever order the server
                    // lists them in.
                    ids[Arrays.asList(contents).indexOf(dynamic.content)] = dynamic.id;
                }
            }

            public void onFailure(Throwable e) {
            }

            public void onEndToDo() {
            }
        });
        // One callback fills every slot in one pass, so a filled first slot means the ids are
        // ready.
        waitFor(() -> ids[0] != null);
        return ids;
    }

    /** The contents of the listed dynamics that start with the prefix, top to bottom. */
    private static List<String> listed(Activity activity, String prefix) {
        RecyclerView list = activity.findViewById(R.id.main_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling alone does not bind rows here; measuring and laying out at a fixed 480 by
            // 800 makes the RecyclerView create the holder for position i before it is read.
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            String content = ((TextView) row.findViewById(R.id.dynamic_content_tv)).getText().toString();
            // The prefix keeps other dynamics already in the circle out of the comparison.
            if (content.startsWith(prefix)) {
                out.add(content);
            }
        }
        return out;
    }

    /** Chooses the sort in the circle page's sort menu and waits for the new list. */
    private static void sort(CircleDetailWithDynamicActivity circle, int choice, String label) throws Throwable {
        click(circle, R.id.circlr_dynamic_choose_ll);
        // The sort options live in a pop-up window, found as the application's latest one.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
        idle();
        assertEquals(label, text(circle, R.id.circle_dynamic_choose_tv));
        // The sort is applied once its label has changed and the swipe refresh has stopped.
        waitFor(() -> !((SwipeRefreshLayout) circle.findViewById(R.id.swiperefreshlayout)).isRefreshing());
    }

    /** A circle's dynamics in its three sorts: latest reply, hot, latest published. */
    @Test
    public void browseCircleDynamicsInThreeSorts() throws Throwable {
        login(newMobile());
        String[] ids = publish(circleId("成都建筑圈"), "E2甲", "E2乙", "E2丙");
        // Comments go to 乙, 乙 and 甲 in that order, 5 ms apart: 乙 has two comments, 甲 has the
        // latest one and 丙 none. Latest reply thus lists 甲, 乙, 丙; hot lists 乙 (2), 甲 (1), 丙 (0);
        // latest published lists 丙, 乙, 甲.
        for (int i : new int[]{1, 1, 0}) {
            AddCommentOut comment = new AddCommentOut();
            comment.id = ids[i];
            comment.content = "顶";
            new DynamicNewService().addComment(comment);
            Thread.sleep(5);
        }
        HomePageActivity home = home();
        CircleDetailWithDynamicActivity circle = open(home, circles(home), "成都建筑圈");
        assertEquals(Arrays.asList("E2甲", "E2乙", "E2丙"), listed(circle, "E2"));
        sort(circle, R.id.fitter_by_new_hot_tv, "热门动态");
        assertEquals(Arrays.asList("E2乙", "E2甲", "E2丙"), listed(circle, "E2"));
        sort(circle, R.id.fitter_by_new_publish_tv, "最新发帖");
        assertEquals(Arrays.asList("E2丙", "E2乙", "E2甲"), listed(circle, "E2"));
        sort(circle, R.id.fitter_by_new_reply_tv, "最新回复");
        assertEquals(Arrays.asList("E2甲", "E2乙", "E2丙"), listed(circle, "E2"));
    }

    private static boolean follows(String name) throws Throwable {
        // Checks the signed-in user's followed circles on the server, independent of any screen.
        for (Circle circle : new CircleServiceNew().myCircles().follows.circles) {
            if (name.equals(circle.name)) {
                return true;
            }
        }
        return false;
    }

    /** Leaves the screen by its back button and hands its result to the screen that opened it. */
    private static void back(Activity from, Intent asked, Activity screen, int backId) {
        click(screen, backId);
        // The result is delivered with the request intent the opener sent, standing in for the
        // activity stack the shadows do not run.
        shadowOf(from).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** Follow a circle from its page and unfollow it after confirming; the circles tab follows suit. */
    @Test
    public void followAndUnfollowCircle() throws Throwable {
        login(newMobile());
        HomePageActivity home = home();
        View page = circles(home);
        CircleDetailWithDynamicActivity circle = open(home, page, "重庆建筑圈");
        Intent asked = circle.getIntent();
        assertEquals("关注", text(circle, R.id.circle_follow_tv));
        // The follower label is a number followed by a fixed suffix, e.g. 12人关注 gives 12, and
        // after following it must read 13人关注.
        int persons = Integer.parseInt(text(circle, R.id.follow_num_tv).replace("人关注", ""));
        click(circle, R.id.circle_follow_ll);
        waitFor(() -> "已关注".equals(text(circle, R.id.circle_follow_tv)));
        assertEquals((persons + 1) + "人关注", text(circle, R.id.follow_num_tv));
        assertTrue(follows("重庆建筑圈"));
        // Handing the result back refreshes the circles page, which then counts one followed
        // circle and lists it in the grid.
        back(home, asked, circle, R.id.lineBack);
        assertTrue(texts(page).contains("关注(1)"));
        assertTrue(texts(page.findViewById(R.id.circle_followed_gv)).contains("重庆建筑圈"));

        // This time the circle is opened from the followed grid, whose items go through the same
        // open helper.
        CircleDetailWithDynamicActivity again = open(home, page.findViewById(R.id.circle_followed_gv), "重庆建筑圈");
        assertEquals("已关注", text(again, R.id.circle_follow_tv));
        click(again, R.id.circle_follow_ll);
        // Unfollowing, unlike following, asks for confirmation first.
        press("确定");
        waitFor(() -> "关注".equals(text(again, R.id.circle_follow_tv)));
        assertFalse(follows("重庆建筑圈"));
        back(home, again.getIntent(), again, R.id.lineBack);
        // With no followed circle left, the page shows its no-follows layout.
        assertTrue(page.findViewById(R.id.relaNoFollows).isShown());
    }

    /** Signs in a new user with the nickname, following the circle. */
    private static void member(String nickname, String circle) throws Throwable {
        // A fresh user is created and signed in, given the nickname on the server and in the
        // session, and then follows the circle, so each call adds one member.
        UserDto user = login(newMobile());
        user.nickname = nickname;
        new UserService().update(user);
        Sessions.refresh(RuntimeEnvironment.getApplication(), user);
        new CircleServiceNew().followCircle(circleId(circle));
    }

    /** A circle's introduction and members, and inviting friends by sharing. */
    @Test
    public void readCircleIntroductionAndInvite() throws Throwable {
        member("王工", "天府新区项目圈");
        HomePageActivity home = home();
        CircleDetailWithDynamicActivity circle = open(home, circles(home), "天府新区项目圈");
        click(circle, R.id.circle_intro_ll);
        CIrcleDetailIntroduceActivity intro = next(circle, CIrcleDetailIntroduceActivity.class);
        waitFor(() -> text(intro, R.id.circle_intro_tv).contains("天府新区"));
        // The introduction's member count equals the circle page's follower label with the follow
        // word removed, e.g. 12人关注 becomes 12人.
        assertEquals(text(circle, R.id.follow_num_tv).replace("关注", ""), text(intro, R.id.circle_detail_menber_tv));
        assertTrue(((GridView) intro.findViewById(R.id.circle_detail_menber_gv)).getCount() > 0);

        click(intro, R.id.circle_detail_all_member_rl);
        CircleMembersActicity members = next(intro, CircleMembersActicity.class);
        waitFor(() -> texts(members).contains("王工"));

        click(intro, R.id.circle_detail_add_frient_rl);
        // The share may arrive wrapped in a chooser; in that case the inner ACTION_SEND intent is
        // unwrapped before its text is checked.
        press("微信");
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = Intent.ACTION_CHOOSER.equals(share.getAction()) ? share.getParcelableExtra(Intent.EXTRA_INTENT) : share;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("王工邀请你加入天府新区项目圈"));
    }

    /** A guest sent to log in by the introduction's follow button, back and inviting, is named in the invitation. */
    @Test
    public void guestLogsInFromIntroductionThenInvites() throws Throwable {
        HomePageActivity home = home();
        CircleDetailWithDynamicActivity circle = open(home, circles(home), "成都建筑圈");
        click(circle, R.id.circle_intro_ll);
        CIrcleDetailIntroduceActivity intro = next(circle, CIrcleDetailIntroduceActivity.class);
        waitFor(() -> "成都建筑圈".equals(text(intro, R.id.circle_name_tv)));
        // As a guest, the introduction's follow button leads to the login screen.
        click(intro, R.id.circle_detail_follow_rl);
        next(intro, LoginActivity.class);
        // The user signs in while the introduction stays open; the invitation made afterwards is
        // expected to carry the nickname of that user.
        member("王工", "成都建筑圈");

        click(intro, R.id.circle_detail_add_frient_rl);
        press("微信");
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = Intent.ACTION_CHOOSER.equals(share.getAction()) ? share.getParcelableExtra(Intent.EXTRA_INTENT) : share;
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("王工邀请你加入成都建筑圈"));
    }

    /** Members are listed by the first letter of their names' pinyin, other names last. */
    @Test
    public void circleMembersAreSortedByInitial() throws Throwable {
        // Three members are added whose nicknames start with a Chinese character, a digit and a
        // Latin letter.
        member("王工", "重庆建筑圈");
        member("123", "重庆建筑圈");
        member("Anna", "重庆建筑圈");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleMembersActicity.class);
        CircleMembersActicity members = launch(CircleMembersActicity.class, intent.putExtra("id", circleId("重庆建筑圈")));
        ListView list = members.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object user = list.getAdapter().getItem(i);
            // Only the three test members are compared, since the circle holds other members as
            // well.
            if (user instanceof DynamicUser && Arrays.asList("王工", "123", "Anna").contains(((DynamicUser) user).nickname)) {
                names.add(((DynamicUser) user).nickname);
            }
        }
        assertEquals(Arrays.asList("Anna", "王工", "123"), names);
    }

    /** Runs the app's asynchronous call and waits for its reply's data. */
    @SuppressWarnings("unchecked")
    private static <T extends DataDto> T reply(Function<RetrofitAPI.MyCallback<ResponseDto<T>>, ?> call) throws Throwable {
        // The one-slot array lets the anonymous callback hand out either the reply's data or the
        // failure; waitFor polls until one of them has been stored.
        Object[] got = new Object[1];
        call.apply(new RetrofitAPI.MyCallback<ResponseDto<T>>() {
            public void onSuccess(ResponseDto<T> dto) {
                got[0] = dto.data;
            }

            public void onFailure(Throwable e) {
                got[0] = e;
            }

            public void onEndToDo() {
            }
        });
        waitFor(() -> got[0] != null);
        return (T) got[0];
    }

    /** The screen showing the post with that title; comments as the signed-in user come first. */
    private static <T extends Activity> T postScreen(Class<T> type, String title, String... comments) throws Throwable {
        PostOut out = new PostOut();
        out.keyword = title;
        out.page = 1;
        // Posts are searched with the title as keyword, and the first hit's id is used.
        String id = PostsCirclesTest.<Postwrapper>reply(callback -> new PostService().getallPost(out, callback)).posts.get(0).id;
        // Comments are added 5 ms apart as the signed-in user, in argument order, before the
        // screen is launched with the post id.
        for (String content : comments) {
            AddCommentOut comment = new AddCommentOut();
            comment.id = id;
            comment.content = content;
            new PostService().addComment(comment);
            Thread.sleep(5);
        }
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("id", id));
    }

    /** All comments come newest first, and oldest first after tapping the sort control. */
    @Test
    public void allCommentsSortOldestFirst() throws Throwable {
        login(newMobile());
        PostCommentsListActivity all = postScreen(PostCommentsListActivity.class, "住建部发布建筑施工安全新规", "先到", "后到");
        waitFor(() -> texts(all).contains("后到"));
        View first = row(find(all.getWindow().getDecorView(), "先到"));
        View last = row(find(all.getWindow().getDecorView(), "后到"));
        // Newest first means the later comment's row has the smaller top.
        assertTrue(last.getTop() < first.getTop());
        // The sort control sits in the header row whose label carries the count of all comments,
        // here 2.
        touch(row(find(all.getWindow().getDecorView(), "全部评论(2)")).findViewById(R.id.dynamic_comments_sord_ll));
        waitFor(() -> row(find(all.getWindow().getDecorView(), "先到")).getTop() < row(find(all.getWindow().getDecorView(), "后到")).getTop());
        idle();
        // After the reload has settled, no progress dialog may remain showing.
        assertFalse("the reload left the progress dialog up", ProgressDialogUtils.isShowing());
    }

    /** A reply to another's comment quotes it, and tells when that comment was deleted. */
    @Test
    public void replyQuotesTheCommentAndItsDeletion() throws Throwable {
        String other = newMobile();
        login(other);
        // The other user's expected display name is the fixed prefix plus the mobile from index 7
        // on, e.g. the last four digits of an 11-digit mobile.
        String author = "用户" + other.substring(7);
        postScreen(PostCommentsListActivity.class, "装配式建筑今年新开工面积再创新高", "楼上说得对");
        login(newMobile());
        PostDetailActivity detail = postScreen(PostDetailActivity.class, "装配式建筑今年新开工面积再创新高");
        waitFor(() -> texts(detail).contains("楼上说得对"));
        // Touching another user's comment opens the comment editor with a reply hint naming that
        // user; peek launches it only to read the hint and leaves the intent queued.
        touch(find(detail.getWindow().getDecorView(), "楼上说得对"));
        assertEquals("回复" + author, ((TextView) peek(detail, EditCommentActivity.class).findViewById(R.id.comment_words)).getHint().toString());
        comment(detail, "同意");
        waitFor(() -> texts(detail).contains("同意"));
        View quote = said(detail, "同意");
        assertEquals(author, ((TextView) quote.findViewById(R.id.tvCommentName)).getText().toString());
        assertEquals("楼上说得对", ((TextView) quote.findViewById(R.id.tvCommentContent)).getText().toString());

        // Back as the quoted comment's author, who deletes it; the reply's quote must then show
        // the deleted-comment text instead of the original words.
        login(other);
        PostCommentsListActivity all = postScreen(PostCommentsListActivity.class, "装配式建筑今年新开工面积再创新高");
        waitFor(() -> texts(all).contains("楼上说得对"));
        touch(said(all, "楼上说得对"));
        press("删除");
        press("确定");
        waitFor(() -> texts(all).contains(all.getString(R.string.at_delete)));
        assertEquals(all.getString(R.string.at_delete), ((TextView) said(all, "同意")
                .findViewById(R.id.tvCommentContent)).getText().toString());
    }

    /** The screen the activity would open next, without taking it off the list. */
    private static <T extends Activity> T peek(Activity from, Class<T> type) {
        // Launches an instance from the queued intent without consuming it.
        return launch(type, shadowOf(from).peekNextStartedActivity());
    }

    /** A guest who comments on a post or follows a circle is sent to log in first. */
    @Test
    public void guestsAreSentToLogIn() throws Throwable {
        // As a guest, both commenting on a post and following a circle lead to the login screen,
        // and the follow label stays unchanged.
        PostDetailActivity detail = postScreen(PostDetailActivity.class, "冬季混凝土施工的十个要点");
        click(detail, R.id.comment_dynamic_tv);
        next(detail, LoginActivity.class);
        HomePageActivity home = home();
        CircleDetailWithDynamicActivity circle = open(home, circles(home), "成都建筑圈");
        click(circle, R.id.circle_follow_ll);
        next(circle, LoginActivity.class);
        assertEquals("关注", text(circle, R.id.circle_follow_tv));
    }

    /** Following from a circle's introduction shows on the circle's page on return. */
    @Test
    public void followFromIntroductionShowsOnCirclePage() throws Throwable {
        login(newMobile());
        HomePageActivity home = home();
        CircleDetailWithDynamicActivity circle = open(home, circles(home), "成都建筑圈");
        click(circle, R.id.circle_intro_ll);
        // The request is peeked before next takes it, so back can deliver the introduction's
        // result to the circle page.
        Intent asked = shadowOf(circle).peekNextStartedActivity();
        CIrcleDetailIntroduceActivity intro = next(circle, CIrcleDetailIntroduceActivity.class);
        waitFor(() -> "关注".equals(text(intro, R.id.circle_detail_follow_tv)));
        click(intro, R.id.circle_detail_follow_rl);
        waitFor(() -> "已关注".equals(text(intro, R.id.circle_detail_follow_tv)));
        assertTrue(follows("成都建筑圈"));
        back(circle, asked, intro, R.id.lineLeft);
        assertEquals("已关注", text(circle, R.id.circle_follow_tv));
    }
}
