/*
 * Shows details about the current image and, on request, its histogram bitmap and a list of
 * concepts that the Clarifai general model predicts for it. The analysis sends a PNG of a resized
 * copy of the image from a static AsyncTask; onPostExecute fills a RecyclerView through a shared
 * adapter or shows an error Snackbar. resultsList, adapter, client and analysisTask are static so
 * the task can reach them, and the client is built lazily once. updateFragment resets everything
 * after the image changes.
 */
package fr.ralvilia.imageprocessing.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import clarifai2.api.ClarifaiBuilder;
import clarifai2.api.ClarifaiClient;
import clarifai2.api.ClarifaiResponse;
import clarifai2.dto.input.ClarifaiImage;
import clarifai2.dto.input.ClarifaiInput;
import clarifai2.dto.model.output.ClarifaiOutput;
import clarifai2.dto.prediction.Concept;

import fr.ralvilia.imageprocessing.MainActivity;
import fr.ralvilia.imageprocessing.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import static fr.ralvilia.imageprocessing.MainActivity.mainIMG;

public class InformationFragment extends Fragment {
  private Button histoButton;
  private ImageView histoIV;
  private Button analysisButton;
  /**
   * Static so AnalysisTask can reach it; it is reassigned on each onCreateView, which must run
   * before onStart binds it.
   */
  static RecyclerView resultsList;
  Activity relativeActivity;
  /**
   * The most recent analysis, kept so updateFragment can cancel it.
   */
  private static AnalysisTask analysisTask;
  /**
   * One adapter shared by all instances, so shown concepts survive view recreation until setData
   * replaces them.
   */
  private static final ClarifaiAdapter adapter = new ClarifaiAdapter();
  private static ClarifaiClient client = null;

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
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View fragView = inflater.inflate(R.layout.fragment_information, container, false);
    histoIV = fragView.findViewById(R.id.histogramIV);
    histoButton = fragView.findViewById(R.id.histogramButton);
    analysisButton = fragView.findViewById(R.id.analysisButton);
    resultsList = fragView.findViewById(R.id.analysisResultView);
    final TextView infoTV = fragView.findViewById(R.id.informationTV);
    infoTV.setText(mainIMG.getFormatedInformation());
    // Button listener
    setButtonListener();
    return fragView;
  }

  /**
   * Each listener is one-shot: it hides its own button and removes itself. This allows one
   * histogram display and one analysis per image until updateFragment reinstalls them.
   */
  private void setButtonListener() {
    histoButton.setOnClickListener(null);
    analysisButton.setOnClickListener(null);
    histoButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        histoIV.setVisibility(View.VISIBLE);
        histoButton.setVisibility(View.GONE);
        histoButton.setOnClickListener(null);
        histoIV.setImageBitmap(mainIMG.getHistogramBmp());
      }
    });
    analysisButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        analysisButton.setVisibility(View.GONE);
        analysisButton.setOnClickListener(null);
        final int SAMPLE_SIZE = 512;
        // The analysed bitmap is the result of MainActivity.resize with 512, not the full image.
        final Bitmap studiedImage = MainActivity.resize(mainIMG.getBmp(), SAMPLE_SIZE);
        analysisTask = new AnalysisTask();
        analysisTask.execute(studiedImage);
      }
    });
  }

  /**
   * Attaches the layout manager and shared adapter each time the fragment starts.
   */
  @Override public void onStart() {
    super.onStart();
    resultsList.setLayoutManager(new LinearLayoutManager(this.relativeActivity));
    resultsList.setAdapter(adapter);
  }

  public void updateFragment() {
    // Shows the new image's details, clears old predictions and restores both buttons. An analysis
    // still running is for the old image, so it is cancelled.
    if (analysisTask != null) analysisTask.cancel(true);
    ((TextView) getView().findViewById(R.id.informationTV)).setText(mainIMG.getFormatedInformation());
    adapter.setData(Collections.<Concept>emptyList());
    analysisButton.setVisibility(View.VISIBLE);
    histoButton.setVisibility(View.VISIBLE);
    histoIV.setVisibility(View.GONE);
    setButtonListener();
  }

  /**
   * PNG is lossless, so Android ignores the quality value 0 here.
   */
  private static byte[] getByteArrayFromBitmap(Bitmap bmp) {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    bmp.compress(Bitmap.CompressFormat.PNG, 0, bos);
    return bos.toByteArray();
  }

  /**
   * Builds the shared client once, with 30-second connect, read and write timeouts and retry on
   * connection failure.
   */
  private static void buildClarifaiClient() {
    OkHttpClient httpClient = new OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build();
    ClarifaiBuilder builder = new ClarifaiBuilder("YOUR_CLARIFAI_API_KEY").client(httpClient);
    // The clarifai.baseURL system property, when set, replaces the library's default address.
    String baseURL = System.getProperty("clarifai.baseURL");
    client = (baseURL == null ? builder : builder.baseURL(baseURL)).buildSync();
  }

  public static class ClarifaiAdapter extends RecyclerView.Adapter<ClarifaiAdapter.Holder> {
    @NonNull private List<Concept> concepts = new ArrayList<>();

    /**
     * Returns the adapter itself so onPostExecute can pass the call straight to setAdapter.
     */
    public ClarifaiAdapter setData(List<Concept> concepts) {
      this.concepts = concepts;
      this.notifyDataSetChanged();
      return this;
    }

    @NonNull @Override public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_concept, parent, false));
    }

    @Override public void onBindViewHolder(@NonNull Holder holder, int position) {
      Concept concept = concepts.get(position);
      // Falls back to the concept id when the concept has no name.
      holder.label.setText(concept.name()!= null ? concept.name() : concept.id());
      holder.probability.setText(String.valueOf(concept.value()));
    }

    @Override public int getItemCount() {
      return concepts.size();
    }

    final class Holder extends RecyclerView.ViewHolder {
      private TextView label;
      private TextView probability;

      private Holder(View root) {
        super(root);
        label = root.findViewById(R.id.label);
        probability = root.findViewById(R.id.probability);
      }
    }
  }

  /**
   * onPreExecute clears the list and builds the client if needed, both on the UI thread.
   * doInBackground encodes the bitmap and predicts synchronously on a worker thread, and
   * onPostExecute shows either the concepts or an error.
   */
  private static class AnalysisTask extends AsyncTask<Bitmap, Void, ClarifaiResponse<List<ClarifaiOutput<Concept>>>> {
    @Override protected void onPreExecute() {
      super.onPreExecute();
      adapter.setData(Collections.<Concept>emptyList());
      if (client == null) {
        buildClarifaiClient();
      }
    }

    @Override protected ClarifaiResponse<List<ClarifaiOutput<Concept>>> doInBackground(Bitmap... bitmaps) {
      // Get the selected image and pass it to the Clarifai API
      final byte[] imageBytes = getByteArrayFromBitmap(bitmaps[0]);
      final ClarifaiInput input = ClarifaiInput.forImage(ClarifaiImage.of(imageBytes));
      // ClarifaiClient instance can acces the project it was created with
      // and allows us to perform validated API calls.
      return client.getDefaultModels().generalModel().predict().withInputs(input).executeSync();
    }

    @Override protected void onPostExecute(ClarifaiResponse<List<ClarifaiOutput<Concept>>> response) {
      // After a failed call or an empty result, the list stays empty because onPreExecute already
      // cleared it.
      if (!response.isSuccessful()) {
        showErrorSnackbar(R.string.error_while_contacting_api);
        return;
      }
      final List<ClarifaiOutput<Concept>> predictions = response.get();
      if (predictions.isEmpty()) {
        showErrorSnackbar(R.string.no_results_from_api);
        return;
      }
      // A single input was sent, so the first output holds its concepts.
      resultsList.setAdapter(adapter.setData(predictions.get(0).data()));
    }

    private void showErrorSnackbar(@StringRes int errorString) {
      // An indefinite Snackbar stays until it is dismissed or replaced; it is anchored on the
      // results list.
      Snackbar.make(resultsList, errorString, Snackbar.LENGTH_INDEFINITE).show();
    }
  }
}
