/*
 * Moves pieces around a cross-shaped grid whose coordinates run from -7 to 7 on each axis, where
 * (0,0) is the off-track position a piece leaves only on a six. getNext is the single-step
 * building block. Going forward, it follows the outer loop and turns each seat into its own column
 * on an axis. Going backward, it retraces the loop and returns to (0,0) from the seat's start
 * square. canMoveSteps chains getNext for one roll and then checks how many pieces sit on the
 * landing square in the room's shared ludo grid. getRoute chains getNext up to a target and turns
 * each square into a screen position through getPixel.
 */
package com.bribemex.kisslive.util

import com.bribemex.kisslive.room.data.RoomDataCenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 计算棋盘坐标
 */
object CoordinateUtil {

    /**
     * 棋盘上安全区域的坐标点。
     */
    private val safeCoordinatePoint = arrayOf(
            arrayOf(-5, -1), arrayOf(-6, 1),
            arrayOf(-1, 5), arrayOf(1, 6),
            arrayOf(5, 1), arrayOf(6, -1), arrayOf(-1, -6),
            arrayOf(1, -5)
    )

    /**
     * 是否是安全区域的坐标点
     */
    private suspend fun isSafeCoordinatePoint(x:Int,y:Int):Boolean = withContext(Dispatchers.IO) {
        // Linear scan of the eight fixed points; four of them are the seat start squares that
        // getNext returns from (0,0).
        for (point in safeCoordinatePoint) {
            if (point[0]==x && point[1]==y) {
               return@withContext true
            }
        }
        return@withContext false
    }

