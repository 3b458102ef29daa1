package com.meldetro.base

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.util.UUID

open class BaseActivity : AppCompatActivity() {
    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /** A new random user code: 32 upper-case hex digits. */
    fun generateID3(): String = UUID.randomUUID().toString().replace("-", "").uppercase()
}
