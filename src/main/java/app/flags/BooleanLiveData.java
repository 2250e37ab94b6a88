package app.flags;

import androidx.lifecycle.a0_2;

/**
 * Fixes the type argument to Boolean so users need no generic parameter.
 */
public final class BooleanLiveData extends a0_2<Boolean> {
}
