package com.Renvano.SimulationApp.Service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.Renvano.SimulationApp.Utils.DLog;

/***
 * Service chay vong kiem tra dinh ky trong background.
 * */
public class CheckAppService extends Service {
    /**
     * Time in milliseconds between loop passes; 60000 ms is one minute.
     */
    private static long CHECKING_INTERVAL = 60000; // check app after period of time for 1 minute.
    private final IBinder mBinder = new LocalBinder();
    private final String TAG = this.getClass().getSimpleName();
    boolean running = true;

    /***
     *  Lop nay la cac phuong thuc su dung de ket noi giua Service va Activity.
     *
     */
    public class LocalBinder extends Binder {
        CheckAppService getService() {
            // Return this instance so clients can call its methods
            return CheckAppService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        return mBinder;
    }

    @Override
    public void onCreate() {
        // Collect Garbage
        System.gc();
        Runtime.getRuntime().gc();
        startCheckApp();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DLog.i(TAG, "Received start id " + startId + ": " + intent);

        // Return START_STICKY so that the system restarts this service
        // after it has been killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
    }

    /**
     * The loop runs on its own thread so that Thread.sleep never blocks the service's main thread.
     * The Handler is created on the calling thread, so anything it posts runs there.
     */
    private void startCheckApp() {
        Handler handler = new Handler();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                running = true;
                while (running) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                    try {
                        // If the sleep is interrupted, the exception is only logged and the loop
                        // keeps going while running stays true.
                        Thread.sleep(CHECKING_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        Thread thread = new Thread(run);
        thread.start();
    }
}
