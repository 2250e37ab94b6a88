/*
 * Serializable pair of a nullable type id and type name, both defaulting to null.
 */
package com.bribemex.kisslive.net.bean.resp

import java.io.Serializable

data class GiftTitleEntity(
    val typeId: String? = null,
    val typeName: String? = null
): Serializable
