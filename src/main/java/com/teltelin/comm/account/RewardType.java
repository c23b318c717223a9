package com.teltelin.comm.account;

/**
 * What a user's package counts: money balance or reward points.
 */
public enum RewardType {
    BALANCE,
    POINTS
}
