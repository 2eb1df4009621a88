package com.cylarel.gch.im;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.callback.JSONObjectCallback;
import com.cylarel.gch.utils.API;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Constants;
import com.cylarel.gch.utils.HttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Chains three requests: the IM token, then the IM login (RongCloud token and member), then the
 * member lookup. Each step starts only when the previous response holds the field it needs;
 * otherwise the chain stops.
 */
public class IMMainActivity extends BaseFragmentActivity {

    private String imToken;
    private String rongyunToken;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_main);

        getdata();

        findViewById(android.R.id.text1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        findViewById(android.R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    private void getdata(){
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("method", "GET");
        String url = Constants.imToken;

        param.put("url", url);
        // mPrefUtils is inherited from BaseFragmentActivity. No token is sent when none is stored.
        if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
            param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
        }
        Map<String, Object> param1 = new HashMap<String, Object>();
        // Each step shows the progress dialog, and its callback dismisses it before the next step
        // shows it again.
        CommonUtil.showProgressDialog(this);
        new HttpClient(this, new JSONObjectCallback() {

            @Override
            public void setServerResult(String mdata) {
                // the response carries the IM token, so only its size is logged
                Log.d("Index", "data length:" + (mdata == null ? 0 : mdata.length()));
                CommonUtil.dismissProgressDialog();
                Map<String, Object> map = API.ShowToast(IMMainActivity.this,mdata);
                if(map!=null&&map.get("data")!=null){
                    Map<String, Object> mapdata = (Map<String, Object>) map.get("data");
                    if(mapdata.get("imToken")!=null) {
                        imToken = mapdata.get("imToken").toString();
                        // Login runs only after imToken is set, since its URL ends with that
                        // token.
                        getlogin();
                    }
                }
            }


        }).execute(param, param1);
    }

    private void getlogin(){
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("method", "GET");
        // imToken is appended as is, without URL encoding.
        String url = Constants.imLogin+imToken;

        param.put("url", url);
        Map<String, Object> param1 = new HashMap<String, Object>();
        CommonUtil.showProgressDialog(this);
        new HttpClient(this, new JSONObjectCallback() {

            @Override
            public void setServerResult(String mdata) {
                // the response carries the RongCloud token, so only its size is logged
                Log.d("Index", "data length:" + (mdata == null ? 0 : mdata.length()));
                CommonUtil.dismissProgressDialog();
                Map<String, Object> map = API.ShowToast(IMMainActivity.this,mdata);
                if(map!=null&&map.get("data")!=null){
                    Map<String, Object> mapdata = (Map<String, Object>) map.get("data");
                    if(mapdata.get("rongyunToken")!=null) {
                        // rongyunToken stays unchanged when absent. The member lookup runs
                        // regardless of it.
                        rongyunToken = mapdata.get("rongyunToken").toString();
                    }
                    if(mapdata.get("member")!=null) {
                        Map<String, Object> member = (Map<String, Object>) mapdata.get("member");
                        uid = member.get("id").toString();
                        // uid comes from the login response, then the lookup overwrites it with
                        // the member id it returns.
                        getMember(uid);
                    }
                }
            }


        }).execute(param, param1);
    }

    private void getMember(String id){
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("method", "GET");
        // For id 42 this gives imMember + "U/42?format=json".
        String url = Constants.imMember+"U/"+id+"?format=json";

        param.put("url", url);
        Map<String, Object> param1 = new HashMap<String, Object>();
        CommonUtil.showProgressDialog(this);
        new HttpClient(this, new JSONObjectCallback() {

            @Override
            public void setServerResult(String mdata) {
                Log.d("Index", "data:" + mdata);
                CommonUtil.dismissProgressDialog();
                Map<String, Object> map = API.ShowToast(IMMainActivity.this,mdata);
                if(map!=null&&map.get("data")!=null){
                    Map<String, Object> mapdata = (Map<String, Object>) map.get("data");
                    if(mapdata.get("member")!=null) {
                        Map<String, Object> member = (Map<String, Object>) mapdata.get("member");
                        uid = member.get("id").toString();
                    }
                }
            }
        }).execute(param, param1);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // action_settings is consumed with no further action. Other items go to the superclass.
        return id == R.id.action_settings || super.onOptionsItemSelected(item);
    }
}
