package com.meldetro.libview

import android.content.Context
import androidx.fragment.app.Fragment
import com.rantaz.sgquoteslife.R
import com.meldetro.libconn.database.PintRepository
import com.meldetro.libutils.PrefsHelper

/**
 * Shared base of the pint screens: the "sort" and "cat_id" arguments, the preferences and a
 * repository for that sort and category, ready before onCreateView.
 */
open class BaseFragment : Fragment() {
    lateinit var repo: PintRepository
    lateinit var prefs: PrefsHelper

    val sort: String by lazy { arguments?.getString("sort") ?: "" }
    val catId: Int by lazy { arguments?.getInt("cat_id", 0) ?: 0 }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        prefs = PrefsHelper(context)
        repo = PintRepository(context.getString(R.string.app_id).toInt(), catId, sort)
        repo.usercode = prefs.getUsercode()
        repo.hideViewed = prefs.prefs.getBoolean("hide_viewed", false)
        repo.hideDownvoted = prefs.prefs.getBoolean("hide_downvoted", true)
    }
}
