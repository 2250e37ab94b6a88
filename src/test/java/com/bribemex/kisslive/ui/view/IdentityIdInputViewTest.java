/*
 * Checks the pretty-id input's reports as its text grows past the item's length of 4. Each edit is
 * recorded as an "incomplete" or "complete <id>" event. The test expects "88" to report
 * incomplete, while both "8888" and the six-digit "888888" report complete with the id 8888.
 */
package com.bribemex.kisslive.ui.view;

import static org.junit.Assert.assertEquals;


import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pretty-id input of the bag: reports the id once it has the item's length, and every shorter edit. */
@RunWith(RobolectricTestRunner.class)
public class IdentityIdInputViewTest {

    @Test
    public void reportsCompleteOnlyAtTheItemsLength() {
        IdentityIdInputView input = new IdentityIdInputView(RuntimeEnvironment.getApplication());
        List<String> events = new ArrayList<>();
        // The length is set before the listeners, so every edit below is measured against 4.
        input.setMaxLengthNew(4);
        input.setOnInputComplete(id -> { events.add("complete " + id); return kotlin.Unit.INSTANCE; });
        input.setOnInputNotComplete(() -> { events.add("incomplete"); return kotlin.Unit.INSTANCE; });

        input.setText("88");
        input.setText("8888");
        input.setText("888888");

        // The third event still reads 8888, so text longer than the length reports only its first
        // four digits.
        assertEquals(List.of("incomplete", "complete 8888", "complete 8888"), events);
    }
}
