package com.teltelin.call;

import android.content.Context;

/**
 * Measures the CPU for video: the index is the number of fixed arithmetic blocks one thread runs in
 * 200 ms, divided by 20. A phone of the first video-calling generation scores about 10.
 */
public final class CpuBenchmark {
    private static final long DURATION_NS = 200000000L;
    private static final int BLOCK = 100000;
    private static final int BLOCKS_PER_POINT = 20;
    /** Keeps the loop's result alive, so the loop is not dropped as dead code. */
    private static volatile int sink;

    private CpuBenchmark() {
    }

    public static int measureCpuIndex(Context context) {
        int blocks = 0;
        int acc = 1;
        long end = System.nanoTime() + DURATION_NS;
        while (System.nanoTime() < end) {
            for (int i = 0; i < BLOCK; i++) {
                acc = acc * 31 + (i ^ (acc >>> 7));
            }
            blocks++;
        }
        sink = acc;
        return blocks / BLOCKS_PER_POINT;
    }

    public static CpuLevel toCpuLevel(int cpuIndex) {
        if (cpuIndex >= 12) {
            return CpuLevel.HIGH;
        }
        if (cpuIndex >= 10) {
            return CpuLevel.ABOVE_AVERAGE;
        }
        if (cpuIndex >= 7) {
            return CpuLevel.AVERAGE;
        }
        if (cpuIndex >= 4) {
            return CpuLevel.BELOW_AVERAGE;
        }
        return CpuLevel.LOW;
    }
}
