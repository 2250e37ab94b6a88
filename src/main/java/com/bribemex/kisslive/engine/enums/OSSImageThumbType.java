/*
 * Supplies query strings for OSS image processing. Every non-empty constant resizes to a square of
 * the stated side, and the CIRCLE variants also convert to PNG and crop a circle. A
 * source-retained @StringDef lets lint flag annotated values outside the list.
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
        OSSImageThumbType.SIZE_ORIGINAL,
        OSSImageThumbType.SIZE_100,
        OSSImageThumbType.SIZE_200,
        OSSImageThumbType.SIZE_200_CIRCLE,
        OSSImageThumbType.SIZE_50,
        OSSImageThumbType.SIZE_50_CIRCLE,
        OSSImageThumbType.SIZE_300,
        OSSImageThumbType.SIZE_100_CIRCLE,
        OSSImageThumbType.SIZE_300_CIRCLE
})
public @interface OSSImageThumbType {
    String NOTHING = "";
    String SIZE_ORIGINAL = NOTHING;
    String SIZE_100 = "?x-oss-process=image/resize,w_100,h_100";
    String SIZE_200 = "?x-oss-process=image/resize,w_200,h_200";
    // The circle radius is half the side: w_200 and h_200 give r_100, so the circle fits exactly
    // inside the 200 by 200 square.
    String SIZE_200_CIRCLE = "?x-oss-process=image/resize,w_200,h_200/format,png/circle,r_100";
    String SIZE_50 = "?x-oss-process=image/resize,w_50,h_50";
    String SIZE_50_CIRCLE = "?x-oss-process=image/resize,w_50,h_50/format,png/circle,r_25";
    String SIZE_300 = "?x-oss-process=image/resize,w_300,h_300";
    String SIZE_100_CIRCLE = "?x-oss-process=image/resize,w_100,h_100/format,png/circle,r_50";
    String SIZE_300_CIRCLE = "?x-oss-process=image/resize,w_300,h_300/format,png/circle,r_150";
}
