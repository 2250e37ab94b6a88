/*
 * Presenter that drives a ludo game over HTTP: it gets and caches a game token, then uses it to
 * move a piece, roll the dice and start a game, showing and hiding the view's loading indicator
 * around each call. The token cached in RoomDataCenter is reused, and a new one is requested only
 * when that is null or blank. chessMove, roll and start stop without a request when no token comes
 * back. While LudoAI is running, failed moves and rolls are resent after a pause, each with its
 * own retry counter.
 */
package com.bribemex.kisslive.presenter

import com.bribemex.kisslive.R
import com.bribemex.kisslive.api.request.httpRequestCoroutine
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.view.ILudo
import com.bribemex.kisslive.util.LudoAI
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.ludoBehaviorTitle
import com.bribemex.kisslive.util.request
import com.bribemex.kisslive.util.syncRequest
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.track
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class PresenterLudo @Inject constructor(view: ILudo) :
    BasePresenter<ILudo>(view) {

    private val maxRetryCount = 3
    private val retryDelayMs = 1000L
    /**
     * Counts consecutive automatic resends of chessMove; it is reset to zero on success or when
     * resending stops, so each run of failures gets a fresh budget of maxRetryCount.
     */
    private var moveRetryCount = 0
    private var rollRetryCount = 0

    /**
     * Fetches a token on the IO dispatcher, switching to Main only to toggle loading around the
     * blocking syncRequest. It then returns whatever is stored in RoomDataCenter, so a failed
     * request leaves the previous value in place.
     */
    private suspend fun getToken(): String? {
        return if (!RoomDataCenter.instance.ludoToken.isNullOrBlank()) {
            RoomDataCenter.instance.ludoToken
        } else {
            withContext(Dispatchers.IO) {
                withContext(Dispatchers.Main) {
                    view?.showLoading()
                }
                syncRequest(
                    { httpRequestCoroutine.ludoJoinOrGetToken() },
                    {
                        RoomDataCenter.instance.ludoToken = it.token
                    },
                    { errInfo ->
                        toastNow(errInfo.errorMsg)
                    })
                withContext(Dispatchers.Main) {
                    view?.hideLoading()
                }
                RoomDataCenter.instance.ludoToken
            }
        }
    }

    /**
     * Unlike getToken, this always requests a token, even when one is cached, and records a
     * tracking event on success.
     */
    fun join() {
        view?.showLoading()
        this.request({ httpRequestCoroutine.ludoJoinOrGetToken() }, {
            RoomDataCenter.instance.ludoToken = it.token
            track("Ludo")
            view?.hideLoading()
        }, {
            view?.hideLoading()
            toastNow(it.errorMsg)
        })
    }

    fun chessMove(chessId: Int, dice: Int, x: Int?, y: Int?) {
        CoroutinesUtil.launchIO {
            val token = getToken() ?: return@launchIO
            withContext(Dispatchers.Main) {
                view?.showLoading()
            }
            this@PresenterLudo.request({
                httpRequestCoroutine.ludoMoveChess(
                    token,
                    chessId,
                    dice,
                    x,
                    y
                )
            }, {
                view?.hideLoading()
                moveRetryCount = 0
                // The success path still checks the error code; code 1 is shown to the user as a
                // network error.
                if(it.errorCode == 1){
                    toastNow(R.string.net_error)
                    // 错误码为 1 时刷新聊天室队列
                    RoomDataCenter.instance.controller.mChatRoomController?.getChatRoomQueue("PresenterLudo:chessMove")
                }
            }, {
                view?.hideLoading()
                toastNow(it.errorMsg)
                // While the AI runs, a failed move is resent with the same arguments after a short
                // pause, a limited number of times, unless the error code is 1.
                if(LudoAI.isRunning() && it.errCode != 1 && moveRetryCount < maxRetryCount){
                    // Example: with maxRetryCount 3, a first failure sets the count to 1 and
                    // resends after 1000 ms. A fourth consecutive failure finds the count at 3, so
                    // nothing is resent and the count resets to 0.
                    moveRetryCount++
                    CoroutinesUtil.launchIO {
                        delay(retryDelayMs)
                        // The resend goes through chessMove again, so it gets the token again and
                        // shows loading again.
                        chessMove(chessId,dice, x, y)
                    }
                } else {
                    moveRetryCount = 0
                }
            })
        }
    }

    fun roll() {
        CoroutinesUtil.launchIO {
            val token = getToken() ?: return@launchIO
            withContext(Dispatchers.Main) {
                view?.showLoading()
            }
            this@PresenterLudo.request({ httpRequestCoroutine.ludoRollDice(token) }, {
                view?.hideLoading()
                rollRetryCount = 0
            }, {
                view?.hideLoading()
                toastNow(it.errorMsg)
                // Follows the same retry rule as chessMove but uses rollRetryCount, so retries of
                // moves and rolls never use up each other's budget.
                if(LudoAI.isRunning() && it.errCode != 1 && rollRetryCount < maxRetryCount){
                    rollRetryCount++
                    CoroutinesUtil.launchIO {
                        delay(retryDelayMs)
                        roll()
                    }
                } else {
                    rollRetryCount = 0
                }
            })
        }
    }

    fun start() {
        CoroutinesUtil.launchIO {
            val token = getToken() ?: return@launchIO
            withContext(Dispatchers.Main) {
                view?.showLoading()
            }
            this@PresenterLudo.request({ httpRequestCoroutine.ludoStart(token) }, {
                view?.hideLoading()
                // A behavior event is logged for both outcomes, with an empty room id when none is
                // set; on failure, the error message is recorded as the result.
                behavior(ludoBehaviorTitle,true,"立刻开始","成功开始",RoomDataCenter.instance.roomId ?: "")
            }, {
                view?.hideLoading()
                toastNow(it.errorMsg)
                behavior(ludoBehaviorTitle,true,"立刻开始",it.errorMsg,RoomDataCenter.instance.roomId ?: "")
            })
        }
    }
}
