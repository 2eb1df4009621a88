/*
 * Lists the current user's certificates and opens CertificateActivity for the tapped one. display
 * loads fresh user info on a worker thread, stores it through Sessions and then rebuilds the list
 * on the UI thread from that session user. The item click handler refuses rows other than the
 * first whose status is "N" once any of the five certifications has left "N". It keeps the last
 * opened Certificate and its row view in fields, so onResume can rewrite that row's status text
 * from the session without reloading the list.
 */
package com.cylarel.gch.activity.certificate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.adapter.certificate.CertificateListAdapter;
import com.cylarel.gch.entity.certificate.Certificate;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.UserService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;

import java.util.List;

public class CertificatesActivity extends Activity implements View.OnClickListener {
	

	private ListView listView;
	/**
	 * Row view of the last opened certificate; onResume rewrites its status text in place.
	 */
	protected View clicked;
	/**
	 * Last opened certificate. It is reused when the same code is tapped again, so the copy
	 * refreshed in onResume is the one passed on.
	 */
	protected Certificate certificate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_certificate_list);
		
		TextView mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("\u8ba4\u8bc1\u4e2d\u5fc3");
		
		Button mBtnLeft = (Button) this.findViewById(R.id.btn_title_left);
		mBtnLeft.setOnClickListener(this);
		mBtnLeft.setVisibility(View.VISIBLE);
		
		listView = (ListView) findViewById(R.id.certificatesListView);
		
		final Activity activity = this;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListView listView = (ListView) parent;
				Certificate c = (Certificate) listView.getItemAtPosition(position);
				
				// blank is true when there is no session user, no certification data, or all five
				// statuses are "N"; in that case any row may be opened.
				boolean blank = false;
				
				UserDto user = Sessions.getCurrentUser(CertificatesActivity.this);
				if(user == null || user.certification == null){
					blank = true;
				} else {
					if("N".equals(user.certification.worker.status) 
							&& "N".equals(user.certification.company.status)
							&& "N".equals(user.certification.produce.status)
							&& "N".equals(user.certification.rent.status)
							&& "N".equals(user.certification.career.status)){
						blank = true;
					}
				}
				
				// E.g. company status "Y" and the rest "N": blank is false, so tapping a row with
				// status "N" at position 2 shows the toast, while position 0 still opens.
				if(!blank){
					if(c.getStatus().equals("N")){
						//避免用户除了个人认证以外的其他5项都进行认证
						if(position != 0){
							CommonUtil.showToast(activity, "除个人认证以外，其余五项认证只能进行一项认证");
							return;
						} 
					}
				}
				
				// Matches by code, so a fresh list object for the same item still gives way to the
				// stored, refreshed one.
				if(certificate != null && c.getCode().equals(certificate.getCode())){
					c = certificate;
				} else {
					certificate = c;
				}
				
				Intent intent = new Intent(activity, CertificateActivity.class);
				intent.putExtra("certificate", c);
				// 4129 must match the check in onActivityResult, which reloads the list only for
				// this code.
				activity.startActivityForResult(intent, 4129);
				clicked = view;
			}
		});
		
		display();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other codes or a non-OK result leave the list as it is, but onResume still updates the
		// clicked row.
		if(resultCode == RESULT_OK && requestCode == 4129){
			display();
		}
	}
	
	
	private void display() {
		// The dialog is dismissed in the worker's finally block, so it closes whether info
		// succeeds or throws BusinessException.
		CommonUtil.showProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// prepare gives this thread a looper; it is quit at the end so the thread can
				// finish. The error toast posts itself to the UI thread.
				Looper.prepare();
				
				UserService service = new UserService();
				try {
					UserDto user = service.info();
					Sessions.refresh(CertificatesActivity.this, user);
				} catch (BusinessException e) {
					CommonUtil.showToast(CertificatesActivity.this, e.message);
				} finally{
					// show is posted even after a failure, so the list is then rebuilt from
					// whatever user the session already held.
					CertificatesActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							show();
						}
					});
					
					CommonUtil.dismissProgressDialog();
					Looper.myLooper().quit();
				}
			}
		}).start();
	}

	void show() {
		UserDto currentUser = Sessions.getCurrentUser(this);
		// A new adapter is created on each call, so the list contents are replaced rather than
		// updated.
		List<Certificate> certificates = Certificate.certificates(currentUser);
		CertificateListAdapter adapter = new CertificateListAdapter(this, certificates, R.layout.activity_certificate_list_item);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {		
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		UserDto user = Sessions.getCurrentUser(this);
		// On first start clicked and certificate are null, so this runs only after a row has been
		// opened and the session user has certification data to look the code up in.
		if(clicked != null && certificate != null && user != null && user.certification != null){
			TextView textView = (TextView) clicked.findViewById(R.id.certificated);
			// The stored certificate is replaced by the copy with the same code from the session
			// user, and the next tap on that row reuses it.
			certificate = Certificate.refresh(user, certificate.getCode());
			textView.setText(Certificate.format(certificate.getStatus(), this));
		}
	}

	@Override
	protected void onPause() {		
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's back button is handled; it closes the list.
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		}
	}

}
