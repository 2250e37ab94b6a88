/*
 * Implements all three TextWatcher callbacks as empty bodies, so an instance or subclass handles
 * only the callbacks it overrides.
 */
package com.bribemex.kisslive.ui.view;

import android.text.Editable;
import android.text.TextWatcher;

import org.jetbrains.annotations.Nullable;

public class TextChanged implements TextWatcher{

    @Override
    public void beforeTextChanged(@Nullable CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(@Nullable CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(@Nullable Editable editable) {

    }
}
