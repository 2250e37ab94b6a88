/*
 * Mutable text style holder; every field is nullable and null unless set.
 */
package com.bribemex.kisslive.net.bean.resp

data class SVipLevelChangeEntity(var text: String? = null,
                            var size: Int? = null,
                            var color: String? = null,
                            var width: Int? = null,
                            var height: Int? = null)
