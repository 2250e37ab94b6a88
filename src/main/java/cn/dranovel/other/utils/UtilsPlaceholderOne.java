package cn.dranovel.other.utils;

/**
 * 空的占位类
 */
public final class UtilsPlaceholderOne {
}
