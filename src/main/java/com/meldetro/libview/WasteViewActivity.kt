/*
 * Hosts a ListFragment whose arguments BaseFragment reads as sort and catId. The toolbar's
 * navigation button finishes the activity.
 */
package com.meldetro.libview

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.rantaz.sgquoteslife.R
import com.meldetro.base.BaseActivity

/** The pints voted down: a ListFragment of the local sort "waste" over all categories. */
class WasteViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_waste_view)
        findViewById<Toolbar>(R.id.waste_toolbar)?.setNavigationOnClickListener { finish() }

        // Runs only on first creation. After recreation the fragment manager restores the existing
        // fragment, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            val fragment = ListFragment().apply {
                arguments = Bundle().apply {
                    putString("sort", "waste")
                    putInt("cat_id", 0)
                }
            }
            supportFragmentManager.beginTransaction().replace(R.id.waste_frame, fragment).commit()
        }
    }
}
