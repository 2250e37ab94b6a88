/*
 * Draws one ludo piece as a square overlay whose translationX/translationY place it on the board,
 * converting board coordinates to pixels through CoordinateUtil with the piece's rotation,
 * stepWidth, seat and chessId. move works out the route on an IO coroutine, then switches to the
 * main thread to animate the piece along it. selectable checks each current dice value on a
 * background coroutine, then shows a pulsing indicator and a click handler that posts
 * EventChessClick. offset spreads pieces that share a cell, and resetOffset returns a piece to its
 * cell's center. chessX/chessY, selectable and selectGeneration are shared by these paths, and
 * selectGeneration lets later calls discard the background results of earlier ones.
 */
package com.bribemex.kisslive.ui.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventChessClick
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.ui.widget.pop.ChessStepsPop
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.util.CoordinateUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.ludoBehaviorTitle
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.svgaplayer.SVGAImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

@SuppressLint("ViewConstructor")
class LudoChessView @JvmOverloads constructor(
    val stepWidth: Float,
    val rotation: Int,
    val seat:Int,
    val chessId:Int,
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr), ChessAction {

    /**
     * The running move animation; a new move cancels it before building the next one.
     */
    private var animatorSet: AnimatorSet? = null
    /**
     * Board coordinates of the piece; move sets them before its animation starts and show sets
     * them at once, so resetOffset and offset always work from the newest target.
     */
    private var chessX = 0
    private var chessY = 0//棋盘坐标
    /**
     * Per-step animation time in ms; a route of 4 points animates for 4 * 200 = 800 ms.
     */
    private val stepDuration = 200L
    /**
     * Per-step time used when the destination is board coordinate (0,0), so that move runs four
     * times faster.
     */
    private val reverseStepDuration = 50L
    /**
     * The last value passed to selectable; the end of a move replays it so the indicator matches
     * the new cell.
     */
    private var selectable=false
    /**
     * Bumped by every selectable call and by every move on the main thread; a background dice
     * check applies its result only if the counter still equals the value it captured.
     */
    @Volatile
    private var selectGeneration = 0

    override fun initView() {
        inflate(context, R.layout.view_chess,this)
        // Lets the piece's 1.3x pulse and the indicator at scale 2.0 draw beyond this view's
        // bounds.
        clipChildren = false
        findViewById<SVGAImageView>(R.id.selectableIv)?.let {
            SimpleSVGAManage.decodeFromAssetsAndAutoPlay(it, "chess_movable.svga", false)
        }
    }

    /**
     * 移动
     * @param fromX Int
     * @param fromY Int
     * @param toX Int
     * @param toY Int
     */
    @Synchronized
    override fun move(fromX:Int, fromY:Int, toX:Int, toY:Int, listener:ChessMoveListener?) {
        // The route and pixel lookups run off the main thread; all view changes happen later
        // inside withContext(Dispatchers.Main).
        CoroutinesUtil.launchIO{
            val chessOffset:MutableList<FloatArray> = CoordinateUtil.getRoute(fromX, fromY, toX, toY,seat,chessId,rotation,stepWidth)
            val size = chessOffset.size
            // With an empty route the listener gets onError, and chessX/chessY, the animation and
            // the indicator all stay as they were.
            if (size == 0){
                listener?.onError()
                return@launchIO
            }
            // The target is stored before the animation, so a later offset or resetOffset call
            // during the move places the piece at the destination cell.
            chessX = toX
            chessY = toY

            val start = CoordinateUtil.getPixel(rotation,stepWidth,fromX,fromY,seat,chessId)//起点坐标

            // The keyframe arrays start with the pixel of the origin and then take one point per
            // route entry, giving size + 1 values per axis.
            val xOffsets:MutableList<Float> = ArrayList()
            xOffsets.add(start[0])
            val yOffsets:MutableList<Float> = ArrayList()
            yOffsets.add(start[1])


            //添加坐标并生成动画
            for (point in chessOffset){
                xOffsets.add(point[0] )
                yOffsets.add(point[1] )
            }
            val outputX = xOffsets.toFloatArray()
            val outputY = yOffsets.toFloatArray()

            // chessX/chessY already hold the target here, so this is true when the destination,
            // not the origin, is (0,0).
            val isReverse = chessX == 0 && chessY == 0//初始位置状态

            withContext(Dispatchers.Main) {

                // Android calls onAnimationEnd on a cancelled AnimatorSet too, so the previous
                // move's listener still gets onEnd and re-applies selectable.
                animatorSet?.cancel()

                bringToFront()

                //取消点击
                findViewById<SVGAImageView>(R.id.selectableIv)?.stopAnimation()
                findViewById<SVGAImageView>(R.id.selectableIv)?.gone()
                setOnClickListener(null)
                synchronized(this@LudoChessView) { selectGeneration++ }

                animatorSet = AnimatorSet()
                val moveX = ObjectAnimator.ofFloat(this@LudoChessView, "translationX", * outputX)
                // Total travel time scales with the route length, so every route point takes one
                // step duration.
                moveX.duration = size * if (isReverse) reverseStepDuration else stepDuration

                val moveY = ObjectAnimator.ofFloat(this@LudoChessView, "translationY", * outputY)
                moveY.duration = size * if (isReverse) reverseStepDuration else stepDuration

                //缩放
                val scaleX = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.chess),"scaleX",1f,1.3f,1f)
                // One scale pulse per step: with size 4 and 200 ms there are 4 pulses of 200 ms,
                // matching the 800 ms translation.
                scaleX.repeatCount=size-1
                scaleX.duration = 1 * if (isReverse) reverseStepDuration else stepDuration

                val scaleY = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.chess),"scaleY",1f,1.3f,1f)
                scaleY.repeatCount=size-1
                scaleY.duration=1 * if (isReverse) reverseStepDuration else stepDuration
                scaleY.interpolator=LinearInterpolator()

                animatorSet?.playTogether(moveX,moveY,scaleX,scaleY)
                // An interpolator set on the AnimatorSet is handed to every child, so all four
                // animators run linearly.
                animatorSet?.interpolator = LinearInterpolator()
                animatorSet?.addListener(object : Animator.AnimatorListener{
                    override fun onAnimationStart(animation: Animator) {
                        listener?.onStart()
                    }
                    override fun onAnimationEnd(animation: Animator) {
                        // Restores the indicator and click handler for the new cell using the last
                        // requested selectable flag, before the caller hears onEnd.
                        selectable(selectable)//移动结束后能移动的棋子需要更新可选择状态
                        listener?.onEnd()
                    }
                    override fun onAnimationCancel(animation: Animator) {

                    }
                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
                animatorSet?.start()


            }

        }

    }

    /**
     * Puts the piece back at its cell's center at full size, undoing offset.
     */
    override fun resetOffset() {
        //重置棋子在单元格内的位置
        val position = CoordinateUtil.getPixel(rotation, stepWidth, chessX, chessY, seat, chessId)

        post {
            translationX  = position[0]
            translationY  = position[1]
            findViewById<ImageView>(R.id.chess)?.run {
                post {
                    scaleX=1.0f
                    scaleY=1.0f
                }
            }
            findViewById<SVGAImageView>(R.id.selectableIv)?.run {
                post {
                    // The indicator is shown at 2.0 when the piece is alone in a cell and at 1.0
                    // when offset shrinks the piece.
                    scaleX=2.0f
                    scaleY=2.0f
                }
            }
        }


    }

    @Synchronized
    override fun selectable(selectable:Boolean) {
        this.selectable = selectable
        // Captured before the background work so that only the newest selectable or move call can
        // change the view afterwards.
        val generation = ++selectGeneration
        if (selectable){
            // A copy of the current player's dice list, so the background loop does not iterate
            // the shared list directly.
            val diceList = RoomDataCenter.getInstance().ludo?.curU?.d?.let {
                ArrayList(it)
            }
            // With no dice there is nothing to move, so selection is cleared at once without a
            // background pass.
            if (diceList.isNullOrEmpty()){//无点数或点数为空
                findViewById<SVGAImageView>(R.id.selectableIv)?.stopAnimation()
                findViewById<SVGAImageView>(R.id.selectableIv)?.gone()
                setOnClickListener(null)
                return
            }
            // Both collections are filled on the IO coroutine and read only after the switch to
            // the main thread.
            val diceCanMoveList:MutableList<Int> = ArrayList()//可以移动的点数
            val diceMap:MutableMap<Int, Array<Int?>> = HashMap()//点数与棋子移动坐标映射
            CoroutinesUtil.launchIO {
                // 找出可移动的骰子
                for (dice in diceList) {
                    // A die counts only if canMoveSteps returns a non-empty array whose first two
                    // entries, the target coordinates, are non-null.
                    val movePosition: Array<Int?>? =
                        CoordinateUtil.canMoveSteps(chessX, chessY, seat, dice)

                    if (!movePosition.isNullOrEmpty() && movePosition[0] != null && movePosition[1] != null) {
                        // Duplicate dice are kept: dice [6, 6] give a list of size 2, which leads
                        // to the popup, while the map holds a single entry for 6.
                        diceCanMoveList.add(dice)
                        diceMap[dice] = movePosition
                    }
                }
                withContext(Dispatchers.Main){
                    // A newer selectable or move call has happened since this check started, so
                    // its result is dropped.
                    if (generation != selectGeneration) return@withContext
                    if (diceCanMoveList.isNotEmpty()) {
                        findViewById<SVGAImageView>(R.id.selectableIv)?.visible()
                        findViewById<SVGAImageView>(R.id.selectableIv)?.startAnimation()
                        bringToFront()
                        setOnClickListener {
                            if (TouchUtil.isFastClick())return@setOnClickListener

                            // One playable die posts the move event at once with its target
                            // coordinates from diceMap.
                            if(diceCanMoveList.size == 1){//只有一个点数
                                val value = diceCanMoveList[0]
                                EventBus.getDefault().post(
                                    EventChessClick(
                                        chessId, value,
                                        diceMap[value]?.get(0),diceMap[value]?.get(1)
                                    )
                                )
                            } else {
                                // The playable dice are stored under "chess_steps" before the
                                // popup is created.
                                NativeDataHolder.saveData("chess_steps",diceCanMoveList)
                                var popup = ChessStepsPop(context)
                                popup.popupWindow.isOutsideTouchable = true
                                popup.popupWindow.isTouchable = true
                                popup.callback = (object : ChessStepsPop.Callback{
                                    // The chosen value's target comes from the same diceMap, and
                                    // the popup closes before the event is posted.
                                    override fun click(value: Int) {
                                        popup.popupWindow?.dismiss()
                                        EventBus.getDefault().post(
                                            EventChessClick(
                                                chessId, value,
                                                diceMap[value]?.get(0),diceMap[value]?.get(1)
                                            )
                                        )
                                    }
                                })
                                popup.showBashOfAnchorIgnoreRtl(
                                    this@LudoChessView,
                                    CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.CENTER_HORI or CommonPopupWindow.LayoutGravity.TO_ABOVE),
                                    0,
                                    0
                                )
                            }
                            // Runs on every accepted click, in both branches, so in the popup case
                            // it records the click and not the chosen die.
                            behavior(
                                ludoBehaviorTitle,
                                true,
                                "点击棋子",
                                RoomDataCenter.getInstance().roomId
                            )
                        }
                    } else {
                        // No die can move this piece, so the indicator and click handler are
                        // removed.
                        findViewById<SVGAImageView>(R.id.selectableIv)?.stopAnimation()
                        findViewById<SVGAImageView>(R.id.selectableIv)?.gone()
                        setOnClickListener(null)
                    }
                }
            }
        } else {
            findViewById<SVGAImageView>(R.id.selectableIv)?.stopAnimation()
            findViewById<SVGAImageView>(R.id.selectableIv)?.gone()
            setOnClickListener(null)
        }
    }

    /**
     * 显示（无动画）
     * @param outX Int 棋盘坐标
     * @param outY Int 棋盘坐标
     */
    override fun show(outX:Int,outY:Int) {
        chessX = outX
        chessY = outY
        val position = CoordinateUtil.getPixel(rotation,stepWidth, chessX, chessY,seat,chessId)
        translationX = position[0]
        translationY = position[1]
        findViewById<ImageView>(R.id.chess)?.setImageDrawable(ViewUtil.getChess(context,seat.toString()))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passing the width spec as the height spec makes the view square, with height following
        // width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    /**
     * stepSize is the number of pieces sharing this cell and mode is this piece's slot, 0 to
     * stepSize - 1; each slot moves by fixed fractions of stepWidth from the cell center.
     */
    override fun offset(mode:Int,stepSize:Int) {
        this.post{
            // Done inside post so it runs on the main thread after any pending layout work on this
            // view.
            bringToFront()
            if (stepSize > 1){
                //偏移棋子
                val position = CoordinateUtil.getPixel(rotation,stepWidth, chessX, chessY,seat,chessId)

                if (stepSize==2){
                    // Two pieces side by side: with stepWidth 40, mode 0 moves 10 px left and any
                    // other mode 10 px right.
                    val offset:Float = 0.25f*stepWidth*(if(mode==0) -1 else 1)
                    translationX = position[0] + offset
                    translationY = position[1]

                }else if (stepSize==3){
                    // Three pieces in a triangle, one above and two below the center.
                    when(mode){
                        0->{
                            translationX = position[0]
                            translationY = position[1] - (0.25f*stepWidth)
                        }
                        1->{
                            translationX = position[0] - (0.25f*stepWidth)
                            translationY = position[1] + (0.25f*stepWidth)
                        }
                        2->{
                            translationX = position[0] + (0.25f*stepWidth)
                            translationY = position[1] + (0.25f*stepWidth)
                        }
                    }

                }else if (stepSize==4){
                    // Four pieces in a 2x2 grid, each a quarter stepWidth from the center on both
                    // axes.
                    when(mode){
                        0->{
                            translationX = position[0] - (0.25f*stepWidth)
                            translationY = position[1] - (0.25f*stepWidth)
                        }
                        1->{
                            translationX = position[0] + (0.25f*stepWidth)
                            translationY = position[1] - (0.25f*stepWidth)
                        }
                        2->{
                            translationX = position[0] - (0.25f*stepWidth)
                            translationY = position[1] + (0.25f*stepWidth)
                        }
                        3->{
                            translationX = position[0] + (0.25f*stepWidth)
                            translationY = position[1] + (0.25f*stepWidth)
                        }
                    }

                }else if (stepSize>4&&stepSize<=6){
                    // Five or six pieces in two columns of three rows spaced 0.33 stepWidth apart;
                    // with five, slot 5 is simply unused.
                    val scaleFactor = 0.33f
                    when(mode){
                        0->{
                            translationX = position[0] - (0.25f*stepWidth)
                            translationY = position[1] - (scaleFactor*stepWidth)
                        }
                        1->{
                            translationX = position[0] + (0.25f*stepWidth)
                            translationY = position[1] - (scaleFactor*stepWidth)
                        }
                        2->{
                            translationX = position[0] - (0.25f*stepWidth)
                            translationY = position[1]
                        }
                        3->{
                            translationX = position[0] + (0.25f*stepWidth)
                            translationY = position[1]
                        }
                        4->{
                            translationX = position[0] - (0.25f*stepWidth)
                            translationY = position[1] + (scaleFactor*stepWidth)
                        }
                        5->{
                            translationX = position[0] + (0.25f*stepWidth)
                            translationY = position[1] + (scaleFactor*stepWidth)
                        }
                    }

                }else if (stepSize>6&&stepSize<=8){
                    // Seven or eight pieces in two columns of four rows, at -0.45, -0.15, +0.15
                    // and +0.45 stepWidth.
                    when(mode){
                        0->{
                            translationX = position[0] - (0.25f*stepWidth)
                            translationY = position[1] - (0.45f*stepWidth)
                        }
                        1->{
                            translationX = position[0] + (0.25f*stepWidth)
                            translationY = position[1] - (0.45f*stepWidth)
                        }
                        2->{
                            translationX = position[0] - (0.25f*stepWidth)
                            translationY = position[1] - (0.15f*stepWidth)
                        }
                        3->{
                            translationX = position[0] + (0.25f*stepWidth)
                            translationY = position[1] - (0.15f*stepWidth)
                        }
                        4->{
                            translationX = position[0] - (0.25f*stepWidth)
                            translationY = position[1] + (0.15f*stepWidth)
                        }
                        5->{
                            translationX = position[0] + (0.25f*stepWidth)
                            translationY = position[1] + (0.15f*stepWidth)
                        }
                        6->{
                            translationX = position[0] - (0.25f*stepWidth)
                            translationY = position[1] + (0.45f*stepWidth)
                        }
                        7->{
                            translationX = position[0] + (0.25f*stepWidth)
                            translationY = position[1] + (0.45f*stepWidth)
                        }
                    }
                }

                // Every shared cell shrinks the piece to half size, even when stepSize is above 8
                // or mode is outside the ranges above and the position is left unchanged.
                findViewById<ImageView>(R.id.chess)?.run {
                    post {
                        scaleX=0.5f
                        scaleY=0.5f
                    }
                }

                findViewById<SVGAImageView>(R.id.selectableIv)?.run {
                    post {
                        scaleX=1.0f
                        scaleY=1.0f
                    }
                }
            }else{
                //重置棋子状态
                resetOffset()
            }
        }

    }

    /**
     * Receives the result of move: onStart and onEnd from the animation, or onError when no route
     * is found.
     */
    interface ChessMoveListener{
        fun onStart()
        fun onEnd()
        fun onError()

    }
}
