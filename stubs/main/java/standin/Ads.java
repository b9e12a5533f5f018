package standin;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Stand-in for the ad network, which cannot run here: a plain full-screen "ad" dialog and a
 * rewarded ad that only records whether it was loaded.
 */
public final class Ads {

    private Ads() {
    }

    public static class FullScreenAd {
        public void show(Activity activity) {
            new AlertDialog.Builder(activity).setMessage("Ad").setPositiveButton("Close", null).show();
        }
    }

    public static class RewardedAd {
        boolean loaded = false;

        public void load() {
            loaded = true;
        }

        public boolean isLoadFailed() {
            return !loaded;
        }
    }
}
