/*
 * Handles incoming Firebase Cloud Messaging data messages and token refreshes. onMessageReceived
 * drops any message without an integer notification_id, then fills defaults for title, text and
 * author. It then makes sure the library channel exists, shows the notification through AppUtils
 * and broadcasts inside the app. onNewToken forwards the new token through RemoteSyncCoroutine
 * only when a stored session token and user id are both non-blank.
 */
package com.eltedex.library.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.HashMap;

import unnamed.AppUtils;
import kotlin.text.StringsKt;
import com.google.firebase.messaging.RemoteMessage;
import unnamed.SessionStore;
import unnamed.RemoteSyncCoroutine;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class LibraryFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // The payload is copied into a mutable map before any field is read.
        HashMap data = new HashMap<>(remoteMessage.getData());
        String idRaw = (String) data.get("notification_id");
        if (idRaw == null) return;
        Integer idParsed = StringsKt.toIntOrNull(idRaw);
        // A value such as "42" becomes 42, while "abc" or "4.2" gives null and the message is
        // ignored.
        if (idParsed == null) return;
        int notificationId = idParsed;
        String title = (String) data.get("title");
        if (title == null) title = "";
        // A missing title first becomes "", which is blank, so both a missing title and one of
        // only spaces fall back to the default text.
        if (StringsKt.isBlank(title)) title = "Уведомление";
        String body = (String) data.get("text");
        if (body == null) body = "";
        String author = (String) data.get("author");
        if (author == null) author = "";
        try {
            // The channel is created on every message; recreating a channel with an existing id
            // does not change its importance.
            NotificationChannel channel = new NotificationChannel("library_notifications", "Уведомления библиотеки", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Уведомления от библиотеки");
            NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mgr.createNotificationChannel(channel);

            AppUtils.showNotification(this, title, body, author, notificationId);
            // setPackage keeps the broadcast inside this app.
            sendBroadcast(new Intent("com.eltedex.library.NEW_NOTIFICATION").setPackage(getPackageName()));
        } catch (Exception e) {
            // Any failure while building or showing the notification is logged and swallowed.
            Log.e("LibraryFcmService", "Unable to show FCM notification", e);
        }
    }

    @Override
    public final void onNewToken(String token) {
        String authToken = SessionStore.readToken(this);
        if (authToken == null) authToken = "";
        String userId = SessionStore.readUserId(this);
        if (userId == null) userId = "";
        if (StringsKt.isBlank(authToken) || StringsKt.isBlank(userId)) return;
        // The coroutine runs in a fresh IO scope that is not tied to this service.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RemoteSyncCoroutine(authToken, userId, this, token, null, 1));
    }
}
