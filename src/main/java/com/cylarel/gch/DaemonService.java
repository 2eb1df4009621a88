/*
 * Runs a one-minute heartbeat loop on the main thread's handler for as long as the service lives.
 * Each tick sends the heartbeat on a new thread when a user is logged in, then schedules the next
 * tick.
 */
package com.cylarel.gch;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.cylarel.gch.service.UserService;
import com.cylarel.gch.session.Sessions;

/**
 * Keeps the session alive: while a user is logged in, sends the heartbeat once a minute.
 */
public class DaemonService extends Service {

    static final long HEARTBEAT_INTERVAL = 60 * 1000;

    private final Handler handler = new Handler();

    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            if (Sessions.isLogined()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new UserService().heartbeat();
                    }
                }).start();
            }
            // The next tick is scheduled whether or not anyone is logged in, so the heartbeat
            // resumes by itself within a minute of a login.
            handler.postDelayed(this, HEARTBEAT_INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Clearing the pending tick first keeps repeated start commands from running two loops at
        // once.
        handler.removeCallbacks(heartbeat);
        handler.post(heartbeat);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(heartbeat);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