    /**
     * 返回棋子从当前位置移动(steps)步后的坐标，不能移动时返回NULL
     * @param xc 当前棋坐标X
     * @param yc 当前棋坐标Y
     * @param seat 本方位置
     * @param steps 要移动的步数
     */
    suspend fun canMoveSteps(xc: Int, yc: Int, seat: Int, steps: Int): Array<Int?>? = withContext(Dispatchers.IO){
        var x = xc
        var y = yc
        // A piece at (0,0) leaves only on a six, and then only to the seat's start square from
        // getNext, not six squares on; any other roll returns null.
        if (x == 0 && y == 0) {
            return@withContext if (steps == 6) getNext(0, 0, seat, true) else null
        }
        var jump = false
        // These four checks cover a piece already inside a column on an axis whose roll stays
        // short of that column's inner end. With y=-4 and steps=2, the sum is -2 < 0, so the piece
        // jumps. With y=-4 and steps=4, the sum is 0, so there is no jump, and the loop below
        // walks past (0,-1) into a null.
        if (x == 0 && (-6..-1).contains(y) && 0 > steps + y) {
            jump = true
        }
        if (x == 0 && (1..6).contains(y) && 0 < y - steps) {
            jump = true
        }
        if (y == 0 && (-6..-1).contains(x) && 0 > steps + x) {
            jump = true
        }
        if (y == 0 && (1..6).contains(x) && 0 < x - steps) {
            jump = true
        }
        // A jump moves steps-1 along the column and lets getNext take the last square, e.g. (0,-4)
        // with 2 steps calls getNext(0,-3) and gets (0,-2) for seat 0; the result skips the
        // occupancy check below.
        if (jump) {
            return@withContext if (x == 0) {
                if ((-6..-1).contains(y)) getNext(0, y + steps - 1, seat, true) else getNext(0, y - steps + 1, seat, true)
            } else {
                if ((-6..-1).contains(x)) getNext(x + steps - 1, 0, seat, true) else getNext(x - steps + 1, 0, seat, true)
            }
        }
        var nextSteps = 0
        // Otherwise the piece moves one square per pass, and any null from getNext, such as the
        // end of a column or an off-track square, makes the whole move impossible.
        while (nextSteps < steps) {
            val next = getNext(x, y, seat, true)
            val nx = next[0]
            val ny = next[1]
            if (nx == null || ny == null) {
                return@withContext null
            }
            x = nx
            y = ny
            nextSteps += 1
        }
        //坐标上有两枚以上其它位置的棋时不能移动
        if (!isSafeCoordinatePoint(x,y)) {
            //判断xy坐标上是否有其它位置的棋
            var chessCount = 0
            // If ludo or its gridChess is null, the count stays 0 and the move is allowed.
            val ludo = RoomDataCenter.getInstance().ludo
            ludo?.gridChess?.let {
                // Keys join the two coordinates as decimal strings with no separator, e.g. (-6,1)
                // becomes "-61".
                val chessArrays = it[x.toString()+y.toString()]
                chessArrays?.forEach { el ->
                    val alian = el.substring(0,1)
                    // Each entry's first character is compared with seat.toString(), so the moving
                    // seat's own pieces never count.
                    if (alian!=seat.toString()) {
                        chessCount++
                    }
                }
            }
            // One other piece does not block; two or more, e.g. two entries starting with "2" when
            // seat is 1, block any square that is not a safe point.
            if (chessCount>1) {
                return@withContext null
            }
        }
        return@withContext  arrayOf(x, y)
    }
    /**
     * 返回当前坐标的下一个坐标，无法前进时坐标为NULL
     */
    suspend fun getNext(x: Int, y: Int, seat: Int, toXLine: Boolean):Array<Int?> {
        // With toXLine true the piece steps forward, and with false it steps the opposite way
        // round the loop; null in both entries means there is no next square.
        var nx: Int?
        var ny: Int?
        if (x == 0 && y == 0 && toXLine) {
            // Seats 1, 2 and 3 have explicit start squares; seat 0 and any other value fall to
            // (-1,-6).
            when (seat) {
                1 -> {
                    nx = -6
                    ny = 1
                }
                2 -> {
                    nx = 1
                    ny = 6
                }
                3 -> {
                    nx = 6
                    ny = -1
                }
                else -> {
                    nx = -1
                    ny = -6
                }
            }
        } else if (toXLine) {
            // Each seat turns inward on its own axis, e.g. seat 0 at (0,-7) goes to (0,-6) instead
            // of (-1,-7), then climbs to (0,-1).
            if (seat == 0 && y < -1 && x == 0) {
                nx = 0
                ny = y + 1
            } else if (seat == 1 && x < -1 && y == 0) {
                ny = 0
                nx = x + 1
            } else if (seat == 2 && y > 1 && x == 0) {
                nx = 0
                ny = y - 1
            } else if (seat == 3 && x > 1 && y == 0) {
                ny = 0
                nx = x - 1
            } else {
                //处理X=0的坐标
                if (x == 0) {
                    if (y == -7) {
                        nx = -1
                        ny = -7
                    } else if (y == 7) {
                        nx = 1
                        ny = 7
                    } else {
                        nx = null
                        ny = null
                    }
                } else if (y == 0) {
                    if (x == -7) {
                        nx = -7
                        ny = 1
                    } else if (x == 7) {
                        nx = 7
                        ny = -1
                    } else {
                        nx = null
                        ny = null
                    }
                } else if (x < 0) {
                    if (y < -1) {
                        if (y == -2) { //到了中心
                            nx = -2
                            ny = -1
                        } else {
                            nx = x
                            ny = y + 1
                        }
                    } else if (y > 1) {
                        if (y == 7) {
                            nx = 0
                            ny = 7
                        } else {
                            nx = x
                            ny = y + 1
                        }
                    } else if (y == 1) {
                        if (x == -2) { //到了中心
                            nx = -1
                            ny = 2
                        } else {
                            nx = x + 1
                            ny = y
                        }
                    } else if (y == -1) {
                        if (x == -7) {
                            nx = -7
                            ny = 0
                        } else {
                            nx = x - 1
                            ny = y
                        }
                    } else {
                        nx = null
                        ny = null
                    }
                } else if (x > 0) {
                    if (y < -1) {
                        if (y == -7) {
                            nx = 0
                            ny = -7
                        } else {
                            nx = x
                            ny = y - 1
                        }
                    } else if (y > 1) {
                        if (y == 2) {
                            nx = 2
                            ny = 1
                        } else {
                            nx = x
                            ny = y - 1
                        }
                    } else if (y == 1) {
                        if (x == 7) {
                            nx = 7
                            ny = 0
                        } else {
                            nx = x + 1
                            ny = y
                        }
                    } else if (y == -1) {
                        if (x == 2) { //到了中心
                            nx = 1
                            ny = -2
                        } else {
                            nx = x - 1
                            ny = y
                        }
                    } else {
                        nx = null
                        ny = null
                    }
                } else {
                    nx = null
                    ny = null
                }
            }
        } else {
            // Walking backward onto the seat's own start square sends the piece to (0,0); this is
            // the same square getNext gives from (0,0) for that seat.
            if (seat == 0 && x == -1 && y == -6 || seat == 1 && x == -6 && y == 1 || seat == 2 && x == 1 && y == 6 || seat == 3 && x == 6 && y == -1) {
                nx = 0
                ny = 0
            } else {
                // These branches reverse the forward steps, e.g. (-1,-5) goes to (-1,-6) and
                // (-2,-1) goes back to (-1,-2).
                if (x == 0) {
                    if (y == -7) {
                        nx = 1
                        ny = -7
                    } else {
                        nx = -1
                        ny = 7
                    }
                } else if (y == 0) {
                    if (x == -7) {
                        nx = -7
                        ny = -1
                    } else {
                        nx = 7
                        ny = 1
                    }
                } else if (x == 0) {
                    if (y == -7) {
                        nx = 1
                        ny = -7
                    } else {
                        nx = -1
                        ny = 7
                    }
                } else if (y == 0) {
                    if (x == -7) {
                        nx = -7
                        ny = -1
                    } else {
                        nx = 7
                        ny = 1
                    }
                } else if (x < 0) {
                    if (y < -1) {
                        if (y == -7) {
                            nx = 0
                            ny = -7
                        } else {
                            nx = x
                            ny = y - 1
                        }
                    } else if (y > 1) {
                        if (y == 2) { //到了中心
                            nx = -2
                            ny = 1
                        } else {
                            nx = x
                            ny = y - 1
                        }
                    } else if (y == 1) {
                        if (x == -7) {
                            nx = -7
                            ny = 0
                        } else {
                            nx = x - 1
                            ny = y
                        }
                    } else if (y == -1) {
                        if (x == -2) { //到了中心
                            nx = -1
                            ny = -2
                        } else {
                            nx = x + 1
                            ny = y
                        }
                    } else {
                        nx = null
                        ny = null
                    }
                } else if (x > 0) {
                    if (y < -1) {
                        if (y == -2) { //到了中心
                            nx = 2
                            ny = -1
                        } else {
                            nx = x
                            ny = y + 1
                        }
                    } else if (y > 1) {
                        if (y == 7) {
                            nx = 0
                            ny = 7
                        } else {
                            nx = x
                            ny = y + 1
                        }
                    } else if (y == 1) {
                        if (x == 2) { //到了中心
                            nx = 1
                            ny = 2
                        } else {
                            nx = x - 1
                            ny = y
                        }
                    } else if (y == -1) {
                        if (x == 7) {
                            nx = 7
                            ny = 0
                        } else {
                            nx = x + 1
                            ny = y
                        }
                    } else {
                        nx = null
                        ny = null
                    }
                } else {
                    nx = null
                    ny = null
                }
            }
        }
        return arrayOf(nx,ny)
    }

