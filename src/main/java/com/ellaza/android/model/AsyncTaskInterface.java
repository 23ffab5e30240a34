package com.ellaza.android.model;

import android.content.Context;

/** Work run by SystemInit: doInBackground on a worker thread, onPostExecute on the main thread. */
public interface AsyncTaskInterface {

	Boolean doInBackground(Void... params);

	void onPostExecute(Boolean result);

	Context getContext();
}
