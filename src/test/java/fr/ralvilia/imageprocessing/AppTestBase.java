package fr.ralvilia.imageprocessing;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts MainActivity as a user would and drives its views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() {
        MainActivity.PROCESS_ON_BACKGROUND = false;
        MainActivity.backgroundTask = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lets the main looper run until no filter or replay is running (60 s at most). */
    protected void waitForTask() throws InterruptedException {
        for (int i = 0; i < 6000 && MainActivity.PROCESS_ON_BACKGROUND; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertFalse("the task did not finish", MainActivity.PROCESS_ON_BACKGROUND);
    }

    protected Dialog openSheet() {
        click(R.id.display_algo_button);
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the sheet, picks the filter's row and clicks the given button of the sheet. */
    protected void pickInSheet(String algorithm, int buttonId) {
        Dialog sheet = openSheet();
        ListView list = sheet.findViewById(R.id.list_algorithm);
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++)
            names[i] = (String) list.getAdapter().getItem(i);
        shadowOf(list).performItemClick(Arrays.asList(names).indexOf(algorithm));
        sheet.findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected void launch(String algorithm) throws InterruptedException {
        pickInSheet(algorithm, R.id.launch_algo_button);
        waitForTask();
    }

    /** Taps a row of the History tab's timeline. */
    protected void tapHistoryRow(int position) {
        RecyclerView timeline = view(R.id.recyclerView);
        timeline.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        timeline.layout(0, 0, 480, 4000);
        timeline.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Each row of a list as its adapter binds it: the texts of the given views, space-separated. */
    protected List<String> rows(RecyclerView list, int... textIds) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            StringBuilder row = new StringBuilder();
            for (int id : textIds)
                row.append(row.length() == 0 ? "" : " ").append(((TextView) holder.itemView.findViewById(id)).getText());
            rows.add(row.toString());
        }
        return rows;
    }

    /** The rows of the History tab, as shown. */
    protected List<String> historyRows() {
        return rows((RecyclerView) view(R.id.recyclerView), R.id.timeline_message);
    }

    /** Clicks a button (DialogInterface.BUTTON_POSITIVE or _NEGATIVE) of the dialog on screen. */
    protected void answerDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected String string(int id) {
        return activity.getString(id);
    }
}
