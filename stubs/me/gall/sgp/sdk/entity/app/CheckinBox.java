// Stand-in for the platform SDK's entity class me.gall.sgp.sdk.entity.app.CheckinBox.
package me.gall.sgp.sdk.entity.app;

public class CheckinBox {
    private Integer maxCheckinTimes;
    private String reward;

    public CheckinBox() {
    }

    public Integer getMaxCheckinTimes() {
        return maxCheckinTimes;
    }

    public void setMaxCheckinTimes(Integer maxCheckinTimes) {
        this.maxCheckinTimes = maxCheckinTimes;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }
}
