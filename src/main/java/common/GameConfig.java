package common;

/**
 * Feature switches, kept in the same preferences as GamePrefs.
 */
public class GameConfig {

    public static boolean isWebGameEnabled() {
        return GamePrefs.prefs().getBoolean("web_game_enabled", true);
    }
}
