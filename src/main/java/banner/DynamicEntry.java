package banner;

/**
 * A picture for a banner animation: the image at url replaces the animation image named key.
 */
public class DynamicEntry {
    public String url;
    public String key = "";
    public String userId = "";
}
