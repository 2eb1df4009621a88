package com.cylarel.gch.im;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.MainActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.message.ComentsListActivity;
import com.cylarel.gch.activity.message.MessagesActivity;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.message.MessageWrapper;
import com.cylarel.gch.callback.JSONObjectCallback;
import com.cylarel.gch.emojikeyboard.EmojiCommonUtils;
import com.cylarel.gch.entity.UserMessage;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.service.MessageService;
import com.cylarel.gch.utils.API;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Constants;
import com.cylarel.gch.utils.DataChangeEvent;
import com.cylarel.gch.utils.HttpClient;
import com.cylarel.gch.utils.ISubListener;
import com.cylarel.gch.utils.ListenerManager;
import com.cylarel.gch.utils.SharedPreferencesUtils;
import com.cylarel.gch.utils.StringUtils;
import com.cylarel.gch.utils.Utils;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Message home screen: three badges for notices, comments and friend requests, above the RongIM
 * conversation list. It listens on ListenerManager for login changes and data-change events.
 */
public class ConversationListActivity extends BaseFragmentActivity implements View.OnClickListener, ISubListener {

    protected SharedPreferencesUtils mPrefUtils = null;

    TextView tvTitle;
    TextView notice_point_tv;
    TextView notice_time;
    TextView comment_news_point_tv;
    TextView comment_news_time;
    TextView contacts_point_tv;
    TextView notice_cpntent_tv;
    TextView contacts_time;
    RelativeLayout notice_rl;
    RelativeLayout comment_news_rl;
    RelativeLayout contacts_rl;

    ConversationListFragment fragment;

