/*
 * Runs an ordered chain of named image operations off the UI thread and passes the final result to
 * a delegate on the UI thread. Each step feeds the image inside the previous step's result into
 * the next operation. launchAlgorithm maps each name to an operation, picking its RenderScript
 * variant or its plain variant from a flag read on every call. A name it does not know yields
 * null, which ends the chain.
 */
package fr.ralvilia.imageprocessing.utils;

import android.content.Context;
import android.os.AsyncTask;

import fr.ralvilia.imageprocessing.IPApp;
import fr.ralvilia.imageprocessing.MainActivity;
import fr.ralvilia.imageprocessing.core.Image;

public class AlgorithmLauncher extends AsyncTask<AlgorithmLauncher.TaskParams, Void, Image.TupleImageColorType>
{
    /**
     * Receives the final result on the UI thread; set delegate before executing, since
     * onPostExecute calls it without a null check.
     */
    public interface ProcessResponse
    {
        void processFinish(Image.TupleImageColorType _result);
    }

    public ProcessResponse delegate = null;

    /**
     * Only the first TaskParams is used, and its name array must hold at least one entry because
     * algorithms[0] is read unconditionally; for example, {"To Gray", "Negative"} runs toGray and
     * then negative on that result's image.
     */
    @Override
    protected Image.TupleImageColorType doInBackground(TaskParams... _params)
    {
        TaskParams params = _params[0];
        Image img = params.getIMG();
        String [] algorithms = params.getAlgorithms();
        Image.TupleImageColorType result = launchAlgorithm(img, algorithms[0]);
        for(int i = 1; i < algorithms.length; ++i)
        {
            // Checked before each further step; a null from the last step is returned as is.
            if(result == null)
                return null;
            result = launchAlgorithm(result.getImage(), algorithms[i]);
        }
        return result;
    }

    protected void onPostExecute(Image.TupleImageColorType _result)
    {
        delegate.processFinish(_result);
    }

    /**
     * The RenderScript flag is read on each call, so every step uses the setting current at that
     * moment.
     */
    private Image.TupleImageColorType launchAlgorithm(Image IMG, String algorithm)
    {
        Context context = IPApp.getAppContext();
        boolean RS_Enabled = MainActivity.getRenderScriptState();
        switch(algorithm)
        {
            case "To Gray":
                return RS_Enabled ? IMG.toGray_rs(context) : IMG.toGray();
            case "Sepia":
                return RS_Enabled ? IMG.sepia_rs(context) : IMG.sepia();
            case "Negative":
                return RS_Enabled ? IMG.negative_rs(context) : IMG.negative();
            case "Random Colorize":
                return RS_Enabled ? IMG.randomColorize_rs(context) : IMG.randomColorize();
            case "Overexposure":
                // Over- and underexposure call the same brightness operation with +20 and -20.
                return RS_Enabled ? IMG.changeBrightness_rs(context, 20) : IMG.changeBrightness(20);
            case "Underexposure":
                return RS_Enabled ? IMG.changeBrightness_rs(context, -20) : IMG.changeBrightness(-20);
            case "Isolate Red":
                return RS_Enabled ? IMG.isolateColor_rs(context, Image.PrimaryColor.RED) : IMG.isolateColor(Image.PrimaryColor.RED);
            case "Isolate Green":
                return RS_Enabled ? IMG.isolateColor_rs(context, Image.PrimaryColor.GREEN) : IMG.isolateColor(Image.PrimaryColor.GREEN);
            case "Isolate Blue":
                return RS_Enabled ? IMG.isolateColor_rs(context, Image.PrimaryColor.BLUE) : IMG.isolateColor(Image.PrimaryColor.BLUE);
            // Some entries have no RenderScript branch and ignore the flag; the filters below
            // always take the context.
            case "Dynamic Extension":
                return IMG.dynamicExtension();
            case "Histogram Equalisation":
                return RS_Enabled ? IMG.histogramEqualisation_rs(context) : IMG.histogramEqualisation();
            case "Sobel Convolution":
                return RS_Enabled ? IMG.sobel_rs(context) : IMG.sobel();
            case "Laplacien Convolution":
                return IMG.laplacien();
            case "Gaussian Blur":
                return IMG.gaussianBlur(context);
            case "Pencil Filter":
                return IMG.pencilFilter(context);
            case "Impressionism Filter":
                return IMG.impressionismFilter(context);
            default:
                return null;
        }
    }

    /**
     * Holds the source image and the ordered operation names; its getters are package-private.
     */
    static public class TaskParams
    {
        private Image IMG;
        private String[] algorithms;

        public TaskParams(Image IMG, String[] algorithms)
        {
            this.IMG = IMG;
            this.algorithms = algorithms;
        }

        Image getIMG()
        {
            return IMG;
        }

        String[] getAlgorithms()
        {
            return algorithms;
        }
    }
}
