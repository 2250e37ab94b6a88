package com.opensource.mysvgaex.featuretask

/**
 * 空任务: 尚未发起请求时的占位, 始终空闲, 取消无任何效果
 */
class SVGAFeatureTaskNilObject : ISVGAFeatureTask {

	override fun cancel() {
	}

	override fun isIdle(): Boolean = true
}
