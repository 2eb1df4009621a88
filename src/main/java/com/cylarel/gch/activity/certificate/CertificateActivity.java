/*
 * Shows the detail screen for one certificate passed in the launching Intent, and hands the form
 * itself to a CertificateAdapter built from that certificate and a new CertificateService.
 * onCreate must build the adapter before any result arrives, because onActivityResult writes the
 * returned "name" extra into text views held by the adapter's identity, company, produce, rent or
 * career views. Pausing reports to the Umeng analytics agent, and destroying dismisses the shared
 * disconnect popup.
 */
package com.cylarel.gch.activity.certificate;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cylarel.gch.BaseActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.certificate.CareerView;
import com.cylarel.gch.adapter.certificate.CertificateAdapter;
import com.cylarel.gch.adapter.certificate.CompanyView;
import com.cylarel.gch.adapter.certificate.IdentityView;
import com.cylarel.gch.entity.certificate.Certificate;
import com.cylarel.gch.entity.certificate.CertificationDto;
import com.cylarel.gch.service.CertificateService;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.TextUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 单项证件认证
 */
@SuppressLint("SdCardPath")
public class CertificateActivity extends BaseActivity {

	CertificationDto dto = new CertificationDto();
	protected CertificateService service;
	CertificateAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_certificate_detail);
		
		// The launcher must put a Certificate under the "certificate" key; without it the title
		// line below throws a NullPointerException.
		Certificate certificate = (Certificate) getIntent().getSerializableExtra("certificate");

		TextView mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText(certificate.getShortname());
		
		Button mBtnLeft = (Button) findViewById(R.id.btn_title_left);
		mBtnLeft.setOnClickListener(this);
		mBtnLeft.setVisibility(View.VISIBLE);
		
		service = new CertificateService();
		// onActivityResult reads this adapter's sub-view fields, so the adapter must be assigned
		// here before any child screen is started from it.
		adapter = CertificateAdapter.build(this, service, certificate);
		adapter.init();
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's back button is handled; clicks from any other id fall through and
		// do nothing.
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the shared disconnect popup so it does not outlive this screen.
		CommonUtil.disMissDisconnectPop();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch matches one request code and copies the child screen's "name" extra into one
		// text view. The result code is not checked, so any returned Intent is applied, while a
		// null data Intent skips every branch.
		if(requestCode == IdentityView.IDCARDNO_RESPONSE && data != null){
			// IDCARDNO_RESPONSE and REALNAME_RESPONSE expect identityView to exist.
			TextUtil.setText(adapter.identityView.idcardnoView, data.getStringExtra("name"));
		} else if(requestCode == IdentityView.REALNAME_RESPONSE && data != null){
			TextUtil.setText(adapter.identityView.realnameView, data.getStringExtra("name"));
		} else if(requestCode == CompanyView.SHORTNAME_RESPONSE && data != null){
			// The company, produce and rent views share these fields, and each one that exists
			// gets the same value; e.g. a returned code updates company_code in both companyView
			// and rentView when both are present.
			if(adapter.companyView != null){
				TextUtil.setText(adapter.companyView.company_code, data.getStringExtra("name"));
			}
			if(adapter.produceView != null){
				TextUtil.setText(adapter.produceView.company_code, data.getStringExtra("name"));
			}
			if(adapter.rentView != null){
				TextUtil.setText(adapter.rentView.company_code, data.getStringExtra("name"));
			}
		} else if(requestCode == CompanyView.COMPANY_RESPONSE && data != null){
			if(adapter.companyView != null){
				TextUtil.setText(adapter.companyView.companyView, data.getStringExtra("name"));
			}
			if(adapter.produceView != null){
				TextUtil.setText(adapter.produceView.companyView, data.getStringExtra("name"));
			}
			if(adapter.rentView != null){
				TextUtil.setText(adapter.rentView.companyView, data.getStringExtra("name"));
			}
		} else if(requestCode == CompanyView.POSITION_RESPONSE && data != null){
			if(adapter.companyView != null){
				TextUtil.setText(adapter.companyView.positionView, data.getStringExtra("name"));
			}
			if(adapter.produceView != null){
				TextUtil.setText(adapter.produceView.positionView, data.getStringExtra("name"));
			}
			if(adapter.rentView != null){
				TextUtil.setText(adapter.rentView.positionView, data.getStringExtra("name"));
			}
		} else if(requestCode == CareerView.CAREER_NUMBER && data != null){
			// CAREER_NUMBER expects careerView to exist.
			TextUtil.setText(adapter.careerView.career_number, data.getStringExtra("name"));
		}
	}
}
