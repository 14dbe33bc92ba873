package com.kt.maps.internal;

import com.kt.maps.GMapShared;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeTileDataImporter
{
    /**
     * Guarded by synchronizing on the list itself, because the callbacks below may arrive from a
     * native thread.
     */
    private List<GMapShared.OnImportStateChangeListener> listeners = new CopyOnWriteArrayList<>();

    public NativeTileDataImporter()
    {
    }

    public void init()
    {
        initJni();
    }

    public void destroy()
    {
        destroyJni();
    }

    private native void initJni();
    private native void destroyJni();

    public void addStateChangeListener(GMapShared.OnImportStateChangeListener listener)
    {
        synchronized (listeners)
        {
            listeners.add(listener);
        }
    }

    public void removeStateChangeListener(GMapShared.OnImportStateChangeListener listener)
    {
        synchronized (listeners)
        {
            listeners.remove(listener);
        }
    }

    /**
     * Returns an import handle. It is passed back to cancelImport and to the listener callbacks.
     */
    public long importTileData(String filename)
    {
        return nativeImportData(filename);
    }

    public void cancelImport(long handle)
    {
        nativeCancelImport(handle);
    }

    /**
     * Called from native code. Listeners run while the lock is held, so a listener that adds or
     * removes listeners on another thread waits until the loop ends. A loop runs over the list as it
     * was when the loop began, so a listener may remove itself from its own callback.
     */
    public void onProgressUpdate(long handle, int index, int total)
    {
        synchronized (listeners)
        {
            for (GMapShared.OnImportStateChangeListener listener : listeners)
            {
                listener.onProgressUpdate(handle, index, total);
            }
        }
    }

    public void onError(long handle, int errorCode)
    {
        synchronized (listeners)
        {
            for (GMapShared.OnImportStateChangeListener listener : listeners)
            {
                listener.onError(handle, errorCode);
            }
        }
    }

    public void onFinish(long handle, int count)
    {
        synchronized (listeners)
        {
            for (GMapShared.OnImportStateChangeListener listener : listeners)
            {
                listener.onFinish(handle, count);
            }
        }
    }

    private native long nativeImportData(String filename);

    private native void nativeCancelImport(long handle);
}
