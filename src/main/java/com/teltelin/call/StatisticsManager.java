/*
 * One process-wide instance, built when the class loads, holds a single reporter and decisions
 * calculator shared by every call. stop resets both: the reporter drops its channel and call, the
 * calculator its sender.
 */
package com.teltelin.call;

/**
 * The one statistics reporter and decisions calculator of calls.
 */
public final class StatisticsManager {
    private static final StatisticsManager instance = new StatisticsManager();

    private final StatisticsReporter reporter = new StatisticsReporter();
    private final DecisionsCalculator decisionsCalculator = new DecisionsCalculator();

    private StatisticsManager() {
    }

    public static StatisticsManager getInstance() {
        return instance;
    }

    public final StatisticsReporter getReporter() {
        return reporter;
    }

    public final DecisionsCalculator getDecisionsCalculator() {
        return decisionsCalculator;
    }

    public final void stop() {
        reporter.reset();
        decisionsCalculator.stop();
    }
}
