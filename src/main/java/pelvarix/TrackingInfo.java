/*
 * Holds one tracking URL and a flag that says whether it is enabled, both set once through the
 * constructor and read through getters.
 */
package pelvarix;

public class TrackingInfo {

    // Fields

    /**
     * Url.
     */
    public String url;

    /**
     * Enabled.
     */
    public boolean enabled;

    // Constructor

    public TrackingInfo(String url, boolean enabled) {
        this.url = url;
        this.enabled = enabled;
    }

    // Getter & Setter

    public boolean isEnabled() {
        return enabled;
    }

    public String getUrl() {
        return url;
    }

}
