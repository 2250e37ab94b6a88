/*
 * Enumerates PK states, each with its string code and a display description.
 */
package com.bribemex.kisslive.util

enum class PkFlag(val value:String,val desc:String) {

    UNKNOWN("0","未知"),
    pking("1","PK进行中"),
    punishing("2","PK惩罚中"),
    end("3","PK已结束");

    companion object{

        @JvmStatic
        fun valueOfCode(code:String):PkFlag{
            return when(code){
                "1"->pking
                "2"->punishing
                "3"->end
                else->UNKNOWN
            }
        }
    }
}
