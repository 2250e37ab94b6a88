/*
 * A test screen whose buttons call CrashTrigger's Java, ANR and native crash methods, and whose
 * gift view plays an SVGA animation decoded from the app assets. initData wires all of the click
 * handlers, and initView does nothing. A gift click first checks the current feature task. It then
 * starts a new asset decode through SimpleSVGAManage and keeps the returned task, so later clicks
 * can tell whether that decode is still busy. When decoding completes, the entity goes to the view
 * and the animation starts.
 */
package com.bribemex.kisslive.test

import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.mysvgaex.featuretask.ISVGAFeatureTask
import com.opensource.mysvgaex.featuretask.SVGAFeatureTaskNilObject
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.plattysoft.leonids.ParticleSystem
import com.bribemex.kisslive.util.CrashTrigger
import kotlinx.android.synthetic.main.activity_test.*

@Layout(R.layout.activity_test)
class TestActivity : BaseActivity() {
    private lateinit var particleSystem: ParticleSystem
    // Starts as SVGAFeatureTaskNilObject so isIdle() can be called on the first click, before any
    // decode has been started.
    private var svgaFeatureTask1: ISVGAFeatureTask = SVGAFeatureTaskNilObject()
    private var svgaFeatureTask2: ISVGAFeatureTask = SVGAFeatureTaskNilObject()
    override fun initData() {
        testJavaCrash.setOnClickListener { CrashTrigger.getInstance.testJavaCrash() }
        testANRCrash.setOnClickListener { CrashTrigger.getInstance.testAnrCrash() }
        testNativeCrash.setOnClickListener { CrashTrigger.getInstance.testNativeCrash() }

        iv_send_gift_1.setOnClickListener {

            // Ignore clicks while the previous decode task is still running
            if (!svgaFeatureTask1.isIdle()) {
                DebugLog.e("OASEWPGDTORI", "_")
                DebugLog.e("OASEWPGDTORI", "svgaFeatureTask1 is not idle -->")
                return@setOnClickListener
            }
            // The field is replaced with the task for this decode, so the idle check on the next
            // click looks at this decode rather than the previous one.
            svgaFeatureTask1 = SimpleSVGAManage.decodeFromAssets("room_level_upgrade.svga", object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    iv_send_gift_1.setVideoItem(videoItem)
                    iv_send_gift_1.startAnimation()
                }
                override fun onError() {
                }
            })
            DebugLog.e("OASEWPGDTORI", "_")
            DebugLog.e("OASEWPGDTORI", "svgaFeatureTask1.idle = " + svgaFeatureTask1.isIdle())
        }
    }

    override fun initView() {
    }
}
