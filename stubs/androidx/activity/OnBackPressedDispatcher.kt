// Stand-in for activity-ktx's OnBackPressedDispatcherKt (not served to this build; the pom has androidx.activity:activity
// alone): the addCallback extension that android-image-cropper's CropImageActivity calls.
@file:JvmName("OnBackPressedDispatcherKt")

package androidx.activity

import androidx.lifecycle.LifecycleOwner

/** Adds a callback that runs [onBackPressed] on a back press, tied to [owner]'s lifecycle when one is given. */
fun OnBackPressedDispatcher.addCallback(
    owner: LifecycleOwner? = null,
    enabled: Boolean = true,
    onBackPressed: OnBackPressedCallback.() -> Unit,
): OnBackPressedCallback {
    val callback = object : OnBackPressedCallback(enabled) {
        override fun handleOnBackPressed() = onBackPressed()
    }
    if (owner != null) addCallback(owner, callback) else addCallback(callback)
    return callback
}
