/*
 * Robolectric tests for the Me tab, a person's homepage and its tabs, the profile editor,
 * favorites and viewing history. Each test first builds server state as one or more freshly
 * signed-in users through login, api calls and UserService, often switching users so that a follow
 * or comment comes from someone else. It then drives the screens with clicks and shadow intents
 * and checks both the shown texts and what the server returns. The helpers at the bottom chain
 * navigation: homepage opens the Me tab (tab index 4) and taps an entry, editor continues from the
 * homepage, and answer and opened consume the intents a screen queued when it started another.
 */
package com.cylarel.gch.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cylarel.gch.AppTest;
import com.cylarel.gch.EditSingleItemActivity;
import com.cylarel.gch.EditUserInfoActivity;
import com.cylarel.gch.EditUserInfoNameActivity;
import com.cylarel.gch.EditUserInfoTagsActivity;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.MainActivity;
import com.cylarel.gch.MyFavoritesActivity;
import com.cylarel.gch.MyFavoritesDynamicActivity;
import com.cylarel.gch.MyFavoritesRecordDynamicActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.SHowViewPagerImageActivity;
import com.cylarel.gch.activity.history.MyHistoryActivity;
import com.cylarel.gch.activity.mine.PersonDataDetailActivity;
import com.cylarel.gch.activity.mine.PersonDataFollowFragment;
import com.cylarel.gch.activity.project_circle.DynamicDetailActivity;
import com.cylarel.gch.activity.project_circle.publish_dynamic.EditTagActivity;
import com.cylarel.gch.activity.record.PublishRecordDynamicActivity;
import com.cylarel.gch.activity.record.RecordDynamicDetailActivity;
import com.cylarel.gch.entity.project_circle.DynamicNew;
import com.cylarel.gch.entity.project_circle.ImageBean;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.UserService;
import com.cylarel.gch.session.Foundations;
import com.cylarel.gch.storage.entity.area.Province;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.utils.ProgressDialogUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.finalteam.galleryfinal.GalleryProxyActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My page, a person's homepage and its tabs, my profile, favorites and history. */
public class PeopleTest extends AppTest {

    /** My Me page shows my profile, counts and latest record dynamic. */
    @Test
    public void mePageShowsMyCountsAndRecordDynamics() throws Throwable {
        // The first user publishes a record dynamic and a second user then follows them, so the
        // first user's Me page should show one fan and one record.
        UserDto me = login(newMobile());
        String record = recordDynamic("首层浇筑");
        login(newMobile());
        new UserService().followFriend(me.id);
        // Back as the first user, whose Me page is the one checked.
        login(me.mobile);
        Activity page = tab(main(), 4);
        // The record content appearing marks the page's loads as done, so the counts below are
        // read only after it.
        waitFor(() -> texts(page).contains("首层浇筑"));
        assertTrue(texts(page).contains(me.mobile));
        assertEquals("1", text(page, R.id.fans_number_tv));
        assertEquals("1", text(page, R.id.record_number_tv));
        click(page, R.id.dynamic_item_ll);
        // The record item must open the record detail with the same id that recordDynamic
        // returned.
        assertEquals(record, next(page, RecordDynamicDetailActivity.class).getIntent().getStringExtra("id"));
    }

    /** Signed out, the Me page asks to sign in and its entries open the login. */
    @Test
    public void mePageSignedOutOpensLogin() throws Exception {
        // No one is signed in here.
        Activity page = tab(main(), 4);
        assertTrue(texts(page).contains("立即登录"));
        // The favorites entry is one of the entries that leads to the login screen while signed
        // out.
        click(page, R.id.me_save_rl);
        next(page, LoginActivity.class);
    }

    /** With an open record and no dynamics yet, the Me page leads to its first dynamic. */
    @Test
    public void mePageOpenRecordLeadsToFirstDynamic() throws Throwable {
        login(newMobile());
        // An open record with a stage but no dynamics yet is what brings up the first-dynamic
        // prompt.
        api("/api/record/new", "name", "南站改造", "stageName", "拆除");
        MainActivity main = main();
        Activity page = tab(main, 4);
        waitFor(() -> texts(page).contains("创建你的第一个工程动态"));
        click(page, R.id.me_no_record_rl);
        // peekNextStartedActivity leaves the intent queued, so opened can still take and check it
        // afterwards.
        waitFor(() -> shadowOf((Activity) main).peekNextStartedActivity() != null);
        assertEquals("南站改造", opened(main, PublishRecordDynamicActivity.class).getStringExtra("recordName"));
    }

