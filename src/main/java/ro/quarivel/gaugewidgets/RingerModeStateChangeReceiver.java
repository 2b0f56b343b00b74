/*
 * Receives broadcasts and only logs each action; it changes no state and triggers no widget
 * update.
 */
package ro.quarivel.gaugewidgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RingerModeStateChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
		Log.d("ringerR", action);
	}
}
