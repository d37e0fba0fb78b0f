/*
 * Drives a home-screen widget that shows the battery percentage, today's date and a line of text
 * looked up for that date in a raw resource file. The provider's onUpdate and every
 * battery-changed broadcast both start UpdateService. On its first start the service registers a
 * BatteryInfo receiver, which stores the battery values in shared preferences and starts the
 * service again. Each start rebuilds the RemoteViews from those preferences, the calendar and the
 * file, and pushes them to all instances of the widget.
 */
package com.zalrilix.felicito;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

public class BatteryWidget extends AppWidgetProvider {

    /**
     * BatteryInfo writes and buildUpdate reads through these same names, so the two sides must
     * keep matching strings.
     */
    public static String PREFS_NAME = "BATWIDG_PREFS";
    public static String KEY_LEVEL = "BATWIDG_LEVEL";
    public static String KEY_CHARGING = "BATWIDG_CHARGING";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // appWidgetIds is not used, because the service updates every instance through one
        // ComponentName.
        context.startService(new Intent(context, UpdateService.class));
    }

    public static class UpdateService extends Service {

        /**
         * Kept so that only one receiver is registered across repeated starts, and so onDestroy
         * can unregister it.
         */
        BatteryInfo mBI = null;

        @Override
        public void onStart(Intent intent, int startId) {

            if (mBI == null) {
                mBI = new BatteryInfo();
                IntentFilter mIntentFilter = new IntentFilter();
                mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                // Battery-changed is a sticky broadcast, so registering delivers the current state
                // at once, and BatteryInfo then starts this service again with fresh values.
                registerReceiver(mBI, mIntentFilter);
            }

            RemoteViews updateViews = buildUpdate(this);
            if (updateViews != null) {
                try {
                    ComponentName thisWidget = new ComponentName(this, BatteryWidget.class);
                    AppWidgetManager manager = AppWidgetManager.getInstance(this);
                    if (manager != null) {
                        if (updateViews != null) {
                            manager.updateAppWidget(thisWidget, updateViews);
                        }
                    }
                } catch (Exception e) {
                    Log.e("Widget", "Update Service Failed to Start", e);
                }
            }
        }

        /**
         * Fills the layout from the preferences, the date and the raw file. Any failure is logged
         * and whatever views were already set are still returned.
         */
        public RemoteViews buildUpdate(Context mContext) {

            RemoteViews updateViews = new RemoteViews(mContext.getPackageName(), R.layout.widget);
            try {
                Log.d("BatteryWidget", "Updating Views");
                SharedPreferences settings = getSharedPreferences(BatteryWidget.PREFS_NAME, Context.MODE_PRIVATE);
                // If the preferences or the key are missing, the level shown is 0.
                int batteryLevel = 0;
                int charging;
                if (settings != null) {
                    batteryLevel = settings.getInt(BatteryWidget.KEY_LEVEL, 0);
                    charging = settings.getInt(BatteryWidget.KEY_CHARGING, BatteryManager.BATTERY_STATUS_UNKNOWN);
                    if (charging == BatteryManager.BATTERY_STATUS_CHARGING) {
                    } else {
                    }
                }

                updateViews.setViewVisibility(R.id.latitud, View.VISIBLE);

                InputStream in = getResources().openRawResource(R.raw.santos);
                InputStreamReader isr = new InputStreamReader(in);
                BufferedReader inRd = new BufferedReader(isr);
                String cadena = "Enero";
                String muestra = "Enero";
                StringBuffer escribir = new StringBuffer();


                try {

                    int diaEncontrado = 0;
                    int encontrado = 0;
                    int mes;
                    int bisiesto = 0;
                    cadena = "Enero";
                    int dia1= 1;
                    String text;
                    Calendar calAra = Calendar.getInstance();

                    // Calendar.MONTH counts from zero, so March gives 2, which becomes 3 and
                    // selects "Marzo".
                    mes = calAra.get(Calendar.MONTH);
                    mes = mes + 1;
                    if (mes == 1) {
                        cadena = "Enero";
                    }
                    if (mes == 2) {
                        cadena = "Febrero";
                    }
                    if (mes == 3) {
                        cadena = "Marzo";
                    }
                    if (mes == 4) {
                        cadena = "Abril";
                    }
                    if (mes == 5) {
                        cadena = "Mayo";
                    }
                    if (mes == 6) {
                        cadena = "Junio";
                    }
                    if (mes == 7) {
                        cadena = "Julio";
                    }
                    if (mes == 8) {
                        cadena = "Agosto";
                    }
                    if (mes == 9) {
                        cadena = "Septiembre";
                    }
                    if (mes == 10) {
                        cadena = "Octubre";
                    }
                    if (mes == 11) {
                        cadena = "Noviembre";
                    }
                    if (mes == 12) {
                        cadena = "Diciembre";
                    }
                    dia1 = calAra.get(Calendar.DAY_OF_MONTH);
                    String dia = String.valueOf(dia1);
                    // For example, 5 March shows "Hoy 5/3 dia de:".
                    updateViews.setTextViewText(R.id.longitud, "Hoy " + dia + "/" + mes + " dia de:");

                    // The padding keeps the width at eight characters: "100%" plus four spaces, or
                    // "57%" plus five spaces.
                    if (batteryLevel == 100) {
                        updateViews.setTextViewText(R.id.bateria, "" + batteryLevel + "%    ");
                    } else {
                        updateViews.setTextViewText(R.id.bateria, "" + batteryLevel + "%     ");
                    }
                    // The file has no entry for 29 February, so this fixed message is shown and
                    // the file lookup is skipped.
                    if ((dia1 == 29) && (mes == 2)) {
                        updateViews.setTextViewText(R.id.latitud, "No hay informacion para 29 Febrero");
                        bisiesto =1;
                    }

                    // Find the month header line, then the line for today's day within it
                    if (bisiesto == 0) {
                    // The file is read as space-separated lines. A line whose first token equals
                    // the month name, ignoring case, starts the search. After it, the first line
                    // whose first token equals the day number supplies the text.
                    while (((text = inRd.readLine()) != null) && (encontrado == 0)) {
                        escribir = new StringBuffer();
                        String[] arrayString = text.split(" ");

                        if ((cadena.compareToIgnoreCase(arrayString[0])) == 0) {
                            encontrado = 1;
                            while (((text = inRd.readLine()) != null) && (diaEncontrado == 0)) {
                                arrayString = text.split(" ");


                                if ((dia.compareToIgnoreCase(arrayString[0])) == 0) {
                                    diaEncontrado = 1;
                                    // The tokens after the day number are joined with single
                                    // spaces, and a trailing space is left at the end. For
                                    // example, "5 San_Juan Bosco" becomes "San_Juan Bosco ".
                                    for (int i = 1; i < arrayString.length; i++) {
                                        escribir.append(arrayString[i]);
                                        escribir.append(" ");
                                    }
                                    muestra = escribir.toString();

                                    // In the file an underscore stands for ñ, so "Mu_oz" is shown
                                    // as "Muñoz".
                                    muestra = muestra.replace('_', '\u00f1');
                                    updateViews.setTextViewText(R.id.latitud, muestra);
                                }
                            }
                        }
                    }
                    }
                    // A read error skips this close and is swallowed by the empty catch, leaving
                    // the views as set so far.
                    in.close();
                } catch (IOException e) {
                }

            } catch (Exception e) {
                Log.e("BatteryWidget", "Error Updating Views", e);
            }
            return updateViews;
        }

        @Override
        public IBinder onBind(Intent intent) {
            // The service is only started, never bound.
            return null;
        }

        @Override
        public void onDestroy() {
            // This removes the receiver registered in onStart, so no more broadcasts arrive after
            // the service stops.
            unregisterReceiver(mBI);
            super.onDestroy();
        }
    }

}
