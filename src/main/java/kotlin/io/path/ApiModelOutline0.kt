/*
 * Forwards each call to exactly one framework or Material component method. The arguments pass
 * through unchanged and the wrapped method's result comes back. Members are exposed as JVM static
 * methods on a stateless object, so they can be called in any order.
 */
package kotlin.io.path

// Static wrappers that call the given framework or library method directly.
object ApiModelOutline0 {
  /**
   * Creates a new ResourcesLoader on every call; nothing is cached or reused.
   */
  @JvmStatic
  fun createResourcesLoader() = android.content.res.loader.ResourcesLoader()
  @JvmStatic
  fun getAutofillId(mThis: com.google.android.material.textfield.TextInputLayout) = mThis.getAutofillId()
  /**
   * The string becomes the exception's file argument, with no other file or reason set.
   */
  @JvmStatic
  fun createFileSystemException(file: String) = java.nio.file.FileSystemException(file)
  /**
   * Has no side effects and returns Unit.
   */
  @JvmStatic
  fun doNothing() {}
  @JvmStatic
  fun setKeyboardNavigationCluster(mThis: com.google.android.material.appbar.AppBarLayout, boolean: Boolean) = mThis.setKeyboardNavigationCluster(boolean)
  @JvmStatic
  fun setOutlineAmbientShadowColor(mThis: com.google.android.material.bottomappbar.BottomAppBar, color: Int) = mThis.setOutlineAmbientShadowColor(color)
  @JvmStatic
  fun setDefaultFocusHighlightEnabled(mThis: com.google.android.material.navigation.NavigationBarItemView, boolean: Boolean) = mThis.setDefaultFocusHighlightEnabled(boolean)
  /**
   * The four offsets reach the search bar in the order they were given.
   */
  @JvmStatic
  fun setHandwritingBoundsOffsets(mThis: com.google.android.material.search.SearchBar, float: Float, float2: Float, float3: Float, float4: Float) = mThis.setHandwritingBoundsOffsets(float, float2, float3, float4)
  @JvmStatic
  fun setHandwritingDelegatorCallback(mThis: com.google.android.material.search.SearchBar, runnable: Runnable) = mThis.setHandwritingDelegatorCallback(runnable)
  /**
   * The int is forwarded as the autofill flags, and the text input layout fills in the given
   * ViewStructure itself.
   */
  @JvmStatic
  fun onProvideAutofillStructure(mThis: com.google.android.material.textfield.TextInputLayout, viewStructure: android.view.ViewStructure, int: Int) = mThis.onProvideAutofillStructure(viewStructure, int)
  @JvmStatic
  fun doNothingElse() {}
  @JvmStatic
  fun setOutlineSpotShadowColor(mThis: com.google.android.material.bottomappbar.BottomAppBar, color: Int) = mThis.setOutlineSpotShadowColor(color)
  @JvmStatic
  fun onProvideAutofillVirtualStructure(mThis: com.google.android.material.textfield.TextInputLayout, viewStructure: android.view.ViewStructure, int: Int) = mThis.onProvideAutofillVirtualStructure(viewStructure, int)
}
