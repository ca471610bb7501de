// Stand-in for Firebase's RemoteMessage: a push message read from a Bundle. Keys of this stand-in:
// "from", "message_id", "title" and "body" (a notification part exists when either of the last two is
// present); every other String entry is a data entry.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private final String m_From;
	private final String m_MessageId;
	private final Notification m_Notification;
	private final Map<String, String> m_Data = new HashMap<String, String>();

	public RemoteMessage(Bundle bundle) {
		m_From = bundle.getString("from");
		m_MessageId = bundle.getString("message_id");
		String title = bundle.getString("title");
		String body = bundle.getString("body");
		m_Notification = (title != null || body != null) ? new Notification(title, body) : null;
		for (String key : bundle.keySet()) {
			if (key.equals("from") || key.equals("message_id") || key.equals("title") || key.equals("body")) continue;
			Object value = bundle.get(key);
			if (value instanceof String) m_Data.put(key, (String) value);
		}
	}

	public String getFrom() {
		return m_From;
	}

	public String getMessageId() {
		return m_MessageId;
	}

	public Map<String, String> getData() {
		return m_Data;
	}

	public Notification getNotification() {
		return m_Notification;
	}

	public static class Notification {
		private final String m_Title;
		private final String m_Body;

		Notification(String title, String body) {
			m_Title = title;
			m_Body = body;
		}

		public String getTitle() {
			return m_Title;
		}

		public String getBody() {
			return m_Body;
		}
	}
}
