/*
 * Chessboard contract: apply a Chess update, and read or reset the local player's perspective.
 */
package com.bribemex.kisslive.ui.view;

import com.bribemex.kisslive.model.Chess;

import org.jetbrains.annotations.NotNull;

public interface ILudoChessboard {
    public void set(@NotNull Chess source);

    public boolean resetMyPerspective(int perspective);

    public int getMyPerspective();
}
