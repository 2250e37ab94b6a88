package com.bribemex.kisslive.model

import com.bribemex.kisslive.ui.view.LudoChessView

class Chess {
    var x: Int = 0
    var y: Int = 0
    /**
     * Only x and y are serialized; this field and the other transient ones below are skipped and
     * keep their defaults after deserialization.
     */
    @Transient
    var key: String = ""
    @Transient
    var seat: Int = 0
    @Transient
    var id = 0
    @Transient
    var rm = false
    @Transient
    var view: LudoChessView? = null

    /**
     * Marks the piece removed and reuses key to hold the name; returns this so calls can chain.
     */
    fun rmData(name: String): Chess {
        rm = true
        key = name
        return this
    }

    // A chess piece has reached the end when it stands on one of the four cells next to the origin
    @Transient
    var isEnd = false
        get() = (x == -1 && y == 0) || (x == 1 && y == 0) || (x == 0 && y == 1) || (x == 0 && y == -1)

    override fun toString(): String {
        return "Chess(x=$x, y=$y, key='$key', seat=$seat, id=$id, rm=$rm)"
    }

}

