/*
 * Mutable LiveData fixed to Boolean values, adding no behavior of its own.
 */
package app.flags;

import androidx.lifecycle.MutableLiveData;

public final class BooleanLiveData extends MutableLiveData<Boolean> {
}
