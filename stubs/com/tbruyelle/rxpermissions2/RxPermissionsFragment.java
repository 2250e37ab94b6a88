// Stand-in for RxPermissions 2's window-less fragment: runs the system permission request and hands each answer back in turn.
package com.tbruyelle.rxpermissions2;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import java.util.ArrayDeque;
import java.util.Map;

public class RxPermissionsFragment extends Fragment {
    interface Answer {
        void onResult(boolean granted);
    }

    private static final class Pending {
        final String[] permissions;
        final Answer answer;

        Pending(String[] permissions, Answer answer) {
            this.permissions = permissions;
            this.answer = answer;
        }
    }

    private final ArrayDeque<Pending> queue = new ArrayDeque<>();
    private final ActivityResultLauncher<String[]> launcher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);

    /** Requests run one after another; each answer is true only when all its permissions were granted. */
    void request(String[] permissions, Answer answer) {
        queue.add(new Pending(permissions, answer));
        if (queue.size() == 1) {
            launcher.launch(permissions);
        }
    }

    private void onResult(Map<String, Boolean> result) {
        Pending done = queue.poll();
        if (done != null) {
            boolean granted = true;
            for (String permission : done.permissions) {
                granted &= Boolean.TRUE.equals(result.get(permission));
            }
            done.answer.onResult(granted);
        }
        Pending next = queue.peek();
        if (next != null) {
            launcher.launch(next.permissions);
        }
    }
}
