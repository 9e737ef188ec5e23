package com.yj.chat.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * 状态栏通知
 */
public class NotificationUtils {

	private static final String CHANNEL_ID = "chat_message";
	private static final String CHANNEL_NAME = "聊天消息";

	/**
	 * 发出一条通知，点击后打开intent
	 * 
	 * @param intent
	 *            点击通知时启动的Activity
	 * @param iconRes
	 *            小图标
	 * @param isSound
	 *            是否响铃
	 * @param isVibrate
	 *            是否震动
	 * @param notifyId
	 *            通知id，同id的通知相互替换
	 * @param requestCode
	 *            PendingIntent的请求码
	 */
	public static void doNotify(Intent intent, Context context, int iconRes, String ticker, String title,
			String text, boolean isSound, boolean isVibrate, int notifyId, int requestCode) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
					NotificationManager.IMPORTANCE_DEFAULT);
			channel.enableVibration(isVibrate);
			manager.createNotificationChannel(channel);
		}
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flags);

		int defaults = 0;
		if (isSound) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (isVibrate) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(iconRes)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pendingIntent)
				.setDefaults(defaults)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis())
				.build();
		manager.notify(notifyId, notification);
	}
}
