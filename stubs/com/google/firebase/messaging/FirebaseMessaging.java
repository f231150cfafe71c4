/*
 * Stand-in for the Firebase Cloud Messaging client. Google's servers, which issue push tokens, can't
 * be reached here, so the token is made on this device and kept for the life of the process.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
	private static final FirebaseMessaging instance = new FirebaseMessaging();
	private static String token = null;

	public static FirebaseMessaging getInstance() {
		return instance;
	}

	public synchronized Task<String> getToken() {
		if (token == null) {
			token = UUID.randomUUID().toString();
		}
		return Tasks.forResult(token);
	}
}
