/*
 * Sends command intents as broadcasts through the stored Context and holds an interaction state
 * that starts at 2, which BaseReceive sets to 1 on startInteraction and back to 2 on
 * endInteraction.
 */
package com.ellaza.android.control;

import android.content.Context;
import android.content.Intent;

public abstract class BaseDataSender {
	private Context mContext;
	private int mInteractionState = 2;

	public BaseDataSender(Context context) {
		mContext = context;
	}

	public final void sendCommandData(final Intent intent) {
		mContext.sendBroadcast(intent);
	}

	public final int getInteractionState() {
		return mInteractionState;
	}

	public final void setInteractionState(int aInteractionState) {
		mInteractionState = aInteractionState;
	}
}
