/*
 * Defines string constants for image thumbnail variants, plus a source-retained @StringDef that
 * lets Android lint flag any String annotated with ImageThumbType whose value is not one of the
 * listed constants.
 */
package com.bribemex.kisslive.engine.enums;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**

 *  图片缩略图类型
 *
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({
        // NOTHING is left out of the allowed set, but SIZE_ORIGINAL holds the same value, so the
        // two compare equal.
        ImageThumbType.SIZE_ORIGINAL,
        ImageThumbType.SIZE_100,
        ImageThumbType.SIZE_200,
        ImageThumbType.SIZE_200_CIRCLE,
        ImageThumbType.SIZE_50,
        ImageThumbType.SIZE_50_CIRCLE,
        ImageThumbType.SIZE_300,
        ImageThumbType.SIZE_100_CIRCLE,
        ImageThumbType.SIZE_300_CIRCLE
})
public @interface ImageThumbType {
    String NOTHING = "";
    String SIZE_ORIGINAL = NOTHING;
    String SIZE_100 = "_100x100_0_100";
    String SIZE_200 = "_200x200_0_100";
    String SIZE_200_CIRCLE = "_200x200_100_100";
    String SIZE_50 = "_50x50_0_100";
    String SIZE_50_CIRCLE = "_50x50_25_100";
    String SIZE_300 = "_300x300_0_100";
    String SIZE_100_CIRCLE = "_100x100_50_100";
    String SIZE_300_CIRCLE = "_300x300_150_100";
}
