package cn.bravoto.openapi;

import android.app.Application;
import android.content.Context;

/**
 * Application class for games: hands the two start calls to DWSDK.
 */
public class DwApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        DWSDK.getInstance().attachBaseContext(base, this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DWSDK.getInstance().applicationOnCreate(this, this);
    }
}
