/*
 * Initializes the shared Singleton with the application context when the process starts, before
 * any activity runs.
 */
package com.zenletor.noteflash2;

import android.app.Application;

public class CustomApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
       Singleton.getInstance().init(getApplicationContext());


    }


}
