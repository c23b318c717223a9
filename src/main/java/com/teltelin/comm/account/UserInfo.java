package com.teltelin.comm.account;

/**
 * The user's package as the user menu shows it
 */
public final class UserInfo {

	private final String name;
	private final String description;
	private final int balance;
	private final RewardType rewardType;
	private final boolean reward;
	private int points;
	private int pointsGoal;
	private int pointsReward;

	public UserInfo(String name, String description, int balance, RewardType rewardType, boolean reward) {
		this.name = name;
		this.description = description;
		this.balance = balance;
		this.rewardType = rewardType;
		this.reward = reward;
	}

	public void setPoints(int points, int pointsGoal, int pointsReward) {
		this.points = points;
		this.pointsGoal = pointsGoal;
		this.pointsReward = pointsReward;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int getBalance() {
		return balance;
	}

	public RewardType getRewardType() {
		return rewardType;
	}

	/** On a reward: no balance line is shown */
	public boolean isReward() {
		return reward;
	}

	public int getPoints() {
		return points;
	}

	public int getPointsGoal() {
		return pointsGoal;
	}

	public int getPointsReward() {
		return pointsReward;
	}
}
