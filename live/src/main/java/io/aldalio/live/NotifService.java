/*
 * A start with a msg extra posts one notification for that text and then stops; a start without
 * the extra only stops the service.
 */
package io.aldalio.live;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 显示推送消息的通知栏；点击通知发 com.action.notif.CLICK 广播给 PushReceiver。
 * has_push 标记有推送，InteractPlug.checkPushEnable 读取。
 */
public class NotifService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String msg = intent == null ? null : intent.getStringExtra("msg");
		if (msg != null) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// The channel must exist before the builder names "push"; creating a channel whose id
			// already exists does not add a second one.
			manager.createNotificationChannel(new NotificationChannel("push", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			Intent click = new Intent(this, PushReceiver.class).setAction("com.action.notif.CLICK");
			// The message's hash serves as both the PendingIntent request code and the
			// notification id. Posting the same text again replaces its notification, while
			// different texts stack.
			PendingIntent pending = PendingIntent.getBroadcast(this, msg.hashCode(), click, PendingIntent.FLAG_IMMUTABLE);
			Notification notification = new Notification.Builder(this, "push")
					.setSmallIcon(R.mipmap.icon)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(msg)
					.setContentIntent(pending)
					.setAutoCancel(true)
					.build();
			manager.notify(msg.hashCode(), notification);
			AppContext.getInstance().saveSharedStorage("has_push", "true");
		}
		// stopSelf(startId) stops the service only if no later start has arrived. START_NOT_STICKY
		// keeps the system from restarting it with a null intent after it is killed.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
