/*
 * Robolectric tests for banners. They load an XML-declared banner and check its page, its single
 * impression and its link clicks. They measure a banner against parent specs and parse size names.
 * They check the errors for a missing size and for no fill. They check that auto refresh stops
 * once the activity pauses.
 */
package pelvarix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;

import com.evrerio.ads.BuildConfig;
import com.evrerio.ads.R;
import com.evrerio.ads.VponAdRequest;
import com.evrerio.ads.VponAdSize;
import com.evrerio.ads.VponBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BannerTest extends AdTestSupport {

    @Test
    public void xmlBannerLoadsShowsAndCountsItsImpressionOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The banner id and size are given as XML attributes, as a layout would supply them.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bannerId, "banner-om").addAttribute(R.attr.adSize, "BANNER").build();
        VponBanner banner = new VponBanner(activity, attrs);
        activity.setContentView(banner);

        new BannerController(banner).requestAd(request("shoes"), this);
        await(() -> heard.contains("loaded"));

        assertEquals(View.VISIBLE, banner.getVisibility());
        // The ad page is the banner's first child; its shadow records what was loaded into it and
        // evaluated in it.
        ShadowWebView page = shadowOf((VponWebView) banner.getChildAt(0));
        String html = page.getLastLoadDataWithBaseURL().data;
        // The loaded page must contain the ad text, the MRAID service url and the inline placement
        // type.
        assertTrue(html, html.contains("Ad for shoes") && html.contains(BuildConfig.URL_MRAID_SERVICE)
                && html.contains("mraid.PLACEMENT_TYPE.INLINE"));

        await(() -> server.hits("impression") == 1);
        // The impression also reaches measurement as omSession.impression() evaluated in the page.
        await(() -> "omSession.impression()".equals(page.getLastEvaluatedJavascript()));
        // The clock then moves 2 s more and 300 ms of real time pass; the server still counting
        // one impression shows none was repeated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(300);
        assertEquals(1, server.hits("impression"));

        // A tap on a link opens it outside the app and fires the click tracking.
        page.getWebViewClient().shouldOverrideUrlLoading((VponWebView) banner.getChildAt(0), server.base + "/landing");
        // The intent started by openUrl is an ACTION_VIEW for the tapped url.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.base + "/landing", opened.getDataString());
        await(() -> server.hits("click") == 1);
    }

    /**
     * Measures the banner with the given specs and returns its width and height in pixels.
     */
    int[] measured(VponBanner banner, int widthSpec, int heightSpec) {
        banner.measure(widthSpec, heightSpec);
        return new int[] {banner.getMeasuredWidth(), banner.getMeasuredHeight()};
    }

    @Test
    public void measuresToItsSizeWithinTheParentAndParsesSizes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        float density = activity.getResources().getDisplayMetrics().density;
        VponBanner banner = new VponBanner(activity, "banner-key", VponAdSize.BANNER);
        // w and h are BANNER's 320 by 50 dp in pixels at this density; for example, density 2
        // gives 640 by 100.
        int w = (int) (320 * density);
        int h = (int) (50 * density);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // With no limits the banner takes its full size.
        assertArrayEquals(new int[] {w, h}, measured(banner, unspecified, unspecified));
        // An AT_MOST width of w/2 halves both sides, which keeps the aspect ratio.
        assertArrayEquals(new int[] {w / 2, h / 2}, measured(banner, MeasureSpec.makeMeasureSpec(w / 2, MeasureSpec.AT_MOST), unspecified));
        // An EXACTLY height of h/2 likewise halves both sides.
        assertArrayEquals(new int[] {w / 2, h / 2}, measured(banner, unspecified, MeasureSpec.makeMeasureSpec(h / 2, MeasureSpec.EXACTLY)));
        // A parent twice as large does not enlarge it, even with an EXACTLY width spec.
        assertArrayEquals(new int[] {w, h}, measured(banner, MeasureSpec.makeMeasureSpec(2 * w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2 * h, MeasureSpec.AT_MOST)));
        // Only the height h*4/5 is tight, so both sides shrink to four fifths; for example, 100 px
        // of height gives 80.
        assertArrayEquals(new int[] {w * 4 / 5, h * 4 / 5}, measured(banner, MeasureSpec.makeMeasureSpec(2 * w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h * 4 / 5, MeasureSpec.EXACTLY)));
        // Only the width w/2 is tight, so both sides halve.
        assertArrayEquals(new int[] {w / 2, h / 2}, measured(banner, MeasureSpec.makeMeasureSpec(w / 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2 * h, MeasureSpec.EXACTLY)));
        // Neither side fits and the width is the tighter one, though the parent is wider than tall.
        assertArrayEquals(new int[] {w / 2, h / 2}, measured(banner, MeasureSpec.makeMeasureSpec(w / 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h * 4 / 5, MeasureSpec.EXACTLY)));

        // Size names are parsed case-sensitively: the upper-case name matches, and lower case
        // gives null.
        assertEquals(VponAdSize.IAB_MRECT, banner.parseAdSize("IAB_MRECT"));
        assertNull(banner.parseAdSize("iab_mrect"));
        assertEquals("300x250_mb", VponAdSize.IAB_MRECT.toString());
        // SMART_BANNER takes the full screen width in pixels.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, VponAdSize.SMART_BANNER.getWidthInPixels(activity));
        AttributeSet noKey = Robolectric.buildAttributeSet().addAttribute(R.attr.adSize, "BANNER").build();
        // An XML banner without bannerId is rejected in its constructor.
        assertThrows(IllegalArgumentException.class, () -> new VponBanner(activity, noKey));
    }

    @Test
    public void missingSizeAndNoFillReachTheListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null size fails at once: INVALID_REQUEST is heard without awaiting, and the server's
        // lastRequest is still empty.
        new BannerController(new VponBanner(activity, "banner-key", null)).requestAd(request("tea"), this);
        assertEquals("[INVALID_REQUEST]", heard.toString());
        assertTrue(server.lastRequest.isEmpty());

        VponBanner unknown = new VponBanner(activity, "unknown-key", VponAdSize.BANNER);
        new BannerController(unknown).requestAd(request("tea"), this);
        await(() -> heard.contains("NO_FILL"));
        // On no fill the banner is hidden with GONE.
        assertEquals(View.GONE, unknown.getVisibility());
    }

    @Test
    public void refreshesUntilTheActivityPauses() throws Exception {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        VponBanner banner = new VponBanner(host.get(), "banner-key", VponAdSize.BANNER);
        BannerController controller = new BannerController(banner);
        // With loadTimeout at 200 and auto refresh on, the test expects at least two loads within
        // await's limit.
        controller.loadTimeout = 200;
        controller.requestAd(new AdRequestInfo(new VponAdRequest.Builder().setAutoRefresh(true).addKeyword("one").build()), this);
        await(() -> heard.size() >= 2);
        assertEquals("[loaded, loaded]", heard.subList(0, 2).toString());

        host.pause();
        // After the pause, pending work is drained before the load count is taken.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        int loads = heard.size();
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        // Another 600 ms, three times the 200 setting, must add no load.
        assertEquals(loads, heard.size());
    }
}
