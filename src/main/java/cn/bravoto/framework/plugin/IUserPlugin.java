package cn.bravoto.framework.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The user plugin (the LOGINJAR class) as DWUser drives it: login, logout, the game's steps and
 * the activity lifecycle.
 */
public interface IUserPlugin {

    void attachBaseContext(Context base);

    void applicationOnCreate(Context context);

    void initChannelSDK();

    void login();

    void logout();

    void CheckUpdateStart();

    void CheckUpdateFinish();

    void ClickEnterGameButton();

    void createRole();

    void enterGame();

    void roleUpLevel();

    /**
     * Gets every result of the activity; check requestCode before acting on it.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onPause();

    void onResume();

    void onNewIntent(Intent intent);

    void onStop();

    void onDestroy();

    void onRestart();

    /** True when the plugin handled the back press. */
    boolean onBackPressed();

    void onSaveInstanceState(Bundle outState);

    void onConfigurationChanged(Configuration newConfig);

    void showFloat();

    void closeFloat();

    void openCustomerserviceCenter();
}
