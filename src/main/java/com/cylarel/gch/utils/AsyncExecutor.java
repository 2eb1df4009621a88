/*
 * Runs BackendTask work through AsyncTask's serial executor, so tasks execute one at a time. The
 * result or error goes to a TaskCallback from the background thread, not the UI thread.
 */
package com.cylarel.gch.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class AsyncExecutor implements Executor {
	@Override
	public void executeWithProgress(Context context, BackendTask task,
			TaskCallback callback, Object... args) {
		// The dialog is shown on the calling thread and dismissed from the worker after the
		// callback has run.
		CommonUtil.showProgressDialog(context);
		new Task(task, callback,true).run(args);
	}

	@Override
	public void execute(BackendTask task, TaskCallback callback, Object... args) {
		new Task(task, callback,false).run(args);
	}

	class Task extends AsyncTask<Object, Integer, Object> {
		private BackendTask backendTask;
		private TaskCallback callback;
		private  boolean progress=false;

		public Task(BackendTask backendTask, TaskCallback callback,boolean progress) {
			this.backendTask = backendTask;
			this.callback = callback;
			this.progress=progress;
		}

		@Override
		protected Object doInBackground(Object... params) {
			Object result = null;
			// The flag keeps an exception thrown inside success from being reported again as fail.
			// Such an exception is only logged.
			boolean executed = false;
			try {
				result = backendTask.execute(params);
				executed = true;
			} catch (Exception e) {
				Log.e("task", e.getMessage(), e);
				callback.fail(e.getMessage());
			}
			if (executed) {
				try {
					callback.success(result);
				} catch (Exception e) {
					Log.e("task", e.getMessage(), e);
				}
			}
			if(progress){
				CommonUtil.dismissProgressDialog();
			}
			// Nothing is returned, because the callbacks have already been called inside
			// doInBackground.
			return null;
		}

		public Task run(Object[] args) {
			executeOnExecutor(SERIAL_EXECUTOR, args);
			return this;
		}
	}
}
