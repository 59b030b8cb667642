package common;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics service, which can't be had here: each event is written to the log
 * under the tag "StatsManager" and sent nowhere.
 */
public class StatsManager {

    private static final StatsManager instance = new StatsManager();
    private final Tracker tracker = new Tracker();

    public static StatsManager getInstance() {
        return instance;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public static class Tracker {
        public void onEvent(String eventId, String label, Map<String, String> params) {
            Log.i("StatsManager", eventId);
        }
    }
}
