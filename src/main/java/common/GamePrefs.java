/*
 * Reads and writes the player's state under fixed keys in one private SharedPreferences file. The
 * file is fetched through AppContext on each call, so nothing here works before the Application's
 * onCreate has stored its context.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's game state, kept in the app's SharedPreferences.
 */
public class GamePrefs {

    /**
     * Tests open the same file by this name to preset keys directly.
     */
    public static final String FILE = "game_prefs";

    private static final GamePrefs instance = new GamePrefs();

    public static GamePrefs getInstance() {
        return instance;
    }

    /**
     * Package-private so that GameConfig's switches live in the same file.
     */
    static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public boolean isCheckInNotiEnabled() {
        return prefs().getBoolean("check_in_noti_enabled", true);
    }

    public long getLastGameTime() {
        // Returns 0 until GameH5Activity first stores a time.
        return prefs().getLong("last_game_time", 0);
    }

    public void setLastGameTime(long time) {
        // apply() writes in the background, but the next read already sees the new value.
        prefs().edit().putLong("last_game_time", time).apply();
    }

    public int getGameScore() {
        return prefs().getInt("game_score", 0);
    }

    public void setGameLoaded(boolean loaded) {
        prefs().edit().putBoolean("game_loaded", loaded).apply();
    }
}
