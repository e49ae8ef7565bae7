/*
 * Each method forwards one call to a platform or library object, whether a constructor, a property
 * read or write, or a method call, and returns whatever that call returns. Callers reach it
 * through a static entry point. No state is kept between calls, so the methods can be called in
 * any order.
 */
package kotlin.io.path

import android.content.res.loader.ResourcesLoader
import android.view.ViewStructure
import android.view.WindowInsets
import android.view.autofill.AutofillId
import android.view.inspector.InspectionCompanion

import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.search.SearchBar
import com.google.android.material.textfield.TextInputLayout

import java.nio.file.FileSystemException

/** Static wrappers around calls to platform APIs that only exist on newer API levels. */
object `LinkFollowing$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m() = ResourcesLoader()

    @JvmStatic
    fun m(layout: android.widget.FrameLayout) = layout.rootWindowInsets

    @JvmStatic
    fun m(layout: TextInputLayout) = layout.autofillId

    /**
     * Only creates the exception; the caller decides whether to throw it.
     */
    @JvmStatic
    fun m_2() = InspectionCompanion.UninitializedPropertyMapException()

    /**
     * The single-argument constructor stores the string as the file name, not as a reason.
     */
    @JvmStatic
    fun m(message: String?) = FileSystemException(message)

    @JvmStatic
    fun m_3() {}

    /**
     * Sets the ambient shadow colour; the spot shadow is set separately below.
     */
    @JvmStatic
    fun m(bar: BottomAppBar, color: Int) { bar.outlineAmbientShadowColor = color }

    @JvmStatic
    fun m(view: NavigationBarItemView, enabled: Boolean) { view.defaultFocusHighlightEnabled = enabled }

    /**
     * The four offsets are passed on unchanged in start, top, end, bottom order.
     */
    @JvmStatic
    fun m(bar: SearchBar, insetStart: Float, insetTop: Float, insetEnd: Float, insetBottom: Float) { bar.setHandwritingBoundsOffsets(insetStart, insetTop, insetEnd, insetBottom) }

    @JvmStatic
    fun m(bar: SearchBar, callback: Runnable?) { bar.handwritingDelegatorCallback = callback }

    @JvmStatic
    fun m(layout: TextInputLayout, structure: ViewStructure, flags: Int) { layout.onProvideAutofillStructure(structure, flags) }

    @JvmStatic
    fun `m$1`() {}

    @JvmStatic
    fun `m$1`(bar: BottomAppBar, color: Int) { bar.outlineSpotShadowColor = color }

    /**
     * Fills the virtual structure, unlike the earlier overload that fills the view's own
     * structure.
     */
    @JvmStatic
    fun `m$1`(layout: TextInputLayout, structure: ViewStructure, flags: Int) { layout.onProvideAutofillVirtualStructure(structure, flags) }
}