    /** From my fans open a fan's homepage, follow back, chat, unfollow; kept on reload. */
    @Test
    public void followBackFromHomepageAndChat() throws Throwable {
        // fan follows me; signing back in as me puts fan under my fans.
        UserDto me = login(newMobile());
        UserDto fan = login(newMobile());
        new UserService().followFriend(me.id);
        login(me.mobile);
        Activity page = tab(main(), 4);
        waitFor(() -> "1".equals(text(page, R.id.fans_number_tv)));
        click(page, R.id.fans_ll);
        PersonDataDetailActivity mine = next(page, PersonDataDetailActivity.class);
        // The fans list fills asynchronously, so the row's avatar must exist before it can be
        // tapped.
        waitFor(() -> mine.findViewById(R.id.my_followfans_icon_iv) != null);
        click(mine, R.id.my_followfans_icon_iv);
        PersonDataDetailActivity his = next(mine, PersonDataDetailActivity.class);
        assertEquals(fan.id, his.getIntent().getStringExtra("id"));
        waitFor(() -> texts(his).contains(fan.mobile));
        // Before following back the button shows the plain follow label; after the tap it switches
        // to the mutual label and the fan's own fan count becomes 1.
        assertEquals("关注", text(his, R.id.person_follow_tv));
        click(his, R.id.person_follow_ll);
        waitFor(() -> "互相关注".equals(text(his, R.id.person_follow_tv)));
        assertEquals("1", text(his, R.id.fans_number_tv));

        // A new instance launched with the same intent shows the mutual state again, so it is read
        // back rather than kept in the first instance's views.
        PersonDataDetailActivity again = launch(PersonDataDetailActivity.class, his.getIntent());
        waitFor(() -> texts(again).contains(fan.mobile));
        assertEquals("互相关注", text(again, R.id.person_follow_tv));
        click(again, R.id.sendmessage_ll);
        // Chat is expected to answer with the unavailable toast here.
        assertEquals("聊天服务不可用", ShadowToast.getTextOfLatestToast());
        click(again, R.id.person_follow_ll);
        waitFor(() -> "关注".equals(text(again, R.id.person_follow_tv)));
        // After the unfollow, my follow list on the server is empty again, so the change reached
        // the server and not only the label.
        assertEquals(0, api("/api/friend/" + me.id + "/follows").getAsJsonArray("followUsers").size());
    }

    /** Like, comment on and delete my dynamic on my homepage. */
    @Test
    public void likeCommentAndDeleteMyDynamic() throws Throwable {
        UserDto me = login(newMobile());
        // The tweet_ll entry opens my homepage on its dynamics tab.
        api("/api/tweet/new", "content", "今天验收");
        PersonDataDetailActivity person = homepage(R.id.tweet_ll);
        waitFor(() -> texts(person).contains("今天验收"));
        click(person, R.id.dynamic_star_ll);
        waitFor(() -> "1".equals(text(person, R.id.dynamic_star_tv)));
        click(person, R.id.dynamic_comment_ll);
        comment(person, "不错");
        waitFor(() -> "1".equals(text(person, R.id.dynamic_comment_tv)));
        // The server's counts for the dynamic must match the page: one star and one comment.
        JsonObject tweet = api("/api/tweet", "uid", me.id).getAsJsonArray("tweets").get(0).getAsJsonObject();
        assertEquals(1, tweet.get("stars").getAsInt());
        assertEquals(1, tweet.get("comments").getAsInt());

        // Deleting goes through an action sheet and then a confirmation dialog, hence two presses.
        click(person, R.id.tvDelete);
        press("删除");
        press("确定");
        waitFor(() -> !texts(person).contains("今天验收"));
        assertEquals(0, api("/api/tweet", "uid", me.id).getAsJsonArray("tweets").size());
    }

