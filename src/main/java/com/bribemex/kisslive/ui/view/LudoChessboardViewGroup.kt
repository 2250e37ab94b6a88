/*
 * Draws a Ludo board whose pieces are LudoChessView children, kept in `chesses` by key. It also
 * mirrors each occupied cell into the shared `RoomDataCenter` ludo `gridChess` map, so pieces
 * stacked on one cell can be offset. Each `set` call starts an IO coroutine that runs `setChess`
 * under `mutex`, so updates are applied one at a time: remove, rebuild after a rotation change,
 * animate a move, or add a new view. Leaving and entering cells goes through
 * `removeGridChess`/`saveGridChess`, which queue a debounced `refreshGrid` pass. `setPerspective`
 * rotates the background and wipes every piece and all grid data.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.Chess
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class LudoChessboardViewGroup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr), ILudoChessboard {
    /**
     * Pause taken after a move or an add while still holding the mutex, which spaces out
     * consecutive set calls.
     */
    private var chessSetDelay = 0L


    /**
     * Size of one board cell, width/15; for example, a 900 px wide board gives 60 px. It stays 0
     * until layout, and setChess waits while it is 0.
     */
    var stepWidth = 0f
    var chesses = ConcurrentHashMap<String, Chess>()

    /**
     * Held as p % 4, so it is normally 0..3 and selects a quarter-turn of the board.
     */
    private var perspective = 0
    val mutex = Mutex()
    /**
     * True while setPerspective wipes the board; setChess returns null instead of placing a piece
     * during that time.
     */
    var clearing = false
    var destroyed = false
    /**
     * Cell keys waiting for an offset pass, written as decimal x followed by y (x=3, y=7 gives
     * "37"), the same format as the gridChess keys.
     */
    private val cacheRefreshGrid = CopyOnWriteArraySet<String>()
    private var cacheRefreshGridJob: Job? = null

    // Collects grids to re-layout and offsets stacked chesses after a short debounce
    @Synchronized
    private fun refreshGrid(x: Int, y: Int) {
        cacheRefreshGrid.add("${x}${y}")
        // A new job starts only when none is active; a running job picks up keys added later
        // through its while loop.
        if (cacheRefreshGridJob==null || cacheRefreshGridJob?.isActive!=true){
            cacheRefreshGridJob = CoroutinesUtil.launchIO {
                // The 50 ms wait lets several saves and removes on the same cells merge into one
                // pass.
                delay(50)
                try {
                    // The outer loop catches keys added during the for loop; CopyOnWriteArraySet
                    // iterates a snapshot, so removing inside the loop is allowed.
                    while (cacheRefreshGrid.isNotEmpty()) {
                    for (s in cacheRefreshGrid){
                        cacheRefreshGrid.remove(s)
                        val ludo = RoomDataCenter.getInstance().ludo
                        ludo?.gridChess?.get(s)?.also {
                            // The copy is taken under the view's lock because saveGridChess and
                            // removeGridChess change these sets under that same lock.
                            val keys = synchronized(this@LudoChessboardViewGroup) { it.toList() }
                            var i = 0
                            val size = keys.size
                            if (size>0){
                                keys.forEach {key->
                                    chesses[key]?.also {
                                        // Each piece gets its insertion index and the stack size;
                                        // for example, three pieces on one cell get offset(0,3),
                                        // (1,3) and (2,3).
                                        it.view?.offset(i,size)
                                    }
                                    i++
                                }
                            }
                        }
                    }
                    }
                }catch (e:java.lang.Exception){
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Cell (0,0) is never recorded. Otherwise it clears the piece's offset and drops its key from
     * the cell. An emptied cell is removed, and the pieces left behind are re-offset.
     */
    @Synchronized
    internal fun removeGridChess(x: Int, y: Int, key: String) {
        if (x==0&&y==0){
            return
        }
        chesses[key]?.view?.resetOffset()
        if (RoomDataCenter.getInstance().ludo?.gridChess?.containsKey("${x}${y}") == true) {
            RoomDataCenter.getInstance().ludo?.gridChess?.get("${x}${y}")?.remove(key)
            if (RoomDataCenter.getInstance().ludo?.gridChess?.get("${x}${y}")?.isEmpty() == true) {
                RoomDataCenter.getInstance().ludo?.gridChess?.remove("${x}${y}")
            } else {
                refreshGrid(x, y)
            }
        }
    }

    /**
     * A LinkedHashSet keeps arrival order, and that order gives the offset index used in
     * refreshGrid.
     */
    @Synchronized
    internal fun saveGridChess(x: Int, y: Int, key: String) {
        if (x==0&&y==0){
            return
        }
        if (RoomDataCenter.getInstance().ludo?.gridChess?.containsKey("${x}${y}") == false) {
            RoomDataCenter.getInstance().ludo?.gridChess?.put("${x}${y}", LinkedHashSet())
        }
        RoomDataCenter.getInstance().ludo?.gridChess?.get("${x}${y}")?.add(key)
        refreshGrid(x, y)
    }

    /**
     * Returns a callback that set runs after the mutex is released; only a successful move returns
     * a non-null callback.
     */
    private suspend fun setChess(chess: Chess) :(()->Unit)? {
        mutex.withLock {
            // Wait until the board has been laid out
            while (!destroyed && stepWidth==0f){
                delay(200)
            }
            if (destroyed||clearing){
                return null
            }
            // A removal request clears the grid entry and detaches the view on the main thread.
            if (chess.rm) {
                if (chesses.containsKey(chess.key)) {
                    chesses.remove(chess.key)?.also {
                        removeGridChess(it.x, it.y,it.key)
                        withContext(Dispatchers.Main) {
                            it.view?.also {
                                removeView(it)
                            }
                            it.view = null
                        }
                    }
                }
                return null
            }
            val cx = chess.x
            val cy = chess.y
            val cKey = chess.key

            if (chesses.containsKey(cKey) && chesses[cKey]?.view != null && chesses[cKey]?.view?.isAttachedToWindow == true) {
                val temp = chesses[cKey]!!
                val ox = temp.x
                val oy = temp.y
                val oKey = temp.key
                // Same cell: if the piece's rotation differs from the board background, the old
                // view is dropped and a new one is built below; otherwise nothing changes.
                if (ox == cx && oy == cy) {
                    if (temp.view?.rotation?.toInt() != findViewById<ImageView>(R.id.chessboardBackgroundIv)?.rotation?.toInt()) {
                        chesses.remove(temp.key)?.also {
                            removeGridChess(cx, cy,cKey)
                            withContext(Dispatchers.Main) {
                                it.view?.also {
                                    removeView(it)
                                }
                                it.view = null
                            }
                        }
                    }else {
                        return null
                    }
                } else {
                    // The move waits at most 3000 ms, six polls of 500 ms. onError jumps loop to
                    // 3000 to stop waiting at once, and success is set only by onEnd.
                    var success = false
                    var loop = 0L
                    val job = GlobalScope.async {
                        temp.view?.move(ox, oy, cx, cy, object : LudoChessView.ChessMoveListener {
                            override fun onStart() {
                                removeGridChess(ox,oy,oKey)
                            }

                            override fun onEnd() {
                                temp.x = cx
                                temp.y = cy
                                saveGridChess(cx,cy,cKey)
                                success = true
                            }

                            override fun onError() {
                                loop = 3000L
                            }
                        })
                        // Poll until the move animation ends or times out
                        while (!success&&loop<3000L){
                           delay(500L)
                            loop+=500L
                        }
                    }
                    // The await holds the mutex, so the next set cannot start until this move ends
                    // or times out.
                    job.await()
                    delay(chessSetDelay)
                    // onChessMoveComplete runs only if onEnd fired within the wait.
                    return {
                        if (success){
                            RoomDataCenter.getInstance().ludo?.onChessMoveComplete(temp)
                        }
                    }
                }
            }
            // The new piece copies the background's rotation, so it matches the current
            // perspective.
            val rotation = findViewById<ImageView>(R.id.chessboardBackgroundIv)?.rotation?.toInt()?:0
            LudoChessView(stepWidth, rotation, chess.seat, chess.id, context).also {view->
                withContext(Dispatchers.Main) {
                    // post puts addView and show off until a later main-thread pass, but the piece
                    // is registered in chesses and gridChess straight away.
                    post{
                        addView(view, stepWidth.toInt(), stepWidth.toInt())
                        view.show(cx, cy)
                    }
                }
                chess.view = view
                chesses[cKey] = chess
                saveGridChess(cx,cy,cKey)
            }
            delay(chessSetDelay)
        }
        return null
    }

    override fun initView() {
        View.inflate(context, R.layout.view_chess_board, this)
        clipChildren = false
        // If layout is already done, the width is read now; otherwise a one-shot layout listener
        // sets stepWidth the first time layout runs.
        if (isLaidOut&&!isLayoutRequested){
            stepWidth = width/15f
        }else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    stepWidth = width/15f
                }
            })
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width is passed for both dimensions, so the board measures as a square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Ends the stepWidth wait loop in setChess and stops any pending offset pass.
        destroyed = true
        cacheRefreshGrid.clear()
        cacheRefreshGridJob?.cancel()
    }

    /**
     * Returns true only when the perspective changed, which also clears every piece.
     */
    override fun resetMyPerspective(p: Int): Boolean {
        if (p % 4 != perspective) {
            setPerspective(p)
            return true
        }
        return false
    }

    override fun set(chess: Chess) {
        CoroutinesUtil.launchIO {
            setChess(chess)?.invoke()
        }
    }

    fun getPerspective() = perspective

    fun setPerspective(p: Int) {
        // The background turns -90 degrees per step; for example, p=6 gives perspective 2 and a
        // rotation of -180.
        perspective = p % 4
        (findViewById<ImageView>(R.id.chessboardBackgroundIv))?.rotation =
            (perspective * -90).toFloat()
        // The wipe runs on the caller's thread without the mutex, and the clearing flag makes
        // setChess skip pieces meanwhile.
        clearing = true
        RoomDataCenter.getInstance().ludo?.gridChess?.clear()
        chesses.values.forEach {
            it.view?.also { view ->
                removeView(view)
            }
            it.view = null
        }
        chesses.clear()
        clearing = false
    }

    override fun getMyPerspective(): Int {
        return perspective
    }
}
