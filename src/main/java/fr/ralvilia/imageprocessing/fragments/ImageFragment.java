/*
 * Shows the shared current image (MainActivity.mainIMG) in a zoomable view and lets the user
 * either run an image algorithm on it or draw on it. A button opens a bottom sheet whose list
 * holds the RGB or grey-scale algorithm names, depending on the image's color type. Picking an
 * item sets selectedAlgorithm, which the sheet's launch and info buttons read. Launching starts
 * one AlgorithmLauncher task, guarded by MainActivity's static PROCESS_ON_BACKGROUND flag, and
 * processFinish receives its result. The sheet's draw button toggles between zooming and a drawing
 * layer with a color palette, erase and apply buttons; relativeActivity must be set by onAttach
 * before any of this runs.
 */
package fr.ralvilia.imageprocessing.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import fr.ralvilia.imageprocessing.MainActivity;
import fr.ralvilia.imageprocessing.R;
import fr.ralvilia.imageprocessing.core.Image;
import fr.ralvilia.imageprocessing.core.Image.ColorType;
import fr.ralvilia.imageprocessing.core.Image.TupleImageColorType;
import fr.ralvilia.imageprocessing.utils.AlgorithmLauncher;
import fr.ralvilia.imageprocessing.utils.AlgorithmLauncher.TaskParams;
import fr.ralvilia.imageprocessing.views.DrawView;
import fr.ralvilia.imageprocessing.views.ZoomView;

import java.util.ArrayList;

import static fr.ralvilia.imageprocessing.MainActivity.PROCESS_ON_BACKGROUND;
import static fr.ralvilia.imageprocessing.MainActivity.backgroundTask;
import static fr.ralvilia.imageprocessing.MainActivity.launchAlgorithm;
import static fr.ralvilia.imageprocessing.MainActivity.mainIMG;
import static fr.ralvilia.imageprocessing.core.Image.ColorType.RGB;

public class ImageFragment extends Fragment implements AlgorithmLauncher.ProcessResponse {
  /**
   * False means zoom mode. changeActionButton flips it, and setAlgorithmButtonListener reads it to
   * pick the draw button's icon.
   */
  private Boolean drawState = false;
  /**
   * Keeps the name of the running algorithm until processFinish, because selectedAlgorithm is set
   * back to null right after launching.
   */
  private String launchedAlgorithm;
  /**
   * Text of the chosen list item, or null when nothing is chosen. It is reset when the sheet
   * opens, after a launch or info request, and in updateFragment.
   */
  private String selectedAlgorithm;

  // Variables for Views
  private ZoomView mainIV;
  private DrawView drawIV;
  private ImageButton eraseButton;
  private ImageButton applyButton;
  private ArrayList<Button> colorPalette;
  /**
   * Same order as id_button in onCreateView, so a button's index in colorPalette is also its index
   * here.
   */
  final int[] available_color = new int[]{Color.BLACK, Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED};

