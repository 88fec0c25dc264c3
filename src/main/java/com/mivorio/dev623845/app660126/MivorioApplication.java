package com.mivorio.dev623845.app660126;

import android.app.Application;

/**
 * The app's Application, named in the manifest; holds the instance for the static helpers that
 * need a Context.
 */
public class MivorioApplication extends Application {
    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
