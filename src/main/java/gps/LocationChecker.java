/*
 * The constructor reads once whether the GPS or network provider is on and stores the answer in
 * enabled. getLocation registers this object for updates from every enabled provider and takes the
 * newest last known fix through LocationClient.newestFix. After that, onLocationChanged keeps
 * location and hasFix current until stop() unregisters the object. The coordinate getters read the
 * stored fix, and showSettingsPrompt sends the user to the system settings.
 */
package gps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

import location.LocationClient;

/**
 * Tells whether location is switched on, follows the device's fixes through LocationManager and
 * asks the user to switch location on.
 */
public class LocationChecker implements LocationListener {
    public boolean enabled;
    public boolean hasFix;
    private final Context context;
    private final LocationManager manager;
    private Location location;

    public LocationChecker(Context context) {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Read only here, so enabled doesn't follow later changes to the location settings.
        enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** The newest fix known, listening for later ones until stop(); null when there is none. */
    public Location getLocation() {
        try {
            for (String provider : manager.getProviders(true)) {
                // Asks for updates at most every 60000 ms and only after 10 metres of movement.
                manager.requestLocationUpdates(provider, 60000, 10, this);
            }
            Location fix = LocationClient.newestFix(manager);
            if (fix != null) {
                location = fix;
            }
        } catch (SecurityException e) {
        }
        // Without location permission, both calls above throw SecurityException, which is
        // swallowed, so the previous fix or null is returned.
        hasFix = location != null;
        return location;
    }

    public double getLatitude() {
        // Returns 0 when no fix is known; hasFix tells that case apart from a real coordinate of
        // 0.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    public void stop() {
        manager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location fix) {
        location = fix;
        hasFix = true;
    }

    /** Asks the user to switch location on, offering the system's location settings. */
    public void showSettingsPrompt() {
        new AlertDialog.Builder(context)
                .setTitle("Location is off")
                .setMessage("Switch on location so that the nearest office can be found.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
