/*
 * Callbacks through which a sync process reports its start, end and errors.
 */
package com.miridor.dailynote.util;

public interface SyncNotifier
{
    void notifySyncError(String errorMessage);
    void notifySyncEnded();
    void notifySyncStarts();
}
