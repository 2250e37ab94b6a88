/*
 * Shows medal-get notices one dialog at a time, in arrival order. putMedalGet queues a message and
 * asks tryShowMedalGet to show the head of the queue. A guard flag blocks a second dialog while
 * one is visible. Each dialog's dismiss listener clears that flag and shows the next message, so
 * the queue drains one message per dismissal. If no activity is available, the message stays
 * queued until the next put.
 */
package com.bribemex.kisslive.util

import android.os.Bundle
import android.util.Log
import com.bribemex.kisslive.model.SystemNoticeMsgEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.ui.widget.dialog.MedalGetDialog
import java.util.concurrent.ConcurrentLinkedQueue

object QueuePerformer {

    private val medalGetQueue = ConcurrentLinkedQueue<SystemNoticeMsgEntity>()

    private var isShowingMedalGet = false

    private fun tryShowMedalGet() {
        if (isShowingMedalGet) return
        // Peek rather than poll keeps the message queued if there is no activity or showing fails.
        val msg = medalGetQueue.peek() ?: return
        try {
            ActivityCollector.getCurrentActivity()?.supportFragmentManager?.let { fragmentManager ->
                MedalGetDialog().also {
                    it.arguments = Bundle().apply {
                        // The medal travels through NativeDataHolder under a fixed key, not the
                        // Bundle.
                        NativeDataHolder.saveData("MedalGetDialogData", msg.medal)
                        putString("text", getLanguageValue(msg.text)?.toString())
                    }
                }.also {
                    it.setOnDismissListener {
                        isShowingMedalGet = false
                        tryShowMedalGet()
                    }
                }
                    .show(fragmentManager, "medalGet", ActivityCollector.getCurrentActivity())
                isShowingMedalGet = true
                // The shown message leaves the queue only after show succeeds.
                getMedalGet()
            }
        } catch (e: Exception) {
            Log.e("QueuePerformer", "show medal dialog failed", e)
            // On failure the message stays at the head and is retried on the next putMedalGet.
            isShowingMedalGet = false
        }

    }

    fun putMedalGet(msg: SystemNoticeMsgEntity) {
        medalGetQueue.offer(msg)
        tryShowMedalGet()
    }

    private fun getMedalGet(): SystemNoticeMsgEntity? {
        return medalGetQueue.poll()
    }
}
