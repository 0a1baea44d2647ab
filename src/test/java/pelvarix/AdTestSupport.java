package pelvarix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrerio.ads.VponAdRequest;

import org.junit.After;
import org.junit.Before;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import adserver.StandInAdServer;

/** Starts the stand-in ad server for each test, points the library at it, and records what the listener hears. */
public abstract class AdTestSupport implements AdLoader.Listener {

    public StandInAdServer server;
    /**
     * Copy-on-write, so a test can read it while listener callbacks add to it.
     */
    public final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port. The library is pointed at it before every
        // test.
        server = StandInAdServer.start(0);
        AdLoader.serverUrl = server.adUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, its clock moving on, until the condition holds (10 s of real time at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds. That is about 10 s of real time at 20 ms sleeps, and 25 s of looper
        // time at 50 ms per round.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Checked once more, so a condition met on the last round still passes.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    public static AdRequestInfo request(String keyword) {
        return new AdRequestInfo(new VponAdRequest.Builder().addKeyword(keyword).build());
    }

    @Override
    public void onAdLoaded() {
        heard.add("loaded");
    }

    @Override
    public void onAdFailedToLoad(VponAdRequest.VponErrorCode errorCode) {
        heard.add(errorCode.getErrorDescription());
    }

    @Override
    public void onAdOpened() {
        heard.add("opened");
    }

    @Override
    public void onAdClosed() {
        heard.add("closed");
    }
}
