/*
 * Shows the settings screen, where each control starts from a value stored through PrefsHelper and
 * writes it back when changed. The night, offline and sort switches then restart the host activity
 * so the new value is read at startup. The spinner maps its chosen label to a stored notification
 * period and then cancels or registers local notifications. The preload button opens
 * PreloadActivity.
 */
package com.meldetro.siga

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.rantaz.sgquoteslife.R
import com.meldetro.libutils.PrefsHelper
import com.meldetro.siga.preload.PreloadActivity

class MainFragmentSettings : Fragment() {
    lateinit var prefs: PrefsHelper

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_settings, container, false)
        // Kept in a field so the listeners below, which run after onCreateView returns, can write
        // through it.
        prefs = PrefsHelper(context!!)

        // Defaults when nothing is stored are night mode on, offline off, sort_top off and a
        // Weekly notification period.
        val mode_daynight = prefs.read("mode_night", true)
        val switch_daynight = view.findViewById<SwitchCompat>(R.id.switch_daynight)
        val mode_offline = prefs.read("mode_offline", false)
        val switch_offline = view.findViewById<SwitchCompat>(R.id.switch_offline)
        val switch_top = view.findViewById<SwitchCompat>(R.id.switch_top)
        val button_preload = view.findViewById<Button>(R.id.button_preload)
        val spinner_notification = view.findViewById<Spinner>(R.id.spinner_notification)

        // Each switch gets its stored state before its listener is attached, so setting it here
        // neither writes the preference nor restarts the activity.
        switch_daynight.isChecked = mode_daynight
        switch_daynight.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                prefs.write("mode_night", true)
            } else {
                prefs.write("mode_night", false)
            }
            requireActivity().let {
                // MainActivity restarts through the splash; SigaActivity applies the mode itself in onCreate.
                val intent = if (it is MainActivity) Intent(it, SplashActivity::class.java) else it.intent
                // The current host is finished and a new one started, so only the restarted
                // instance remains.
                it.finish()
                it.startActivity(intent)
            }
        }

        switch_offline.isChecked = mode_offline
        switch_offline.setOnCheckedChangeListener { _, isChecked ->
            prefs.write("mode_offline", isChecked)
            reloadActivity()
        }

        button_preload.setOnClickListener({
            requireActivity().apply {
                val intent = Intent(activity, PreloadActivity::class.java)
                // From SigaActivity it goes through settingLauncher, which restarts the host when need_reload is set.
                (this as? SigaActivity)?.settingLauncher?.launch(intent) ?: startActivity(intent)
            }
        })

        switch_top.isChecked = prefs.read("sort_top", false)
        switch_top.setOnCheckedChangeListener { _, isChecked ->
            prefs.write("sort_top", isChecked)
            reloadActivity()
        }

        // The spinner and the when block below both read notification_array, so its entries must
        // include the exact labels None, Monthly, Weekly and Daily for a selection to take effect.
        spinner_notification.adapter =
            ArrayAdapter<String>(
                context!!,
                R.layout.support_simple_spinner_dropdown_item,
                resources.getStringArray(R.array.notification_array)
            )

        var notification_period = prefs.read("notification_period", "Weekly")
        // Finds the stored period among the spinner labels; indexOfFirst yields -1 when no label
        // equals it.
        var index = resources.getStringArray(R.array.notification_array).indexOfFirst {
            notification_period.equals(it)
        }

        spinner_notification.setSelection(index)

        spinner_notification.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    pos: Int,
                    id: Long
                ) {
                    // The selected label decides the stored value: None cancels every scheduled
                    // notification, the other three store their period and register notifications,
                    // and any other label changes nothing.
                    when (resources.getStringArray(R.array.notification_array)[pos]) {
                        "None" -> {
                            prefs.write("notification_period", "None")
                            LocalNotification.cancelALL(requireContext())
                        }
                        "Monthly" -> {
                            prefs.write("notification_period", "Monthly")
                            LocalNotification.register(requireContext())
                        }
                        "Weekly" -> {
                            prefs.write("notification_period", "Weekly")
                            LocalNotification.register(requireContext())
                        }
                        "Daily" -> {
                            prefs.write("notification_period", "Daily")
                            LocalNotification.register(requireContext())
                        }
                    }
                }
            }

        return view
    }

    /**
     * Restarts the host so the changed mode or tabs take effect: MainActivity with its own intent, SigaActivity by
     * starting it again as the night switch does (recreating it would keep the bottom bar on Menu under Home).
     */
    private fun reloadActivity() {
        (activity as? MainActivity)?.reloadActivity() ?: requireActivity().let { it.finish(); it.startActivity(it.intent) }
    }
}
