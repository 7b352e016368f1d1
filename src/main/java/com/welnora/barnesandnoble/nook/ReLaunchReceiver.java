package com.welnora.barnesandnoble.nook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Timer;
import java.util.TimerTask;

/*
 * Relaunches the Player activity when a broadcast is received.
 */
public class ReLaunchReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(final Context context, Intent intent) {
    final Timer timer = new Timer();
    /* Start the player in a new task after a 2.5 s delay.
     */
    TimerTask relaunch = new TimerTask(){

      @Override
      public void run() {
        Intent i = new Intent(context, Player.class);
        // Starting an activity from a receiver's context, which is not an activity, needs
        // FLAG_ACTIVITY_NEW_TASK.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        timer.cancel();
      }
    };
    // Each broadcast gets its own Timer. The launch runs 2500 ms later on that Timer's thread,
    // which then ends.
    timer.schedule(relaunch, 2500);
  }
}
