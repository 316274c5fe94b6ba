/*
 * Hooks the shared Ikk object into the application lifecycle. On create it gives Ikk the
 * application context, then initialises and logs through its utilities. On API 14 and later it
 * also tracks each resumed activity, making that activity the utilities' current context and
 * calling the PanelShow script method with it.
 */
package com.pelberen;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class IkkApp extends Application {
    /**
     * Weak, so this field does not keep a resumed activity alive after it is destroyed.
     */
    private WeakReference<Activity> mCurrentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        final Ikk i = Ikk.getInstance();
        // Below API 14 no callbacks are registered, so resumes are never tracked and PanelShow is
        // never called from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Resume is the only event that does work, so the latest activity to come to
                    // the foreground becomes current; get() below returns it because the parameter
                    // still holds a strong reference.
                    IkkApp.this.mCurrentActivity = new WeakReference<Activity>(activity);
                    i.utils.SetCurrentContext(IkkApp.this.mCurrentActivity.get());
                    i.utils.lua.doMethodCall("PanelShow", IkkApp.this.mCurrentActivity.get(), null);
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }
            });
        }
        // Gives Ikk a context before utils.init runs; Ikk.resetActivity later replaces it with an
        // activity.
        i.context = this.getApplicationContext();
        i.utils.init();
        i.utils.log.s("Ikk start!");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
