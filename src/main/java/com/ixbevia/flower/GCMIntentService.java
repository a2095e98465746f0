package com.ixbevia.flower;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.Renvano.SimulationApp.WebViewActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Random;

public class GCMIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	public static Random randomGenerator = new Random();
	NotificationCompat.Builder builder;
	String TAG = "JCNews";
	private NotificationManager mNotificationManager;

	public GCMIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/**
			 * Filter messages based on message type; any other message types
			 * are ignored.
			 **/
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				// Error and deleted-message notifications carry an empty link, so tapping them
				// opens the WebView with no link extra.
				sendNotification("Send error: " + extras.toString(), "");
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				sendNotification("Deleted messages on server: " + extras.toString(), "");
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)
					&& extras.getString("message") != null) {
				// Post notification of received message.
				sendNotification(extras.getString("message"), extras.getString("link"));
			}
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		BlackFlowerBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(String msg, String link) {
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Intent i;
		// A random id gives each notification its own slot instead of replacing the last one. Ids
		// range from 0 to 99999, so two can still collide.
		int randID = randomGenerator.nextInt(100000);
		// Non-web links are opened by the system; web links go to the in-app WebView
		if (link != null && !link.startsWith("https://") && !link.startsWith("http://") && !link.equals("")) {
			i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(link));
		} else {
			i = new Intent(GCMIntentService.this, WebViewActivity.class);
			if (link != null && !link.equals(""))
				i.putExtra("NotificationLink", link);
			// An existing WebViewActivity on top of the stack is reused rather than stacked again.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		// The notification's id is also the request code, so each notification keeps its own
		// PendingIntent and link instead of sharing the newest one.
		PendingIntent pIntent = PendingIntent.getActivity(this, randID, i, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new NotificationCompat.Builder(this).setAutoCancel(true)
				.setContentTitle(getResources().getString(R.string.app_name)).setContentText(msg)
				.setSmallIcon(R.drawable.icon_notification)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
				.setContentIntent(pIntent).setSound(soundUri).build();
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(randID, notification);
	}
}
