/*
 * Runs a timed network check in several stages and grades each one as Good, Generally or Bad. The
 * stages are device info, 20 pings to the app's own server, 20 user-info lookups through whichever
 * IM SDK is active, and an Agora check. The Agora check samples the room's network type when the
 * user is on a seat, and otherwise runs a last-mile probe whose results arrive as EventBus events.
 * Each stage hands control to the next from its last callback, and every step restarts a shared
 * 40-second timeout. A detailed text report builds up in resultContent, is uploaded at the end,
 * and can then be viewed and copied.
 */
package com.bribemex.kisslive.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Build
import android.os.Handler
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import cn.dranovel.other.utils.SimpleFastDoubleClick
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.RoomAgoraController
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.AgoraLastmileProbeResult
import com.bribemex.kisslive.eventbus.AgoraLastmileQuality
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.RoomApi
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.ArcSeekBar
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.DeviceInfoManager
import com.bribemex.kisslive.util.appendAndNewLine
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.text
import com.bribemex.kisslive.util.timeStamp2DateStr
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

/**
 * Screen that drives the whole check. Stage methods run on the main thread through delayed
 * coroutines and callbacks, so all the counters and lists below are only touched in sequence,
 * never in parallel.
 */
@Layout(R.layout.activity_net_detection)
class NetDetectionActivity : BaseActivity() {

    /**
     * Progress shown on the arc, out of totalProgress. A full run adds 20 for device info, 20 for
     * the server pings, 20 for the IM lookups, 20 for Agora and 20 on upload, which reaches
     * exactly 100.
     */
    private var currentProgress = 0
    /**
     * The value the arc last animated to, used as the starting point of the next animation.
     */
    private var tempProgress = 0
    private var startTimeStamp = 0L

    /**
     * The full report. Most stages append to it, but the seat line and the start/duration lines
     * are inserted at index 0, so they end up on top.
     */
    private var resultContent = StringBuilder()
    private val totalProgress = 100
    private val animDuration = 1000
    /**
     * Wait before each server ping and each Agora sample. The IM lookups wait half of this.
     */
    private val delayNetDetection = 1_000L
    /**
     * Each call to resetJob arms this timeout again. It only fires if no stage progresses within
     * 40 seconds.
     */
    private val detectionTimeOut = 40_000L
    /**
     * The pending timeout coroutine. It is replaced by resetJob and cancelled by releaseJob.
     */
    private var detectionTimeOutJob: Job? = null

    /**
     * Number of server pings. The first call passes 1 and the chain stops after the call with
     * times == 20, so it sends exactly 20 requests.
     */
    private var umeTotalTimes = 20
    private var umeCurrentTimes = 1
    /**
     * One DetectionResult per ping, in order, used for grading and serialised as JSON into the
     * report.
     */
    private var umeDurationList = mutableListOf<DetectionResult>()

    /**
     * Number of IM user-info lookups. They are counted the same way as the pings.
     */
    private var nimTotalTimes = 20
    private var nimCurrentTimes = 1
    private var nimDurationList = mutableListOf<DetectionResult>()

    /**
     * Number of network-type samples taken while on a seat, one per second.
     */
    private var agoraTotalTimes = 10
    private var agoraCurrentTimes = 1
    /**
     * Holds raw values of RoomDataCenter.currentNetWorkType, graded in setResultText for
     * AGORA_SERVER.
     */
    private var agoraDurationList = mutableListOf<Int>()
    /**
     * Start time of the last-mile probe. Both probe events measure their elapsed time from it.
     */
    private var agoraLastmileQualityStart = 0L
    private var agoraLastmileQualityDuration = ""
    private var agoraLastmileProbeResultDuration = ""

    /**
     * Per-stage grades combined in submitDetectionResult. initData does not reset them, so a stage
     * that writes no grade keeps the previous value, or Good on the first run.
     */
    private var resultUme = Constants.NetDetectionResult.Good
    private var resultNim = Constants.NetDetectionResult.Good
    private var resultAgora = Constants.NetDetectionResult.Good

