/*
 * Each timer run posts an empty message, and the handler answers by sending an "f:messagepump"
 * sistr through the firmware updater bridge.
 */
package com.bravelio.android.convenience;

import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

class FirmwareUpdaterPumpTask extends TimerTask
{
    private Handler mHandler;

    @Override
    public void run()
    {
        // signal the handler, which sends the message pump sistr
        mHandler.obtainMessage().sendToTarget();
    }

    public static FirmwareUpdaterPumpTask CreatePumpTaskWithHandler()
    {
        FirmwareUpdaterPumpTask task = new FirmwareUpdaterPumpTask();

        // The no-argument Handler binds to the calling thread's Looper, so the sistr is sent on
        // that thread rather than on the timer thread.
        task.mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                Sistr cmd = new Sistr('f', "messagepump");
                FirmwareUpdaterCoreBridge.getBridge().sendSistr(cmd);
            }
        };

        return task;
    }
}
