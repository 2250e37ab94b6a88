/*
 * A single volatile flag: it is false while the request runs and turns true on cancel().
 */
package com.opensource.mysvgaex.featuretask

/**
 * 解码请求发起时为运行状态, cancel 后为空闲状态(由主线程读写)
 */
class SVGAFeatureTask : ISVGAFeatureTask {

	@Volatile
	private var idle = false

	override fun cancel() {
		idle = true
	}

	override fun isIdle(): Boolean = idle
}
