// Stand-in for the platform SDK's entity class me.gall.sgp.sdk.entity.app.LeaderBoardScore.
package me.gall.sgp.sdk.entity.app;

public class LeaderBoardScore {
    public LeaderBoardScore() {
    }
}
