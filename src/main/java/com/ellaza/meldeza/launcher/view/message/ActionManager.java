package com.ellaza.meldeza.launcher.view.message;

import android.content.Context;

import com.ellaza.meldeza.launcher.bean.message.WeMessage;

import java.util.List;
import java.util.Map;

/**
 * The message actions of all platforms behind one object: sending, receiving, and the shared list
 * of conversations (each a map from the conversation id to its messages, newest conversation
 * first). The work is done by MessageAction.
 */
public class ActionManager {

	/** What a platform's message action does. */
	public interface IMessage {
		void send(WeMessage wMessage, MessageAction.SendCallback callback);

		void receive(WeMessage wMessage);
	}

	private final MessageAction mMessageAction;

	public ActionManager(Context context) {
		mMessageAction = new MessageAction(context);
	}

	public List<Map<String, List<WeMessage>>> getMessageList() {
		return mMessageAction.getMessageList();
	}

	public void saveMessageList(List<Map<String, List<WeMessage>>> messageList) {
		mMessageAction.saveMessageList(messageList);
	}

	public void send(WeMessage wMessage, MessageAction.SendCallback callback) {
		mMessageAction.send(wMessage, callback);
	}

	public void receive(WeMessage wMessage) {
		mMessageAction.receive(wMessage);
	}

	public void release() {
		mMessageAction.release();
	}
}
