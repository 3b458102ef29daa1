/*
 * Shows one category's items in either a list or a grid fragment, with the title, sort and cat_id
 * taken from the launching intent. The view mode and the two hide filters live in PrefsHelper. The
 * toolbar menu writes these values and then calls reloadFragment, plus reloadMenu when the mode
 * changes. Both reload methods read view_mode again from preferences, so every write has to happen
 * before the reload that depends on it.
 */
package com.meldetro.caga

import android.os.Bundle

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.rantaz.sgquoteslife.R
import com.meldetro.base.BaseActivity
import com.meldetro.libutils.PrefsHelper
import com.meldetro.libview.GridFragment
import com.meldetro.libview.ListFragment
import com.meldetro.siga.databinding.ActivityCagaCatBinding

import android.content.DialogInterface

class CgCatActivity : BaseActivity() {

    /**
     * Both lateinit fields are set at the start of onCreate, before any reload or menu callback
     * can touch them.
     */
    lateinit var prefs: PrefsHelper
    lateinit var binding: ActivityCagaCatBinding

    /**
     * The lazy delegates read the intent on first use; a missing string extra becomes an empty
     * string and a missing cat_id becomes 0.
     */
    private val titleArg: String by lazy {
        intent.getStringExtra("title") ?: ""
    }
    private val sortArg: String by lazy {
        intent.getStringExtra("sort") ?: ""
    }
    private val catIdArg: Int by lazy {
        intent.getIntExtra("cat_id", 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCagaCatBinding.inflate(layoutInflater)
        setContentView(binding.root)

        prefs = PrefsHelper(this)

        binding.topAppBar.setNavigationOnClickListener {
            finish()
        }
        binding.topAppBar.title = titleArg

        binding.topAppBar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.menu_item_grid -> {
                    // The write comes before the reloads because each reload reads view_mode back
                    // from preferences instead of taking it as an argument.
                    prefs.write("view_mode", "grid")
                    reloadFragment()
                    reloadMenu()
                    return@setOnMenuItemClickListener true
                }
                R.id.menu_item_list -> {
                    prefs.write("view_mode", "list")
                    reloadFragment()
                    reloadMenu()
                    return@setOnMenuItemClickListener true
                }
                R.id.menu_item_filter -> {
                    // Order matters here: index 0 is the viewed filter and index 1 the downvoted
                    // filter, matching checkedItems and the writes on confirm.
                    val items = arrayOf(
                        getString(R.string.dialog_filter_viewed),
                        getString(R.string.dialog_filter_downvoted)
                    )

                    // The defaults differ, so with nothing stored yet the dialog opens with only
                    // the downvoted option checked.
                    val checkedItems = booleanArrayOf(
                        prefs.prefs.getBoolean("hide_viewed", false),
                        prefs.prefs.getBoolean("hide_downvoted", true)
                    )

                    val build = MaterialAlertDialogBuilder(this).apply {
                        setTitle(resources.getString(R.string.dialog_filter_title))
                        // Toggles change only this local array; nothing is saved unless the user
                        // confirms, so cancelling drops the changes.
                        setMultiChoiceItems(items, checkedItems) { _, i, x ->
                            checkedItems[i] = x
                        }
                        setNegativeButton(getString(R.string.raw_cancel), cancelClickListener)
                        setPositiveButton(getString(R.string.raw_confirm)) { _, _ ->
                            prefs.write("hide_viewed", checkedItems[0])
                            prefs.write("hide_downvoted", checkedItems[1])
                            // Only the fragment is rebuilt, because the filters do not change
                            // which menu items are visible.
                            reloadFragment()
                        }
                    }
                    build.show()
                    return@setOnMenuItemClickListener true
                }
            }
            // Returning false for any other item leaves the event unhandled.
            false
        }

        reloadMenu()
        reloadFragment()
    }

    /**
     * Each access builds a new listener; cancelling closes the dialog and nothing is written.
     */
    private inline val cancelClickListener: DialogInterface.OnClickListener
        get() = DialogInterface.OnClickListener { dialog, _ ->
            dialog.cancel()
        }

    fun reloadFragment() {
        // Any stored value other than "list" selects the grid, for example "grid" gives a
        // GridFragment.
        val viewMode = prefs.prefs.getString("view_mode", "list")

        val fragment = if (viewMode == "list") {
            ListFragment().apply {
                arguments = Bundle().apply {
                    putString("sort", sortArg)
                    putInt("cat_id", catIdArg)
                }
            }
        } else {
            GridFragment().apply {
                arguments = Bundle().apply {
                    putString("sort", sortArg)
                    putInt("cat_id", catIdArg)
                }
            }
        }

        // replace removes whatever fragment is in pintFrame, so repeated reloads leave exactly one
        // fragment there.
        supportFragmentManager.beginTransaction()
            .replace(binding.pintFrame.id, fragment)
            .commit()
    }

    fun reloadMenu() {
        val viewMode = prefs.prefs.getString("view_mode", "list")

        with(binding.topAppBar.menu) {
            if (sortArg == "fav") {
                findItem(R.id.menu_item_filter).isVisible = false
            }
            // Only the option for the other mode stays visible: in grid mode the list item shows,
            // and in any other mode the grid item shows.
            if (viewMode == "grid") {
                findItem(R.id.menu_item_grid).isVisible = false
                findItem(R.id.menu_item_list).isVisible = true
            } else {
                findItem(R.id.menu_item_grid).isVisible = true
                findItem(R.id.menu_item_list).isVisible = false
            }
        }
    }
}
