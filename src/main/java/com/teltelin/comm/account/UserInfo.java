/*
 * Holds one package row of the user menu. The constructor sets the name, the description, the
 * balance, the reward type and the reward flag, and these five values are final. The points, the
 * goal and the reward counts are plain fields read through their getters. The object is read-only
 * to callers, since it has getters and no setters.
 */
package com.teltelin.comm.account;

/**
 * A package row of the user menu: its name and description, and the balance or the points
 * towards a reward.
 */
public final class UserInfo {
    private final String name;
    private final String description;
    private final int balance;
    /**
     * Says which of the two the row counts, the money balance or reward points.
     */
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
