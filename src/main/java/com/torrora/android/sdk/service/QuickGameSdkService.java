/*
 * A bound service whose binder hands payment work to runAsync and reports outcomes through the two
 * broadcast methods. All work runs on one background thread owned by the service.
 */
package com.torrora.android.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torrora.android.sdk.payment.PaymentBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the payment requests of its PaymentBinder off the UI thread and reports them as broadcasts
 * to this app: "result" holds the server's answer, "error" the message of a failure.
 */
public class QuickGameSdkService extends Service {

    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_ERROR = "error";

    /**
     * One thread, so queued requests run one at a time in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Every bind gets this same binder, built with a reference back to the service.
     */
    private final PaymentBinder binder = new PaymentBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued tasks still run, but runAsync after destroy throws RejectedExecutionException.
        executor.shutdown();
    }

    public void runAsync(Runnable runnable) {
        executor.execute(runnable);
    }

    public void broadcastResult(String action, String result) {
        // setPackage keeps the broadcast inside this app; each intent carries either a result or
        // an error extra, never both.
        sendBroadcast(new Intent(action).setPackage(getPackageName()).putExtra(EXTRA_RESULT, result));
    }

    public void broadcastError(String action, String message) {
        sendBroadcast(new Intent(action).setPackage(getPackageName()).putExtra(EXTRA_ERROR, message));
    }
}
