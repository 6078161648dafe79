/*
 * Shows the editing history as a vertical timeline whose entries read "N. name", where entry 1 is
 * the original image and the one entry marked COMPLETED is the current image. Tapping another
 * entry asks for confirmation, then confirmUndo rebuilds that state: it restores a copy of the
 * original directly, or it runs an AlgorithmLauncher task whose processFinish callback updates the
 * list and MainActivity.mainIMG. The fragment shares static state with MainActivity: history,
 * mainIMG, PROCESS_ON_BACKGROUND and backgroundTask. updateFragment reads the last algorithm from
 * history, so history must already hold the newest step when it is called.
 */
package fr.ralvilia.imageprocessing.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import fr.ralvilia.imageprocessing.MainActivity;
import fr.ralvilia.imageprocessing.R;
import fr.ralvilia.imageprocessing.core.Image;
import fr.ralvilia.imageprocessing.utils.AlgorithmLauncher;
import fr.ralvilia.imageprocessing.utils.History;
import fr.ralvilia.imageprocessing.views.timeline.RecyclerOnItemClickListener;
import fr.ralvilia.imageprocessing.views.timeline.TimeLineAdapter;
import fr.ralvilia.imageprocessing.views.timeline.TimeLineModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class HistoryFragment extends Fragment implements AlgorithmLauncher.ProcessResponse {

    private Activity relativeActivity;
    RecyclerView recyclerView;
    RecyclerOnItemClickListener listener;
    /**
     * The number before the first dot of each message is the entry's 1-based position, and askUndo
     * parses it back.
     */
    private List<TimeLineModel> dataList = new ArrayList<>();
    /**
     * Holds the list position chosen in confirmUndo, because processFinish runs later and must
     * mark that same entry COMPLETED.
     */
    private int retrieve_index;

    // Required empty public constructor
    public HistoryFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for dialogs and toasts, and cast to MainActivity to reach its loader.
        if (context instanceof Activity){
            this.relativeActivity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.fragment_history, container, false);

        recyclerView = (RecyclerView) fragView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);

        listener = new RecyclerOnItemClickListener() {
            @Override
            public void onItemClick(TimeLineModel item) {
                askUndo(item);
            }
        };

        // Start the timeline with the original image only
        setInitialDataList();
        // A recreated activity keeps its history, so its steps are listed again.
        String[] steps = MainActivity.history.getAlgoFromOriginToIndex(MainActivity.history.getSize());
        // Steps are numbered from 2 because entry 1 is the original; with two recorded steps A and
        // B the list is "1. Original", "2. A", "3. B".
        for (int i = 0; i < steps.length; i++)
            dataList.add(new TimeLineModel((i + 2) + ". " + steps[i], TimeLineModel.OrderStatus.ACTIVE));
        // With no steps, the original stays INACTIVE and no entry is COMPLETED, so getActualNode
        // falls back to 1.
        if (steps.length > 0) resetStatus(MainActivity.history.getPositionPointer());
        TimeLineAdapter mTimeLineAdapter = new TimeLineAdapter(dataList, listener);
        recyclerView.setAdapter(mTimeLineAdapter);

        return fragView;
    }

    private void setInitialDataList() {
        dataList.clear();
        dataList.add(new TimeLineModel("1. Original", TimeLineModel.OrderStatus.INACTIVE));
    }

    // Gives the number corresponding to the actual state of the image
    private int getActualNode(){
        // Returns the 1-based number of the COMPLETED entry; if there is none, it returns the
        // history size plus one, which is the newest entry.
        for (int i = 0; i < dataList.size(); i++){
            if (dataList.get(i).getStatus() == TimeLineModel.OrderStatus.COMPLETED) return (i+1);
        }
        return (MainActivity.history.getSize() + 1);
    }

    // Status of node
    private void resetStatus(int index){
        // All entries become ACTIVE, the original becomes INACTIVE unless it is the selected
        // entry, and the selected entry becomes COMPLETED. For index 2 the statuses are INACTIVE,
        // ACTIVE, COMPLETED, then ACTIVE for the rest.
        for (int i = 0; i < dataList.size(); i++) dataList.get(i).setStatus(TimeLineModel.OrderStatus.ACTIVE);
        if (index != 0) dataList.get(0).setStatus(TimeLineModel.OrderStatus.INACTIVE);
        dataList.get(index).setStatus(TimeLineModel.OrderStatus.COMPLETED);
    }

    // Refresh the list of history
    public void updateFragment(){
        // Counts the original plus each recorded step, so a value of 1 means the history is empty
        // and the list goes back to the original alone.
        int size_history = MainActivity.history.getSize() + 1;
        boolean init = (size_history == 1);

        if (init) setInitialDataList();
        else {
            int actualNode = getActualNode();
            int dataListSize = dataList.size() + 1;
            // True when the user has stepped back, so the steps after the current node are dropped
            // before the new one is added. With 4 entries and node 2, the sum 2 < 5 holds, entries
            // 1 and 2 are kept and the new step is numbered 3.
            boolean overrideHistory = (actualNode < dataListSize);
            if (overrideHistory){
                dataList = dataList.subList(0, actualNode);
                dataListSize = dataList.size() + 1;
            }

            // Without an override the number is the history size plus one; with 3 recorded steps
            // the new entry reads "4. name".
            int indexForAdd = (overrideHistory) ? dataListSize : size_history;
            String strForAdd = indexForAdd + ". " + MainActivity.history.getLastAlgo();
            dataList.add(new TimeLineModel(strForAdd, TimeLineModel.OrderStatus.ACTIVE));

            // The step just added becomes the current, COMPLETED entry.
            resetStatus(dataList.size() - 1);
        }

        recyclerView.setAdapter(new TimeLineAdapter(dataList, listener));
    }

    public void askUndo(TimeLineModel model){
        // A message without a numeric prefix makes parseInt throw. Tapping the current entry does
        // nothing.
        final int index = Integer.parseInt(model.getMessage().split("[.]")[0]);
        if (index == getActualNode()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(relativeActivity);
        builder.setTitle(getResources().getString(R.string.undo) + model.getMessage())
            .setPositiveButton(R.string.validate, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Converts the 1-based list number to a 0-based list index, so "1. Original"
                    // gives 0 and "3. X" gives 2.
                    confirmUndo(index - 1);
                    recyclerView.setAdapter(new TimeLineAdapter(dataList, listener));
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            })
            .show();
    }

    private void confirmUndo(int index){
        // While a job runs, the request is refused with a toast and neither the list nor the
        // history changes.
        if (MainActivity.PROCESS_ON_BACKGROUND){
            String text = getResources().getString(R.string.wait_treatment);
            Toast toast = Toast.makeText(relativeActivity, text, Toast.LENGTH_SHORT);
            toast.show();
        }
        else{
            retrieve_index = index;
            History hist = MainActivity.history;
            Image image;
            String[] algoParam;

            // Index 0 runs no algorithm: a mutable copy of the original bitmap becomes mainIMG, so
            // later edits change the copy and not the bitmap held by history.
            if (index == 0){
                resetStatus(retrieve_index);
                Image base_img = hist.getOriginal();
                Bitmap base_bmp = base_img.getBmp();
                MainActivity.mainIMG = new Image(base_bmp.copy(base_bmp.getConfig(), true), base_img.getColorType());
                MainActivity.informImageRecovering();
            }
            else {
                int current_index = MainActivity.history.getPositionPointer();
                // Moving forward applies only the steps between the pointer and the target to the
                // current image. Moving back replays the steps from the start on a fresh copy of
                // the original, for example with pointer 2 and target 1.
                if (index > current_index) {
                    algoParam = hist.getAlgoFromCurrentToIndex(index);
                    image = MainActivity.mainIMG;
                } else {
                    algoParam = hist.getAlgoFromOriginToIndex(index);
                    Image base_img = hist.getOriginal();
                    Bitmap base_bmp = base_img.getBmp();
                    image = new Image(base_bmp.copy(base_bmp.getConfig(), true), base_img.getColorType());
                }

                AlgorithmLauncher.TaskParams params = new AlgorithmLauncher.TaskParams(image, algoParam);
                ((MainActivity) relativeActivity).getLoader().setVisibility(View.VISIBLE);
                // The flag is set before the task starts so that further undo requests are refused
                // until processFinish clears it.
                MainActivity.PROCESS_ON_BACKGROUND = true;

                AlgorithmLauncher task = new AlgorithmLauncher();
                MainActivity.backgroundTask  = task;
                task.delegate = this;
                task.execute(params);
            }
            // This runs as soon as the task has been started, not when it finishes, so the history
            // pointer moves before the new image arrives.
            hist.backTo(index);
        }
    }

    // ProcessResponse implementation
    @Override
    public void processFinish(Image.TupleImageColorType output) {
        // Uses the index saved by confirmUndo, not the history pointer.
        resetStatus(retrieve_index);
        recyclerView.setAdapter(new TimeLineAdapter(dataList, listener));

        ((MainActivity) relativeActivity).getLoader().setVisibility(View.GONE); //disabling loading spinner
        MainActivity.mainIMG = new Image(output.getBmp(), output.getColorType());
        MainActivity.informImageRecovering();

        // A background job is over
        MainActivity.PROCESS_ON_BACKGROUND = false;
        // Clearing the stored task together with the flag lets the next undo start.
        MainActivity.backgroundTask = null;
    }
}
