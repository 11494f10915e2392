/*
 * An Application subclass that starts process-wide services once. MultiDex is installed when the
 * base context is attached. Then onCreate starts both ad SDKs and installs a ViewPump interceptor
 * that applies a default asset font through Calligraphy. It also holds a single Volley request
 * queue that callers reach through a static getter, which casts the given context's application
 * context, so any context from this app works.
 */
package maa.pixelwavewallpapers.Utils;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.blankj.utilcode.util.LogUtils;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.Date;

import maa.pixelwavewallpapers.R;

public class MyApplication extends Application {

    public static Date date;

    private RequestQueue requestQueue;

    /** The app's one Volley queue, so its dispatcher threads are started once for every list. */
    public static RequestQueue getRequestQueue(Context context) {
        MyApplication app = (MyApplication) context.getApplicationContext();
        // The queue is created on the first call and reused after that; building it from the
        // application context keeps it from holding an activity.
        if (app.requestQueue == null) app.requestQueue = Volley.newRequestQueue(app);
        return app.requestQueue;
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load.
        MultiDex.install(this);
    }

    private static void logAdsInitialized(InitializationStatus initializationStatus) {
        LogUtils.i("AVERY", "ADMOB SDK HAS BEEN INITIALIZED");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AudienceNetworkAds.initialize(this);
        // The callback runs after the AdMob SDK finishes initializing and only writes a log line.
        MobileAds.initialize(this, initializationStatus -> logAdsInitialized(initializationStatus));

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/ARCADECLASSIC.TTF")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());


    }



}
