/*
 * Describes an owner's profile and level: name, avatar, identity, star count, grade and level
 * image.
 */
package com.bribemex.kisslive.net.bean.resp

/**
 * Only stars and isHighestLevel are non-null, defaulting to 0 and false; the other fields default
 * to null.
 */
data class OwnerEntity(
                       val nickName: String? = null,
                       val headImg: String? = null,
                       val identityId: String? = null,
                       val stars: Int = 0,
                       val levelGrade: String? = null,
                       val levelImg: String? = null,
                       val isHighestLevel: Boolean = false)
