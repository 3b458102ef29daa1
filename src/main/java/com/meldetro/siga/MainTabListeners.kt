package com.meldetro.siga

import com.google.android.material.tabs.TabLayout
import com.meldetro.siga.model.Pint

/**
 * Keeps the selected tab in the preferences, so the next start opens it again.
 */
class onCreateTabListener(val adapter: MainTabAdapter, val activity: MainActivity) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        activity.prefs.write("SELECTED_TAB", tab.position)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    override fun onTabReselected(tab: TabLayout.Tab) {}
}

/**
 * Shows the pints read back from the database in the fragment's grid.
 */
class reloadDatabaseCallback(val fragment: MainFragment) : (MutableList<Pint>) -> Unit {
    override fun invoke(pints: MutableList<Pint>) {
        fragment.adapter.updateData(pints)
    }
}
