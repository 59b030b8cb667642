package common;

public class DisplayUtil {

    /**
     * Whole pixels for dp at the app's display density.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * AppContext.get().getResources().getDisplayMetrics().density);
    }
}
