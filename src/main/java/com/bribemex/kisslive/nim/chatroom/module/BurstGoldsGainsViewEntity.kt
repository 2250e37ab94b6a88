/*
 * Holds a nickname and a gold-gain text, both defaulting to empty strings.
 */
package com.bribemex.kisslive.nim.chatroom.module

data class BurstGoldsGainsViewEntity(var nickname: String? = "", var goldsGain: String? = "")
