/*
 * Acts as a UI-less entry point for a link URI. It posts the link's type, id and shareType as a
 * sticky EventScheme, then finishes. Before finishing it either brings an existing app task to the
 * front, or starts the app's launch intent.
 */
package com.bribemex.kisslive.ui.activity

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.eventbus.EventScheme
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.RestartUtils
import org.greenrobot.eventbus.EventBus

class SchemeActivity : BaseActivity() {
    override fun initData() {
    }

    override fun initView() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent?.also {
            it.data?.apply {
                val type = getQueryParameter("type")
                val id = getQueryParameter("id")
                // shareType falls back to empty, but both type and id must be non-blank or no
                // event is posted.
                val shareType = getQueryParameter("shareType") ?: ""
                DebugLog.e("MNPUJOYESZWSQOU", "type=$type,id=$id,shareType=$shareType")
                if (!type.isNullOrBlank() && !id.isNullOrBlank()) {
                    // The event is sticky, so a subscriber that registers after this activity
                    // finishes still receives it.
                    EventBus.getDefault().postSticky(EventScheme(type, id,shareType))
                }
            }
        }
        // The task is reused only when RestartUtils status is not -1 and a MainActivity is
        // recorded by ActivityCollector.
        if (RestartUtils.getInstance().appStatus != -1 && ActivityCollector.isActivityExist(MainActivity::class.java)) {
            val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Only the first of up to 100 tasks whose top activity belongs to this package is
            // moved to the front.
            val runningTaskInfos = am.getRunningTasks(100)
            for (runningTaskInfo in runningTaskInfos) {
                val componentName = runningTaskInfo.topActivity
                if (componentName?.packageName.equals(packageName)) {
                    am.moveTaskToFront(runningTaskInfo.id, 0)
                    break
                }
            }
            finish()
        } else {
            finish()
            // Without a reusable task, the app is started fresh through its launch intent in a new
            // task.
            val launchIntent = packageManager.getLaunchIntentForPackage("com.bribemex.kisslive")
            if (launchIntent != null) {
                launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(launchIntent)
            }
        }
    }
}
