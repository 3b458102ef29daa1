package com.meldetro.libconn.database

import android.os.Handler
import android.os.Looper
import com.meldetro.libconn.model.CatPage

/** Hands the page to the callback on the main thread (Retrofit and DBFlow answer on other threads). */
class OnResponseCallback(val callback: (CatPage) -> Unit) : (CatPage) -> Unit {
    override fun invoke(page: CatPage) {
        Handler(Looper.getMainLooper()).post { callback(page) }
    }
}
