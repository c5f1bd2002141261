/*
 * Hooks DownloadService calls back into: it borrows the caller's progress dialog and, on success,
 * receives the saved file's path and record.
 */
package com.zenrotro.network;

import android.app.ProgressDialog;

import com.zenrotro.data.SingASongRecord;

public interface DownloadCallback {
    public void postProcessDownloadedFile(final DownloadService.DownloadType downloadType,
                                          final String dest, final SingASongRecord selectedItem);

    public ProgressDialog getProgressDialog();
}
