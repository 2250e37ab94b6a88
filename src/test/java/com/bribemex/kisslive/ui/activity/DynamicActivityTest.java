/*
 * Drives the moment detail screen under Robolectric. Each test signs in, posts a moment through
 * Screens, opens DynamicActivity with the moment's id in the dynamicId extra, acts on its views,
 * then checks the outcome against the backend through DynamicApi or against the latest toast.
 * Calling signIn a second time makes the viewer a different account from the poster, which the
 * report and notice tests rely on. The choose helper picks an entry from an option sheet found by
 * fragment tag, and detail re-reads the moment from the backend instead of trusting what the
 * screen shows.
 */
package com.bribemex.kisslive.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.Screens;
import com.bribemex.kisslive.TestSession;
import com.bribemex.kisslive.model.DynamicEntity;
import com.bribemex.kisslive.model.MultiItemEntity;
import com.bribemex.kisslive.net.apis.DynamicApi;
import com.bribemex.kisslive.net.apis.UserApi;
import com.bribemex.kisslive.net.bean.req.ReqCommentOrReply;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.ui.widget.dialog.CommonBottomOptionsSelectDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The 2000dp-tall screen gives the detail recycler room to lay out the moment, the sort bar and
 * the comment rows together.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class DynamicActivityTest {
    @Test
    public void likesAndCommentsOnAMoment() {
        TestSession.signIn();
        String id = Screens.postMoment("Look at this view");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicActivity.class)
                .putExtra("dynamicId", id).putExtra("isFromCommentClick", true);
        DynamicActivity activity = Robolectric.buildActivity(DynamicActivity.class, intent).setup().get();
        // Both the moment's text and the like area must be present before the click, so the tap
        // lands on a bound view.
        assertTrue(TestSession.idleUntil(() -> Screens.text(activity, "Look at this view") != null
                && activity.findViewById(R.id.good_amount_layout) != null));
        Screens.aMinuteLater();
        activity.findViewById(R.id.good_amount_layout).performClick();
        // The like is checked on the backend's copy of the moment, fetched fresh through detail,
        // not on the counter shown on screen.
        assertTrue(TestSession.idleUntil(() -> detail(id).getGoodAmount() == 1));

        Screens.idleFor(500);
        ((EditText) activity.findViewById(R.id.comment_edit)).setText("Wonderful!");
        activity.findViewById(R.id.send_button).performClick();
        RecyclerView list = activity.findViewById(R.id.detail_recycler);
        assertTrue(TestSession.idleUntil(() -> list.getAdapter().getItemCount() == 3)); // the moment, the sort bar, the comment
        // Scrolling to position 2 makes the recycler bind the comment row, so its text can be
        // found among the shown views.
        list.scrollToPosition(2);
        assertTrue(TestSession.idleUntil(() -> Screens.text(list, "Wonderful!") != null));
        // Reads the first comment of the first page returned for the moment, with both optional
        // arguments left null, to confirm the text reached the backend as typed.
        assertEquals("Wonderful!", TestSession.await(DynamicApi.INSTANCE.getCommentList(id, null, null)).values().get(0)
                .getResultList().get(0).getTextContent());
    }

    @Test
    public void reportsSomeoneElsesMoment() {
        TestSession.signIn();
        String id = Screens.postMoment("Buy cheap followers here");
        TestSession.signIn(); // another account looks at it

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicActivity.class).putExtra("dynamicId", id);
        DynamicActivity activity = Robolectric.buildActivity(DynamicActivity.class, intent).setup().get();
        assertTrue(TestSession.idleUntil(() -> activity.findViewById(R.id.more_image) != null));
        Screens.aMinuteLater();
        activity.findViewById(R.id.more_image).performClick();
        // The more button opens a sheet under the tag "report"; picking the report entry opens the
        // reason sheet, which this path finds under the tag "see".
        choose(activity, "report", activity.getString(R.string.report));
        choose(activity, "see", activity.getString(R.string.dynamic_report_Illegal));
        // String.valueOf turns a missing toast into "null", so the comparison keeps failing,
        // without throwing, until the success toast appears.
        assertTrue(TestSession.idleUntil(() -> activity.getString(R.string.successfully).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
    }

    @Test
    public void reportFromTheMoreSheetOffersTheReasons() {
        TestSession.signIn();
        String id = Screens.postMoment("Free gold, send me your password");
        TestSession.signIn();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicActivity.class).putExtra("dynamicId", id);
        DynamicActivity activity = Robolectric.buildActivity(DynamicActivity.class, intent).setup().get();
        assertTrue(TestSession.idleUntil(() -> activity.findViewById(R.id.more_image) != null));
        // Calls the more-sheet handler directly with a text-type item whose title is the report
        // string, skipping the tap on the sheet itself; the colour strings and flags only describe
        // how such an item is drawn.
        new MoreClickOptionHandler(activity, detail(id)).invoke(new MultiItemEntity(CommonBottomOptionsSelectDialog.Companion.getTEXT_TYPE(),
                new CommonBottomOptionsSelectDialog.CommonItemData(activity.getString(R.string.report), "#FFFFFF", "#FFFFFF", "#E3E7EE", "#2896EE", false, false, false)));
        // Reached this way, the reasons sheet appears under the tag "report", unlike the path
        // through the more button.
        choose(activity, "report", activity.getString(R.string.dynamic_report_safety));
        assertTrue(TestSession.idleUntil(() -> activity.getString(R.string.successfully).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
    }

    @Test
    public void aCommentShowsInTheOwnersMomentNotices() {
        RespLogin owner = TestSession.signIn();
        String id = Screens.postMoment("Grandma's couscous is ready");
        TestSession.signIn();
        // Gives the commenting account the nickname that the owner's notice row is later expected
        // to show.
        TestSession.await(UserApi.updateSelfInfo(null, "Yasmin", null, null, null, null, null));
        ReqCommentOrReply comment = new ReqCommentOrReply();
        comment.getOptions().setDynamicId(id);
        comment.getOptions().setContent("Keep a bowl for me!");
        TestSession.await(DynamicApi.INSTANCE.commentDynamic(comment)).assertNoErrors();
        // Switches back to the poster, whose notices should hold the other account's comment.
        MainScreen.signInAs(owner);

        ActivityController<DynamicMessageActivity> notices = Robolectric.buildActivity(DynamicMessageActivity.class).setup();
        RecyclerView list = notices.get().findViewById(R.id.rv);
        assertTrue(TestSession.idleUntil(() -> list.getChildCount() > 0));
        View row = list.getChildAt(0);
        assertEquals("Yasmin", ((TextView) row.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("commented: Keep a bowl for me!", ((TextView) row.findViewById(R.id.typeTv)).getText().toString());
        // Only the shape of the time is checked, four-digit year then month, day, hours and
        // minutes, because the actual value depends on when the comment was made.
        assertTrue(((TextView) row.findViewById(R.id.tv_time)).getText().toString().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        // Runs the notice screen through the rest of its lifecycle so it does not outlive the
        // test.
        notices.pause().stop().destroy();
    }

    /** Touches the word of the option with the given text in the shown option sheet. */
    private static void choose(DynamicActivity activity, String tag, String option) {
        // The fragment is added before its view exists, so both must be present before requireView
        // can be called below.
        assertTrue(TestSession.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null));
        RecyclerView options = activity.getSupportFragmentManager().findFragmentByTag(tag).requireView().findViewById(R.id.common_recycler);
        // Waits for the option rows to bind before their text is searched for the option to tap.
        TestSession.idleUntil(() -> options.getChildCount() > 0);
        Screens.tap(Screens.text(options, option));
    }

    private static DynamicEntity detail(String id) {
        // Takes the first value emitted by the detail request and unwraps the moment from it.
        return TestSession.await(DynamicApi.INSTANCE.getDynamicDetail(id)).values().get(0).getDynamicDetail();
    }
}
