package com.bribemex.kisslive.eventbus

//刷新家族的图
data class EventRefreshMeFamilyImage(
        var achAnimationUrl: String? = "",
        var image: String? = "",
        var level: Int? = 0,
        var name: String? = "",
        var holeId: String? = "",
        var backUrl: String? = ""
)
