/*
 * Returns an item's indicator rectangle from a list of measured positions. An index past either
 * end is extrapolated by shifting the nearest edge item by whole item widths, so scrolling beyond
 * the ends still yields geometry.
 */
package app.indicator.util;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PageItemUtils {
    public static PositionData getItemInfo(List<PositionData> underLineList, int position) {
        // The list must be non-empty: with no items, get fails for any position.
        if (position >= 0 && position <= (underLineList.size() - 1)) {
            return underLineList.get(position);
        }

        // position < 0 or position > underLineList.size() - 1
        PositionData result = new PositionData();
        PositionData itemData;
        int offset;
        if (position < 0) {
            offset = position;
            itemData = underLineList.get(0);
        } else {
            // Example: with 3 items, position 4 gives offset 2, the last item moved two widths
            // right; position -1 gives offset -1 from the first item.
            offset = position - underLineList.size() + 1;
            itemData = underLineList.get(underLineList.size() - 1);
        }

        // Only horizontal edges shift; top and bottom are copied from the edge item.
        result.left = itemData.left + offset * itemData.width();
        result.top = itemData.top;
        result.right = itemData.right + offset * itemData.width();
        result.bottom = itemData.bottom;
        result.contentLeft = itemData.contentLeft + offset * itemData.width();
        result.contentTop = itemData.contentTop;
        result.contentRight = itemData.contentRight + offset * itemData.width();
        result.contentBottom = itemData.contentBottom;
        return result;
    }
}
