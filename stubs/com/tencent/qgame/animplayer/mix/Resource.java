// Stand-in for the VAP animation player's mixed-in resource: the tag it is asked for and the bitmap handed in.
package com.tencent.qgame.animplayer.mix;

import android.graphics.Bitmap;

public class Resource {
    public String tag;
    public Bitmap bitmap;
}