    fun getPixel(seat: Int, squareSize: Float, xl: Int, yl: Int, itemSeat: Int, style: Int): FloatArray =
        getPixel(seat, squareSize, xl.toFloat(), yl.toFloat(), itemSeat, style)

    /**
     * 返回棋盘坐标对应的像素位置（按照视角旋转角度换算）
     */
    fun getPixel(seat: Int, squareSize: Float, xl: Float, yl: Float, itemSeat: Int, style: Int): FloatArray {
        // Here seat is a view rotation in degrees (-90, -180 or -270; any other value leaves the
        // point as is), and itemSeat only chooses where (0,0) is drawn.
        var x = xl
        var y = yl
        // (0,0) is replaced by a fractional spot in the owner's corner, and the function then
        // calls itself. That spot is never (0,0), so the recursion stops after one level. Style 2
        // sets both offsets to 3.8, style 3 only the front one, and style 1 only the side one. For
        // example, itemSeat 0 with style 0 gives (-5.185,-5.185).
        if (x == 0f && y == 0f) {
            //坐标为原点时按本方位置与样式取起始点
            val xFront = if (style == 2 || style == 3) -3.8f else -5.185f
            val xSide = if (style == 2 || style == 1) -3.8f else -5.185f
            return if (itemSeat == 1) {
                getPixel(seat, squareSize, xSide, -xFront, itemSeat, style)
            } else if (itemSeat == 2) {
                getPixel(seat, squareSize, -xFront, -xSide, itemSeat, style)
            } else if (itemSeat == 3) {
                getPixel(seat, squareSize, -xSide, xFront, itemSeat, style)
            } else {
                getPixel(seat, squareSize, xFront, xSide, itemSeat, style)
            }
        } else when (seat) {
            -180 -> {
                // -180 negates both axes, -270 maps (x,y) to (y,-x) and -90 maps it to (-y,x),
                // e.g. (1,6) under -90 becomes (-6,1).
                y = -yl
                x = -xl
            }
            -270 -> {
                y = -xl
                x = yl
            }
            -90 -> {
                y = xl
                x = -yl
            }
            else -> {}
        }
        // Shifting by 7 turns -7..7 into 0..14 squares, and y is flipped because screen y grows
        // downward; (-7,7) maps to (0,0) and (7,-7) to (14*squareSize, 14*squareSize).
        return floatArrayOf((x + 7) * squareSize, (7 - y) * squareSize)
    }

