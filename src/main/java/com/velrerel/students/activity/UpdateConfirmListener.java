/*
 * Starts the download when the user accepts the update dialog. It passes the SoftInfo stored by
 * UpdateCheckCallback and the external storage root as the target directory to DownloadService,
 * then closes the start screen.
 */
package com.velrerel.students.activity;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.velrerel.students.download.DownloadService;

class UpdateConfirmListener implements View.OnClickListener {
    final StartActivity activity;

    UpdateConfirmListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.activity, DownloadService.class);
        intent.putExtra("SoftInfo", this.activity.softInfo);
        // These extras match UpdateHandler's 5002 case. Both must stay in step with the keys
        // DownloadService reads.
        intent.putExtra("DownloadFileDir", Environment.getExternalStorageDirectory().getAbsolutePath() + "/");
        this.activity.startService(intent);
        this.activity.finish();
    }
}
