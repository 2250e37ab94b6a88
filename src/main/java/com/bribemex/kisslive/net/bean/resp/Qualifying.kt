/*
 * Pairs an optional OwnerEntity with a start time string and acLink.
 */
package com.bribemex.kisslive.net.bean.resp

data class Qualifying(val owner: OwnerEntity? = null,
                      val startTime: String?  = null,
                      val acLink: String? = null)
