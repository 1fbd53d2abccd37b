package my.teltevia.oneworks.services;

import android.app.Application;
import android.content.Context;

/**
 * The application; gives the code that has no activity at hand the application context.
 */
public class MyApp extends Application {

    private static Context context;

    @Override
    public void onCreate() {

        super.onCreate();
        // getContext() gives null until this has run.
        context = getApplicationContext();
    }

    public static Context getContext() {

        return context;
    }
}
