/*
 * Runs on a background thread after a successful update check. It fills in softInfo's size from
 * the download path and compares the server version with the installed one. The outcome goes to
 * updateHandler, so the UI work happens on the main thread.
 */
package com.velrerel.students.activity;

import android.os.Message;

import com.velrerel.students.download.FileUtils;

import java.io.IOException;

class VersionCheckThread extends Thread {
    final UpdateCheckCallback callback;

    VersionCheckThread(UpdateCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Message msg = new Message();
        try {
            // An IOException from this lookup is caught below and sends 5001, so the update is
            // skipped. For example, Software_Ver 12 against an installed 11 sends 5003 and the
            // dialog appears, while 11 against 11 sends 5001.
            this.callback.activity.softInfo.Software_Size = FileUtils.getFileSize(this.callback.activity.softInfo.Software_Path);
            if (this.callback.activity.softInfo.Software_Ver > this.callback.activity.getVersionCode()) {
                msg.what = 5003;
                this.callback.activity.updateHandler.sendMessage(msg);
                return;
            }
            msg.what = 5001;
            this.callback.activity.updateHandler.sendMessage(msg);
        } catch (IOException e) {
            e.printStackTrace();
            msg.what = 5001;
            this.callback.activity.updateHandler.sendMessage(msg);
        }
    }
}
