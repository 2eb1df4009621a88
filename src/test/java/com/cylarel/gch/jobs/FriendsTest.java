/*
 * Robolectric tests that drive the friend screens (friends' feed, friend list, person page,
 * contact search, request list, visitors and own dynamics) against a live backend. Each test first
 * builds its state through helpers: user creates and signs in an account, tweet posts a dynamic,
 * and befriend and apiAs make server calls under a given token. It then launches the screen, waits
 * for its data and taps views. It checks labels, toasts and server state, often relaunching the
 * screen to prove a change was stored. Order matters because user signs in the account it creates,
 * so the user made last in a test is the one the screens act as.
 */
package com.cylarel.gch.jobs;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylarel.gch.AppTest;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.connection.MyPersonalDataListActivity;
import com.cylarel.gch.activity.connection.PersonalDataDeatailActivity;
import com.cylarel.gch.activity.connection.PersonalDataListTabActivity2;
import com.cylarel.gch.activity.message.FriendAskListActivity;
import com.cylarel.gch.activity.mine.MyDynamicActivity;
import com.cylarel.gch.activity.mine.MyVisitorActivity;
import com.cylarel.gch.activity.project_circle.DynamicDetailActivity;
import com.cylarel.gch.activity.project_circle.publish_dynamic.PublishDynamicNewActivity;
import com.cylarel.gch.activity.search.SearchContactActivity;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.UserService;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.ProgressDialogUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older connection screens (friends, not follows), each opened as the host starts it. */
public class FriendsTest extends AppTest {

    /** A friend's dynamic in the friends' feed; like it, and the like is kept on reload. */
    @Test
    public void likeFriendsDynamicInFeed() throws Throwable {
        // The friend is created and tweets first, so the dynamic exists before the viewer account
        // is made and signed in.
        String[] friend = user("老王");
        tweet(friend, "钢筋到场");
        String[] me = user("小李");
        // The friend asks and the signed-in viewer agrees, so the friend's dynamic belongs in the
        // viewer's feed.
        befriend(friend, me);
        RecyclerView list = launch(PersonalDataListTabActivity2.class).findViewById(R.id.person_data_lv);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("钢筋到场", text(row(list, 0), R.id.dynamic_content_tv));
        assertEquals("老王", text(row(list, 0), R.id.dynamic_publish_name_tv));
        // Liking should raise the count to 1 and add the liker's nickname to the likes line, both
        // checked below.
        row(list, 0).findViewById(R.id.dynamic_star_ll).performClick();
        waitFor(() -> "1".equals(text(row(list, 0), R.id.dynamic_star_tv)));
        assertEquals("小李", text(row(list, 0), R.id.dynamic_stars_tv));
        // A fresh launch reloads from the server, so a count of 1 here means the like was stored
        // and not only drawn locally.
        RecyclerView again = launch(PersonalDataListTabActivity2.class).findViewById(R.id.person_data_lv);
        waitFor(() -> again.getAdapter().getItemCount() == 1);
        assertEquals("1", text(row(again, 0), R.id.dynamic_star_tv));
    }

    /** Comment on a friend's dynamic from the feed; open it, and the friends list. */
    @Test
    public void commentFriendsDynamicInFeed() throws Throwable {
        String[] friend = user("老张");
        tweet(friend, "模板验收");
        // The second user is created inside the call and is therefore the signed-in viewer.
        befriend(friend, user("小赵"));
        PersonalDataListTabActivity2 feed = launch(PersonalDataListTabActivity2.class);
        RecyclerView list = feed.findViewById(R.id.person_data_lv);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Tapping the comment area opens an input that comment fills and sends, and the row's
        // count and text should then show it.
        row(list, 0).findViewById(R.id.dynamic_comment_ll).performClick();
        comment(feed, "尺寸合格");
        waitFor(() -> "1".equals(text(row(list, 0), R.id.dynamic_comment_tv)));
        waitFor(() -> texts(row(list, 0)).toString().contains("尺寸合格"));
        // The whole row opens the dynamic's detail screen, and the header's personal-data row
        // opens the friend list.
        row(list, 0).findViewById(R.id.dynamic_item_ll).performClick();
        next(feed, DynamicDetailActivity.class);
        ((View) feed.findViewById(R.id.person_data_list_sv)).findViewById(R.id.my_person_data_rl).performClick();
        next(feed, MyPersonalDataListActivity.class);
    }

