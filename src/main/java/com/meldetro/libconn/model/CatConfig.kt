package com.meldetro.libconn.model

/** The answer of GET /siga/api2/config: inline ad placing and the interstitial interval. */
data class CatConfig(
    var success: Boolean = false,
    var message: String = "",
    var ad_inline_start: Int = 3,
    var ad_inline_step: Int = 9,
    var ad_interstitial_minute: Int = 120
)
