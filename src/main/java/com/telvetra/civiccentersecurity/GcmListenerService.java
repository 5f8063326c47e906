/*
 * Turns each incoming cloud message into a system notification and a local broadcast.
 * onMessageReceived reads the title, message, sound and vibrate strings from the payload bundle
 * and builds the notification from them. It then broadcasts the title and message under the action
 * notificationUpdate, so a receiver registered in the app can refresh its views. A null bundle is
 * only logged as an error, with nothing shown.
 */
package com.telvetra.civiccentersecurity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

public class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService
{
  private static final String TAG = "com.telvetra.civiccentersecurity.GcmListenerService";

  // Intent extras
  public static final String INTENT_TITLE = TAG + ".title";
  public static final String INTENT_MESSAGE = TAG + ".message";

  @Override
  public void onMessageReceived(String from, Bundle data) {

    if (data != null) {

      // Get the parameters from the intent
      String title = data.getString("title");
      String message = data.getString("message");
      String sound = data.getString("sound");
      // Sound plays only when the sound value is exactly "1". A missing key or any other value
      // means no sound.
      boolean playSound = sound != null ? sound.equals("1") : false;
      String vibrate = data.getString("vibrate");
      // Vibration is on by default. It is turned off only when vibrate is present and not "1", for
      // example "0".
      boolean vibrateDevice = vibrate != null ? vibrate.equals("1") : true;

      // Send the notification
      sendNotification(title, message, playSound, vibrateDevice);

      // Send a local broadcast to update the GUI
      updateGui(title, message);
    }
    else {
      // ouch. No data was passed in
      Logger.Error("Notification received but data was null.");
    }
  }

  private void sendNotification(String title, String message, boolean playSound, boolean vibrate) {

    // Intent to start the main activity when the notification is pushed
    Intent intent = new Intent(this, MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    // The request code is 0 and FLAG_ONE_SHOT is set, so this pending intent can be used only
    // once.
    PendingIntent pendingIntent = PendingIntent.getActivity(this,
        0, intent, PendingIntent.FLAG_ONE_SHOT);

    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.app_icon)
        .setContentTitle(title)
        .setContentText(message)
        .setAutoCancel(true)
        .setContentIntent(pendingIntent)
        .setPriority(NotificationCompat.PRIORITY_MAX);

    if (playSound) {
      Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      notificationBuilder.setSound(defaultSoundUri);
    }

    if (vibrate) {
      // The pattern is in milliseconds and starts with a delay: wait 1 s, vibrate 1 s, wait 1 s,
      // vibrate 1 s.
      notificationBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000});
    }

    NotificationManager notificationManager =
        (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

    // A fixed id is used, so a new notification replaces the current one
    notificationManager.notify(0, notificationBuilder.build());
  }

  private void updateGui(String title, String message)
  {
    // Receivers must use the INTENT_TITLE and INTENT_MESSAGE constants as keys to read these
    // extras.
    Intent intent = new Intent("notificationUpdate").putExtra(INTENT_TITLE, title)
        .putExtra(INTENT_MESSAGE, message);

    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }
}
