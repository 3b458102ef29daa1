/*
 * Groups several helpers in one class: a DBFlow initializer, Material corner and elevation
 * helpers, a hint lookup for input connections, a reflective visibility writer, and executor
 * factories. The companion's two static fields cache the reflective lookup of View.mViewFlags for
 * every instance, so only the first setTransitionVisibility call performs it. Both zza and zzb
 * delegate to zzc with a pool size of 1.
 */
package com.meldetro.libconn

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.appcompat.widget.WithHint
import androidx.core.view.ViewCompat
import com.bumptech.glide.RequestManager
import com.bumptech.glide.manager.RequestManagerTreeNode
import com.google.android.gms.internal.ads.zzfqt
import com.google.android.material.shape.CornerTreatment
import com.google.android.material.shape.CutCornerTreatment
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.RoundedCornerTreatment
import com.raizlabs.android.dbflow.config.FlowConfig
import com.raizlabs.android.dbflow.config.FlowManager
import java.lang.reflect.Field
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class ConnMain() : RequestManagerTreeNode, zzfqt {
    companion object{
        @JvmField
        var sViewFlagsField: Field? = null

        @JvmField
        var sViewFlagsFieldFetched: Boolean = false

        /**
         * Builds a FlowConfig with default settings and registers it with FlowManager;
         * GetAppCatCallback later calls FlowManager.getDatabase, which depends on this setup.
         */
        @JvmStatic
        fun connInit(context: Context) {
            val flowConfig = FlowConfig.builder(context).build()

            FlowManager.init(flowConfig)
        }

        /**
         * Only 1 gives a cut corner; 0 and every other value, such as 5 or -1, give a rounded
         * corner.
         */
        @JvmStatic
        fun createCornerTreatment(cornerFamily: Int): CornerTreatment {
            if (cornerFamily != 0) {
                if (cornerFamily != 1) {
                    return RoundedCornerTreatment()
                }
                return CutCornerTreatment()
            }
            return RoundedCornerTreatment()
        }

        // Copies the hint of the nearest ancestor that has one into the editor info.
        @JvmStatic
        fun onCreateInputConnection(view: View, info: EditorInfo, connection: InputConnection?) {
            // An existing hint is never overwritten, and the walk ends at the first parent that is
            // not a View, leaving the hint null if no WithHint ancestor was found.
            if (connection != null && info.hintText == null) {
                var parent = view.parent
                while (parent is View) {
                    if (parent is WithHint) {
                        info.hintText = parent.hint
                        return
                    }
                    parent = parent.parent
                }
                return
            }
        }

        @JvmStatic
        fun setElevation(view: View, elevation: Float) {
            // A null background or any other drawable type makes this a no-op.
            val background: Drawable? = view.background
            if (background is MaterialShapeDrawable) {
                background.setElevation(elevation)
            }
        }

        @JvmStatic
        fun setParentAbsoluteElevation(view: View) {
            val background: Drawable? = view.background
            if (background is MaterialShapeDrawable) {
                setParentAbsoluteElevation(view, background)
            }
        }

        // Sums the elevation of all ancestor views and hands it to the drawable when overlays are enabled.
        @JvmStatic
        fun setParentAbsoluteElevation(view: View, drawable: MaterialShapeDrawable) {
            if (drawable.isElevationOverlayEnabled) {
                var parent = view.parent
                var parentElevation = 0.0f
                while (parent is View) {
                    // Example: a parent at 4f inside a grandparent at 2f gives 6f; the view's own
                    // elevation is not counted.
                    parentElevation += ViewCompat.getElevation(parent)
                    parent = parent.parent
                }
                // The drawable redraws only when the sum changed, so repeated calls with the same
                // layout cost no redraw.
                drawable.parentAbsoluteElevation = parentElevation
            }
        }
    }

    /**
     * The variant argument is discarded.
     */
    constructor(variant: Int) : this()

    override fun getDescendants(): Set<RequestManager> = emptySet()

    // Writes the visibility bits straight into View.mViewFlags through reflection.
    fun setTransitionVisibility(view: View, visibility: Int) {
        // The flag is set even when the lookup fails, so it is not retried and every later call
        // does nothing.
        if (!sViewFlagsFieldFetched) {
            try {
                sViewFlagsField = View::class.java.getDeclaredField("mViewFlags").also { it.isAccessible = true }
            } catch (e: NoSuchFieldException) {
                Log.i("ViewUtilsBase", "fetchViewFlagsField: ")
            }
            sViewFlagsFieldFetched = true
        }
        val viewFlagsField = sViewFlagsField
        if (viewFlagsField != null) {
            try {
                val flags = viewFlagsField.getInt(view)
                // Keeps the bits outside 0xC and ORs in visibility; flags 0x1D with visibility 0x8
                // give 0x11 or 0x8, which is 0x19.
                sViewFlagsField!!.setInt(view, visibility or (flags and 0xc.inv()))
            } catch (e: IllegalAccessException) {
                // the flags are left unchanged
            }
        }
    }

    /**
     * The type argument is ignored; this asks zzc for a one-thread pool using the default thread
     * factory.
     */
    override fun zza(type: Int): ExecutorService {
        return zzc(1, Executors.defaultThreadFactory(), 2)
    }

    override fun zzb(factory: ThreadFactory, type: Int): ExecutorService {
        return zzc(1, factory, 1)
    }

    // Fixed-size pool whose idle core threads time out after 60 seconds.
    override fun zzc(poolSize: Int, factory: ThreadFactory, type: Int): ExecutorService {
        // Core and maximum size are equal and the queue is unbounded, so extra tasks wait instead
        // of starting threads.
        val executor = ThreadPoolExecutor(poolSize, poolSize, 60L, TimeUnit.SECONDS, LinkedBlockingQueue<Runnable>(),
                factory)
        // Even core threads exit after 60 idle seconds, so an unused pool holds no threads.
        executor.allowCoreThreadTimeOut(true)
        return Executors.unconfigurableExecutorService(executor)
    }
}
