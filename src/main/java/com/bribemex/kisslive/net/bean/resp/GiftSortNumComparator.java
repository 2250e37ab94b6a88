/*
 * Orders GiftInfoEntity items by ascending giftSortNum using boxed Integer comparison. Any other
 * element type fails the cast with ClassCastException. RespGiftList.parse uses it to sort the
 * gifts inside each category.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.GiftInfoEntity;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class GiftSortNumComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T left, T right) {
        return ComparisonsKt.compareValues(Integer.valueOf(((GiftInfoEntity) left).giftSortNum),
                Integer.valueOf(((GiftInfoEntity) right).giftSortNum));
    }
}
