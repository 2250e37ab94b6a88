// Stand-in for SlideLayout's SlideManager: the object a list keeps for its sliding rows; nothing else is asked of it.
package com.d.lib.slidelayout;

public class SlideManager {
}
