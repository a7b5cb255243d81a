package cylenor.com.mdpayment.utils;

import app.task.CheckInboxTask;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Polling service: it holds a wake lock and starts an inbox check on a fixed schedule.
 */
public class Services extends Service {
    private Thread worker;
    private boolean running = false;
    PowerManager.WakeLock wakeLock;
    public String userToken, userId;

    /**
     * This instance's timer: a new start replaces its task, and onDestroy cancels it.
     */
    private Timer timer = new Timer();

    @Override
    public IBinder onBind(Intent arg0){
        return null;
    }

    @SuppressLint({"InvalidWakeLockTag", "WrongConstant"})
    @Override
    public void onCreate(){
        super.onCreate();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running from creation until onDestroy releases it.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LG2xFixLock");
        wakeLock.acquire();

        running = true;
        Log.i("gettrx", "start");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        wakeLock.release();
        timer.cancel();
        stopForeground(true);
        running = false;
        Log.i("EXIT", "ondestroy!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.i("gettrx", "onsrtartcommand");
        // Each start command replaces the repeating task, so repeated starts poll once per interval.
        schedulePolling();
        // The system may recreate the service after killing it.
        return START_STICKY;
    }

    private class PollTask extends TimerTask {
        Services service = null;

        private PollTask(Services service) {
            this.service = service;
        }

        @Override
        public void run() {
            // Each tick spawns a thread that starts CheckInboxTask only while running is true.
            service.worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    if(running) {
                        CheckInboxTask task = new CheckInboxTask(getApplicationContext(), userId, userToken);
                        task.execute();
                    }
                }
            });
            service.worker.start();
        }
    }

    private void schedulePolling() {
        timer.cancel();
        timer = new Timer();
        timer.scheduleAtFixedRate(new PollTask(this), 1000, 10000);
        //1000 milisecond jeda awal & 10000 milisecond 10 detik interval
    }

}
