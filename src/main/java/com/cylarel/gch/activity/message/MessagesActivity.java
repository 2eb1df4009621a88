/*
 * Shows the message list and keeps it refreshable. onCreate wires the title, back button, row
 * clicks and pull-to-refresh, then calls display. Both the first load and every pull go through
 * display. display fetches the list from MessageService on a worker thread and hands the result to
 * the UI thread. There a non-empty list gets a fresh adapter, and an empty or null one shows the
 * no-data tip. Tapping a row marks that entry read in place and opens MessageActivity with its id.
 */
package com.cylarel.gch.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.base.BaseActivity;
import com.cylarel.gch.adapter.message.MessageListNewAdapter;
import com.cylarel.gch.entity.message.MessageDto;
import com.cylarel.gch.service.MessageService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.SharedPreferencesUtils;
import com.cylarel.gch.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class MessagesActivity extends BaseActivity implements View.OnClickListener {

   protected SharedPreferencesUtils mPrefUtils = null;

   private ListView listView;

   private PullToRefreshView pullToRefreshView;

   MessageListNewAdapter adapter;

   private RequestManager glide;

   /**
    * Replaced by each fetch in display before any adapter is built from it.
    */
   List<MessageDto> messages;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      glide = Glide.with(this);
      setContentView(R.layout.activity_message);

      mPrefUtils = new SharedPreferencesUtils(this, R.string.pref_name);


      TextView tvTitle = ((TextView) findViewById(R.id.tvTitle));
      tvTitle.setText("工程秘书");
      mTitle = "消息·工程秘书";

      ((TextView) findViewById(R.id.no_data_tv)).setText("抱歉，暂无通知呃~");
      findViewById(R.id.lineLeft).setOnClickListener(this);

      listView = (ListView) findViewById(R.id.list);
      final Activity activity = this;
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView listView = (ListView) parent;
            // The adapter is only created once a non-empty list has loaded, so a row that can be
            // clicked always has the adapter set.
            MessageDto message = (MessageDto) listView.getItemAtPosition(position);

            Intent intent = new Intent(activity, MessageActivity.class);
            intent.putExtra("id", message.id);

            // The clicked item is the adapter's own entry. The row is shown as
            // read at once, without reloading.
            message.read = true;
            adapter.notifyDataSetChanged();
            activity.startActivity(intent);
         }
      });

      messages = new ArrayList<>();

      pullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);

      pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
         @Override
         public void onHeaderRefresh(PullToRefreshView view) {
            display();
         }
      });
      pullToRefreshView.setPullRefreshEnable(true);
      display();


   }

   /**
    * Shows the progress dialog, then runs the fetch off the UI thread. A BusinessException from
    * list() skips the adapter update and is reported as a toast carrying its message. The finally
    * block runs in both cases.
    */
   private void display() {

      CommonUtil.showProgressDialog(MessagesActivity.this);
      final Activity activity = this;
      new Thread(new Runnable() {

         public void run() {
            MessageService mMessageService = new MessageService();

            try {
               messages = mMessageService.list();
               // Views may only be touched on the UI thread, so the fetched result is applied
               // through runOnUiThread.
               MessagesActivity.this.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {

                     // Null and empty results are treated the same: only the tip is shown, and the
                     // list view keeps whatever adapter it already had.
                     if(messages!=null && messages.size()>0){
                        MessagesActivity.this.findViewById(R.id.layout_tip).setVisibility(View.GONE);
                        adapter = new MessageListNewAdapter(activity, glide,messages);
                        listView.setAdapter(adapter);
                     }
                     else{
                        MessagesActivity.this.findViewById(R.id.layout_tip).setVisibility(View.VISIBLE);
                     }
                  }
               });
            } catch (BusinessException e) {
               CommonUtil.showToast(MessagesActivity.this, e.message);
            }
            finally {
               // Posted after the success runnable, so the refresh header is reset after the list
               // has been replaced, and also after a failed fetch.
               runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     pullToRefreshView.onHeaderRefreshComplete();
                  }
               });
               CommonUtil.dismissProgressDialog();
            }
         }
      }).start();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
   }

   @Override
   protected void onResume() {
      super.onResume();
   }

   @Override
   protected void onPause() {
      super.onPause();
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         // The left header area acts as a back button and closes the screen.
         case R.id.lineLeft:
            finish();
            break;
      }
   }

}
