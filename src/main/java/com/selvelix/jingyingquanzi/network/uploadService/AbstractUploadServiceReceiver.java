package com.selvelix.jingyingquanzi.network.uploadService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Broadcast receiver which you have to use in order to get notified by the
 * {@link UploadService}.
 * 
 */
public abstract class AbstractUploadServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !UploadService.getActionBroadcast().equals(intent.getAction()))
            return;

        int status = intent.getIntExtra("status", 0);
        String uploadId = intent.getStringExtra("id");

        // 1: in progress, 2: completed, 3: error
        switch (status) {
            case UploadService.STATUS_IN_PROGRESS:
                int progress = intent.getIntExtra("progress", 0);
                onProgress(uploadId, progress);
                break;
                
            case UploadService.STATUS_COMPLETED:
                int serverResponseCode = intent.getIntExtra("serverResponseCode", 0);
                String serverResponseMessage = intent.getStringExtra("serverResponseMessage");
                onCompleted(uploadId, serverResponseCode, serverResponseMessage);
                break;
                
            case UploadService.STATUS_ERROR:
                Exception exception = (Exception) intent.getSerializableExtra("errorException");
                onError(uploadId, exception);
                break;
        }
    }


    /**
     * Register this receiver to the system, to listen for broadcasts.
     * 
     * @param context context
     */
    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UploadService.getActionBroadcast());
        context.registerReceiver(this, intentFilter);
    }

    /**
     * Unregister this receiver from receiving broadcast messages about the
     * upload service state.
     * 
     * @param context context
     */
    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    /**
     * Called when the upload progress changes.
     * @param uploadId the id string of the upload task 
     * @param progress upload progress, in percentage
     */
    public abstract void onProgress(String uploadId, int progress);

    /**
     * Called when the server has responded to the upload request.
     * 
     * @param uploadId the id string of the upload task
     * @param serverResponseCode HTTP response code from the server
     * @param serverResponseMessage HTTP response message from the server
     */
    public abstract void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage);

    /**
     * Called when an error occurs before and during the upload.
     * @param uploadId the id string of the upload task
     * @param exception main cause of the error
     */
    public abstract void onError(String uploadId, Exception exception);
	
}