    /** A comment on a dynamic deleted meanwhile says so and reloads the list. */
    @Test
    public void commentOnDeletedDynamicReloads() throws Throwable {
        UserDto me = login(newMobile());
        api("/api/tweet/new", "content", "临时动态");
        PersonDataDetailActivity person = homepage(R.id.tweet_ll);
        waitFor(() -> texts(person).contains("临时动态"));
        String id = api("/api/tweet", "uid", me.id).getAsJsonArray("tweets").get(0).getAsJsonObject().get("id").getAsString();
        // The dynamic is deleted on the server while the page still shows it, using entity type T
        // as for dynamics in favoritesListEachKind.
        api("/api/user/delete/entity/" + id, "entityType", "T");
        click(person, R.id.dynamic_comment_ll);
        comment(person, "还在吗");
        // The error appears in the latest dialog, whose texts are searched for the not-found
        // message.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("内容不存在或已删除"));
        press("确定");
        // Confirming the dialog reloads the list, which then no longer holds the deleted dynamic.
        waitFor(() -> !texts(person).contains("临时动态"));
    }

    /** My record dynamics on my homepage open their detail. */
    @Test
    public void recordDynamicsTabOpensDetail() throws Throwable {
        login(newMobile());
        String id = recordDynamic("钢筋绑扎");
        PersonDataDetailActivity person = homepage(R.id.record_ll);
        waitFor(() -> texts(person).contains("钢筋绑扎"));
        click(person, R.id.dynamic_item_ll);
        assertEquals(id, next(person, RecordDynamicDetailActivity.class).getIntent().getStringExtra("id"));
    }

    /** My comments on my homepage: like the commented dynamic, open it, delete the comment. */
    @Test
    public void commentsTabLikesOpensAndDeletes() throws Throwable {
        // A first user posts and a second user comments, so the second user's comments tab holds
        // exactly one entry.
        login(newMobile());
        api("/api/tweet/new", "content", "新桥开工");
        String tweet = api("/api/tweet").getAsJsonArray("tweets").get(0).getAsJsonObject().get("id").getAsString();
        login(newMobile());
        api("/api/tweet/comment", "id", tweet, "content", "加油");
        PersonDataDetailActivity person = homepage(R.id.lineComment);
        waitFor(() -> texts(person).contains("评论:加油"));
        // The row's children are driven with touch rather than click here.
        touch(person, R.id.lineZan);
        waitFor(() -> "1".equals(text(person, R.id.tvZan)));
        touch(person, R.id.tvResourceContent);
        assertEquals(tweet, opened(person, DynamicDetailActivity.class).getStringExtra("id"));
        touch(person, R.id.tvDelete);
        press("删除");
        press("确定");
        waitFor(() -> !texts(person).contains("评论:加油"));
        // Deleting the comment brings the dynamic's comment count on the server back to 0.
        assertEquals(0, api("/api/tweet/" + tweet).getAsJsonObject("tweet").get("comments").getAsInt());
    }

