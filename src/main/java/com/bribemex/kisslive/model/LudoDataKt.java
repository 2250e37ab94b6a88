/*
 * Static helpers for the view linked to a Ludo chess piece. clearView detaches the view and
 * forgets it; ensureView attaches the given view only when none is set. Both accept null and
 * return the same chess object.
 */
package com.bribemex.kisslive.model;

import android.view.ViewGroup;
import android.view.ViewParent;

import com.bribemex.kisslive.ui.view.LudoChessView;

import org.jetbrains.annotations.Nullable;

/**
 * Ludo 公共数据类型扩展。
 */
public final class LudoDataKt {

    //移除自展示的view
    @Nullable
    public static final Chess clearView(@Nullable Chess chess) {
        ViewParent parent;
        if (chess != null) {
            LudoChessView view = chess.getView();
            if (view != null && (parent = view.getParent()) != null) {
                // A parent that is not a ViewGroup cannot remove the view, so the view stays where
                // it is. The chess piece's reference is still cleared below.
                if (!(parent instanceof ViewGroup)) {
                    parent = null;
                }
                ViewGroup viewGroup = (ViewGroup) parent;
                if (viewGroup != null) {
                    viewGroup.removeView(view);
                }
            }
        }
        if (chess != null) {
            chess.setView(null);
        }
        return chess;
    }

    //如果view未设置、设置传入的 view
    @Nullable
    public static final Chess ensureView(@Nullable Chess chess, @Nullable LudoChessView ludoChessView) {
        // A view that is already set is kept, and the argument is ignored in that case.
        if ((chess != null ? chess.getView() : null) == null && chess != null) {
            chess.setView(ludoChessView);
        }
        return chess;
    }
}
