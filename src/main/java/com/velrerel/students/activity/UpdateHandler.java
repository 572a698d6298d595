/*
 * Dispatches update-flow steps on the main thread by message code. 5001 continues startup, 5002
 * starts DownloadService without asking, 5003 shows the update dialog, and 5004 runs the check
 * again. VersionCheckThread sends 5001 and 5003 here.
 */
package com.velrerel.students.activity;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.velrerel.students.download.DownloadService;

class UpdateHandler extends Handler {
    final StartActivity activity;

    UpdateHandler(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Dismissed for every code, unknown ones included, because checkUpdate showed it. The 5004
        // case shows it again through checkUpdate.
        this.activity.loadingDialog.dismiss();
        switch (msg.what) {
            case 5001:
                this.activity.goToNextScreen();
                return;
            case 5002:
                Intent intent = new Intent(this.activity, DownloadService.class);
                intent.putExtra("SoftInfo", this.activity.softInfo);
                intent.putExtra("DownloadFileDir", Environment.getExternalStorageDirectory().getAbsolutePath() + "/");
                this.activity.startService(intent);
                this.activity.finish();
                return;
            case 5003:
                this.activity.showUpdateDialog();
                return;
            case 5004:
                this.activity.checkUpdate();
                return;
            default:
                return;
        }
    }
}
