/*
 * Checks on a worker thread whether the server offers a newer Android release and, if so, opens
 * UpdateManager's notice dialog with the release's force flag, url and content. A progress dialog
 * is shown before the thread starts and is dismissed once the version call finishes. A
 * BusinessException from the call becomes a toast instead.
 */
package com.cylarel.gch.upgrade;

import android.app.Activity;
import android.os.Looper;

import com.cylarel.gch.entity.version.VersionDto;
import com.cylarel.gch.service.VersionService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.CommonUtil;

public class UpgradeApp {
	Activity context;
	public UpgradeApp(Activity context) {
		this.context= context;
	}

	public void detect(final boolean dialog) {
		CommonUtil.showProgressDialog(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				VersionService s = new VersionService();
				// Looper.prepare lets this worker thread show toasts. Looper.loop in the finally
				// block runs what is queued on it, then returns, so the thread ends.
				Looper.prepare();
				try {
					VersionDto v = s.version();
					CommonUtil.dismissProgressDialog();
					// The dialog is offered only when the reply and all three Android fields are
					// present. A partial reply silently does nothing.
					if (v != null && v.Android != null
							&& v.Android.version!= null
							&& v.Android.force != null) {
						// Only a comparison result above zero, against the installed versionName,
						// leads to the notice dialog.
						if (CommonUtil.VersionComparison(v.Android.version, CommonUtil.getVersionName(context)) > 0) {
							UpdateManager updateManager = new UpdateManager(context);
							updateManager.showNoticeUpdateDialog(context,v.Android.force,v.Android.url, v.Android.content);
						}
					}
				} catch (BusinessException e) {
					CommonUtil.showToast(context,e.message);
				} finally {
					// Dismissing again here closes the dialog even when version() throws before
					// the first dismiss.
					CommonUtil.dismissProgressDialog();
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}
		}).start();

	}
	
	
}
