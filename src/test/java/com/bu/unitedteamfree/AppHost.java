package com.bu.unitedteamfree;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bu.unitedteamfree.data.Const;
import com.bu.unitedteamfree.data.SessionManager;
import com.bu.unitedteamfree.data.UserDto;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.AppServerReplacement;
import stubs.PlayBillingStandIn;

/**
 * What the start and the tests share: the server replacement serving stubs/server-data.json
 * (data, which a test may change), this device's id, the Google Play billing stand-in bound for
 * the intent the app binds, and the app launched from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    static final String DEVICE_ID = "this-device";

    JSONObject data;
    AppServerReplacement server;

    @Before
    public void startHost() throws Exception {
        data = AppServerReplacement.readDataFile();
        server = new AppServerReplacement(data);
        server.start(Const.BaseUrl);
        Settings.Secure.putString(application().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        bindBilling(new PlayBillingStandIn(application()));
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    static void bindBilling(IBinder billing) {
        shadowOf(application()).setComponentNameAndServiceForBindServiceForIntent(
                PlayBillingStandIn.bindIntent(), new ComponentName(PlayBillingStandIn.PACKAGE, "BillingService"), billing);
    }

    /** Starts the launcher; returns the activity it goes on to, or the launcher if it stays. */
    static Activity launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) return splash;
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Shows the tab at the position and returns its fragment. */
    static Fragment tab(Activity main, int position) {
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        return ((MainActivity) main).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        assertTrue("condition not met in ten seconds", condition.getAsBoolean());
    }

    /** Stores a user as an earlier login did. */
    static void storeUser(int id, boolean approve, boolean banned, String userAppIds) {
        new SessionManager(application()).createLoginSession(new UserDto(id, "Test", "", "", approve, "", "", false,
                "", "", userAppIds, true, "", "", banned, false, ""));
    }

    /** Adds a user of this device whose order at the server holds the kind, and stores it. */
    void addSubscriber(int appId) throws Exception {
        data.getJSONArray("users").put(new JSONObject().put("UserId", 3).put("Name", "Paying").put("Surname", "User")
                .put("EMail", "paying@mail.example").put("DeviceId", DEVICE_ID).put("IsApprove", true)
                .put("IsBanned", false).put("Message", "").put("ImgUrl", ""));
        data.getJSONArray("orders").put(new JSONObject().put("UserId", 3).put("userAppId", appId));
        storeUser(3, true, false, "1," + appId);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts a view shows, " | " between them. */
    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = texts(((ViewGroup) view).getChildAt(i));
                if (!child.isEmpty()) text.append(text.length() > 0 ? " | " : "").append(child);
            }
        }
        return text.toString();
    }

    static Application application() {
        return RuntimeEnvironment.getApplication();
    }
}
