package com.cylarel.gch.activity.message;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.message.MessageWrapper;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.message.MessageDto;
import com.cylarel.gch.service.MessageService;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.SharedPreferencesUtils;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Map;

import retrofit2.Call;

/**
 * Shows one message. The id comes from the "id" intent extra, or from the "id" extra of a push
 * message passed under "key_message".
 */
public class MessageActivity extends BaseFragmentActivity implements View.OnClickListener {

   protected SharedPreferencesUtils mPrefUtils = null;

   private MessageService mMessageService = new MessageService();

   private ListView listView;

   private Call<ResponseDto<MessageWrapper>> getCall;
   private Call<ResponseDto<MessageWrapper>> unreadCall;
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_mesage_detail);

      mPrefUtils = new SharedPreferencesUtils(this, R.string.pref_name);

      ((TextView) findViewById(R.id.tvTitle)).setText("消息详情");
      mTitle = "消息详情";

      findViewById(R.id.lineLeft).setOnClickListener(this);

      // Stays 0 when the extra is absent and no push message supplies an id.
      int id = getIntent().getIntExtra("id", 0);

      MiPushMessage message = (MiPushMessage) getIntent().getSerializableExtra("key_message");

      if(message != null){
         LogUtils.e(message.toString());

         Map<String, String> extra = message.getExtra();

         String mId =  extra.get("id");

         // A push payload id overrides the intent id. A missing or non-numeric value makes
         // Integer.valueOf throw NumberFormatException, so the earlier id is kept.
         try{
            id = Integer.valueOf(mId);
         }catch(NumberFormatException ex){
            ex.printStackTrace();
         }
      }

      display(id);
   }

   /**
    * Starts two requests, the unread count and the message body. They share one progress dialog,
    * and whichever ends first hides it.
    */
   private void display(final int id) {

      CommonUtil.showProgressDialog(MessageActivity.this);

      // Cancels the earlier call before replacing it, so a repeat call to display does not leave
      // an older response arriving afterwards.
      if(unreadCall!=null) unreadCall.cancel();
      final Activity activity = this;
      unreadCall = mMessageService.unread(new RetrofitAPI.MyCallback<ResponseDto<MessageWrapper>>() {

         @Override
         public void onSuccess(ResponseDto<MessageWrapper> res) {
            Sessions.messages(activity,res.data.count);
         }

         @Override
         public void onFailure(Throwable t) {
            CommonUtil.showToast(MessageActivity.this, t.getMessage());
         }

         @Override
         public void onEndToDo() {
            CommonUtil.dismissProgressDialog();
         }
      });

      if(getCall!=null) getCall.cancel();
      getCall = mMessageService.get(id,new RetrofitAPI.MyCallback<ResponseDto<MessageWrapper>>() {

         @Override
         public void onSuccess(ResponseDto<MessageWrapper> res) {

            // The constructor binds and fills the views. The instance is not kept.
            new ViewCache(res.data.message);
         }

         @Override
         public void onFailure(Throwable t) {
            CommonUtil.showToast(MessageActivity.this, t.getMessage());
         }

         @Override
         public void onEndToDo() {
            CommonUtil.dismissProgressDialog();
         }
      });
   }

   private final class ViewCache {

      public TextView subjectView;
      public TextView timeView;
      public WebView contentView;



      ViewCache(MessageDto entity) {
         this.subjectView = (TextView) findViewById(R.id.message_subject);
         this.timeView = (TextView) findViewById(R.id.message_time);
         this.contentView = (WebView) findViewById(R.id.message_content);

         this.subjectView.setText(entity.title);
         this.timeView.setText(entity.createdTimeFormat);
         WebSettings ws = contentView.getSettings();
         ws.setDefaultFontSize(14);


         // Prepended to the HTML so the page fits the device width and allows pinch zoom between
         // 0.1x and 2x.
         String content = "<meta name=\"viewport\" content=\"width=device-width, minimum-scale=0.1, maximum-scale=2.0, user-scalable=yes\">";

         // Uses an empty base URL, and the content is passed as UTF-8 HTML.
         contentView.loadDataWithBaseURL("", content+entity.content, "text/html", "utf-8","");
      }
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
         case R.id.lineLeft:
            finish();
            break;
      }
   }
}
