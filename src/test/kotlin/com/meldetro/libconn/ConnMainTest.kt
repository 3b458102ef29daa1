/*
 * Checks the static helpers and thread factories of ConnMain on real views in a Material theme. It
 * covers the corner treatment chosen for a number, the hint copied to an EditorInfo, transition
 * visibility, elevation pushed into a MaterialShapeDrawable, the GetHash.md5 format, and the
 * single-thread executors returned by zza and zzb.
 */
package com.meldetro.libconn

import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.shape.CutCornerTreatment
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.RoundedCornerTreatment
import androidx.appcompat.widget.WithHint
import com.meldetro.siga.utils.GetHash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.ThreadPoolExecutor

@RunWith(RobolectricTestRunner::class)
class ConnMainTest {
    /**
     * The Material theme supplies the attributes that createWithElevationOverlay reads, so the
     * drawable's overlay follows the comment's setting.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.rantaz.sgquoteslife.R.style.Theme_MaterialComponents) // dark: elevation overlays on

    @Test
    fun staticHelpersFollowTheirRules() {
        // Only 1 gives a cut corner; 0 and 7 both give rounded corners, so every other value
        // tested falls back to rounding.
        assertTrue(ConnMain.createCornerTreatment(1) is CutCornerTreatment)
        assertTrue(ConnMain.createCornerTreatment(0) is RoundedCornerTreatment)
        assertTrue(ConnMain.createCornerTreatment(7) is RoundedCornerTreatment)

        // The hint comes from the nearest WithHint ancestor, and an existing hint stays.
        val layout = object : FrameLayout(context), WithHint { override fun getHint() = "Search" }
        // The middle layout has no hint, so the lookup must walk past it to the outer WithHint
        // layout.
        val middle = FrameLayout(context).also { layout.addView(it) }
        val view = View(context).also { middle.addView(it) }
        val info = EditorInfo()
        ConnMain.onCreateInputConnection(view, info, BaseInputConnection(view, false))
        assertEquals("Search", info.hintText.toString())
        val kept = EditorInfo().apply { hintText = "Own" }
        ConnMain.onCreateInputConnection(view, kept, BaseInputConnection(view, false))
        assertEquals("Own", kept.hintText.toString())
        val noConnection = EditorInfo()
        // With a null connection the EditorInfo is left alone, so hintText stays null.
        ConnMain.onCreateInputConnection(view, noConnection, null)
        assertEquals(null, noConnection.hintText)

        // Only the visibility bits change.
        view.isClickable = true
        // INVISIBLE must reach the view's visibility while isClickable, set just before, stays
        // true.
        ConnMain().setTransitionVisibility(view, View.INVISIBLE)
        assertEquals(View.INVISIBLE, view.visibility)
        assertTrue(view.isClickable)

        // The elevations of all ancestors reach the background when overlays are on.
        val drawable = MaterialShapeDrawable.createWithElevationOverlay(context)
        view.background = drawable
        // The value is expected on the background drawable's elevation.
        ConnMain.setElevation(view, 3f)
        assertEquals(3f, drawable.elevation)
        middle.elevation = 2f
        layout.elevation = 5f
        // The parent elevation is the sum over the ancestors only: middle 2 plus layout 5 gives 7,
        // and the view's own 3 is not included.
        ConnMain.setParentAbsoluteElevation(view)
        assertEquals(7f, drawable.parentAbsoluteElevation)

        // md5 returns the digest as 32 uppercase hex characters.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", GetHash.md5("abc"))
        assertEquals("0CC175B9C0F1B6A831C399E269772661", GetHash.md5("a"))
    }

    @Test
    fun executorsRunOnOneThreadOfTheGivenFactory() {
        // Three tasks all report the name "pool-given", so every task runs on a thread made by the
        // given factory, and the result is not a ThreadPoolExecutor.
        val executor = ConnMain().zzb({ Thread(it, "pool-given") }, 0)
        val names = (1..3).map { executor.submit<String> { Thread.currentThread().name }.get() }.toSet()
        assertEquals(setOf("pool-given"), names)
        assertFalse(executor is ThreadPoolExecutor)
        val other = ConnMain().zza(0)
        // Three tasks on zza's executor report one thread name, so they all share one thread.
        assertEquals(1, (1..3).map { other.submit<String> { Thread.currentThread().name }.get() }.toSet().size)
    }
}
