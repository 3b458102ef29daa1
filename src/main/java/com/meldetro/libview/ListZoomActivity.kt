/*
 * Sets RESULT_OK before anything else, so every way of leaving reports OK. It also hides the
 * system bars so the image fills the screen.
 */
package com.meldetro.libview

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.bumptech.glide.Glide
import com.rantaz.sgquoteslife.R
import com.meldetro.base.BaseActivity

/** Full-screen view of the image ("image_url") and title ("title") it is given; tap or back returns RESULT_OK. */
class ListZoomActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_zoom)
        WindowCompat.getInsetsController(window, window.decorView).hide(WindowInsetsCompat.Type.systemBars())
        // AfterPopupCallback acts only on RESULT_OK, so a back press and a tap on the image both
        // trigger it.
        setResult(RESULT_OK)

        findViewById<TextView>(R.id.zoom_title)?.text = intent.getStringExtra("title") ?: ""
        findViewById<ImageView>(R.id.zoom_image)?.let {
            Glide.with(this).load(intent.getStringExtra("image_url")).into(it)
            it.setOnClickListener { finish() }
        }
    }
}
