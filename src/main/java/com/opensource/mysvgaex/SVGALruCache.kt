/*
 * Keeps decoded SVGA entities in an access-ordered map with a running byte total. put() evicts
 * from the least recently used end until the total fits maxSize.
 */
package com.opensource.mysvgaex

import com.opensource.svgaplayer.SVGAVideoEntity

/**
 * 解析结果的内存缓存: 按图片占用的字节数计算大小, 超过上限时移除最久未使用的条目
 */
class SVGALruCache(val maxSize: Long) {

	/**
	 * With access order set to true, get() moves an entry to the end, so iteration starts at the
	 * least recently used one.
	 */
	private val map = LinkedHashMap<String, SVGAVideoEntity>(16, 0.75f, true)

	var currentSize = 0L
		private set

	@Synchronized
	operator fun get(key: String): SVGAVideoEntity? = map[key]

	@Synchronized
	fun put(key: String, entity: SVGAVideoEntity) {
		// Replacing a key first subtracts the old entity's size, so it is not counted twice.
		map.put(key, entity)?.let { currentSize -= it.memorySize }
		currentSize += entity.memorySize
		val iterator = map.entries.iterator()
		while (currentSize > maxSize && iterator.hasNext()) {
			val eldest = iterator.next()
			// 刚放入的条目排在最后, 单个超过上限时也保留它
			if (eldest.value === entity) {
				break
			}
			iterator.remove()
			currentSize -= eldest.value.memorySize
		}
	}

	@Synchronized
	fun remove(key: String): SVGAVideoEntity? = map.remove(key)?.also { currentSize -= it.memorySize }
}
