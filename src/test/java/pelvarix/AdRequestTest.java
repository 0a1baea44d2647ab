/*
 * Robolectric tests of the ad request path against the local test ad server. One test builds a
 * request using every option, checks how each option appears in the query the server received, and
 * checks that the returned interstitial can show. The other checks that no fill, including a known
 * key asked for a format it lacks, and an unreachable server each reach the listener as errors.
 */
package pelvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.location.Location;
import android.provider.Settings;

import com.evrerio.ads.VponAdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import adserver.StandInAdServer;

@RunWith(RobolectricTestRunner.class)
public class AdRequestTest extends AdTestSupport {

    /**
     * JUnit creates a new test instance for each method, so each test gets its own host activity.
     */
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void builtRequestReachesTheServerAndItsAdComesBack() throws Exception {
        // The device's ANDROID_ID is set to the id later passed to addTestDevice; the test expects
        // the request to then carry test=1.
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        Location location = new Location("gps");
        location.setLatitude(25.03);
        location.setLongitude(121.56);
        VponAdRequest request = new VponAdRequest.Builder()
                .setLocation(location).addKeywords(Set.of("tea")).addKeyword("rain")
                .setGender(VponAdRequest.Gender.MALE).setBirthday(new Date(0)).setAutoRefresh(false)
                .addTestDevice("device-7").tagForChildDirectedTreatment(1).setTagForUnderAgeOfConsent(0)
                .setMaxAdContentRating("G").setContentUrl("https://news.example/a").addContentData("topic", "food")
                .build();

        InterstitialController ad = new InterstitialController(host, "interstitial-key");
        ad.requestAd(new AdRequestInfo(request), this);
        await(() -> heard.contains("loaded"));

        Map<String, String> q = server.lastRequest;
        assertEquals("mi", q.get("format"));
        assertEquals("mraid.PLACEMENT_TYPE.INTERSTITIAL", q.get("placement"));
        // Keywords from the set and from addKeyword arrive comma-joined. Comparing them as sets
        // ignores their order.
        assertEquals(Set.of("tea", "rain"), Set.of(q.get("keywords").split(",")));
        // The test expects MALE to be sent as 0.
        assertEquals("0", q.get("gender"));
        // new Date(0) is the epoch, expected as 19700101.
        assertEquals("19700101", q.get("birthday"));
        assertEquals("25.03", q.get("lat"));
        assertEquals("1", q.get("child_directed"));
        assertEquals("0", q.get("under_age"));
        assertEquals("G", q.get("max_rating"));
        assertEquals("https://news.example/a", q.get("content_url"));
        assertEquals("food", q.get("cd_topic"));
        assertEquals("1", q.get("test"));
        assertTrue(ad.adData.html, ad.adData.html.startsWith("<div>Test Ad for "));
        assertTrue(ad.canShow);
    }

    @Test
    public void noFillAndUnreachableServerReachTheListener() throws Exception {
        new InterstitialController(host, "unknown-key").requestAd(request("tea"), this);
        await(() -> heard.contains("NO_FILL"));
        // A known key asking for a format it does not sell has no fill either.
        new InReadAdController(new com.evrerio.ads.VponInReadAd(host, "interstitial-key")).requestAd(request("tea"), this);
        // Each request's failure is awaited before the next starts, so heard holds the two NO_FILL
        // entries in order.
        await(() -> heard.size() == 2);
        assertEquals("[NO_FILL, NO_FILL]", heard.toString());

        // Starting a server on port 0 and stopping it gives a url with nothing listening, so the
        // request ends as NETWORK_ERROR.
        StandInAdServer closed = StandInAdServer.start(0);
        closed.stop();
        AdLoader.serverUrl = closed.adUrl();
        new InterstitialController(host, "interstitial-key").requestAd(request("tea"), this);
        await(() -> heard.contains("NETWORK_ERROR"));
    }
}
