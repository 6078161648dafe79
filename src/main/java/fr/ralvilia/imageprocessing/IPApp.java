package fr.ralvilia.imageprocessing;

import android.app.Application;
import android.content.Context;

/**
 * The application; keeps its context so code without a view, such as AlgorithmLauncher, can reach it.
 */
public class IPApp extends Application
{
    private static Context context;

    @Override
    public void onCreate()
    {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext()
    {
        return context;
    }
}
