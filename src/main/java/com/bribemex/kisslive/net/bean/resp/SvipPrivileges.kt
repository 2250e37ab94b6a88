package com.bribemex.kisslive.net.bean.resp

/**
 * Has no owned flag, so callers choose ownedImage or notOwnedImage.
 */
data class SvipPrivileges(
    val id: Int, // id
    val name: String, // 特权名称
    val notOwnedImage: String, // 未拥有时的图标
    val ownedImage: String, // 拥有时的图标
)
