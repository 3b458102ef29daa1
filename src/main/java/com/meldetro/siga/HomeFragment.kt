/*
 * Builds a home screen of tabs over a ViewPager whose pages are ListFragment or GridFragment
 * instances, each given a sort key and the category id. onAttach must run first, since it sets
 * catid, prefs and the offline flag that onCreateView and every reload read. The view mode and
 * filter choices live in PrefsHelper: each button writes a preference, then reloadTabsAndFragments
 * reads it back and builds a fresh adapter and tab mediator. Offline mode gives one page with the
 * "offline" sort; otherwise there are two pages, "new" and "hot".
 */
package com.meldetro.siga

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayoutMediator
import com.rantaz.sgquoteslife.R
import com.meldetro.libutils.PrefsHelper
import com.meldetro.libview.GridFragment
import com.meldetro.libview.ListFragment
import com.meldetro.siga.databinding.FragmentHomeBinding

class HomeFragment: Fragment() {

    private var _binding: FragmentHomeBinding? = null
    /**
     * Throws if used before onCreateView sets _binding or after onDestroyView clears it.
     */
    private val binding get() = _binding!!
    /**
     * Parsed with toInt from a string resource in onAttach, so a value that is not an integer
     * throws NumberFormatException there.
     */
    private var catid = 0
    /**
     * Set only inside reloadTabsAndFragments from the "view_mode" preference. reloadMenu reads it,
     * so it must run after a reload to see the current mode.
     */
    private var viewMode = "grid"
    /**
     * Read once per attach. Changing it takes a new fragment, which is why the offline button
     * restarts the activity rather than reloading tabs.
     */
    private var isOfflineMode = false
    private lateinit var prefs: PrefsHelper
    /**
     * Kept so the next reload can detach the previous mediator before attaching a new one.
     */
    private var mediator: TabLayoutMediator? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        catid = context.getString(R.string.cat_id).toInt()
        prefs = PrefsHelper(context)
        isOfflineMode = prefs.read("mode_offline", false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        // Order matters: this call sets viewMode, which reloadMenu then reads.
        reloadTabsAndFragments()
        reloadMenu()

        // Selects the first tab without a scroll animation.
        binding.viewpager.setCurrentItem(0, false)

        if (isOfflineMode) {
            binding.offlineInfoLayout.visibility = View.VISIBLE
            // Clears offline mode and restarts SigaActivity. The zero transition makes the restart
            // look like it happens in place.
            binding.offlineInfoButton.setOnClickListener {
                prefs.write("mode_offline", false)
                requireActivity().startActivity(Intent(requireContext(), SigaActivity::class.java))
                requireActivity().finish()
                requireActivity().overridePendingTransition(0, 0)
            }
        } else
            binding.offlineInfoLayout.visibility = View.GONE

        // After writing "list", reloadMenu hides this button and shows the grid button, so only
        // the button for the other mode is visible.
        binding.buttonList.setOnClickListener {
            prefs.write("view_mode", "list")
            reloadTabsAndFragments()
            reloadMenu()
        }

        binding.buttonGrid.setOnClickListener {
            prefs.write("view_mode", "grid")
            reloadTabsAndFragments()
            reloadMenu()
        }

        binding.buttonFilter.setOnClickListener {
            val filterItems = arrayOf(
                getString(R.string.dialog_filter_viewed),
                getString(R.string.dialog_filter_downvoted),
            )
            // Order matches filterItems: index 0 is viewed, index 1 is downvoted. hide_downvoted
            // defaults to true, so downvoted items are hidden until the user turns that off.
            val checkedArray = booleanArrayOf(
                prefs.prefs.getBoolean("hide_viewed", false),
                prefs.prefs.getBoolean("hide_downvoted", true),
            )
            MaterialAlertDialogBuilder(requireContext()).apply {
                setTitle(requireContext().resources.getString(R.string.dialog_filter_title))
                // Only edits the local array. Nothing is saved until confirm, and cancel discards
                // the changes.
                setMultiChoiceItems(filterItems, checkedArray) { _, i, b ->
                    checkedArray[i] = b
                }
                setNegativeButton(getString(R.string.raw_cancel)) { dialog, _ ->
                    dialog.dismiss()
                }
                // The view mode is unchanged here, so only the pages are rebuilt and reloadMenu is
                // not called.
                setPositiveButton(getString(R.string.raw_confirm)) { _, _ ->
                    prefs.write("hide_viewed", checkedArray[0])
                    prefs.write("hide_downvoted", checkedArray[1])
                    reloadTabsAndFragments()
                }
                show()
            }
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment holds no views after they are destroyed. The fragment
        // instance may still get a new view later.
        _binding = null
    }

    /**
     * For example, viewMode "list" hides buttonList and shows buttonGrid. Any other value,
     * including "grid", does the reverse.
     */
    private fun reloadMenu() {
        if (viewMode == "list") {
            binding.buttonList.visibility = View.GONE
            binding.buttonGrid.visibility = View.VISIBLE
        } else {
            binding.buttonList.visibility = View.VISIBLE
            binding.buttonGrid.visibility = View.GONE
        }
    }

    private fun reloadTabsAndFragments() {
        // The non-null default means a missing key yields "grid". The !! only narrows the nullable
        // return type.
        viewMode = prefs.prefs.getString("view_mode", "grid")!!
        val tabTitles: List<String>
        val linkFragments: List<Fragment>

        // tabTitles is indexed by page position in the mediator, so each branch must give it the
        // same number of entries as linkFragments: one here, two below.
        if (isOfflineMode) {
            linkFragments = if (viewMode == "list") {
                listOf(
                    ListFragment().apply {
                        arguments = Bundle().apply {
                            putString("sort", "offline")
                            putInt("cat_id", catid)
                        }
                    },
                )
            } else {
                listOf(
                    GridFragment().apply {
                        arguments = Bundle().apply {
                            putString("sort", "offline")
                            putInt("cat_id", catid)
                        }
                    },
                )
            }
            tabTitles = listOf("OFFLINE")
        } else {
            linkFragments = if (viewMode == "list") {
                listOf(
                    ListFragment().apply {
                        arguments = Bundle().apply {
                            putString("sort", "new")
                            putInt("cat_id", catid)
                        }
                    },
                    ListFragment().apply {
                        arguments = Bundle().apply {
                            putString("sort", "hot")
                            putInt("cat_id", catid)
                        }
                    },
                )
            } else {
                listOf(
                    GridFragment().apply {
                        arguments = Bundle().apply {
                            putString("sort", "new")
                            putInt("cat_id", catid)
                        }
                    },
                    GridFragment().apply {
                        arguments = Bundle().apply {
                            putString("sort", "hot")
                            putInt("cat_id", catid)
                        }
                    },
                )
            }
            tabTitles = listOf("NEW", "HOT")
        }

        // Each reload sets a new adapter with newly created fragments, built with
        // childFragmentManager and this fragment's lifecycle.
        binding.viewpager.adapter = HomeTabAdapter(childFragmentManager, lifecycle, linkFragments)
        // A new mediator on every reload, the old one detached, so the tab labels follow the new adapter.
        mediator?.detach()
        mediator = TabLayoutMediator(
            binding.tabs,
            binding.viewpager
        ) { tab, position ->
            tab.text = tabTitles[position]
        }.apply { attach() }
    }
}
