package com.opensource.mysvgaex

/**
 * 解析结果内存缓存被清理时发出的事件
 */
data class SVGAVideoEntityClearedEvent(val memoryCacheKey: String)
