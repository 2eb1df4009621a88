/*
 * Builds a tab host with one page activity per tab and ties the radio buttons to it. It then
 * listens on the ListenerManager for broadcast events: page switches, message count updates and a
 * finish request. The unread badge is filled from the server on creation and on notifyAllActivity,
 * or straight from a pushed count. A back key press is handed to the double-press exit helper.
 */
package com.cylarel.gch;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.cylarel.gch.activity.base.BaseTabActivity;
import com.cylarel.gch.activity.home.HomePageActivity;
import com.cylarel.gch.activity.information.InformationHomeActivity;
import com.cylarel.gch.activity.mine.MeActivityNew;
import com.cylarel.gch.activity.record.RecordHomeActivity;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.message.MessageWrapper;
import com.cylarel.gch.entity.UserMessage;
import com.cylarel.gch.entity.base.FinishData;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.im.ConversationListActivity;
import com.cylarel.gch.service.MessageService;
import com.cylarel.gch.utils.Constants;
import com.cylarel.gch.utils.DataChangeEvent;
import com.cylarel.gch.utils.DialogUtils;
import com.cylarel.gch.utils.ISubListener;
import com.cylarel.gch.utils.ListenerManager;
import com.cylarel.gch.utils.Utils;

/**
 * The main screen: hosts the five pages (home, records, resources, messages, me), switches to the
 * page a PagerDto names, shows the unread message count, and exits on a second back press.
 */
public class MainActivity extends BaseTabActivity implements ISubListener {

    /**
     * PAGES and TABS are index-aligned: the radio button at TABS[i] shows the page PAGES[i], and a
     * PagerDto's currentPage indexes both arrays.
     */
    static final Class<?>[] PAGES = {HomePageActivity.class, RecordHomeActivity.class,
            InformationHomeActivity.class, ConversationListActivity.class, MeActivityNew.class};
    static final int[] TABS = {R.id.main_tab_home, R.id.main_tab_record, R.id.main_tab_information,
            R.id.main_tab_message, R.id.main_tab_me};

    private TabHost tabHost;
    private RadioGroup tabs;
    private TextView badge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabHost = getTabHost();
        for (int i = 0; i < PAGES.length; i++) {
            // Tabs are added in PAGES order, so tab index i is PAGES[i]. The tag and indicator
            // text are only labels; the visible tab bar is the radio group.
            tabHost.addTab(tabHost.newTabSpec("tab" + i).setIndicator("tab" + i)
                    .setContent(new Intent(this, PAGES[i])));
        }
        badge = (TextView) findViewById(R.id.main_message_badge);
        tabs = (RadioGroup) findViewById(R.id.main_tabs);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Finds the index of the checked button. An id not in TABS leaves the current tab
                // as it is.
                for (int i = 0; i < TABS.length; i++) {
                    if (TABS[i] == checkedId) {
                        tabHost.setCurrentTab(i);
                    }
                }
            }
        });
        // An expired session may open the relogin screen while the main screen is up.
        Constants.isReloginShow = true;
        ListenerManager.getInstance().registerListtener(this);
        refreshMessageCount();
    }

    @Override
    protected void onDestroy() {
        Constants.isReloginShow = false;
        ListenerManager.getInstance().unregisterListener(this);
        super.onDestroy();
    }

    private void refreshMessageCount() {
        // Without a login the badge is cleared at once and no request is made.
        if (!Utils.isLogin(this)) {
            showMessageCount(0);
            return;
        }
        new MessageService().newMessage(new RetrofitAPI.MyCallback<ResponseDto<MessageWrapper>>() {
            @Override
            public void onSuccess(ResponseDto<MessageWrapper> dto) {
                showMessageCount(dto.data.newCounts.allCount);
            }

            // A failed request leaves the badge showing its last count.
            @Override
            public void onFailure(Throwable e) {
            }

            @Override
            public void onEndToDo() {
            }
        });
    }

    private void showMessageCount(int count) {
        // For example, 7 shows "7", 150 shows "99+" and 0 hides the badge.
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void notifyAllActivity() {
        refreshMessageCount();
    }

    @Override
    public void onDataChangeEvent(DataChangeEvent event) {
        // Events are addressed by class hash code, and any event that does not list this class is
        // ignored.
        if (!event.Targets.contains(getClass().hashCode())) {
            return;
        }
        if (event.Result instanceof PagerDto) {
            int page = ((PagerDto) event.Result).currentPage;
            // Out-of-range pages are dropped. Checking only when the button actually changes
            // avoids a redundant listener call. tabs.check fires onCheckedChanged, which switches
            // the tab host.
            if (page >= 0 && page < TABS.length && tabs.getCheckedRadioButtonId() != TABS[page]) {
                tabs.check(TABS[page]);
            }
        } else if (event.Result instanceof UserMessage) {
            UserMessage counts = (UserMessage) event.Result;
            // isRefresh asks for a fresh count from the server; otherwise the event carries the
            // count to show.
            if (counts.isRefresh) {
                refreshMessageCount();
            } else {
                showMessageCount(counts.allCount);
            }
        } else if (event.Result instanceof FinishData && ((FinishData) event.Result).isFinish) {
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of back is consumed here, so the exit helper sees one call per press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            DialogUtils.ExitByTwoClick(this);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