    /**
     * Registers for EventBus in the constructor so the Agora probe events can reach the onEvent
     * handlers. onDestroy unregisters.
     */
    init {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Advances the arc by one step of a stage. For example, each UME_SERVER step adds 1 and
     * animates for 1000 / 20 = 50 ms. Each AGORA_SERVER step adds 2 over 100 ms, each probe event
     * adds 10 over 500 ms, and an upload adds 20 over 1000 ms. Any other task adds 20 over 50 ms.
     */
    private fun detectionSmallSchedule(task: Constants.NetDetectionTask) {
        currentProgress += when (task) {
            Constants.NetDetectionTask.UME_SERVER -> 1
            Constants.NetDetectionTask.NIM_SERVER -> 1
            Constants.NetDetectionTask.AGORA_SERVER -> 2
            Constants.NetDetectionTask.AGORA_SERVER1 -> 10
            Constants.NetDetectionTask.AGORA_SERVER2 -> 10
            Constants.NetDetectionTask.SUMIT_RESULT -> 20
            else -> umeTotalTimes
        }

        // The divisor makes each stage's full animation last about animDuration in total across
        // its steps.
        findViewById<ArcSeekBar>(R.id.arcSeekBar).showAnimation(
            tempProgress,
            currentProgress,
            animDuration / when (task) {
                Constants.NetDetectionTask.UME_SERVER -> umeTotalTimes
                Constants.NetDetectionTask.NIM_SERVER -> nimTotalTimes
                Constants.NetDetectionTask.AGORA_SERVER -> agoraTotalTimes
                Constants.NetDetectionTask.AGORA_SERVER1 -> 2
                Constants.NetDetectionTask.AGORA_SERVER2 -> 2
                Constants.NetDetectionTask.SUMIT_RESULT -> 1
                else -> umeTotalTimes
            }
        )

        // Must follow the animation so the next step starts from where this one ended.
        tempProgress = currentProgress
    }

    /**
     * First stage. It writes the account id and device facts into the report, arms the timeout,
     * and adds 20 progress with a one-second animation.
     */
    private fun getSystem() {
        resultContent.appendAndNewLine("User Id: ${UserAccountProvider.instance().identityId.orEmpty()}")
        resultContent.append("\n")
        resultContent.appendAndNewLine("Ume Version: 4.3.3")
        resultContent.appendAndNewLine("System Version: ${Build.VERSION.SDK_INT}")
        resultContent.appendAndNewLine("Device Name: ${Build.MANUFACTURER} - ${Build.MODEL}")
        resultContent.appendAndNewLine("Develop Mode: ${DeviceInfoManager.developmentModeState()}")
        resultContent.appendAndNewLine("CPU: ${DeviceInfoManager.getSupportABI()}")
        resultContent.appendAndNewLine("ADB: ${DeviceInfoManager.adbModelState()}")
        resultContent.appendAndNewLine("Root: ${DeviceInfoManager.isSystemRoot()}")
        resultContent.appendAndNewLine("Operator Name: ${DeviceInfoManager.getOperatorName(this)}")
        resultContent.appendAndNewLine("Memory Info: ${DeviceInfoManager.getMemoryInfo(this)}")
        resultContent.appendAndNewLine("Storage Info: ${DeviceInfoManager.getStorageInfo()}")
        // Arms the timeout here because nothing else runs until the delayed launch below.
        resetJob()
        currentProgress += 20
        findViewById<ArcSeekBar>(R.id.arcSeekBar).showAnimation(
            tempProgress,
            currentProgress,
            animDuration
        )
        tempProgress = currentProgress
        // Waits for the arc animation to finish. netDetectionUme then adds its own one-second
        // delay before the first ping.
        CoroutinesUtil.launchMainDelay(lifecycleScope, {
            netDetectionUme(umeCurrentTimes)
            // Inserted at index 0 so the seat line comes before the User Id line in the report.
            resultContent.insert(
                0,
                "Ume: ${if (RoomDataCenter.getInstance().isMeOnSeat) "On The Seat" else "Not On The Seat"}\n"
            )
        }, animDuration.toLong())
    }

    /**
     * Sends one ping after a one-second delay, records whether it succeeded and how long it took,
     * then either recurses for the next ping or starts the IM stage. The times argument is the
     * 1-based attempt number. The chain continues while times < 20, so the 20th callback moves on.
     */
    private fun netDetectionUme(times: Int) {
        resetJob()
        CoroutinesUtil.launchMainDelay(lifecycleScope, {
            // Measured on the main thread just before the request, so the duration covers the
            // request plus callback dispatch.
            val timeStamp = System.currentTimeMillis()
            // The same endpoint is used for the final upload, which sends the report text instead
            // of an empty string.
            RoomApi.netDetectionUme("")
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this@NetDetectionActivity)))
                .subscribe(object :
                    DefaultSubscriber<BaseResponseEntity>() {

                    // Errors still count as a finished attempt, with s = false, so the ping count
                    // always reaches 20 whatever the network does. The three callbacks differ only
                    // in the success flag.
                    override fun onApiError(code: Int, message: String?, extra: Any?) {
                        umeDurationList.add(
                            DetectionResult(
                                false,
                                System.currentTimeMillis() - timeStamp
                            )
                        )
                        // Incremented before the recursive call so the next call receives the
                        // following attempt number.
                        umeCurrentTimes++
                        if (times < umeTotalTimes) {
                            detectionSmallSchedule(Constants.NetDetectionTask.UME_SERVER)
                            netDetectionUme(umeCurrentTimes)
                        } else {
                            // The IM stage is delayed, so grading this stage right after starting
                            // it still finishes before any IM result comes in.
                            detectionSmallSchedule(Constants.NetDetectionTask.UME_SERVER)
                            netDetectionNim(nimCurrentTimes)
                            setResultText(Constants.NetDetectionTask.UME_SERVER)
                            resultContent.appendAndNewLine(umeDurationList.toJson().toString())
                        }
                    }

                    override fun onNetError(message: String?) {
                        umeDurationList.add(
                            DetectionResult(
                                false,
                                System.currentTimeMillis() - timeStamp
                            )
                        )
                        umeCurrentTimes++
                        if (times < umeTotalTimes) {
                            detectionSmallSchedule(Constants.NetDetectionTask.UME_SERVER)
                            netDetectionUme(umeCurrentTimes)
                        } else {
                            detectionSmallSchedule(Constants.NetDetectionTask.UME_SERVER)
                            netDetectionNim(nimCurrentTimes)
                            setResultText(Constants.NetDetectionTask.UME_SERVER)
                            resultContent.appendAndNewLine(umeDurationList.toJson().toString())
                        }
                    }

                    override fun onSuccess(entity: BaseResponseEntity?) {
                        umeDurationList.add(
                            DetectionResult(
                                true,
                                System.currentTimeMillis() - timeStamp
                            )
                        )
                        umeCurrentTimes++
                        if (times < umeTotalTimes) {
                            detectionSmallSchedule(Constants.NetDetectionTask.UME_SERVER)
                            netDetectionUme(umeCurrentTimes)
                        } else {
                            detectionSmallSchedule(Constants.NetDetectionTask.UME_SERVER)
                            netDetectionNim(nimCurrentTimes)
                            setResultText(Constants.NetDetectionTask.UME_SERVER)
                            resultContent.appendAndNewLine(umeDurationList.toJson().toString())
                        }
                    }
                })
        }, delayNetDetection)
    }

    /**
     * Measures the active IM SDK by looking up the current user's own profile 20 times, half a
     * second apart, using the same counting and hand-off pattern as the pings. The hand-off goes
     * to the Agora stage. If the SDK is not logged in, the attempt is recorded as a failure at
     * once, without a network call.
     */
    private fun netDetectionNim(times: Int) {
        resetJob()
        CoroutinesUtil.launchMainDelay(lifecycleScope, {
            val timeStamp = System.currentTimeMillis()

            // The two SDK checks are independent ifs. If neither flag is set, no callback runs and
            // only the timeout set by resetJob ends the run.
            if (IMManager.isTIM()) {
                //腾讯IM登录态
                if (V2TIMManager.V2TIM_STATUS_LOGINED != V2TIMManager.getInstance().loginStatus) {
                    // A not-logged-in state counts as a failed attempt with a near-zero duration.
                    nimDurationList.add(
                        DetectionResult(
                            false,
                            System.currentTimeMillis() - timeStamp
                        )
                    )
                    nimCurrentTimes++
                    if (times < nimTotalTimes) {
                        detectionSmallSchedule(Constants.NetDetectionTask.NIM_SERVER)
                        netDetectionNim(nimCurrentTimes)
                    } else {
                        setResultText(Constants.NetDetectionTask.NIM_SERVER)
                        detectionSmallSchedule(Constants.NetDetectionTask.NIM_SERVER)
                        netDetectionAgora(agoraCurrentTimes)
                        resultContent.appendAndNewLine(nimDurationList.toJson().toString())
                    }
                } else {
                    // A one-element list holding the current user id, or an empty string when
                    // there is none.
                    val taIds: MutableList<String> =
                        arrayListOf(UserAccountProvider.instance().userId.orEmpty())
                    val imManager = V2TIMManager.getInstance()

                    imManager.getUsersInfo(taIds, object : V2TIMValueCallback<List<V2TIMUserFullInfo?>> {
                        override fun onError(code: Int, desc: String) {
                            nimDurationList.add(
                                DetectionResult(
                                    false,
                                    System.currentTimeMillis() - timeStamp
                                )
                            )
                            nimCurrentTimes++
                            if (times < nimTotalTimes) {
                                detectionSmallSchedule(Constants.NetDetectionTask.NIM_SERVER)
                                netDetectionNim(nimCurrentTimes)
                            } else {
                                setResultText(Constants.NetDetectionTask.NIM_SERVER)
                                detectionSmallSchedule(Constants.NetDetectionTask.NIM_SERVER)
                                netDetectionAgora(agoraCurrentTimes)
                                resultContent.appendAndNewLine(nimDurationList.toJson().toString())
                            }
                        }

                        override fun onSuccess(result: List<V2TIMUserFullInfo?>?) {
                            nimDurationList.add(
                                DetectionResult(
                                    true,
                                    System.currentTimeMillis() - timeStamp
                                )
                            )
                            nimCurrentTimes++
                            if (times < nimTotalTimes) {
                                detectionSmallSchedule(Constants.NetDetectionTask.NIM_SERVER)
                                netDetectionNim(nimCurrentTimes)
                            } else {
                                setResultText(Constants.NetDetectionTask.NIM_SERVER)
                                detectionSmallSchedule(Constants.NetDetectionTask.NIM_SERVER)
                                netDetectionAgora(agoraCurrentTimes)
                                resultContent.appendAndNewLine(nimDurationList.toJson().toString())
                            }
                        }
                    })
                }
            }

            // Same attempt logic for the NetEase SDK. Its RequestCallback has separate exception
            // and failure paths, and both record s = false.
            if (IMManager.isNIM()) {
                //网易IM登录态
                if (StatusCode.LOGINED != NIMClient.getStatus()) {
                    nimDurationList.add(
                        DetectionResult(
                            false,
                            System.currentTimeMillis() - timeStamp
                        )
                    )
                    nimCurrentTimes++
                    if (times < nimTotalTimes) {
                        detectionSmallSchedule(Constants.NetDetectionTask.NIM_SERVER)
                        netDetectionNim(nimCurrentTimes)
                    } else {
                        setResultText(Constants.NetDetectionTask.NIM_SERVER)
                        detectionSmallSchedule(Constants.NetDetectionTask.NIM_SERVER)
                        netDetectionAgora(agoraCurrentTimes)
                        resultContent.appendAndNewLine(nimDurationList.toJson().toString())
                    }
                } else {
                    // Fetches the profile from the server. Its callback timing becomes the attempt
                    // duration.
                    NIMClient.getService(UserService::class.java).fetchUserInfo(
                        arrayListOf(
                            UserAccountProvider.instance().userId.orEmpty()
                        )
                    )
                        .setCallback(object : RequestCallback<List<NimUserInfo>> {
                            override fun onException(exception: Throwable?) {
                                nimDurationList.add(
                                    DetectionResult(
                                        false,
                                        System.currentTimeMillis() - timeStamp
                                    )
                                )
                                nimCurrentTimes++
                                if (times < nimTotalTimes) {
                                    detectionSmallSchedule(Constants.NetDetectionTask.NIM_SERVER)
                                    netDetectionNim(nimCurrentTimes)
                                } else {
                                    setResultText(Constants.NetDetectionTask.NIM_SERVER)
                                    detectionSmallSchedule(Constants.NetDetectionTask.NIM_SERVER)
                                    netDetectionAgora(agoraCurrentTimes)
                                    resultContent.appendAndNewLine(nimDurationList.toJson().toString())
                                }
                            }

                            override fun onFailed(code: Int) {
                                nimDurationList.add(
                                    DetectionResult(
                                        false,
                                        System.currentTimeMillis() - timeStamp
                                    )
                                )
                                nimCurrentTimes++
                                if (times < nimTotalTimes) {
                                    detectionSmallSchedule(Constants.NetDetectionTask.NIM_SERVER)
                                    netDetectionNim(nimCurrentTimes)
                                } else {
                                    setResultText(Constants.NetDetectionTask.NIM_SERVER)
                                    detectionSmallSchedule(Constants.NetDetectionTask.NIM_SERVER)
                                    netDetectionAgora(agoraCurrentTimes)
                                    resultContent.appendAndNewLine(nimDurationList.toJson().toString())
                                }
                            }

                            override fun onSuccess(param: List<NimUserInfo>?) {
                                nimDurationList.add(
                                    DetectionResult(
                                        true,
                                        System.currentTimeMillis() - timeStamp
                                    )
                                )
                                nimCurrentTimes++
                                if (times < nimTotalTimes) {
                                    detectionSmallSchedule(Constants.NetDetectionTask.NIM_SERVER)
                                    netDetectionNim(nimCurrentTimes)
                                } else {
                                    setResultText(Constants.NetDetectionTask.NIM_SERVER)
                                    detectionSmallSchedule(Constants.NetDetectionTask.NIM_SERVER)
                                    netDetectionAgora(agoraCurrentTimes)
                                    resultContent.appendAndNewLine(nimDurationList.toJson().toString())
                                }
                            }
                        })
                }
            }
        }, delayNetDetection / 2)
    }

    /**
     * Agora stage. On a seat, it samples the room's network type once a second, 10 times, then
     * grades and uploads. Off a seat, it only starts the last-mile probe on the first call, and
     * the two onEvent handlers continue from there.
     */
    private fun netDetectionAgora(times: Int) {
        resetJob()
        // The seat state decides which of the two Agora paths runs. The probe path never reaches
        // the sampling code.
        if (RoomDataCenter.getInstance().isMeOnSeat) {
            CoroutinesUtil.launchMainDelay(lifecycleScope, {
                // Stores the raw type code. The codes are only compared as numbers in
                // setResultText.
                agoraDurationList.add(RoomDataCenter.getInstance().currentNetWorkType)
                agoraCurrentTimes++
                if (times < agoraTotalTimes) {
                    detectionSmallSchedule(Constants.NetDetectionTask.AGORA_SERVER)
                    netDetectionAgora(agoraCurrentTimes)
                } else {
                    // Grades the samples before posting the report and the upload to the main
                    // looper.
                    setResultText(Constants.NetDetectionTask.AGORA_SERVER)
                    Handler(mainLooper).post {
                        detectionSmallSchedule(Constants.NetDetectionTask.AGORA_SERVER)
                        // The seat state is read again here, so if the user left the seat during
                        // sampling, the probe durations are written instead of the samples.
                        if (RoomDataCenter.getInstance().isMeOnSeat) {
                            resultContent.appendAndNewLine(agoraDurationList.toJson().toString())
                        } else {
                            resultContent.appendAndNewLine("agoraLastmileQualityDuration = $agoraLastmileQualityDuration")
                            resultContent.appendAndNewLine("agoraLastmileProbeResultDuration = $agoraLastmileProbeResultDuration")
                        }
                        submitDetectionResult()
                    }
                }
            }, delayNetDetection)
        } else {
            // Guards against starting the probe more than once. With the current counters, only
            // the first call reaches this branch.
            if (times <= 1) {
                agoraLastmileQualityStart = System.currentTimeMillis()
                // Results come back through AgoraLastmileQuality and AgoraLastmileProbeResult. The
                // timeout armed above applies if they never arrive.
                RoomAgoraController.getInstance().startLastMileProbeTest()
            }
        }
    }

    /**
     * Cancels the timeout without arming a new one. It is used once a final result is shown and in
     * onDestroy.
     */
    private fun releaseJob() {
        detectionTimeOutJob?.cancel()
        detectionTimeOutJob = null
    }

    /**
     * Cancels any pending timeout and arms a fresh 40-second one. If it fires, the report ends
     * with "TimeOut" and the overall grade shown is Bad, whatever stage was running.
     */
    private fun resetJob() {
        detectionTimeOutJob?.cancel()
        detectionTimeOutJob = CoroutinesUtil.launchMainDelay(lifecycleScope, {
            resultContent.appendAndNewLine("TimeOut")
            showResult(Constants.NetDetectionResult.Bad)
        }, detectionTimeOut)
    }

    /**
     * Grades one stage, appends a verdict line, and sets the matching result field. The quality
     * argument is not read by any branch, and AGORA_SERVER1 matches none of them.
     */
    private fun setResultText(
        task: Constants.NetDetectionTask,
        quality: Int = -1,
        result: String = ""
    ) {
        if (Constants.NetDetectionTask.UME_SERVER == task || Constants.NetDetectionTask.NIM_SERVER == task) {
            val durationList = if (Constants.NetDetectionTask.UME_SERVER == task) {
                umeDurationList
            } else {
                nimDurationList
            }
            // Thresholds come from MMKV as a "first,second" string of milliseconds. If there is no
            // comma, no verdict is written and the stage's previous result stays.
            val interval =
                (MMKVUtil.getInstance()
                    .decodePrimitive("NetDetectionInterval${if (Constants.NetDetectionTask.UME_SERVER == task) "Ume" else "Nim"}",
                        String::class.java) as? String) ?: ""
            if (durationList.isNotEmpty()) {
                var totalDuration = 0L
                durationList.forEach { totalDuration += it.d }
                // Integer average. For example, durations 200, 300, 500 total 1000, and 1000 / 3 =
                // 333.
                val average = totalDuration / durationList.size
                // A comma guarantees split returns at least two parts, so both indexes below are
                // safe. A part that fails to parse falls back to the default.
                if (interval.contains(",")) {
                    val intervalList = interval.split(",")
                    // The threshold grading only applies when every attempt succeeded. Mixed or
                    // all-failed results take the else branch.
                    if (durationList.all { true == it.s }) {
                        // With "300,600", an average of 250 is Good, 450 is Generally and 700 is
                        // Bad. 300 itself still counts as Good.
                        if (average <= (intervalList[0].toIntOrNull() ?: 300)) {
                            resultContent.append("\n")
                            resultContent.appendAndNewLine("${if (Constants.NetDetectionTask.UME_SERVER == task) "Ume Server: " else "Nim Server: "}Good")
                            if (Constants.NetDetectionTask.UME_SERVER == task) {
                                resultUme = Constants.NetDetectionResult.Good
                            } else {
                                resultNim = Constants.NetDetectionResult.Good
                            }
                            return
                        }

                        // The lower bound repeats the first check. It always holds here, because
                        // the Good branch has already returned.
                        if (average <= (intervalList[1].toIntOrNull()
                                ?: 600) && average > (intervalList[0].toIntOrNull() ?: 300)
                        ) {
                            resultContent.append("\n")
                            resultContent.appendAndNewLine("${if (Constants.NetDetectionTask.UME_SERVER == task) "Ume Server: " else "Nim Server: "}Generally")
                            if (Constants.NetDetectionTask.UME_SERVER == task) {
                                resultUme = Constants.NetDetectionResult.Generally
                            } else {
                                resultNim = Constants.NetDetectionResult.Generally
                            }
                            return
                        }

                        resultContent.append("\n")
                        resultContent.appendAndNewLine("${if (Constants.NetDetectionTask.UME_SERVER == task) "Ume Server: " else "Nim Server: "}Bad")
                        if (Constants.NetDetectionTask.UME_SERVER == task) {
                            resultUme = Constants.NetDetectionResult.Bad
                        } else {
                            resultNim = Constants.NetDetectionResult.Bad
                        }
                    } else {
                        // No success at all is Bad. Any mix of successes and failures is
                        // Generally, whatever the average.
                        if (durationList.none { true == it.s }) {
                            resultContent.append("\n")
                            resultContent.appendAndNewLine("${if (Constants.NetDetectionTask.UME_SERVER == task) "Ume Server: " else "Nim Server: "}Bad")
                            if (Constants.NetDetectionTask.UME_SERVER == task) {
                                resultUme = Constants.NetDetectionResult.Bad
                            } else {
                                resultNim = Constants.NetDetectionResult.Bad
                            }
                        } else {
                            resultContent.append("\n")
                            resultContent.appendAndNewLine("${if (Constants.NetDetectionTask.UME_SERVER == task) "Ume Server: " else "Nim Server: "}Generally")
                            if (Constants.NetDetectionTask.UME_SERVER == task) {
                                resultUme = Constants.NetDetectionResult.Generally
                            } else {
                                resultNim = Constants.NetDetectionResult.Generally
                            }
                        }
                    }
                }
            }
        } else if (Constants.NetDetectionTask.AGORA_SERVER2 == task) {
            // The probe result is a JSON string. A blank result writes nothing and leaves
            // resultAgora unchanged.
            if (result.isNotBlank()) {
                resultContent.append("\n")

                var rtt = 0
                var jitterUp = 0
                var jitterDown = 0
                // Throws if the string is not valid JSON. Nothing here catches it.
                val jsonObj = JSONObject(result)

                // Maps state to text: 1 is Complete, 2 is Incomplete, and any other value is
                // Unavailable.
                if (jsonObj.has("state")) {
                    val state = jsonObj.getInt("state")
                    if (1 == state) {
                        resultContent.appendAndNewLine("Agora Server: Complete")
                    } else if (2 == state) {
                        resultContent.appendAndNewLine("Agora Server: Incomplete")
                    } else {
                        resultContent.appendAndNewLine("Agora Server: Unavailable")
                    }
                }

                // Missing rtt or jitter fields stay 0, which passes the Good test below.
                if (jsonObj.has("rtt")) {
                    rtt = jsonObj.getInt("rtt")
                    resultContent.appendAndNewLine("Agora Server: rtt ${rtt}ms")
                }

                if (jsonObj.has("uplinkReport")) {
                    val uplinkObj = jsonObj.getJSONObject("uplinkReport")
                    if (uplinkObj.has("packetLossRate")) {
                        val packetLossRate = uplinkObj.getInt("packetLossRate")
                        resultContent.appendAndNewLine("Agora Server: Up packetLossRate $packetLossRate")
                    }
                    if (uplinkObj.has("jitter")) {
                        jitterUp = uplinkObj.getInt("jitter")
                        resultContent.appendAndNewLine("Agora Server: Up jitter ${jitterUp}ms")
                    }
                    if (uplinkObj.has("availableBandwidth")) {
                        val availableBandwidth = uplinkObj.getInt("availableBandwidth")
                        resultContent.appendAndNewLine("Agora Server: Up availableBandwidth ${availableBandwidth}bps")
                    }
                }

                if (jsonObj.has("downlinkReport")) {
                    val downlinkObj = jsonObj.getJSONObject("downlinkReport")
                    if (downlinkObj.has("packetLossRate")) {
                        val packetLossRate = downlinkObj.getInt("packetLossRate")
                        resultContent.appendAndNewLine("Agora Server: Down packetLossRate $packetLossRate")
                    }
                    if (downlinkObj.has("jitter")) {
                        jitterDown = downlinkObj.getInt("jitter")
                        resultContent.appendAndNewLine("Agora Server: Down jitter ${jitterDown}ms")
                    }
                    if (downlinkObj.has("availableBandwidth")) {
                        val availableBandwidth = downlinkObj.getInt("availableBandwidth")
                        resultContent.appendAndNewLine("Agora Server: Down availableBandwidth ${availableBandwidth}bps")
                    }
                }

                //声网平台的
                val interval =
                    (MMKVUtil.getInstance()
                        .decodePrimitive("NetDetectionIntervalAgora",
                            String::class.java) as? String) ?: ""

                if (interval.contains(",")) {
                    val intervalList = interval.split(",")

                    // Good only when rtt and both jitters are all at or below the first threshold
                    // (default 60). For example, with "60,100", rtt 40, up jitter 20 and down
                    // jitter 10 give Good.
                    if (rtt <= (intervalList[0].toIntOrNull() ?: 60)
                        && jitterUp <= (intervalList[0].toIntOrNull() ?: 60)
                        && jitterDown <= (intervalList[0].toIntOrNull() ?: 60)
                    ) {
                        resultAgora = Constants.NetDetectionResult.Good
                        resultContent.appendAndNewLine("Agora Server: Good")
                        return
                    }

                    // Bad only when all three are above the second threshold (default 100). So rtt
                    // 150 with jitters 20 and 30 is neither Good nor Bad, and ends up Generally.
                    if (rtt > (intervalList[1].toIntOrNull() ?: 100)
                        && jitterUp > (intervalList[1].toIntOrNull() ?: 100)
                        && jitterDown > (intervalList[1].toIntOrNull() ?: 100)
                    ) {
                        resultAgora = Constants.NetDetectionResult.Bad
                        resultContent.appendAndNewLine("Agora Server: Bad")
                        return
                    }

                    // Any result between the two cases is Generally, including the case where only
                    // some metrics are high.
                    resultAgora = Constants.NetDetectionResult.Generally
                    resultContent.appendAndNewLine("Agora Server: Generally")
                }
            }
        } else if (Constants.NetDetectionTask.AGORA_SERVER == task) {
            // Grades the sampled network-type codes. If every sample is 1, 2, 5 or 6, the result
            // is Good. Otherwise any 4 makes it Generally, and anything else is Bad. For example,
            // [1, 4, 3] gives Generally and [1, 3] gives Bad. An empty list is Good, because all()
            // is true on an empty list.
            resultContent.append("\n")

            //声网SDK跑的
            if (agoraDurationList.all { 6 == it || 2 == it || 1 == it || 5 == it }) {
                resultAgora = Constants.NetDetectionResult.Good
                resultContent.appendAndNewLine("Agora Server: Good")
            } else if (agoraDurationList.any { 4 == it }) {
                resultAgora = Constants.NetDetectionResult.Generally
                resultContent.appendAndNewLine("Agora Server: Generally")
            } else {
                resultAgora = Constants.NetDetectionResult.Bad
                resultContent.appendAndNewLine("Agora Server: Bad")
            }
        }
    }

    /**
     * Initial layout, with the gauge and start button showing and the report area and copy button
     * hidden.
     */
    private fun showDetectionLayout() {
        findViewById<ConstraintLayout>(R.id.contentBg)?.visible()
        findViewById<TouchDownTextView>(R.id.startDetection)?.visible()

        findViewById<ConstraintLayout>(R.id.resultBg)?.gone()
        findViewById<TouchDownTextView>(R.id.copyDetectionDetails)?.gone()
    }

    /**
     * Ends a run, whether it finished or timed out. It re-enables the start button, fills the arc
     * to 100, shows the grade icon, relabels the button for a rerun, and reveals the details link
     * that opens the report.
     */
    private fun showResult(result: Constants.NetDetectionResult) {
        findViewById<TouchDownTextView>(R.id.startDetection)?.isEnabled =
            true
        findViewById<TouchDownTextView>(R.id.startDetection)?.isClickable =
            true

        toast(R.string.tip_net_detection_result)
        // The arc jumps to full even when progress stopped short, for example on a timeout.
        findViewById<ArcSeekBar>(R.id.arcSeekBar)?.setProgress(totalProgress)
        findViewById<ArcSeekBar>(R.id.arcSeekBar)?.setResult(
            when (result) {
                Constants.NetDetectionResult.Good -> R.mipmap.ic_detection_good
                Constants.NetDetectionResult.Generally -> R.mipmap.ic_detection_generally
                Constants.NetDetectionResult.Bad -> R.mipmap.ic_detection_bad
            }, ""
        )
        findViewById<TouchDownTextView>(R.id.startDetection)?.text =
            resources?.getString(R.string.re_net_detection)

        // The details title was hidden at the start of the run and only comes back here.
        findViewById<AppCompatTextView>(R.id.detailsTitle)?.let {
            it.visible()
            it.setOnClickListener {
                showResultLayout()
            }
        }
    }

    /**
     * Swaps the gauge for the report text and a copy button.
     */
    private fun showResultLayout() {
        findViewById<ConstraintLayout>(R.id.contentBg)?.gone()
        findViewById<AppCompatTextView>(R.id.detailsTitle)?.gone()
        findViewById<TouchDownTextView>(R.id.startDetection)?.gone()

        findViewById<ConstraintLayout>(R.id.resultBg)?.visible()
        // Shows a snapshot of the report taken when this is opened.
        findViewById<AppCompatEditText>(R.id.resultText).text(resultContent.toString())

        findViewById<TouchDownTextView>(R.id.copyDetectionDetails)?.let {
            it.visible()
            it.setOnClickListener {
                // Copies the current report as plain text. Any exception is printed and the copy
                // toast is skipped.
                try {
                    val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
                    val mClipData: ClipData = ClipData.newPlainText("resultContent", resultContent)
                    cm?.let { systemManager -> systemManager.setPrimaryClip(mClipData) }
                    toast(R.string.copy_success)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    /**
     * Sets up the transparent system bar, its placeholder height, and the back button, then shows
     * the start layout.
     */
    override fun initView() {
        setupSystemBar(R.color.transparent)
        findViewById<SystemBarPlaceHolder>(R.id.systemHolder).initHeight()
        findViewById<LinearLayoutCompat>(R.id.backImageClick)?.setOnClickListener { finishActivity() }
        showDetectionLayout()
    }

    /**
     * Stops any probe still running, unregisters from EventBus so the handlers stop, and cancels
     * the timeout so it cannot update the screen after destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        RoomAgoraController.getInstance().stopLastMileProbeTest()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        releaseJob()
    }

    /**
     * Uploads the report after a 500 ms delay and shows the overall grade. On an error the grade
     * is Bad. On success the arc advances by 20, and the grade is shown only if progress reached
     * 100. Otherwise the timeout armed here ends the run as Bad.
     */
    private fun submitDetectionResult() {
        resetJob()
        CoroutinesUtil.launchMainDelay(lifecycleScope, {
            // Sends the report text through the same endpoint the pings use.
            RoomApi.netDetectionUme(resultContent.toString())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this@NetDetectionActivity)))
                .subscribe(object :
                    DefaultSubscriber<BaseResponseEntity>() {

                    override fun onApiError(code: Int, message: String?, extra: Any?) {
                        // The total duration is inserted first and the start time second, so the
                        // start time ends up on the very first line.
                        resultContent.insert(
                            0,
                            "Total Duration: ${(System.currentTimeMillis() - startTimeStamp) / 1_000.0}s\n"
                        )
                        resultContent.insert(
                            0,
                            "Start Detection: ${startTimeStamp.timeStamp2DateStr()}\n"
                        )
                        releaseJob()
                        toast(message)
                        showResult(Constants.NetDetectionResult.Bad)
                    }

                    override fun onNetError(message: String?) {
                        resultContent.insert(
                            0,
                            "Total Duration: ${(System.currentTimeMillis() - startTimeStamp) / 1_000.0}s\n"
                        )
                        resultContent.insert(
                            0,
                            "Start Detection: ${startTimeStamp.timeStamp2DateStr()}\n"
                        )
                        releaseJob()
                        toast(R.string.net_error)
                        showResult(Constants.NetDetectionResult.Bad)
                    }

                    override fun onSuccess(entity: BaseResponseEntity?) {
                        resultContent.insert(
                            0, "Total Duration: ${
                                (System.currentTimeMillis() - startTimeStamp) / 1_000.0
                            }s\n"
                        )
                        resultContent.insert(0, "Start Detection: ${startTimeStamp.timeStamp2DateStr()}\n")
                        // Adds the last 20 points. On a normal run this brings the arc from 80 to
                        // 100.
                        detectionSmallSchedule(Constants.NetDetectionTask.SUMIT_RESULT)
                        // Below 100 means a stage added less progress than expected. In that case
                        // the timeout stays armed and will report Bad.
                        if (currentProgress >= totalProgress) {
                            releaseJob()
                            // All Good gives Good, any Bad gives Bad, and otherwise any Generally
                            // gives Generally. The final else can't be reached with these three
                            // values but falls back to Bad.
                            if (Constants.NetDetectionResult.Good == resultUme && Constants.NetDetectionResult.Good == resultNim && Constants.NetDetectionResult.Good == resultAgora) {
                                //三个的结果都是好
                                showResult(Constants.NetDetectionResult.Good)
                            } else {
                                //优良中差 优先-差-有差等于差
                                if (Constants.NetDetectionResult.Bad == resultUme || Constants.NetDetectionResult.Bad == resultNim || Constants.NetDetectionResult.Bad == resultAgora) {
                                    //有差等于差
                                    showResult(Constants.NetDetectionResult.Bad)
                                } else if (Constants.NetDetectionResult.Generally == resultUme || Constants.NetDetectionResult.Generally == resultNim || Constants.NetDetectionResult.Generally == resultAgora) {
                                    //有中等于中
                                    showResult(Constants.NetDetectionResult.Generally)
                                } else {
                                    //其他情况
                                    showResult(Constants.NetDetectionResult.Bad)
                                }
                            }
                        }
                    }
                })
        }, animDuration / 2L)
    }

    /**
     * One attempt record. s is set true only in a success callback, and d is the elapsed
     * milliseconds. Both are serialised into the report by toJson.
     */
    data class DetectionResult(var s: Boolean = false, var d: Long = 0L)

    /**
     * First probe event. It records how long the quality reading took and advances the progress by
     * 10. setResultText has no branch for AGORA_SERVER1, so the report gets no verdict from this
     * event.
     */
    @Subscribe
    fun onEvent(event: AgoraLastmileQuality) {
        /**
         * Measured from agoraLastmileQualityStart, which netDetectionAgora set when the probe
         * started.
         */
        agoraLastmileQualityDuration =
            "${System.currentTimeMillis() - agoraLastmileQualityStart}ms"
        setResultText(
            Constants.NetDetectionTask.AGORA_SERVER1,
            quality = event.quality
        )
        /**
         * Posted to the main looper because EventBus may deliver on another thread, and the arc is
         * a view.
         */
        Handler(mainLooper).post {
            detectionSmallSchedule(Constants.NetDetectionTask.AGORA_SERVER1)
        }
    }

    /**
     * Final probe event. It records its elapsed time, grades the JSON result, then on the main
     * thread adds 10 progress, appends the durations and uploads the report.
     */
    @Subscribe
    fun onEvent(event: AgoraLastmileProbeResult) {
        // Uses the same start time as the quality event, so this value is always the later of the
        // two durations.
        agoraLastmileProbeResultDuration =
            "${System.currentTimeMillis() - agoraLastmileQualityStart}ms"
        setResultText(
            Constants.NetDetectionTask.AGORA_SERVER2,
            result = event.result
        )
        // Grading runs on the delivering thread, while the progress, report text and upload run on
        // the main thread.
        Handler(mainLooper).post {
            detectionSmallSchedule(Constants.NetDetectionTask.AGORA_SERVER2)
            // Appends the samples instead if the user took a seat during the probe.
            if (RoomDataCenter.getInstance().isMeOnSeat) {
                resultContent.appendAndNewLine(agoraDurationList.toJson().toString())
            } else {
                resultContent.appendAndNewLine("agoraLastmileQualityDuration = $agoraLastmileQualityDuration")
                resultContent.appendAndNewLine("agoraLastmileProbeResultDuration = $agoraLastmileProbeResultDuration")
            }
            submitDetectionResult()
        }
    }

    /**
     * Starts a run when the button is tapped. It ignores rapid repeat taps and refuses while the
     * user is in a chat room.
     */
    override fun initData() {
        findViewById<TouchDownTextView>(R.id.startDetection)?.setOnClickListener {
            if (SimpleFastDoubleClick.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // Checked before any state is reset, so a refused tap leaves the previous report
            // intact.
            if (CommonInfoProvider.isInChatRoom) {
                toast(R.string.please_leave_vcr_first)
                return@setOnClickListener
            }
            // The start time is used for the start and total-duration lines added during the
            // upload.
            startTimeStamp = System.currentTimeMillis()
            // Disabled until showResult, so a second run can't overlap the first.
            it.isEnabled = false
            it.isClickable = false
            // Clears the report, progress and per-stage counters and lists. The result fields are
            // not reset here.
            resultContent.clear()
            currentProgress = 0
            tempProgress = 0

            umeCurrentTimes = 1
            umeDurationList.clear()

            nimCurrentTimes = 1
            nimDurationList.clear()

            agoraCurrentTimes = 1
            agoraDurationList.clear()

            findViewById<AppCompatTextView>(R.id.detailsTitle)?.gone()
            toast(R.string.tip_net_detection)
            getSystem()
        }
    }

}