    /**
     * 查找跳棋线路, 如有返回各点像素坐标，如无返回长度为0的列表。
     * @param seat 当前棋坐标X
     * @param newX 当前棋坐标Y
     * @param newY 目标坐标X
     * @param itemSeat 目标坐标Y
     * @param chessId 本方位置
     * @param arenaStyle 棋盘样式
     * @param seatOfView 视角旋转角度
     * @param squareSize 格子大小
     */
    suspend fun getRoute(seat:Int,
                 newX:Int,
                 newY:Int,
                 itemSeat:Int,
                 chessId:Int,
                 arenaStyle: Int,
                 seatOfView:Int,
                 squareSize: Float): ArrayList<FloatArray> {
        // The parameters are used as current x (seat), current y (newX), target x (newY), target y
        // (itemSeat), player seat (chessId) and view rotation (seatOfView).
        val routeList = ArrayList<FloatArray>()
        // A target of (0,0) is reached by walking backward to the seat's start square; any other
        // target is walked forward.
        val arrived = newY != 0 || itemSeat != 0
        if (seat == newY && newX == itemSeat) {
            return routeList
        }
        var nextArray = getNext(seat, newX, chessId, arrived)
        while (true) {
            // More than 60 points counts as unreachable, so a target off the walked path empties
            // the list instead of looping forever.
            if (routeList.size > 60) {
                routeList.clear()
                break
            }
            val p = nextArray[0]
            val q = nextArray[1]
            // A null step also empties the list, so callers get either a full route or nothing.
            if (p == null || q == null) {
                routeList.clear()
                break
            }
            // The list starts with the square after the current one, and the current square is
            // never included; a final (0,0) is drawn through getPixel's corner spot for chessId.
            routeList.add(getPixel(seatOfView, squareSize, p.toFloat(), q.toFloat(), chessId, arenaStyle))
            if (p == newY && q == itemSeat) break
            nextArray = getNext(p, q, chessId, arrived)
        }
        return routeList
    }
}
