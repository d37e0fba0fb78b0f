/*
 * Saves the battery level and charging status from each battery-changed broadcast into the
 * preferences that BatteryWidget reads, then starts BatteryWidget.UpdateService so the widget is
 * redrawn with those values.
 */
package com.zalrilix.felicito;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.util.Log;

public class BatteryInfo extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Any other action is ignored; a null action throws here and is logged by the catch
            // below.
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED) == true) {
                SharedPreferences settings = context.getSharedPreferences(BatteryWidget.PREFS_NAME, Context.MODE_PRIVATE);
                if (settings != null) {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt(BatteryWidget.KEY_LEVEL, intent.getIntExtra("level", 0));
                    editor.putInt(BatteryWidget.KEY_CHARGING, intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN));
                    // commit writes synchronously, so the values are stored before the service
                    // below reads them.
                    editor.commit();
                }

                Intent mIntent = new Intent(context, BatteryWidget.UpdateService.class);
                context.startService(mIntent);
            }
        } catch (Exception e) {
            Log.e("BatteryInfo", "Battery Update Failed", e);
        }
    }
}
