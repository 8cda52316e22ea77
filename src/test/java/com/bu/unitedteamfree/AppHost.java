package com.bu.unitedteamfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;


import com.bu.unitedteamfree.data.Const;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.AppServerReplacement;
import stubs.PlayBillingStandIn;

/**
 * What the start and the tests share: this device's id, the server replacement, the billing
 * service bound for the intent the app binds, and the app launched from its launcher.
 */
class AppHost {

    static AppServerReplacement startServer(JSONObject data) throws Exception {
        AppServerReplacement server = new AppServerReplacement(data);
        server.start(Const.BaseUrl);
        return server;
    }

    static void setDeviceId(String deviceId) {
        Settings.Secure.putString(application().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
    }

    static void bindBilling(IBinder billing) {
        shadowOf(application()).setComponentNameAndServiceForBindServiceForIntent(
                PlayBillingStandIn.bindIntent(), new ComponentName(PlayBillingStandIn.PACKAGE, "BillingService"), billing);
    }

    static PlayBillingStandIn unpaidBilling() throws Exception {
        return new PlayBillingStandIn(application());
    }

    /** Starts the launcher; returns the activity it goes on to, or the launcher if it stays. */
    static Activity launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) return splash;
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    static Application application() {
        return RuntimeEnvironment.getApplication();
    }
}
