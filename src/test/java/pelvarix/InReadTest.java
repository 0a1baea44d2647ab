/*
 * Robolectric tests for in-read video ads. Before each test the mock player learns the video's
 * duration, the ad view is shown, and an ad is loaded. The tests cover autoplay with play and
 * impression tracking, opening full screen and coming back, the 50% exposure threshold and single
 * exposure, closing during full screen, and one ad replacing another. They also cover pausing and
 * resuming with the host, and VideoPlayer's own start, resume and completion rules.
 */
package pelvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evrerio.ads.VponAdActivity;
import com.evrerio.ads.VponInReadAd;
import com.evrerio.view.VponVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InReadTest extends AdTestSupport {

    /**
     * These fields are rebuilt for each test method, so every test has its own host, ad view and
     * controller.
     */
    ActivityController<Activity> hostController = Robolectric.buildActivity(Activity.class).setup();
    Activity host = hostController.get();
    VponInReadAd inRead = new VponInReadAd(host, "inread-om");
    InReadAdController ad = new InReadAdController(inRead);

    @Before
    public void loadVideo() throws Exception {
        // ShadowMediaPlayer needs media info for this exact data source: 30000 ms is the duration
        // and 100 ms the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.base + "/video.mp4?key=inread-om"),
                new ShadowMediaPlayer.MediaInfo(30000, 100));
        host.setContentView(inRead);
        ad.requestAd(request("news"), this);
        await(() -> heard.contains("loaded"));
    }

    /**
     * Sets the video size on the player's shadow and taps the video to open full screen. It checks
     * that the started intent carries the controller key, then builds the VponAdActivity from that
     * intent.
     */
    VponAdActivity openFullScreen(int videoWidth, int videoHeight) {
        ShadowMediaPlayer shadow = shadowOf(ad.videoView.getVponMediaPlayer());
        ReflectionHelpers.setField(shadow, "videoWidth", videoWidth);
        ReflectionHelpers.setField(shadow, "videoHeight", videoHeight);
        ad.videoView.performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AdViewController.getControllerKey(), intent.getStringExtra("k3y_vp0n_controller_"));
        return Robolectric.buildActivity(VponAdActivity.class, intent).setup().get();
    }

    @Test
    public void playsWhenShownOpensFullScreenAndComesBackOnBack() throws Exception {
        assertEquals(View.VISIBLE, inRead.getVisibility());
        assertSame(ad.videoView, inRead.getChildAt(0));
        VideoPlayer player = ad.videoView.getVponMediaPlayer();
        await(player::isPlaying);
        await(() -> server.hits("play") == 1 && server.hits("impression") == 1);
        AdViewController measurement = ad.adController;
        // The measurement controller records the impression as well.
        assertTrue(measurement.impressed);
        await(() -> "omSession.mediaEvent('play')".equals(shadowOf(measurement.webView).getLastEvaluatedJavascript()));

        VponAdActivity full = openFullScreen(1280, 720);
        // Full screen reuses the in-read view's player instead of creating another.
        assertSame(player, full.videoView.getVponMediaPlayer());
        // The panel keeps the video's ratio at screen width: for a 1280x720 video and a 1080 px
        // wide screen, 1080*720/1280 gives 607 px.
        assertEquals(host.getResources().getDisplayMetrics().widthPixels * 720 / 1280,
                full.videoView.panel.getLayoutParams().height);
        await(() -> server.hits("fullscreen") == 1);

        // Back finishes the activity, clears fullScreenOpen and returns the still-playing player
        // to the in-read view.
        full.onBackPressed();
        assertTrue(full.isFinishing());
        assertFalse(ad.fullScreenOpen);
        assertSame(player, ad.videoView.getVponMediaPlayer());
        assertTrue(player.isPlaying());
    }

    @Test
    public void exposureThresholdPlaysPausesAndExposesOnce() throws Exception {
        VideoPlayer player = ad.videoView.getVponMediaPlayer();
        await(player::isPlaying);
        // Exposure just under 50% pauses the video, and exactly 50% plays it again.
        ad.exposureListener.onExposureChanged(49.9, null);
        assertFalse(player.isPlaying());
        ad.exposureListener.onExposureChanged(50, null);
        assertTrue(player.isPlaying());

        int[] calls = {0};
        View view = ad.videoView;
        // A separate listener on the same view counts its onExposed calls.
        AbsExposureListener listener = new AbsExposureListener(view) {
            public void onExposureChanged(double percent, android.graphics.Rect rect) {}
            public void onExposed() { calls[0]++; }
        };
        for (int i = 0; i < 12; i++) {
            listener.run();
        }
        // A hidden view reads 0% and restarts the count: twelve later visible runs give no call,
        // while two more give exactly one.
        view.setVisibility(View.GONE);
        listener.run();
        assertEquals(0.0, listener.getExposurePercent(), 0);
        view.setVisibility(View.VISIBLE);
        for (int i = 0; i < 12; i++) {
            listener.run();
        }
        assertEquals(0, calls[0]);
        listener.run();
        listener.run();
        assertEquals(1, calls[0]);
        listener.stop();
    }

    @Test
    public void closeDuringFullScreenWaitsAndAppPauseSparesFullScreen() throws Exception {
        VideoPlayer player = ad.videoView.getVponMediaPlayer();
        await(player::isPlaying);
        // The player does not know the video's size yet: the panel is square until it does.
        VponAdActivity full = openFullScreen(0, 0);
        assertEquals(host.getResources().getDisplayMetrics().widthPixels, full.videoView.panel.getLayoutParams().height);

        // Pausing the host keeps the full-screen video playing.
        hostController.pause();
        assertTrue(player.isPlaying());
        // A close during full screen keeps the player. Leaving full screen with back then releases
        // it and removes the controller from ControllerStore.
        ad.close();
        assertSame(player, ad.videoView.getVponMediaPlayer());

        full.onBackPressed();
        assertNull(ad.videoView.getVponMediaPlayer());
        assertNull(ControllerStore.getController(AdViewController.getControllerKey()));
    }

    @Test
    public void aSecondAdReplacesTheFirstWithItsOwnPlayerMeasurementAndImpression() throws Exception {
        VponVideoView first = ad.videoView;
        await(first.getVponMediaPlayer()::isPlaying);
        await(() -> server.hits("impression") == 1);
        AdViewController firstMeasurement = ad.adController;
        // heard is cleared so the await below waits for the second load, not the first.
        heard.clear();
        ad.requestAd(request("news"), this);
        await(() -> heard.contains("loaded"));

        // The second ad replaces the first: one child remains, the old player is released and the
        // old measurement is inactive.
        assertEquals(1, inRead.getChildCount());
        assertNull(first.getVponMediaPlayer());
        assertFalse(firstMeasurement.active);
        await(ad.videoView.getVponMediaPlayer()::isPlaying);
        // The impression count reaching 2 shows the new ad sent its own impression.
        await(() -> server.hits("impression") == 2);
        await(() -> "omSession.mediaEvent('play')".equals(shadowOf(ad.adController.webView).getLastEvaluatedJavascript()));
    }

    @Test
    public void appPauseAndResumePauseAndResumeTheVideo() throws Exception {
        VideoPlayer player = ad.videoView.getVponMediaPlayer();
        await(player::isPlaying);
        hostController.pause();
        assertFalse(player.isPlaying());
        hostController.resume();
        assertTrue(player.isPlaying());
        // Pause and resume each send their tracking exactly once.
        await(() -> server.hits("pause") == 1 && server.hits("resume") == 1);
    }

    @Test
    public void videoPlayerStartResumeAndCompletionRules() throws Exception {
        // A player used outside any ad and driven directly.
        VideoPlayer player = new VideoPlayer();
        player.setDataSource(server.base + "/video.mp4?key=inread-om");
        player.setOnCompletionListener(mp -> { });
        player.prepare();
        player.setMuted(false);
        player.seekTo(5000);
        shadowOf(Looper.getMainLooper()).idle();
        // Unmuting and seeking to 5000 before start are undone: after start the player is muted
        // and at position 0.
        player.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isMuted());
        assertEquals(0, player.getCurrentPosition());

        // After start, a setMuted(false) survives a pause and resume.
        player.setMuted(false);
        player.pause();
        player.resume();
        assertFalse(player.isMuted());
        assertTrue(player.isPlaying());

        // 31 s of clock passes the 30 s duration, so the player completes at its full position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(player.completed);
        assertEquals(player.getDuration(), player.getCurrentPosition());
        // resume after completion does not restart playback.
        player.resume();
        assertFalse(player.isPlaying());
    }
}
