package com.meldetro.libutils

/**
 * Time helpers shared by the apps.
 */
object StaticLib {
    /** Whole hours since [time] (milliseconds); a time never stored (0) gives the hours since 1970. */
    fun ageHours(time: Long): Long = (System.currentTimeMillis() - time) / 3600000

    val threeDaysAgo: Long get() = System.currentTimeMillis() - 3 * 24 * 3600000L
}
