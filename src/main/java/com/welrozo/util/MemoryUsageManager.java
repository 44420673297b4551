package com.welrozo.util;

import android.content.Context;
import android.content.Intent;
import android.os.Debug;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Use Runtime to get the memory usage of this app.
 */
public class MemoryUsageManager implements Runnable {

    private Context mContext;

    private ScheduledExecutorService mScheduledExecutor;

    /**
     * In seconds; used both as the first delay and as the period.
     */
    private static final long INTERVAL = 3;

    /**
     * This threshold is compared against VM plus native allocation over maxMemory. Example: max
     * 200 MB, VM 120 MB plus native 45 MB gives 0.825, so a broadcast is sent.
     */
    private static final double LOW_MEMORY_THRESHOLD = 0.8;
    public static final String LOWMEMORY_BROADCAST = "com.welrozo.lowmemory.broadcast";

    /**
     * The maximum amount of memory that the virtual machine will attempt to use, measured in bytes.
     */
    private long mMaxMemory;

    /**
     * Returns the total amount of memory in the Java virtual machine, measured in bytes.  The value returned by this method may vary over time,
     * depending on the host environment.
     * Note that the amount of memory required to hold an object of any given type may be implementation-dependent.
     */
    private long mVMHeapSize;

    /**
     * allocated vm heap size.
     */
    private long mVMHeapAllocatedSize;

    /**
     * native heap size,
     */
    private long mNativeHeapSize;

    /**
     * allocated native heap size.
     */
    private long mNativeHeapAllocatedSize;

    /**
     * Takes a snapshot at once, so the getters have values before the first scheduled run.
     */
    public MemoryUsageManager(Context context) {
        this.mContext = context;
        Runtime rt = Runtime.getRuntime();
        mMaxMemory = rt.maxMemory();
        mVMHeapSize = rt.totalMemory();
        mVMHeapAllocatedSize = rt.totalMemory() - rt.freeMemory();
        mNativeHeapAllocatedSize = Debug.getNativeHeapAllocatedSize();
        mNativeHeapSize = Debug.getNativeHeapSize();
    }

    /**
     * Each call creates a new single-thread executor. The first run is 3 s after the call, and
     * runs repeat every 3 s.
     */
    public void startMonitor() {
        mScheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        mScheduledExecutor.scheduleAtFixedRate(this, INTERVAL, INTERVAL, TimeUnit.SECONDS);
    }

    /**
     * Only shuts down the executor created by the latest startMonitor call.
     */
    public void stopMonitor() {
        mScheduledExecutor.shutdown();
    }

    public long getMaxMemory() {
        return mMaxMemory;
    }

    public long getVMHeapSize() {
        return mVMHeapSize;
    }

    public long getVMHeapAllocatedSize() {
        return mVMHeapAllocatedSize;
    }

    public long getNativeHeapSize() {
        return mNativeHeapSize;
    }

    public long getNativeHeapAllocatedSize() {
        return mNativeHeapAllocatedSize;
    }

    @Override
    public void run() {
        Runtime rt = Runtime.getRuntime();
        mMaxMemory = rt.maxMemory();
        mVMHeapSize = rt.totalMemory();
        mVMHeapAllocatedSize = rt.totalMemory() - rt.freeMemory();
        mNativeHeapAllocatedSize = Debug.getNativeHeapAllocatedSize();
        mNativeHeapSize = Debug.getNativeHeapSize();
        // This ratio is against the current heap (totalMemory), not maxMemory, so it can reach 0.9
        // while the heap can still grow.
        float factor = (float) mVMHeapAllocatedSize / (float) mVMHeapSize;
        // System.gc() is only a request to the VM.
        if (factor >= 0.90) {
            System.gc();
        }

        factor = (float) (mVMHeapAllocatedSize + mNativeHeapAllocatedSize) / (float) mMaxMemory;
        // A broadcast is sent on every run while usage stays at or above the threshold, with no
        // de-duplication.
        if (factor >= LOW_MEMORY_THRESHOLD) {
            Intent broadcastIntent = new Intent(LOWMEMORY_BROADCAST);
            mContext.sendBroadcast(broadcastIntent);
        }
    }
}
