package com.opensource.mysvgaex.featuretask

/**
 * 一次SVGA解码请求的句柄: 调用者可以取消, 取消或完成后即为空闲(不再回调)
 */
interface ISVGAFeatureTask {

	/** 取消任务: 之后不再回调结果 */
	fun cancel()

	/** 任务已被取消或已经回调过结果 */
	fun isIdle(): Boolean
}
