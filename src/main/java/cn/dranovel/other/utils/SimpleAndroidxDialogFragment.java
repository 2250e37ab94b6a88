package cn.dranovel.other.utils;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the androidx dialog fragments in this package.
 */
public class SimpleAndroidxDialogFragment extends DialogFragment {
}