    MessageService messageService = new MessageService();
    private Call<ResponseDto<MessageWrapper>> newMessageCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_conversation_list);
        findVIewByID();
        initVIew();

        // Registers for the ListenerManager callbacks handled below in notifyAllActivity and
        // onDataChangeEvent.
        ListenerManager.getInstance().registerListtener(this);
    }

    private void findVIewByID() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        notice_point_tv = (TextView) findViewById(R.id.notice_point_tv);
        notice_time = (TextView) findViewById(R.id.notice_time);
        comment_news_point_tv = (TextView) findViewById(R.id.comment_news_point_tv);
        comment_news_time = (TextView) findViewById(R.id.comment_news_time);
        contacts_point_tv = (TextView) findViewById(R.id.contacts_point_tv);
        notice_cpntent_tv = (TextView) findViewById(R.id.notice_cpntent_tv);
        contacts_time = (TextView) findViewById(R.id.contacts_time);
        notice_rl = (RelativeLayout) findViewById(R.id.notice_rl);
        comment_news_rl = (RelativeLayout) findViewById(R.id.comment_news_rl);
        contacts_rl = (RelativeLayout) findViewById(R.id.contacts_rl);
        notice_rl.setOnClickListener(this);
        comment_news_rl.setOnClickListener(this);
        contacts_rl.setOnClickListener(this);
    }

    private void initVIew() {
        findViewById(R.id.lineLeft).setVisibility(View.GONE);
        tvTitle.setText("消息");
        mTitle = "首页·消息";
        // Creates the fragment. notifyAllActivity calls fragment.onRestoreUI, so it needs this to
        // be set.
        enterFragment();

        // This must exist before any click or request, since onClick and both count requests read
        // the token from it.
        mPrefUtils = new SharedPreferencesUtils(this, R.string.pref_name);

        // The notice badge starts from API.notify until the server count arrives.
        setNumPoint(notice_point_tv, API.notify);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Utils.isLogin(this)) {
            getNewMessageCount();
        }
        // PagerDto(3) goes only to MainActivity. Receivers match targets by class hashCode, as
        // onDataChangeEvent does here.
        ListenerManager.getInstance().sendDataChange(new DataChangeEvent<>(new PagerDto(3), new int[]{MainActivity.class.hashCode()}));
    }

    public void getNewMessageCount() {
        // Cancels a pending request so an older response cannot overwrite newer badge counts.
        if (newMessageCall != null) {
            newMessageCall.cancel();
        }
        newMessageCall = messageService.newMessage(new RetrofitAPI.MyCallback<ResponseDto<MessageWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<MessageWrapper> dto) {
                MessageWrapper wrapper = dto.data;
                UserMessage newCounts = wrapper.newCounts;
                setNumPoint(notice_point_tv, newCounts.messageCount);
                setNumPoint(comment_news_point_tv, newCounts.commentCount);
                setNumPoint(contacts_point_tv, newCounts.starCount);
                // Renders newMessage with emoji spans into the notice preview line.
                EmojiCommonUtils.spannableEmoticonFilter(notice_cpntent_tv, newCounts.newMessage);
                // Forwards the counts to MainActivity, targeted by its class hashCode.
                ListenerManager.getInstance().sendDataChange(new DataChangeEvent<>(newCounts, new int[]{MainActivity.class.hashCode()}));
            }

            @Override
            public void onFailure(Throwable t) {

            }

            @Override
            public void onEndToDo() {

            }
        });
    }

    private void getCommmentsMessage() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("method", "GET");
        String url = Constants.aboutMeMsg;

        param.put("url", url);
        // The token is sent only when one is stored. An empty string means no login.
        if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
            param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
        }
        Map<String, Object> param1 = new HashMap<String, Object>();
        new HttpClient(this, new JSONObjectCallback() {

            @Override
            public void setServerResult(String data) {
                try {
                    // Any parse, cast or number error is caught and printed, leaving the badge as
                    // it was. A non-OK code or a missing data or count also leaves it unchanged.
                    Map<String, Object> map = (Map<String, Object>) StringUtils.parseJson(data);
                    if (map != null && map.get(Constants.code) != null && map.get(Constants.code).toString().equals(Constants.OK)) {
                        if (map.get("data") != null) {
                            Map<String, Object> mapData = (Map<String, Object>) map.get("data");
                            if (mapData.get("count") != null) {
                                int number = Integer.parseInt(mapData.get("count").toString());
                                setNumPoint(comment_news_point_tv, number);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute(param, param1);

    }

    private void requestAddFriendNum() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("method", "GET");
        String url = Constants.requestAddFriend;

        param.put("url", url);
        if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
            param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
        }
        Map<String, Object> param1 = new HashMap<String, Object>();
        new HttpClient(this, new JSONObjectCallback() {

            @Override
            public void setServerResult(String data) {
                try {
                    Map<String, Object> map = (Map<String, Object>) StringUtils.parseJson(data);
                    if (map != null && map.get(Constants.code) != null && map.get(Constants.code).toString().equals(Constants.OK)) {
                        if (map.get("data") != null) {
                            Map<String, Object> mapData = (Map<String, Object>) map.get("data");
                            if (mapData.get("count") != null) {
                                int number = Integer.parseInt(mapData.get("count").toString());
                                setNumPoint(contacts_point_tv, number);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute(param, param1);

    }

    /**
     * A number of 0 or less hides the badge. 1 to 99 use the hlight background, and 100 and up use
     * hlight3. 1000 or more is shown as "999": 1500 shows "999", 42 shows "42".
     */
    private static void setNumPoint(TextView tv, int number) {
        if (number > 0) {
            if (number < 10) {
                tv.setBackgroundResource(R.drawable.product_point_hlight);
            } else if (number < 100) {
                tv.setBackgroundResource(R.drawable.product_point_hlight);
            } else {
                if (number >= 1000) {
                    number = 999;
                }
                tv.setBackgroundResource(R.drawable.product_point_hlight3);
            }
            tv.setText("" + number);
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    private void enterFragment() {
        fragment = new ConversationListFragment();

        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                        //设置各类会话是否聚合显示
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")//设置私聊会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")//群组聚合显示
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")//讨论组非聚合显示
                .appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")//公共服务号非聚合显示
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")//系统会话非聚合显示
                .build();

        fragment.setUri(uri);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.conversationlist, fragment);
        transaction.commit();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Notices judge login by a non-empty stored token. The other two rows use
            // Utils.isLogin.
            case R.id.notice_rl:
                //消息
                if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
                    CommonUtil.changeActivity(this, MessagesActivity.class);
                } else {
                    CommonUtil.changeActivity(this, LoginActivity.class, "tag");
                }
                break;
            case R.id.comment_news_rl:
                //评论与@
                if (Utils.isLogin(this)) {
                    // Comments and friend requests open the same activity. The "tab" extra, "C"
                    // here and "S" below, picks the section.
                    Intent intent = new Intent(this, ComentsListActivity.class);
                    intent.putExtra("tab", "C");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    // Login is opened for a result with request code 200.
                    startActivityForResult(intent, 200);
                }

                break;
            case R.id.contacts_rl:
                //添加好友申请
                if (Utils.isLogin(this)) {
                    Intent intent = new Intent(this, ComentsListActivity.class);
                    intent.putExtra("tab", "S");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 200);
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void notifyAllActivity() {
        if (!Utils.isLogin(this)) {
            setNumPoint(notice_point_tv, 0);
            setNumPoint(comment_news_point_tv, 0);
            setNumPoint(contacts_point_tv, 0);
            // Skips the conversation cleanup when RongIM has no instance.
            if (RongIM.getInstance() != null) {
                List<Conversation> conversationList = RongIM.getInstance().getRongIMClient().getConversationList();
                if (conversationList != null && conversationList.size() > 0) {
                    for (Conversation c : conversationList) {
                        RongIM.getInstance().getRongIMClient().removeConversation(c.getConversationType(), c.getTargetId());
                    }
                }
            }

        } else {
            fragment.onRestoreUI();
            setNumPoint(notice_point_tv, API.notify);
        }
    }

    @Override
    public void onDataChangeEvent(DataChangeEvent event) {
        // Acts only on events aimed at this class's hashCode that carry a UserMessage with
        // isRefresh set. Those trigger a fresh count request.
        if (event.Targets.contains(getClass().hashCode())) {
            if (event.Result instanceof UserMessage) {
                UserMessage newCounts = (UserMessage) event.Result;
                if (newCounts.isRefresh) {
                    getNewMessageCount();
                }
            }
        }
    }
}
