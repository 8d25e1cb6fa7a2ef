/*
 * Tracks the device's position from the network and GPS providers. getLocation registers this
 * object for updates on each enabled provider, delivered on the main looper, and seeds longitude
 * and latitude from the first last-known fix. onLocationChanged keeps both fields current until
 * stopUsingGps removes the listener. The getters, getLocation, stopUsingGps and onLocationChanged
 * share the instance lock, so a reader on another thread never sees a longitude from one fix with
 * a latitude from another. showSettingsAlert posts a dialog to the main thread that offers the
 * location settings.
 */
package co.kr.tordeno.cafedroptop.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * The device location from the network or GPS provider. Reached from JavaScript bridge threads as
 * well as the UI thread, so its state is guarded and updates arrive on the main looper.
 */
public class GpsInfo implements LocationListener {
    public final Context context;
    public final LocationManager locationManager;
    /**
     * Both stay 0 until a location arrives, so a reading of 0 and 0 also means no fix yet.
     */
    public double longitude = 0;
    public double latitude = 0;

    public GpsInfo(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Reads the last known location of the enabled providers, network first, and keeps listening
     * for updates until stopUsingGps.
     */
    @SuppressLint("MissingPermission")
    public synchronized Location getLocation() {
        Location location = null;
        // Network is checked first, so when both providers know a location the network one wins;
        // with network at latitude 37.49 and GPS at 37.50, 37.49 is returned.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                // Asks for at most one update a minute and only after 10 metres of movement; each
                // call to getLocation registers this listener again.
                locationManager.requestLocationUpdates(provider, 60000, 10, this, Looper.getMainLooper());
                Location last = locationManager.getLastKnownLocation(provider);
                if (location == null && last != null) {
                    location = last;
                }
            }
        }
        // Seeds the fields at once rather than waiting for the first update, which may take a
        // minute or never come.
        if (location != null) {
            onLocationChanged(location);
        }
        return location;
    }

    /** Whether a location provider is on now. */
    public boolean getCanGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public synchronized double getLongitude() {
        return longitude;
    }

    public synchronized double getLatitude() {
        return latitude;
    }

    public synchronized void stopUsingGps() {
        locationManager.removeUpdates(this);
    }

    /** Offers the location settings when location is off. */
    public void showSettingsAlert() {
        // Posting to the main looper lets a bridge thread call this, since the dialog must be
        // built and shown on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("위치 서비스 설정");
                builder.setMessage("위치 서비스가 꺼져 있습니다. 설정 화면으로 이동하시겠습니까?");
                builder.setPositiveButton("설정", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // NEW_TASK lets the settings screen start even when the stored context is
                        // not an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
                // A null listener makes cancel only dismiss the dialog.
                builder.setNegativeButton("취소", null);
                builder.show();
            }
        });
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        longitude = location.getLongitude();
        latitude = location.getLatitude();
    }

    /**
     * Left empty: only onLocationChanged changes state here.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
