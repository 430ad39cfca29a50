/*
 * Builds a new LocationClient on every call; nothing is cached.
 */
package location;

import android.content.Context;

public class LocationClientProvider {
    public static LocationClient getClient(Context context) {
        return new LocationClient(context);
    }
}
