/*
 * Application subclass that, on process start, initializes the Tencent X5 browser SDK, registers a
 * listener that logs its download and install events, and starts a core download only when one is
 * needed and the active network is Wi-Fi. The Wi-Fi check reads the active network from
 * ConnectivityManager, and the rest of onCreate only logs SDK status values.
 */
package com.hc.sttyphoon;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.sdk.TbsShareManager;

/**
 *
 * Application
 */
public class App extends Application {
    /**
     * Log tag shared by every log call in this class, including those in the listener and
     * callbacks.
     */
    private String TAG = "汕头Typhoon";
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        QbSdk.initX5Environment(this,  null);
        QbSdk.setDownloadWithoutWifi(true);

        QbSdk.preInit(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Log.e(TAG, "[App] --------onCoreInitFinished =" );
            }

            @Override
            public void onViewInitFinished(boolean b) {
                Log.e(TAG, "[App] --------onViewInitFinished ="+b );
            }
        });

        // Registered before startDownload below, so events from that download reach tbsListener.
        QbSdk.setTbsListener(tbsListener);

        boolean needDownload = TbsDownloader.needDownload(this,
                TbsDownloader.DOWNLOAD_OVERSEA_TBS);
        Log.e(TAG, "[App] --------needDownload ="+needDownload);
        Log.e(TAG, "[MainActivity] onCreate  needDownload="+needDownload);
        // Both conditions must hold: for example, needDownload true while on mobile data skips
        // startDownload.
        if(needDownload&&isNetworkWifi(this)){
            TbsDownloader.startDownload(this);
        }

        TbsShareManager.forceToLoadX5ForThirdApp(this,true);
        Log.e(TAG, " QbSdk.isThirdPartyApp---->"+TbsShareManager.isThirdPartyApp(this) );
        Log.e(TAG, " QbSdk.canLoadX5---->"+QbSdk.canLoadX5(this) );
        Log.e(TAG, "-------->2"+QbSdk.canLoadX5FirstTimeThirdApp(this));
        Log.e(TAG, "-------->3"+QbSdk.getMiniQBVersion(this));

    }

    /**
     * Each callback only logs; error codes and progress values are written to the log unchanged.
     */
    private TbsListener tbsListener = new TbsListener() {
        @Override
        public void onDownloadFinish(int errCode) {
            Log.e(TAG, "[App]-------- onDownloadFinish errCode="+errCode);
        }

        @Override
        public void onInstallFinish(int errCode) {
            Log.e(TAG, "[App]-------- onInstallFinish errCode="+errCode);
        }

        public void onCallBackErrorCode(int errCode, String info) {
            Log.e(TAG, "[App] --------onCallBackErrorCode errCode="+errCode+" info = "+info);
        }

        @Override
        public void onDownloadProgress(int progress) {
            Log.e(TAG, "[App] --------onDownloadProgress ="+progress);
        }
    };


    /**
     * Returns false when there is no active network, so the download is skipped offline; otherwise
     * only TYPE_WIFI gives true, and mobile or ethernet give false.
     */
    private boolean isNetworkWifi(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return false;
    }
}
