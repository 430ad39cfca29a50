/*
 * getLastLocation looks up the fix synchronously and wraps the outcome in a LocationTask. Its
 * listener methods work like a callback chain: exactly one of the success or failure listeners
 * fires, chosen by whether the lookup threw. LocationChecker calls newestFix directly.
 */
package location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Gives the device's last known fix through Android's LocationManager: the newest fix of the
 * enabled providers, or null when there is none.
 */
public class LocationClient {
    private final LocationManager manager;

    /**
     * Package-private; code in other packages gets an instance through
     * LocationClientProvider.getClient.
     */
    LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public LocationTask getLastLocation() {
        try {
            return new LocationTask(newestFix(manager), null);
        } catch (RuntimeException e) {
            // A SecurityException when the location permission is missing.
            return new LocationTask(null, e);
        }
    }

    /** The newest last known fix of the enabled providers; throws SecurityException without permission. */
    public static Location newestFix(LocationManager manager) {
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location fix = manager.getLastKnownLocation(provider);
            // Fixes are compared by getTime, the UTC time in milliseconds. A provider with no fix
            // returns null and is skipped, so when no provider has a fix the result is null.
            if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                newest = fix;
            }
        }
        return newest;
    }

    /** The finished lookup: its listeners run at once, the success one on the activity's UI thread. */
    public static class LocationTask {
        private final Location result;
        private final Exception error;

        LocationTask(Location result, Exception error) {
            this.result = result;
            this.error = error;
        }

        public LocationTask addSuccessListener(Activity activity, final OnSuccessListener listener) {
            // Success fires even when result is null, so the listener must handle a missing fix.
            if (error == null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(result);
                    }
                });
            }
            return this;
        }

        public LocationTask addFailureListener(OnFailureListener listener) {
            if (error != null) {
                // Runs at once on the caller's thread, unlike the success listener.
                listener.onFailure(error);
            }
            return this;
        }
    }
}
