/*
 * Lays out a banner and an in-read ad in a vertical column and sends one keyword request to all
 * three controllers. Every outcome is printed through Report, and the interstitial is shown from
 * its own onAdLoaded callback.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.evrerio.ads.VponAdRequest;
import com.evrerio.ads.VponAdSize;
import com.evrerio.ads.VponBanner;
import com.evrerio.ads.VponInReadAd;

import pelvarix.AdLoader;
import pelvarix.AdRequestInfo;
import pelvarix.BannerController;
import pelvarix.InReadAdController;
import pelvarix.InterstitialController;

/** The host app's part: a banner and an in-read ad in its content, then an interstitial shown once loaded. */
public class HostActivity extends Activity {

    /**
     * Kept in a field so the anonymous listener below can reach the controller once its ad has
     * loaded.
     */
    public InterstitialController interstitial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VponBanner banner = new VponBanner(this, "banner-om", VponAdSize.BANNER);
        VponInReadAd inRead = new VponInReadAd(this, "inread-om");
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(banner);
        content.addView(inRead);
        setContentView(content);

        // One request object is shared by all three controllers, so each ad is asked for with the
        // same "coffee" keyword.
        AdRequestInfo request = new AdRequestInfo(new VponAdRequest.Builder().addKeyword("coffee").build());
        new BannerController(banner).requestAd(request, new Report("banner"));
        new InReadAdController(inRead).requestAd(request, new Report("in-read"));
        interstitial = new InterstitialController(this, "interstitial-key");
        // Shows the interstitial only after the load succeeds, because AbstractAdController allows
        // showing only once an ad has been received.
        interstitial.requestAd(request, new Report("interstitial") {
            @Override
            public void onAdLoaded() {
                // The super call prints the loaded line before the ad is shown.
                super.onAdLoaded();
                interstitial.showInterstitialAd(false);
            }
        });
    }

    /** Prints what an ad did. */
    public static class Report implements AdLoader.Listener {
        /**
         * The label that starts every printed line, so output from the three ads can be told
         * apart.
         */
        public final String ad;

        public Report(String ad) {
            this.ad = ad;
        }

        public void onAdLoaded() {
            System.out.println(ad + ": loaded");
        }

        public void onAdFailedToLoad(VponAdRequest.VponErrorCode errorCode) {
            System.out.println(ad + ": failed, " + errorCode.getErrorDescription());
        }

        public void onAdOpened() {
            System.out.println(ad + ": shown");
        }

        public void onAdClosed() {
            System.out.println(ad + ": closed");
        }
    }
}
