/*
 * Piece actions: show at a cell, animate a move with an optional listener, shift by row/column
 * offsets and reset them, and toggle selectability.
 */
package com.bribemex.kisslive.ui.view;

import org.jetbrains.annotations.Nullable;

public interface ChessAction {
    void show(int row, int column);

    void move(int sourceRow, int sourceColumn, int targetRow, int targetColumn, @Nullable LudoChessView.ChessMoveListener moveListener);

    void offset(int rowOff, int colOff);

    void resetOffset();

    void selectable(boolean b);
}
