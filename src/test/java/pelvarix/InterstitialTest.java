/*
 * Robolectric tests take an interstitial ad from loading, through showing in one of two
 * full-screen activities, to closing. Each test starts with loaded(), which requests an ad and
 * waits for the "loaded" event. shown() then calls showInterstitialAd and builds the activity
 * named by the intent it started. The tests check the events in heard, widget state and, in one
 * test, the server's click count.
 */
package pelvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.evrerio.ads.R;
import com.evrerio.ads.VponAdActivity;
import com.pelvarix.widget.PelvarixActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest extends AdTestSupport {

    /**
     * Built with setup(), so the host is resumed; shown() reads the activities it starts from this
     * host's queue.
     */
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    InterstitialController loaded() throws Exception {
        InterstitialController ad = new InterstitialController(host, "interstitial-key");
        // A show is only attempted after this wait, so every test begins with an ad whose "loaded"
        // event has already been heard.
        ad.requestAd(request("cars"), this);
        await(() -> heard.contains("loaded"));
        return ad;
    }

    <T extends Activity> ActivityController<T> shown(InterstitialController ad, boolean pelvarix, Class<T> type) {
        // The flag picks the activity: false is expected to start VponAdActivity and true
        // PelvarixActivity.
        ad.showInterstitialAd(pelvarix);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the started intent passes its extras, including the controller key, to the
        // new activity.
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void loadsShowsFullScreenOpensAndClosesOnTheCloseButton() throws Exception {
        InterstitialController ad = loaded();
        // While loaded but not yet shown, network images are blocked; showing lifts the block.
        assertTrue(ad.vponWebView.getSettings().getBlockNetworkImage());
        boolean[] before = {false};
        ad.beforeShowCallback = () -> before[0] = true;

        VponAdActivity activity = shown(ad, false, VponAdActivity.class).get();
        assertTrue(before[0]);
        assertFalse(ad.vponWebView.getSettings().getBlockNetworkImage());
        View close = activity.findViewById(R.id.vpon_interstitial_default_close_btn);
        assertEquals(View.VISIBLE, close.getVisibility());
        // A shared parent shows the web view was placed into the activity's layout next to the
        // button.
        assertEquals(ad.vponWebView.getParent(), close.getParent());

        await(() -> heard.contains("opened"));
        close.performClick();
        assertTrue(activity.isFinishing());
        assertEquals("[loaded, opened, closed]", heard.toString());
        // After close the key no longer resolves, so an activity launched with it finishes as in
        // the last test.
        assertNull(ControllerStore.getController(ad.adData.getControllerKey()));
    }

    @Test
    public void pelvarixActivityAppliesDisplayParamsAndTheirChanges() throws Exception {
        InterstitialController ad = loaded();
        // This is set between load and show so the activity reads it when created, where it yields
        // landscape.
        ad.adData.displayParams.orientation = VponAdController.Orientation.CLOSE_TO_LANDSCAPE;
        ActivityController<PelvarixActivity> controller = shown(ad, true, PelvarixActivity.class);
        PelvarixActivity activity = controller.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        View close = activity.findViewById(R.id.vpon_interstitial_default_close_btn);
        assertEquals(View.VISIBLE, close.getVisibility());

        // The page takes over closing: the data listener hides the button, and back is disabled.
        ad.vponWebView.handleUrl("mraid://useCustomClose?useCustomClose=true");
        await(() -> close.getVisibility() == View.GONE);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // An open asked for while the activity is paused waits until it resumes.
        controller.pause();
        ad.vponWebView.handleUrl("mraid://open?url=https%3A%2F%2Fshop.example%2Fcars");
        // While paused, the open is stored as a pending action and nothing is started.
        assertEquals("https://shop.example/cars", ad.getAdParams().getPendingAction());
        assertNull(shadowOf(host).getNextStartedActivity());
        // Resuming carries out the pending open, and the click is then tracked once.
        controller.resume();
        assertEquals("https://shop.example/cars", shadowOf(host).getNextStartedActivity().getDataString());
        await(() -> server.hits("click") == 1);

        ad.vponWebView.handleUrl("mraid://close");
        assertTrue(activity.isFinishing());
        assertTrue(heard.contains("closed"));
    }

    @Test
    public void backClosesOnlyWhileEnabledAndAdShowsOnce() throws Exception {
        InterstitialController ad = loaded();
        VponAdActivity activity = shown(ad, false, VponAdActivity.class).get();
        // A second show on the same controller starts no activity.
        ad.showInterstitialAd(false);
        assertNull(shadowOf(host).getNextStartedActivity());

        // Back stays enabled until the page asks for a custom close, so here it closes the ad.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(heard.contains("closed"));
    }

    @Test
    public void activityWithoutAKnownControllerFinishes() {
        // With no controller extra at all, the activity finishes during create.
        assertTrue(Robolectric.buildActivity(VponAdActivity.class).create().get().isFinishing());
        // This key is not in the store, so the lookup fails and the activity finishes.
        Intent unknown = new Intent(host, PelvarixActivity.class).putExtra("k3y_vp0n_controller_", "nobody");
        assertTrue(Robolectric.buildActivity(PelvarixActivity.class, unknown).create().get().isFinishing());
    }
}
