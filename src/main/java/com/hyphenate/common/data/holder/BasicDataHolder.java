/*
 * Keeps one value of type T in a memory cache and a disk cache, and can fetch it from a server;
 * subclasses supply the disk read, the disk write and the server call. getData first returns the
 * memory copy if there is one, and otherwise picks a source by strategy. LOCAL_ONLY reads disk
 * only. LOCAL_FIRST reads disk and starts a background refresh, or asks the server when disk is
 * empty. REMOTE_FIRST asks the server and falls back to disk. Server data is written to disk and
 * then to memory, so subclasses that override loadDataInMemory can build their derived lookups in
 * that one place.
 */
package com.hyphenate.common.data.holder;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.hyphenate.common.utils.ThreadPoolUtil;

import java.util.concurrent.Future;

public abstract class BasicDataHolder<T> {

    /**
     * Volatile so that a value stored by the background fetch thread is seen by getData callers on
     * other threads; null means nothing is loaded yet.
     */
    public volatile T dataInMemory;

    public Strategy strategy = Strategy.REMOTE_FIRST;

    /**
     * Set after a successful server load, and in the LOCAL_FIRST disk-miss branch after any
     * attempt, even a failed one; while it is false, every LOCAL_FIRST disk hit starts another
     * background refresh.
     */
    public boolean remoteLoaded = false;

    /**
     * Submits getDataFromServer to the network pool and blocks the calling thread until it
     * returns. Any exception from the task or from the wait is logged and turned into null, so
     * callers see failure only as a null result.
     */
    private T getDataFromServerWrapper(Context context) {
        if (strategy == Strategy.LOCAL_ONLY) {
            return null;
        }
        Future<T> future = ThreadPoolUtil.getGetNetworkThreadPool().submit(() -> getDataFromServer(context));
        try {
            return future.get();
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                // get() clears the interrupt flag when it throws, so it is set again here; code
                // further up the stack can then still see the interruption.
                Thread.currentThread().interrupt();
            }
            Log.e("GetDataFromServer", String.valueOf(e.getMessage()), e);
            return null;
        }
    }

    public void clearData(Context context) {
        clearDataInMemory();
        clearDataInDisk(context);
    }

    public abstract void clearDataInDisk(Context context);

    public void clearDataInMemory() {
        dataInMemory = null;
    }

    /**
     * Example: REMOTE_FIRST, the server returns null and disk holds a list; that list goes into
     * memory, disk is not rewritten and remoteLoaded stays false. A memory hit returns at once
     * under every strategy, so only clearDataInMemory, refreshData or an async load replace a
     * cached value.
     */
    public T getData(Context context) {
        T dataFromServer;
        if (dataInMemory != null) {
            return dataInMemory;
        } else if (strategy == Strategy.LOCAL_ONLY) {
            return getDataFromDisk(context);
        } else if (strategy == Strategy.LOCAL_FIRST) {
            dataFromServer = getDataFromDisk(context);
            if (dataFromServer != null) {
                loadDataInMemory(dataFromServer);
                // Refresh from the server in the background once per session
                if (!remoteLoaded) {
                    loadDataFromServerAsync(context, null);
                }
                return dataFromServer;
            } else {
                dataFromServer = getDataFromServerWrapper(context);
                remoteLoaded = true;
                if (dataFromServer == null) {
                    // LOCAL_FIRST with neither disk nor server data returns null and leaves memory
                    // empty, so the next call tries both sources again.
                    return dataFromServer;
                }
            }
        } else {
            dataFromServer = getDataFromServerWrapper(context);
            if (dataFromServer == null) {
                dataFromServer = getDataFromDisk(context);
                if (dataFromServer != null) {
                    loadDataInMemory(dataFromServer);
                }
                return dataFromServer;
            }
            remoteLoaded = true;
        }
        // Only non-null server data reaches this point; disk is written before memory.
        loadDataInDisk(dataFromServer, context);
        loadDataInMemory(dataFromServer);
        return dataFromServer;
    }

    public abstract T getDataNonNull(Context context);

    public abstract T getDataFromDisk(Context context);

    public abstract T getDataFromServer(Context context);

    public void loadData(Context context) {
        getData(context);
    }

    /**
     * Starts a server load and returns at once. Unlike getData, it never reads disk, and it
     * replaces the memory copy even when one is already set. On failure both caches stay
     * unchanged.
     */
    public void loadDataFromServerAsync(Context context, Handler handler) {
        if (strategy == Strategy.LOCAL_ONLY) {
            return;
        }
        Log.i(getClass().getSimpleName(), "loadDataFromServerAsync");
        ThreadPoolUtil.getGetNetworkThreadPool().execute(() -> {
            T dataFromServer = getDataFromServer(context);
            if (dataFromServer != null) {
                remoteLoaded = true;
                loadDataInDisk(dataFromServer, context);
                loadDataInMemory(dataFromServer);
            }
            // Message 0 signals success, -1 failure
            if (handler != null) {
                handler.sendEmptyMessage(dataFromServer != null ? 0 : -1);
            }
        });
    }

    public abstract void loadDataInDisk(T data, Context context);

    public void loadDataInMemory(T data) {
        dataInMemory = data;
    }

    /**
     * Stores caller-supplied data in both caches without contacting the server; a null argument is
     * ignored.
     */
    public void refreshData(T data, Context context) {
        if (data != null) {
            loadDataInDisk(data, context);
            loadDataInMemory(data);
        }
    }

    public enum Strategy {
        LOCAL_FIRST,
        LOCAL_ONLY,
        REMOTE_FIRST
    }
}
