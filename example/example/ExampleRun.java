/*
 * Points AdLoader at a freshly started local ad server, registers fake media for the in-read
 * video, then builds HostActivity and lets simulated time pass. It then opens the interstitial
 * activity that the host asked to start, taps the interstitial's close button, and prints how many
 * tracking hits the server counted before stopping it.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrerio.ads.R;
import com.evrerio.ads.VponAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import adserver.StandInAdServer;
import pelvarix.AdLoader;

/** Robolectric as the device: runs HostActivity against the stand-in ad server and prints what happened. Not a test. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        StandInAdServer server = StandInAdServer.start(0);
        AdLoader.serverUrl = server.adUrl();
        // Robolectric's ShadowMediaPlayer plays only data sources registered this way: 15000 ms
        // long, prepared after 100 ms. The key must match the exact path the in-read video is
        // given.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.base + "/video.mp4?key=inread-om"),
                new ShadowMediaPlayer.MediaInfo(15000, 100));

        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Gives the three ad loads time to finish, so the interstitial's onAdLoaded has run and
        // asked for its activity before the intent is read below.
        play(3);
        // Robolectric does not launch started activities itself, so the intent recorded on the
        // host's shadow is used to build the ad activity here.
        VponAdActivity shown = Robolectric.buildActivity(VponAdActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        play(3);
        shown.findViewById(R.id.vpon_interstitial_default_close_btn).performClick();
        play(1);
        System.out.println("tracking hits counted by the stand-in: " + server.hits);
        server.stop();
    }

    /**
     * Each step moves the main looper's clock 100 ms and then sleeps 30 ms of real time, so
     * background loads can post their results. play(3) makes 30 steps: 3 s of simulated time and
     * about 0.9 s of real time.
     */
    static void play(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }
}
