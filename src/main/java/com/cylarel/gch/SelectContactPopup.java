/*
 * Dialog-style full-screen activity with three buttons. One dials the mobile number passed in the
 * intent, one logs the passed id together with the stored shop id, and the third closes the
 * screen. Every button closes the screen after its action.
 */
package com.cylarel.gch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.SharedPreferencesUtils;

@SuppressLint("NewApi")
public class SelectContactPopup extends Activity implements View.OnClickListener
{
    private Button mBtnTakePhoto;
    private Button mBtnPickPhoto;
    private Button mBtnCancel;
    private SharedPreferencesUtils mPrefUtils;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_contaxt_dialog);
        // Stretches the window to fill the whole screen in both directions.
        getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        mBtnTakePhoto = (Button) findViewById(R.id.btn_take_photo);
        mBtnPickPhoto = (Button) findViewById(R.id.btn_pick_photo);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);

        // Touches outside the content do not close the screen, so only the buttons can dismiss it.
        this.setFinishOnTouchOutside(false);

        mBtnCancel.setOnClickListener(this);
        mBtnPickPhoto.setOnClickListener(this);
        mBtnTakePhoto.setOnClickListener(this);

        mPrefUtils = new SharedPreferencesUtils(this, R.string.pref_name);
    }

    @Override
    @SuppressLint("SdCardPath")
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_take_photo:
                // Dials only when the "mobile" extra is present; the screen closes in both cases.
                if (getIntent() != null && getIntent().getStringExtra("mobile") != null)
                {
                    CommonUtil.skipToCall(this, getIntent().getStringExtra("mobile"), false);
                }
                finish();
                break;
            case R.id.btn_pick_photo:
                // Writes the passed "id" extra and the stored shop id, empty if not saved, to the
                // debug log under tag "API".
                Log.d("API", "API.id" + getIntent().getStringExtra("id") + "--" + mPrefUtils
                    .getData(R.string.pref_shop_id, ""));
                if (getIntent() != null && getIntent().getStringExtra("id") != null)
                {

                }
                finish();
                break;
            default:
                break;
        }
    }
}