  // Variables for Dialog show
  private BottomSheetDialog dialog;
  private BottomSheetListView algorithmLV;
  private ArrayAdapter<String> arrayAdapter;
  /**
   * Set in onAttach only when the context is an Activity. It serves as the context for dialogs,
   * toasts and the adapter, and it is cast to MainActivity for the loader.
   */
  private Activity relativeActivity;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof Activity) {
      this.relativeActivity = (Activity) context;
    }
  }

  @Override
  public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View fragView = inflater.inflate(R.layout.fragment_image, container, false);
    mainIV = fragView.findViewById(R.id.mainIV);
    drawIV = fragView.findViewById(R.id.drawIV);
    // Shows the current image, which a recreated activity keeps.
    mainIV.setImageBitmap(mainIMG.getBmp());
    // Button listener
    Button algoButton = fragView.findViewById(R.id.display_algo_button);
    algoButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        showBottomSheetDialog();
      }
    });
    // Button i gets color i, so id_button must list the buttons in the same order as
    // available_color.
    final int NB_COLOR = available_color.length;
    colorPalette = new ArrayList<>();
    colorPalette.ensureCapacity(NB_COLOR);
    int[] id_button = new int[]{R.id.colorBlack, R.id.colorBlue, R.id.colorGreen, R.id.colorYellow, R.id.colorRed};
    for (int i = 0; i < NB_COLOR; i++) {
      Button button = fragView.findViewById(id_button[i]);
      colorPalette.add(button);
      button.setBackgroundColor(available_color[i]);
    }
    // Buttons
    eraseButton = fragView.findViewById(R.id.eraseButton);
    applyButton = fragView.findViewById(R.id.applyButton);
    return fragView;
  }

  /**
   * Called after mainIMG has been replaced; it drops any pending choice and shows the new bitmap.
   */
  public void updateFragment() {
    selectedAlgorithm = null;
    mainIV.setImageBitmap(mainIMG.getBmp());
  }

  /**
   * The sheet view is inflated anew each time, so the list matches the image's current color type
   * and the icon matches drawState. The dialog field always points at the newest sheet, which the
   * buttons dismiss.
   */
  public void showBottomSheetDialog() {
    final View view = getLayoutInflater().inflate(R.layout.algorithm_bottom_sheet_dialog, null);
    selectedAlgorithm = null;
    setCorrespondingAlgorithmList(view);
    setAlgorithmButtonListener(view);
    dialog = new BottomSheetDialog(this.relativeActivity);
    dialog.setContentView(view);
    dialog.show();
  }

  private void setCorrespondingAlgorithmList(View rootView) {
    ColorType colorType = MainActivity.mainIMG.getColorType();
    // If grey-scale img we delete RGB algorithm from ListView
    String[] algorithmList = getResources().getStringArray(colorType == RGB ? R.array.algorithm_rgb : R.array.algorithm_gs);
    algorithmLV = rootView.findViewById(R.id.list_algorithm);
    arrayAdapter = new ArrayAdapter<>(relativeActivity, android.R.layout.simple_list_item_activated_1, algorithmList);
    algorithmLV.setAdapter(arrayAdapter);
    algorithmLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This text serves both as the algorithm name passed to AlgorithmLauncher and as the base
        // of the info resource name.
        selectedAlgorithm = algorithmLV.getItemAtPosition(position).toString();
      }
    });
  }

  private void setAlgorithmButtonListener(View rootView) {
    // Algorithm launching button in BottomSheetDialog
    Button launchButton = rootView.findViewById(R.id.launch_algo_button);
    launchButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (selectedAlgorithm == null) {
          Toast.makeText(relativeActivity, R.string.select_an_algo, Toast.LENGTH_SHORT).show();
        } else {
          // The sheet is dismissed before the task starts, and the choice is cleared afterwards so
          // the next opening needs a fresh pick.
          dialog.dismiss();
          algorithmLaunching();
          selectedAlgorithm = null;
        }
      }
    });
    // Algorithm info button in BottomSheetDialog
    Button infoButton = rootView.findViewById(R.id.info_algo_button);
    infoButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (selectedAlgorithm == null) {
          Toast.makeText(relativeActivity, R.string.select_an_algo, Toast.LENGTH_SHORT).show();
        } else {
          algorithmInformation();
          // Removes the activated highlight so the list matches selectedAlgorithm being null.
          algorithmLV.clearChoices();
          arrayAdapter.notifyDataSetChanged();
          selectedAlgorithm = null;
        }
      }
    });
    // Button with drawIV
    ImageButton actionButton = rootView.findViewById(R.id.drawButton);
    // The icon shows the mode the button switches to: the zoom icon while drawing, the draw icon
    // while zooming.
    if (drawState) {
      actionButton.setImageResource(R.drawable.ic_zoom);
    } else {
      actionButton.setImageResource(R.drawable.ic_draw);
    }
    actionButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        changeActionButton();
        dialog.dismiss();
      }
    });
  }

  /* The following method can change the user interaction with the image: ZoomView to drawIV */
  private void changeActionButton() {
    // Entering drawing mode loads the layer with the current bitmap and attaches fresh listeners.
    // The zoom branch removes these listeners again, so they only act while drawing.
    if (!drawState) { // Drawing
      drawIV.setVisibility(View.VISIBLE);
      drawIV.setImageBitmap(mainIMG.getBmp());
      for (final Button button : colorPalette) {
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // indexOf gives the button's place in the palette, which picks its color; for example,
            // the third button sets Color.GREEN.
            drawIV.paint.setColor(available_color[colorPalette.indexOf(button)]);
          }
        });
      }
      eraseButton.setVisibility(View.VISIBLE);
      applyButton.setVisibility(View.VISIBLE);
      eraseButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          drawIV.clearDraw();
        }
      });
      applyButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // The drawing is applied, through mainIV's image matrix, to the current image's bitmap
          // (or to its mutable copy), which becomes the current image; updateFragment then
          // redisplays it in mainIV.
          MainActivity.mainIMG = new Image(drawIV.applyDraw(mainIMG.getBmp(), mainIV.getImageMatrix()));
          // applyDraw turned the layer's drawing cache off, so it starts again from the new image.
          drawIV.setImageBitmap(mainIMG.getBmp());
          updateFragment();
          Toast.makeText(relativeActivity, getResources().getString(R.string.apply_draw), Toast.LENGTH_SHORT).show();
        }
      });
    } else { // Zooming
      drawIV.setVisibility(View.GONE);
      for (Button button : colorPalette) {
        button.setVisibility(View.GONE);
        button.setOnClickListener(null);
      }
      eraseButton.setVisibility(View.GONE);
      applyButton.setVisibility(View.GONE);
      eraseButton.setOnClickListener(null);
      applyButton.setOnClickListener(null);
    }
    // Flipped after the branch, so the branch taken always reflects the previous mode.
    drawState = !drawState;
  }

  private void algorithmInformation() { /* This method show information about the selected algorithm to the user */
    // All whitespace is stripped from the name, so an item "Two Words" looks up the array
    // "info_TwoWords".
    String array_name = String.format("info_%s", selectedAlgorithm.replaceAll("\\s+", ""));
    int resId = getResources().getIdentifier(array_name, "array", this.relativeActivity.getPackageName());
    final String[] info = getResources().getStringArray(resId);
    final AlertDialog.Builder builder;
    builder = new AlertDialog.Builder(relativeActivity);
    // Entry 0 is the title, and entries 1 and 2 form the message around a separator line, so the
    // array needs at least three entries.
    builder.setTitle(info[0])
        .setMessage(info[1] + "\n---------------------------------------\n" + info[2])
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
        })
        .setIcon(R.drawable.ic_dialog_info).show();
  }

  private void algorithmLaunching() { /* This method initialize a background task to launch the requested algorithm */
    // Only one task runs at a time; while the flag is set, a launch request only shows the wait
    // toast.
    if (PROCESS_ON_BACKGROUND) {
      Toast.makeText(relativeActivity, getResources().getString(R.string.wait_treatment), Toast.LENGTH_SHORT).show();
    } else {
      launchedAlgorithm = selectedAlgorithm;
      ((MainActivity) this.relativeActivity).getLoader().setVisibility(View.VISIBLE);
      String[] algoParam = new String[]{selectedAlgorithm};
      TaskParams params = new TaskParams(mainIMG, algoParam);
      // The flag is set before execute and cleared only in processFinish, which rejects
      // overlapping launches.
      PROCESS_ON_BACKGROUND = true;
      AlgorithmLauncher task = new AlgorithmLauncher();
      backgroundTask = task;
      // Makes the task call processFinish on this fragment when it completes.
      task.delegate = this;
      task.execute(params);
    }
  }

  /**
   * Hides the loader and shows the result bitmap. It then passes the bitmap, the launched name and
   * the resulting color type to MainActivity.launchAlgorithm, and finally clears the flag and task
   * reference so the next launch is allowed.
   */
  @Override public void processFinish(TupleImageColorType output) {
    ((MainActivity) this.relativeActivity).getLoader().setVisibility(View.GONE);
    mainIV.setImageBitmap(output.getBmp());
    launchAlgorithm(output.getBmp(), launchedAlgorithm, output.getColorType());
    PROCESS_ON_BACKGROUND = false;
    backgroundTask = null;
  }

  /**
   * List used inside the bottom sheet, so that scrolling the list does not drag the sheet.
   */
  public static class BottomSheetListView extends ListView {

    public BottomSheetListView(Context context, AttributeSet attrs) { super(context, attrs); }

    /* This 2 first methods are there to disable the BottomSheetDialog interaction after a interception */
    @Override public boolean onInterceptTouchEvent(@NonNull MotionEvent ev) {
      // Claims every touch gesture for the list itself, so the events reach its own onTouchEvent
      // rather than the item views.
      return true;
    }

    @Override public boolean onTouchEvent(@NonNull MotionEvent ev) {
      /* Disallow ScrollView to intercept touch events. */
      if (canScrollVertically(this)) {
        this.getParent().requestDisallowInterceptTouchEvent(true);
      }
      return super.onTouchEvent(ev);
    }

    /**
     * True when the list is not resting at its top, meaning the first visible item is not item 0
     * or the first child is offset. A null or empty list gives false.
     */
    public boolean canScrollVertically(AbsListView list) {
      boolean canScroll = false;
      if (list != null && list.getChildCount() > 0) {
        canScroll = list.getFirstVisiblePosition() != 0 || list.getChildAt(0).getTop() != 0;
      }
      return canScroll;
    }
  }
}
