/*
 * Fragment base that parses its arguments once in onCreate through the overridable parseArguments,
 * whose default accepts everything, and remembers the result.
 */
package cn.dranovel.other.views;

import android.os.Bundle;

import androidx.fragment.app.Fragment;


import org.jetbrains.annotations.NotNull;

public class SimpleBaseFragment extends Fragment {

    private boolean isArgumentsValid;

    protected boolean parseArguments() {
        return true;
    }

    protected boolean isDialogInvalid() {
        // Also true before onCreate runs, since the flag starts as false.
        return !isArgumentsValid;
    }

    //-----------------------------------------------------------------------------------------
    // Fragment 生命周期
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isArgumentsValid = parseArguments();
    }
}
