// Stand-in for Firebase Remote Config (Firebase needs Google's servers): a fetch reads key=value
// settings from a properties file, named by the system property remoteconfig.file (default
// stubs/remote-config.properties), and activates them. Answers are real gms Tasks.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class FirebaseRemoteConfig {
    public static final String SETTINGS_FILE_PROPERTY = "remoteconfig.file";
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Properties active = new Properties();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // The settings, including their minimum fetch interval, are ignored here. Firebase applies
        // them and throttles fetches by that interval.
        return Tasks.forResult(null);
    }

    /** Fetches the settings file and activates it; true when the active values changed. */
    public synchronized Task<Boolean> fetchAndActivate() {
        Properties fetched = new Properties();
        String file = System.getProperty(SETTINGS_FILE_PROPERTY, "stubs/remote-config.properties");
        try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            fetched.load(reader);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        boolean changed = !fetched.equals(active);
        active.clear();
        active.putAll(fetched);
        return Tasks.forResult(changed);
    }

    /** The active value of key, or "" when there is none. */
    public synchronized String getString(String key) {
        return active.getProperty(key, "");
    }
}