    /** My friends listed by the first letter of their names, those without one last. */
    @Test
    public void myFriendsListedAlphabetically() throws Throwable {
        // Three nicknames cover a Chinese character, a Latin letter and digits, which should land
        // under "Z", "A" and "#".
        String[] zhang = user("张工");
        String[] alice = user("Alice");
        String[] digits = user("123");
        String[] me = user("小周");
        for (String[] friend : Arrays.asList(zhang, alice, digits)) {
            befriend(friend, me);
        }
        MyPersonalDataListActivity screen = launch(MyPersonalDataListActivity.class);
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.my_person_data_list_lv))
                .getRefreshableView();
        // The list's own adapter also counts its extra header views, so this only waits for data.
        // The wrapped adapter is read next so that index 0 is the first friend.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
        List<String> rows = new ArrayList<>();
        Adapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view yields its section letter and then the name, so three friends give six
            // texts.
            rows.addAll(texts(adapter.getView(i, null, list)));
        }
        // Digits have no first letter, so they go under "#" after the lettered sections.
        assertEquals(Arrays.asList("A", "Alice", "Z", "张工", "#", "123"), rows);
        // Index 1 of the wrapped adapter is the "Z" row, so the opened page must carry zhang's id.
        adapter.getView(1, null, list).findViewById(R.id.my_person_data_rl).performClick();
        assertEquals(zhang[0], next(screen, PersonalDataDeatailActivity.class).getIntent().getStringExtra("id"));
    }

    /** A stranger's page with their dynamics; ask them to be a friend once (a second tap asks nothing), and the request is kept on reload. */
    @Test
    public void askStrangerToBeFriend() throws Throwable {
        String[] other = user("老陈");
        tweet(other, "陈的动态");
        // Created last so that this account, not the stranger, is signed in.
        user("小吴");
        PersonalDataDeatailActivity page = person(other);
        // The page is ready once the dynamics count reads 1 and the stranger's dynamic is listed.
        waitFor(() -> "动态1".equals(text(page, R.id.personal_data_dynamics_tv)) && texts(page).contains("陈的动态"));
        assertEquals("添加人脉", text(page, R.id.personal_data_bt));
        click(page, R.id.personal_data_bt);
        waitFor(() -> "已申请添加人脉".equals(text(page, R.id.personal_data_bt)));
        waitFor(() -> "好友请求已发送".equals(ShadowToast.getTextOfLatestToast()));
        noWorkerOf(PersonalDataDeatailActivity.class);
        // The toast count is taken after the first request has settled, so any toast from the
        // second tap would change it.
        int toasts = ShadowToast.shownToastCount();
        click(page, R.id.personal_data_bt);
        // The second tap is given time to finish, and the unchanged toast count below shows that
        // it announced no new request.
        waitFor(() -> !ProgressDialogUtils.isShowing());
        assertEquals("asked again", toasts, ShadowToast.shownToastCount());
        // A reloaded page shows a different label for a pending request than the one set in place
        // after the tap.
        assertEquals("已请求", text(person(other), R.id.personal_data_bt));
    }

    /** Accept a request on the asker's page, then chat, delete the friend and report them. */
    @Test
    public void acceptChatDeleteAndReportOnPersonPage() throws Throwable {
        String[] asker = user("老刘");
        String[] me = user("小孙");
        // The asker sends the request through the API, and the signed-in user then opens the
        // asker's page.
        apiAs(asker[1], "/api/friend/ask", "friendId", me[0]);
        PersonalDataDeatailActivity page = person(asker);
        // The refuse button appears only while the asker's request to the viewer is pending.
        assertTrue(page.findViewById(R.id.personal_data_refuse_bt).isShown());
        // The main button accepts here, and a reload should then offer messaging.
        click(page, R.id.personal_data_bt);
        PersonalDataDeatailActivity friend = person(asker);
        assertEquals("发消息", text(friend, R.id.personal_data_bt));
        click(friend, R.id.personal_data_bt);
        // Tapping message only gives this toast, so the assertion shows that no chat screen opens
        // in these tests.
        assertEquals("聊天服务不可用", ShadowToast.getTextOfLatestToast());
        click(friend, R.id.btn_title_right);
        // Entry 1 of the title menu reports the user. The report is looked up by the reporter's
        // mobile, index 2, and must name the asker as entity type U.
        popup(1);
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.lastAccusation(me[2]).contains("\"entityId\":\"" + asker[0] + "\",\"entityType\":\"U\""));
        click(friend, R.id.btn_title_right);
        // Entry 0 removes the friend, and the button returns to the add label, on this page and
        // after a reload.
        popup(0);
        waitFor(() -> "添加人脉".equals(text(friend, R.id.personal_data_bt)));
        assertEquals("添加人脉", text(person(asker), R.id.personal_data_bt));
    }

    /** Refuse a request on the asker's page; it is gone on reload. */
    @Test
    public void refuseRequestOnPersonPage() throws Throwable {
        String[] asker = user("老何");
        String[] me = user("小郑");
        apiAs(asker[1], "/api/friend/ask", "friendId", me[0]);
        PersonalDataDeatailActivity page = person(asker);
        click(page, R.id.personal_data_refuse_bt);
        // The two-button bar hides once the refusal goes through.
        waitFor(() -> !page.findViewById(R.id.bottom_two_bt_ll).isShown());
        assertEquals("添加人脉", text(person(asker), R.id.personal_data_bt));
        // The refused request is also gone from the server's list of requests to the viewer.
        assertEquals(0, apiAs(me[1], "/api/friend/askings").getAsJsonArray("askings").size());
    }

    /** On my own old page there is nothing to ask, refuse or report. */
    @Test
    public void ownOldPageOffersNoFriendActions() throws Throwable {
        // The page opened belongs to the user just signed in, so neither the button bar nor the
        // title menu should show.
        PersonalDataDeatailActivity page = person(user("自己看"));
        assertFalse(page.findViewById(R.id.bottom_two_bt_ll).isShown());
        assertFalse(page.findViewById(R.id.btn_title_right).isShown());
    }

    /** Search contacts by name and ask one to be a friend; the request is kept on a new search. */
    @Test
    public void searchContactAndAddFriend() throws Throwable {
        // A suffix of a fresh mobile makes the name unique, so the search matches only this user.
        String name = "检索" + newMobile().substring(5);
        String[] other = user(name);
        user("小冯");
        SearchContactActivity search = launch(SearchContactActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchContactActivity.class).putExtra("content", name));
        ListView list = contacts(search);
        // Index 1 is the first result, because row 0 is the list header.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.search_contact_name_tv)).getText().toString());
        row.findViewById(R.id.search_contact_iv).performClick();
        // The request is checked on the server under the other user's token, until exactly one
        // request is waiting.
        waitFor(() -> apiAs(other[1], "/api/friend/askings").getAsJsonArray("askings").size() == 1);
        SearchContactActivity again = launch(SearchContactActivity.class);
        // Launched without the content extra, this search is run by typing and sending the
        // keyboard's search action.
        type(again, R.id.title_cleared, name);
        ((TextView) again.findViewById(R.id.title_cleared)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = contacts(again);
        found.getAdapter().getView(1, null, found).findViewById(R.id.search_contact_iv).performClick();
        // Lets the tap's queued work run before the toast is read, so the toast comes from this
        // tap.
        idle();
        assertEquals("好友请求已发送", ShadowToast.getTextOfLatestToast());
        // Clicking the item, and not its add icon, opens the person page for the found user.
        found.performItemClick(found.getChildAt(1), 1, 0);
        assertEquals(other[0], next(again, PersonalDataDeatailActivity.class).getIntent().getStringExtra("id"));
    }

    /** A friend found by search is shown as added and not asked again; a search finding no one says so. */
    @Test
    public void searchFindsFriendAsAddedOrNoOne() throws Throwable {
        String name = "好友" + newMobile().substring(5);
        String[] friend = user(name);
        // The second user, created in the call, is signed in and already a friend of the searched
        // user.
        befriend(friend, user("小韩"));
        SearchContactActivity search = launch(SearchContactActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchContactActivity.class).putExtra("content", name));
        ListView list = contacts(search);
        list.getAdapter().getView(1, null, list).findViewById(R.id.search_contact_iv).performClick();
        idle();
        // Tapping add on an existing friend gives this toast, and no request is sent, as the zero
        // count below confirms.
        assertEquals("你们已经是好友了", ShadowToast.getTextOfLatestToast());
        SearchContactActivity none = launch(SearchContactActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchContactActivity.class).putExtra("content", "无此人" + name));
        waitFor(() -> none.findViewById(R.id.layout_tip).isShown());
        assertEquals(0, apiAs(friend[1], "/api/friend/askings").getAsJsonArray("askings").size());
    }

    /** Agree to one friend request and refuse another; only the agreed one is a friend. */
    @Test
    public void handleFriendRequests() throws Throwable {
        String[] first = user("请求甲");
        String[] second = user("请求乙");
        String[] me = user("小钱");
        apiAs(first[1], "/api/friend/ask", "friendId", me[0]);
        // The second request is sent later and so is expected first in the list.
        apiAs(second[1], "/api/friend/ask", "friendId", me[0]);
        FriendAskListActivity screen = launch(FriendAskListActivity.class);
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.friend_ask_lv))
                .getRefreshableView();
        // Two requests plus the list's extra views give 4. The wrapped adapter below holds only
        // the requests.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        Adapter asks = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals("请求乙", ((TextView) asks.getView(0, null, list).findViewById(R.id.frient_ask_list_name_tv)).getText());
        // Refusing row 0 drops "请求乙", and the remaining row 0 is then "请求甲", which is agreed.
        asks.getView(0, null, list).findViewById(R.id.frient_ask_list_refuse_iv).performClick();
        waitFor(() -> asks.getCount() == 1);
        asks.getView(0, null, list).findViewById(R.id.frient_ask_list_agree_iv).performClick();
        waitFor(() -> asks.getCount() == 0);
        // Only the agreed asker ends up in the server's friend list, and a relaunched request
        // screen shows the empty tip.
        JsonArray friends = apiAs(me[1], "/api/friend").getAsJsonArray("friends");
        assertEquals(1, friends.size());
        assertEquals(first[0], friends.get(0).getAsJsonObject().get("id").getAsString());
        FriendAskListActivity again = launch(FriendAskListActivity.class);
        waitFor(() -> again.findViewById(R.id.layout_tip).isShown());
    }

    /** See who visited my page, newest first, and open a visitor's page. */
    @Test
    public void seeMyVisitors() throws Throwable {
        String[] early = user("访客甲");
        String[] late = user("访客乙");
        String[] me = user("小蒋");
        // Fetching a user's friend resource as another user is what records a visit.
        apiAs(early[1], "/api/friend/" + me[0]);
        // The short pause keeps the two visits from sharing a timestamp, so newest-first order is
        // fixed.
        Thread.sleep(5);
        apiAs(late[1], "/api/friend/" + me[0]);
        MyVisitorActivity screen = launch(MyVisitorActivity.class);
        ListView list = screen.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("访客乙", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.person_data_name_tv)).getText());
        // Row 1 is the earlier visitor, so the opened page must carry that visitor's id.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        assertEquals(early[0], next(screen, PersonalDataDeatailActivity.class).getIntent().getStringExtra("id"));
    }

    /** My own dynamics, liked and commented from the list, and liked after deleting it elsewhere; publish opens the publish screen. */
    @Test
    public void likeAndCommentMyDynamics() throws Throwable {
        String[] me = user("小沈");
        tweet(me, "我的动态一");
        tweet(me, "我的动态二");
        MyDynamicActivity screen = launch(MyDynamicActivity.class);
        RecyclerView list = screen.findViewById(R.id.main_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Newest first, so row 1 holds the first dynamic, which is the one liked and commented
        // below.
        assertEquals("我的动态二", text(row(list, 0), R.id.dynamic_content_tv));
        row(list, 1).findViewById(R.id.dynamic_star_ll).performClick();
        waitFor(() -> "1".equals(text(row(list, 1), R.id.dynamic_star_tv)));
        row(list, 1).findViewById(R.id.dynamic_comment_ll).performClick();
        comment(screen, "补一张图");
        waitFor(() -> "1".equals(text(row(list, 1), R.id.dynamic_comment_tv)));
        RecyclerView again = launch(MyDynamicActivity.class).findViewById(R.id.main_list);
        waitFor(() -> again.getAdapter().getItemCount() == 2);
        // After a reload both the like count and the comment count of row 1 must still read 1.
        assertEquals(Arrays.asList("1", "1"), Arrays.asList(text(row(again, 1), R.id.dynamic_star_tv),
                text(row(again, 1), R.id.dynamic_comment_tv)));
        // Deletes the first dynamic the API lists for this user, with entity type T. The test
        // relies on it being the one at row 0 of the already loaded list.
        apiAs(me[1], "/api/user/delete/entity/" + apiAs(me[1], "/api/tweet", "uid", me[0]).getAsJsonArray("tweets").get(0)
                .getAsJsonObject().get("id").getAsString(), "entityType", "T");
        // The stale row still shows, so liking it reaches the server, which rejects it with the
        // not-found toast. The wait also needs the progress dialog closed.
        row(again, 0).findViewById(R.id.dynamic_star_ll).performClick();
        waitFor(() -> "内容不存在或已删除".equals(ShadowToast.getTextOfLatestToast()) && !ProgressDialogUtils.isShowing());
        // The publish button opens the new-dynamic screen.
        click(screen, R.id.publish_dynamic_bt);
        next(screen, PublishDynamicNewActivity.class);
    }

    /** The old person page of the user, once its data is shown. */
    private static PersonalDataDeatailActivity person(String[] user) throws Throwable {
        // The id extra selects whose page loads. The publisher name filling in marks the data as
        // shown.
        PersonalDataDeatailActivity page = launch(PersonalDataDeatailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalDataDeatailActivity.class).putExtra("id", user[0]));
        waitFor(() -> text(page, R.id.personal_data_publish_name_tv).length() > 0);
        return page;
    }

    /** The search results, once shown (row 0 is the pull-to-refresh header). */
    private static ListView contacts(SearchContactActivity search) throws Throwable {
        // Results sit in the pull-to-refresh view's inner list.
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.search_result_lv))
                .getRefreshableView();
        // A count above 2 is taken to mean results have arrived. Callers read results from index 1
        // on.
        waitFor(() -> list.getAdapter().getCount() > 2);
        return list;
    }


    /** Taps the entry of the drop-down menu shown last. */
    private static void popup(int position) {
        // The menu is found as the latest popup window Robolectric recorded, and idle afterwards
        // runs the work the tap queued.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.info_details_popup_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    /** A new user with the nickname, now signed in: its id, session token and mobile. */
    static String[] user(String nickname) throws Throwable {
        // A fresh mobile gives each call a new account, so tests do not share users.
        String mobile = newMobile();
        UserDto user = login(mobile);
        user.nickname = nickname;
        new UserService().update(user);
        // Signing in here makes this user the app's current session, replacing any user made
        // before.
        Sessions.login(RuntimeEnvironment.getApplication(), user);
        // The result is used by index: 0 is the id for pages and requests, 1 the token for API
        // calls, and 2 the mobile used to look up reports.
        return new String[]{user.id, Sessions.token(), mobile};
    }

    /**
     * Makes the two users friends: the asker sends a request and the other user agrees to it by
     * the asker's id. Both calls use each user's own token, so the signed-in session is unchanged.
     */
    private static void befriend(String[] asker, String[] other) throws IOException {
        apiAs(asker[1], "/api/friend/ask", "friendId", other[0]);
        apiAs(other[1], "/api/friend/agree/" + asker[0]);
    }

    /** Publishes a dynamic into the first city circle as the user. */
    private static void tweet(String[] user, String content) throws IOException {
        // Takes the first circle of the first group in the circle list, and the dynamic is posted
        // there under the user's token.
        JsonElement city = apiAs(user[1], "/api/circle").getAsJsonArray("allCircles").get(0).getAsJsonObject().getAsJsonArray("circles").get(0);
        apiAs(user[1], "/api/tweet/new", "content", content, "circleId", city.getAsJsonObject().get("id").getAsString());
    }

}
