/*
 * Posts a notification through one NotificationManagerCompat built when the class loads, so
 * AppObject.instance must already be set before first use. On API 26 and later each call first
 * registers the "bc_main" channel, then builds a notification that opens DashboardActivity when
 * tapped and is dismissed once tapped.
 */
package app.storage;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.melnovia.bitcleaner.AppObject;
import com.melnovia.bitcleaner.R;
import com.melnovia.bitcleaner.dashboard.DashboardActivity;

import java.util.Random;

public class Notifier {
	public static final NotificationManagerCompat notificationManager;
	static {
		AppObject app = AppObject.instance;
		notificationManager = NotificationManagerCompat.from(app);
	}
	/**
	 * Shared by the PendingIntent request code and the notification id, both drawn from 0 to 999;
	 * two notifications that draw the same id replace each other.
	 */
	public static Random random=new Random();
	
	public static void showNotification(String title, String contents) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Create the NotificationChannel, but only on API 26+
			CharSequence name = ResourceUtils.getString(R.string.general);
			String description = ResourceUtils.getString(R.string.main_notif_channel);
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			// Creating a channel whose id already exists does not add a second one; the system
			// keeps one channel per id and updates its name and description.
			NotificationChannel channel = new NotificationChannel("bc_main", name, importance);
			channel.setDescription(description);
			
			// Register the channel with the system
			NotificationManager notificationManager = AppObject.instance.getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
		
		Intent daIntent = new Intent(AppObject.instance, DashboardActivity.class);
		daIntent.putExtra("n1", 1);
		daIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The random request code keeps PendingIntents apart; a repeated code with a matching
		// intent reuses the earlier PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras.
		PendingIntent daPendingIntent=PendingIntent.getActivity(AppObject.instance, random.nextInt(1000), daIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(AppObject.instance, "bc_main");
		builder.setSmallIcon(R.drawable.ic_notification);
		builder.setColor(ResourceUtils.getColorFor(AppObject.instance, R.color.primary));
		builder.setContentTitle(title);
		builder.setContentText(contents);
		builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
		builder.setAutoCancel(true);
		builder.setContentIntent(daPendingIntent);
		int notificationId = random.nextInt(1000);
		Notification notification = builder.build();
		notificationManager.notify(notificationId, notification);
	}
}
