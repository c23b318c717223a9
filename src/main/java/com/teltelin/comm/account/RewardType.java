package com.teltelin.comm.account;

/**
 * How a user's package rewards use: by balance or by collected points
 */
public enum RewardType {
	BALANCE,
	POINTS
}
