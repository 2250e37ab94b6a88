/*
 * Shows a full-screen VIP level image and text for the level passed in the "VIP_LEVEL" extra, then
 * closes itself after about three seconds. The level is clamped to 0–20 and used to look up a
 * mipmap named "vip_change_big_<level>". The close button can end the screen earlier. The timer is
 * bound to this activity's lifecycle through AutoDispose, which lifeCycle() supplies.
 */
package com.bribemex.kisslive.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.observers.DisposableObserver

@Layout(R.layout.activity_vip_change)
class VipChangeActivity : BaseActivity(){

    /**
     * Looks up a mipmap by name at runtime, for example level "7" gives "vip_change_big_7".
     * getIdentifier returns 0 when no such resource exists.
     */
    private fun getResource(name: String): Int {
        return resources.getIdentifier("vip_change_big_" + name, "mipmap", baseContext.packageName)
    }

    @SuppressLint("CheckResult")
    override fun initData() {
        var level = intent.getStringExtra("VIP_LEVEL")
        // A missing or blank level falls back to "0"; values above 20 are capped, so "35" shows
        // the level-20 image and text.
        if (level.isNullOrBlank()) {
            level = "0"
        }
        if (level.toInt() > 20) level = "20"
        findViewById<ImageView>(R.id.vipIv).setImageResource(getResource(level))
        findViewById<TextView>(R.id.vipTv).text = getString(R.string.change_vip) + level
        // The emitter only sleeps and then completes, so onNext never fires. If the sleep throws,
        // the exception is swallowed, nothing is emitted, and the screen stays open until closed
        // by hand.
        Observable.create { e: ObservableEmitter<String> ->
            try {
                Thread.sleep(3000)
                e.onComplete()
            } catch (ex: Exception) {
            }
        }
            .compose(RxSchedulersHelper.threadOnNewMain())
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        lifeCycle()
                    )
                )
            )
            .subscribe(object : DisposableObserver<String>() {
                override fun onNext(aVoid: String) {

                }

                override fun onError(e: Throwable) {

                }


                override fun onComplete() {
                    finish()
                }
            })
    }

    override fun initView() {
      setupSystemBar()
        findViewById<ImageView>(R.id.closeIv).setOnClickListener {
            finish()
        }
    }

    fun bindData(value: Any) {
    }

    fun context(): Context {
        return mContext
    }

    fun hideLoading() {
        dismissLoadingDialog()
    }

    /**
     * Supplies the lifecycle scope used by AutoDispose in initData.
     */
    fun lifeCycle(): LifecycleOwner {
        return this
    }

    fun showLoading() {
        showLoadingDialog()
    }
}
