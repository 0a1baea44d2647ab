/*
 * Tests ImageLoadTask against the local test server, with the test itself as Callback. A
 * successful download reports the url and source and keeps the server's image bytes in data. A
 * path the server lacks reports a failed download, and a null source reports a missing source.
 */
package pelvarix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadTaskTest extends AdTestSupport implements ImageLoadTask.Callback {

    ImageLoadTask task(String url, ImageLoadTask.Source source) {
        // Each task gets 2000 ms connect and read timeouts and is started at once, with the url
        // also passed to execute.
        ImageLoadTask task = new ImageLoadTask(RuntimeEnvironment.getApplication(), this, new HttpOptions(2000, 2000));
        task.setUrl(url);
        task.setSource(source);
        task.execute(url);
        return task;
    }

    @Test
    public void downloadsThePlaceholderImage() throws Exception {
        String url = server.base + "/image.png";
        ImageLoadTask task = task(url, ImageLoadTask.Source.ONLINE);
        await(() -> !heard.isEmpty());
        assertEquals("[loaded " + url + " ONLINE]", heard.toString());
        // The downloaded bytes must equal the server's image byte for byte.
        assertArrayEquals(server.image, task.data);
    }

    @Test
    public void failedDownloadAndMissingSource() throws Exception {
        task(server.base + "/no-such-image.png", ImageLoadTask.Source.ONLINE);
        await(() -> heard.contains("failed"));
        // With a null source the callback reports missing, even for an image the server has.
        task(server.base + "/image.png", null);
        await(() -> heard.contains("missing"));
        // The second task starts only after the first failure was heard, so the order is fixed.
        assertEquals("[failed, missing]", heard.toString());
    }

    @Override
    public void onLoaded(String url, ImageLoadTask.Source source) {
        heard.add("loaded " + url + " " + source);
    }

    @Override
    public void onDownloadFailed() {
        heard.add("failed");
    }

    @Override
    public void onSourceMissing() {
        heard.add("missing");
    }
}
