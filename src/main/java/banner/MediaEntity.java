package banner;

import java.util.List;

/**
 * One banner page: its picture or SVGA animation, and the pictures that fill the animation's
 * image slots.
 */
public class MediaEntity {
    public String url;
    public List<DynamicEntry> dynamicList;
}
