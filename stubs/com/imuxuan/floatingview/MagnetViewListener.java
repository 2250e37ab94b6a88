// Stand-in for FloatingView's MagnetViewListener: told when the floating view is tapped or removed.
package com.imuxuan.floatingview;

public interface MagnetViewListener {
    void onRemove(FloatingMagnetView magnetView);

    void onClick(FloatingMagnetView magnetView);
}
