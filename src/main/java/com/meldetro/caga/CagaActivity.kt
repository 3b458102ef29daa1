/*
 * Runs the app's start screen. On creation it does one-time preference setup, optional ad startup,
 * a launch counter, a weekly reset of stored page markers and the schedule, and the night-mode
 * choice, then builds the list of cats. The list is first filled from the repository's stored cats
 * and is fetched again when that store is empty or the last successful fetch is over 24 hours old,
 * and also on pull-to-refresh. Every list update goes through processCatsData, and every row tap
 * or notification launch goes through catClicked, which opens CgCatActivity.
 */
package com.meldetro.caga

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.viewbinding.ViewBindings

import com.bumptech.glide.Glide
import com.google.android.gms.ads.MobileAds
import com.google.android.material.snackbar.Snackbar
import com.rantaz.sgquoteslife.R
import com.meldetro.base.BaseActivity
import com.meldetro.libconn.ConnMain
import com.meldetro.libconn.database.CatRepository
import com.meldetro.libconn.model.Cat
import com.meldetro.libconn.utils.DiffUtilCat
import com.meldetro.libnotif.ScheduleMain
import com.meldetro.libutils.MigrationHelper
import com.meldetro.libutils.PrefsHelper
import com.meldetro.libutils.StaticLib
import com.meldetro.siga.databinding.ActivityCagaBinding

class CagaActivity : BaseActivity() {
    lateinit var prefs: PrefsHelper
    lateinit var repo: CatRepository
    lateinit var binding: ActivityCagaBinding
    lateinit var adapter: CagaActivityAdapter
    /**
     * Lazy, so the extra is read on first use; a missing extra gives false.
     */
    val isCalledFromNotif by lazy { intent.getBooleanExtra("notification_open_new", false) }

    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is true
     * exits.
     */
    var doubleBackToExitPressedOnce = false
    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * the Activity Result API requires; the callback ignores any result.
     */
    val catLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, the order the splash-screen library expects.
        installSplashScreen()
        prefs = PrefsHelper(this)
        // The app_id string resource must parse as an integer, or toInt throws here.
        repo = CatRepository(getString(R.string.app_id).toInt())

        // ads
        if (prefs.read(0, "preferences_version") < 1) {
            // This block runs once, since it ends by storing preferences_version 1 and later
            // launches skip it.
            prefs.write("usercode", generateID3())
            prefs.write("can_show_ads", true)
            prefs.write("date_firstlaunch", System.currentTimeMillis())
            prefs.write("has_click_apprater", false)
            prefs.write(1, "preferences_version")
        }
        // A missing can_show_ads key counts as true, so ads start unless the stored value is
        // false.
        if (prefs.prefs.getBoolean("can_show_ads", true)) MobileAds.initialize(this) {}

        // [LAUNCH]
        prefs.write(prefs.read(0, "launch_count") + 1, "launch_count")
        ConnMain.connInit(this)
        // After more than 168 hours since the stored checkpoint, this reschedules, resets both
        // empty-page strings to "0," and stores a new checkpoint.
        if (StaticLib.ageHours(prefs.prefs.getLong("last_checkpoint_168_time", 0)) > 168) {
            ScheduleMain(this).changeSchedule()
            prefs.write("empty_pages_hot", "0,")
            prefs.write("empty_pages_new", "0,")
            prefs.write("last_checkpoint_168_time", System.currentTimeMillis())
        }

        // night mode
        MigrationHelper.migratePreferences(this)
        // A missing key selects night mode; the mode is set before super.onCreate so the activity
        // is created with it.
        if (prefs.prefs.getBoolean("mode_night", true)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }

        super.onCreate(savedInstanceState)
        // bind the views of activity_caga; the root layout is also stored as its own entry
        val view = layoutInflater.inflate(R.layout.activity_caga, null, false)
        val catList = ViewBindings.findChildViewById<RecyclerView>(view, R.id.cg_cat_list)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.cg_cat_list))
        val rootLayout = view as LinearLayout
        val swipeRefresh = ViewBindings.findChildViewById<SwipeRefreshLayout>(view, R.id.swipe_refresh)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.swipe_refresh))
        binding = ActivityCagaBinding(rootLayout, catList, rootLayout, swipeRefresh)
        setContentView(rootLayout)

        // cats
        val requestManager = Glide.with(this)
        // The adapter passes (action, catId), and this reorders them into catClicked's (catId,
        // catUrl).
        adapter = CagaActivityAdapter(requestManager) { action: String, catId: Int ->
            catClicked(catId, action)
        }
        binding.cgCatList.layoutManager = LinearLayoutManager(this)
        binding.cgCatList.adapter = adapter
        binding.swipeRefresh.setOnRefreshListener { requestCatList() }
        val lastRequestAgeH = StaticLib.ageHours(prefs.prefs.getLong("last_app_cat_request_time", 0))
        repo.selectCatsBySort { catsList ->
            if (catsList.isEmpty() or (lastRequestAgeH > 24)) requestCatList()
            else processCatsData(catsList)
        }

        prefs.write("last_launch_time", System.currentTimeMillis())
        // For "new", the cat id argument is ignored.
        if (isCalledFromNotif) catClicked(0, "new")
    }

    private fun processCatsData(cats: MutableList<Cat>) {
        // prepend an extra Cat entry at the top of the list
        cats.add(0, Cat(view_type = 5))

        // The diff must compare against the old adapter.cats before it is replaced, or both sides
        // would be the same list and no change would be sent.
        val diffResult = DiffUtil.calculateDiff(DiffUtilCat(cats, adapter.cats))
        diffResult.dispatchUpdatesTo(adapter)
        adapter.cats = cats
        // This stops the spinner for both the stored-data path and the fetched-data path.
        binding.swipeRefresh.isRefreshing = false
    }

    fun requestCatList() {
        binding.swipeRefresh.isRefreshing = true
        binding.cgCatList.post {
            repo.getAppCat { catPage ->
                if (catPage.success) {
                    // On success the list is read again from the repository rather than taken from
                    // catPage.
                    repo.selectCatsBySort { listEntity ->
                        processCatsData(listEntity)
                        // The time is stored only after a successful fetch, so a failed one is
                        // retried on the next launch.
                        prefs.write("last_app_cat_request_time", System.currentTimeMillis())
                    }
                } else {
                    showToast(catPage.message)
                    // Failure stops the spinner here because processCatsData is never reached.
                    binding.swipeRefresh.isRefreshing = false
                }
            }
        }
    }

    fun catClicked(catId: Int, catUrl: String) {
        Log.d("catClicked", "%s, %d".format(catUrl, catId))
        val intent = Intent(this, CgCatActivity::class.java)
        when (catUrl) {
            "new" -> {
                intent.putExtra("title", "New")
                intent.putExtra("sort", "new")
                intent.putExtra("cat_id", 0)
            }
            "fav" -> {
                intent.putExtra("title", "Favorite")
                intent.putExtra("sort", "fav")
                intent.putExtra("cat_id", 0)
            }
            else -> {
                // An id not in the list returns without launching anything.
                val cat = adapter.cats.firstOrNull { it.cat_id == catId } ?: return
                intent.putExtra("title", cat.title)
                intent.putExtra("sort", "hot")
                intent.putExtra("cat_id", cat.id)
            }
        }

        catLauncher.launch(intent)
    }

    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            return
        }
        doubleBackToExitPressedOnce = true
        Snackbar.make(binding.rootLayout, getString(R.string.exit_confirmation), Snackbar.LENGTH_SHORT).show()
        Handler(Looper.getMainLooper()).postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
    }
}