    /** In my follows, chat with a mutual follower, unfollow and follow again. */
    @Test
    public void followsTabChatsUnfollowsAndFollows() throws Throwable {
        // Each user follows the other, so my follows tab shows the friend as a mutual follow.
        UserDto me = login(newMobile());
        UserDto friend = login(newMobile());
        new UserService().followFriend(me.id);
        login(me.mobile);
        new UserService().followFriend(friend.id);
        PersonDataDetailActivity person = homepage(R.id.follow_ll);
        // Lookups go through the follows fragment's own view, found by type among the activity's
        // fragments; get() throws if no such fragment was added.
        View follows = person.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PersonDataFollowFragment).findFirst().get().getView();
        waitFor(() -> "互相关注".equals(text(follows, R.id.my_followfans_follow_tv)));
        tap(follows, R.id.my_followfans_sendmsg_ll);
        assertEquals("聊天服务不可用", ShadowToast.getTextOfLatestToast());
        // Unfollowing drops the label to plain follow, my follow count to 0 and the server list to
        // empty; the next tap restores the mutual state and a server count of 1.
        tap(follows, R.id.my_followfans_follow_ll);
        waitFor(() -> "关注".equals(text(follows, R.id.my_followfans_follow_tv)));
        assertEquals("0", text(person, R.id.follow_number_tv));
        assertEquals(0, api("/api/friend/" + me.id + "/follows").getAsJsonArray("followUsers").size());
        tap(follows, R.id.my_followfans_follow_ll);
        waitFor(() -> "互相关注".equals(text(follows, R.id.my_followfans_follow_tv)));
        assertEquals(1, api("/api/friend/" + me.id + "/follows").getAsJsonArray("followUsers").size());
    }

    /** Edit nickname, sex, birthday, region, address and tags, save, and see them again. */
    @Test
    public void editProfileFieldsAndSave() throws Throwable {
        UserDto me = login(newMobile());
        // The sex picker and region pop-ups draw on Code and Province, so the refresh must have
        // filled both before editing starts.
        Foundations.refresh();
        waitFor(() -> !Code.children(Code.Function.GLOBAL_SEX).isEmpty() && !Province.of().isEmpty());
        EditUserInfoActivity edit = editor();
        click(edit, R.id.layoutInputNickName);
        Activity name = next(edit, EditUserInfoNameActivity.class);
        // With an empty nickname the submit button is not clickable, and the keyboard Done action
        // must neither raise the confirmation dialog nor finish the screen.
        assertFalse(name.findViewById(R.id.btn_submit).isClickable());
        ((TextView) name.findViewById(R.id.et_name)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        Dialog asked = ShadowDialog.getLatestDialog();
        assertFalse("Done on the empty nickname asked to confirm", asked != null && asked.isShowing()
                && texts(asked.getWindow().getDecorView()).contains("昵称设置后不可修改，是否确定？"));
        assertFalse(name.isFinishing());
        type(name, R.id.et_name, "老王");
        click(name, R.id.btn_submit);
        // Submitting a nickname asks for confirmation; once it is set, tapping the nickname entry
        // again starts no screen.
        press("确定");
        answer(edit, name);
        click(edit, R.id.layoutInputNickName);
        assertNull(shadowOf(edit).getNextStartedActivity());
        click(edit, R.id.layoutInputSex);
        // Picker value 1 is what the saved homepage later reports as sex F.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class).setValue(1);
        press("确定");
        click(edit, R.id.layoutInputAge);
        // DatePicker months are zero-based, so updateDate(1990, 4, 1) is May 1st and is read back
        // as 1990-05-01.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class).updateDate(1990, 4, 1);
        press("确定");
        click(edit, R.id.layoutInputCity);
        // The region pop-up is answered twice at position 0, one level after another; the saved
        // province must be the first Province entry.
        choose(0);
        choose(0);
        click(edit, R.id.tv_user_addr);
        Activity addr = next(edit, EditSingleItemActivity.class);
        type(addr, R.id.et_name, "人民路1号");
        click(addr, R.id.btn_submit);
        answer(edit, addr);
        click(edit, R.id.person_data_tag_rl);
        EditUserInfoTagsActivity tags = next(edit, EditUserInfoTagsActivity.class);
        ViewGroup flow = tags.findViewById(R.id.person_data_tag_flow);
        // The last child of the tag flow is the add-tag tile, which opens the single-tag text
        // editor.
        flow.getChildAt(flow.getChildCount() - 1).findViewById(R.id.publish_tag_rl).performClick();
        Activity tag = next(tags, EditTagActivity.class);
        type(tag, R.id.et_name, "监理");
        click(tag, R.id.btn_submit);
        // Results pass back one screen at a time: tag editor to tags editor, then tags editor to
        // profile editor.
        answer(tags, tag);
        click(tags, R.id.save_bt);
        answer(edit, tags);
        assertTrue(texts(edit).contains("监理"));
        click(edit, R.id.btnUpdateMyUser);

        // Saving is asynchronous; waiting until the tag field (stored under tagz) holds the new
        // tag shows the update reached the server before the other fields are read.
        waitFor(() -> "监理".equals(str(api("/api/user/" + me.id + "/homepage").getAsJsonObject("homepage"), "tagz")));
        JsonObject saved = api("/api/user/" + me.id + "/homepage").getAsJsonObject("homepage");
        assertEquals("老王", str(saved, "nickname"));
        assertEquals("人民路1号", str(saved, "address"));
        assertEquals("F", str(saved, "sex"));
        assertEquals("1990-05-01", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(saved.get("birthday").getAsLong())));
        assertEquals(Province.of().get(0).realmGet$code(), str(saved, "province"));
        Activity page = tab(main(), 4);
        waitFor(() -> texts(page).contains("老王"));
    }

    /** An avatar picked from the album is uploaded, kept, and enlarged on my homepage. */
    @Test
    public void avatarFromAlbumUploadedAndEnlarged() throws Throwable {
        UserDto me = login(newMobile());
        EditUserInfoActivity edit = editor();
        click(edit, R.id.phoneLayout);
        press("从相册中选择");
        // The gallery's proxy screen is started through the application, so its intent is taken
        // from the application's shadow and launched by hand.
        Activity picker = launch(GalleryProxyActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        // A four-byte file is enough as the picked image; the upload is later checked by reading
        // exactly four bytes back from the returned URL.
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The proxy's own request is answered with the file's URI, as if the album had returned
        // it.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> str(api("/api/user/" + me.id + "/homepage").getAsJsonObject("homepage"), "photo") != null);
        noWorkerOf(EditUserInfoActivity.class);
        // Besides the photo field being set, the progress dialog must have closed before the URL
        // is read.
        waitFor(() -> !ProgressDialogUtils.isShowing());
        String url = str(api("/api/user/" + me.id + "/homepage").getAsJsonObject("homepage"), "photo");
        try (InputStream in = new URL(url).openStream()) {
            assertEquals(4, in.readAllBytes().length);
        }
        PersonDataDetailActivity person = homepage(R.id.edit_user_info);
        waitFor(() -> person.findViewById(R.id.person_data_mine_ll).getVisibility() == View.VISIBLE);
        click(person, R.id.icon_iv);
        // Tapping the avatar passes the image list as a serializable extra, and its first entry
        // must carry the uploaded URL.
        List<?> images = (List<?>) opened(person, SHowViewPagerImageActivity.class).getSerializableExtra("images");
        assertEquals(url, ((ImageBean) images.get(0)).url);
    }

    /** Taking a photo without the camera permission says it was refused. */
    @Test
    public void avatarCameraRefusedSaysSo() throws Throwable {
        login(newMobile());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        EditUserInfoActivity edit = editor();
        click(edit, R.id.phoneLayout);
        press("拍照");
        // The first permission the editor requested must be the camera.
        assertEquals(Manifest.permission.CAMERA, shadowOf(edit).getLastRequestedPermission().requestedPermissions[0]);
        // The denied result is delivered to the callback by hand, since the shadow only records
        // the request.
        edit.onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("拍照权限被拒绝", ShadowToast.getTextOfLatestToast());
    }

    /** The tags editor keeps at most five tags. */
    @Test
    public void tagsEditorRefusesASixthTag() {
        // Six tags are passed in, one over the limit of five; saving must refuse with a toast and
        // keep the screen open.
        EditUserInfoTagsActivity tags = launch(EditUserInfoTagsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EditUserInfoTagsActivity.class).putExtra("tags", new String[]{"a", "b", "c", "d", "e", "f"}));
        click(tags, R.id.save_bt);
        assertEquals("行业标签最多添加5个", ShadowToast.getTextOfLatestToast());
        assertFalse(tags.isFinishing());
    }

    /** My favorites list each kind I saved, by tab, and open a dynamic's detail. */
    @Test
    public void favoritesListEachKind() throws Throwable {
        login(newMobile());
        api("/api/tweet/new", "content", "塔吊安装");
        String tweet = api("/api/tweet").getAsJsonArray("tweets").get(0).getAsJsonObject().get("id").getAsString();
        String record = recordDynamic("模板拆除");
        // The post and resource favorited are the first ones the server already lists, so no new
        // ones are created.
        JsonObject post = api("/api/post").getAsJsonArray("posts").get(0).getAsJsonObject();
        JsonObject resource = api("/api/resource").getAsJsonArray("resources").get(0).getAsJsonObject();
        // Four kinds are favorited with entity types T, RT, N and RE; on the favorites screen they
        // appear under the dynamic, secondhand, recruitment and employment tab buttons in that
        // order.
        api("/api/user/favorite", "entityType", "T", "entityId", tweet);
        api("/api/user/favorite", "entityType", "RT", "entityId", record);
        api("/api/user/favorite", "entityType", "N", "entityId", str(post, "id"));
        api("/api/user/favorite", "entityType", "RE", "entityId", str(resource, "id"));
        Activity page = tab(main(), 4);
        click(page, R.id.me_save_rl);
        MyFavoritesActivity favorites = next(page, MyFavoritesActivity.class);
        // The favorites screen is an ActivityGroup, and the dynamics tab is its current child
        // right after opening.
        Activity dynamics = current(favorites);
        assertTrue(dynamics instanceof MyFavoritesDynamicActivity);
        waitFor(() -> texts(dynamics).contains("塔吊安装"));
        click(favorites, R.id.btn_my_secondhand);
        waitFor(() -> texts(current(favorites)).contains("模板拆除"));
        click(favorites, R.id.btn_my_recruitment);
        waitFor(() -> texts(current(favorites)).contains(str(post, "title")));
        click(favorites, R.id.btn_my_employment);
        waitFor(() -> texts(current(favorites)).contains(str(resource, "title")));
        click(favorites, R.id.btn_my_dynamic);
        // The dynamics child captured earlier is clicked, and the detail receives the whole
        // DynamicNew rather than only an id.
        click(dynamics, R.id.dynamic_item_ll);
        assertEquals(tweet, ((DynamicNew) opened(dynamics, DynamicDetailActivity.class).getSerializableExtra("dynamicNew")).id);
    }

    /** A dynamic unfavorited on its detail page drops out of my favorites. */
    @Test
    public void favoriteUnfavoritedOnDetailDropsOut() throws Throwable {
        login(newMobile());
        api("/api/tweet/new", "content", "脚手架验收");
        api("/api/user/favorite", "entityType", "T", "entityId", str(api("/api/tweet").getAsJsonArray("tweets").get(0).getAsJsonObject(), "id"));
        MyFavoritesDynamicActivity list = launch(MyFavoritesDynamicActivity.class);
        waitFor(() -> texts(list).contains("脚手架验收"));
        click(list, R.id.dynamic_item_ll);
        Intent request = opened(list, DynamicDetailActivity.class);
        DynamicNew back = (DynamicNew) request.getSerializableExtra("dynamicNew");
        // The detail's answer is faked: the same dynamic marked as no longer favorited, returned
        // under the dynamic extra, after which the list must no longer show it.
        back.favorited = false;
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("dynamic", back));
        idle();
        assertFalse(texts(list).contains("脚手架验收"));
    }

    /** A favorites tab whose first load failed takes a pull for more as the end of the list. */
    @Test
    public void favoritesLoadMoreAfterFailedLoad() throws Throwable {
        // No one is signed in, so the list's first load fails with the expired-session toast.
        MyFavoritesRecordDynamicActivity list = launch(MyFavoritesRecordDynamicActivity.class);
        waitFor(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The load-more callback then returns false, telling the refresh layout there is nothing
        // more to load, and the screen stays open.
        assertFalse(list.onBGARefreshLayoutBeginLoadingMore(list.findViewById(R.id.pull_refresh_layout)));
        assertFalse(list.isFinishing());
    }

    /** My viewing history lists what I opened, by tab. */
    @Test
    public void historyListsViewedItems() throws Throwable {
        login(newMobile());
        api("/api/tweet/new", "content", "基坑支护");
        String tweet = api("/api/tweet").getAsJsonArray("tweets").get(0).getAsJsonObject().get("id").getAsString();
        String record = recordDynamic("砌体施工");
        JsonObject post = api("/api/post").getAsJsonArray("posts").get(1).getAsJsonObject();
        JsonObject resource = api("/api/resource").getAsJsonArray("resources").get(1).getAsJsonObject();
        // Opening each item through the API is what puts it in my history; the history tabs then
        // show the dynamic, the record, the post and the resource.
        api("/api/tweet/" + tweet);
        api("/api/record/tweet/" + record);
        api("/api/post/" + str(post, "id"));
        api("/api/resource/" + str(resource, "id"));
        Activity page = tab(main(), 4);
        click(page, R.id.me_history_rl);
        MyHistoryActivity history = next(page, MyHistoryActivity.class);
        waitFor(() -> texts(current(history)).contains("基坑支护"));
        click(history, R.id.btn_my_secondhand);
        waitFor(() -> texts(current(history)).contains("砌体施工"));
        click(history, R.id.btn_my_recruitment);
        waitFor(() -> texts(current(history)).contains(str(post, "title")));
        click(history, R.id.btn_my_employment);
        waitFor(() -> texts(current(history)).contains(str(resource, "title")));
    }

    // ---- helpers ----

    /** Opens my homepage from the Me page by the given entry. */
    private static PersonDataDetailActivity homepage(int entry) throws Exception {
        Activity page = tab(main(), 4);
        // While the name field still shows the sign-in prompt the page treats the user as signed
        // out, and the entry tap would lead to login instead.
        waitFor(() -> !"立即登录".equals(text(page, R.id.me_name_tv)));
        click(page, entry);
        return next(page, PersonDataDetailActivity.class);
    }

    /** Opens my profile editor from my homepage. */
    private static EditUserInfoActivity editor() throws Exception {
        PersonDataDetailActivity person = homepage(R.id.edit_user_info);
        waitFor(() -> person.findViewById(R.id.person_data_mine_ll).getVisibility() == View.VISIBLE);
        click(person, R.id.person_data_mine_ll);
        return next(person, EditUserInfoActivity.class);
    }

    /** Publishes a record dynamic of a new record as the signed-in user; its id. */
    private static String recordDynamic(String content) throws IOException {
        // Creates a record named after the content, reads it back as the open record for its id
        // and stage id, publishes one dynamic with an image path built from the content, and
        // returns the id of the record's first dynamic, the only one it has. For content 钢筋绑扎 the
        // record is named 实录钢筋绑扎 and the image path is /files/img/钢筋绑扎.png.
        api("/api/record/new", "name", "实录" + content, "stageName", "基础");
        JsonObject record = api("/api/record/nofinish").getAsJsonObject("record");
        api("/api/record/tweet/new", "recordId", str(record, "id"), "stageId", str(record, "stageId"), "content", content,
                "imagez", "/files/img/" + content + ".png");
        return str(api("/api/record/tweet", "recordId", str(record, "id")).getAsJsonArray("recordtweets").get(0).getAsJsonObject(), "id");
    }


    /** Hands the finished screen's result to the screen that opened it. */
    private static void answer(Activity from, Activity opened) {
        // getNextStartedActivityForResult takes the request off the queue, so each answer consumes
        // one started screen; the opened screen's code and intent are delivered to the opener's
        // onActivityResult.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        idle();
    }

    /** Taps the button with the text in the dialog or sheet on top. */
    private static void press(String text) {
        // Only the latest dialog is searched, so an older dialog still showing is never pressed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = withText(dialog.getWindow().getDecorView(), text);
        assertNotNull("no button " + text, button);
        button.performClick();
        idle();
    }

    /** Taps the row at the position in the choice pop-up on top. */
    private static void choose(int position) {
        // The row is built through the adapter instead of found on screen, so its position need
        // not be laid out; clicking its inner layout fires whatever listener getView attached.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        list.getAdapter().getView(position, null, list).findViewById(R.id.ll).performClick();
        idle();
    }

    /** Taps a child of a list row as a finger would, so the list's touch listener sees it. */
    private static void touch(Activity activity, int id) {
        View child = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), child);
        View list = child;
        // The view must sit inside a RecyclerView; the loop climbs parents until it reaches one.
        while (!(list instanceof RecyclerView)) {
            list = (View) list.getParent();
        }
        int[] at = new int[2];
        int[] origin = new int[2];
        child.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // Coordinates are the child's centre relative to the list, e.g. child at window (100,
        // 300), list at (0, 200), size 80 by 40 gives x = 140 and y = 120.
        float x = at[0] - origin[0] + child.getWidth() / 2f;
        float y = at[1] - origin[1] + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 10 ms apart make a tap, not a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The screen the given one opened last, checked to be of the type, not started. */
    private static Intent opened(Activity from, Class<? extends Activity> type) {
        // getNextStartedActivity takes the intent off the queue, so calling this twice checks two
        // different starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Depth-first, parent before children; returns the first view of the type, or null if there is
     * none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Activity current(ActivityGroup group) {
        // The child activity of the group's selected tab.
        return group.getLocalActivityManager().getCurrentActivity();
    }

    private static void tap(View root, int id) {
        // Takes any root view rather than an activity, so it also works inside a fragment's view.
        root.findViewById(id).performClick();
        idle();
    }

    private static String str(JsonObject o, String key) {
        // Returns null both when the key is absent and when it holds JSON null.
        return o.get(key) == null || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

}
