// Stand-in for the platform SDK's entity class me.gall.sgp.sdk.entity.app.LeaderBoard.
package me.gall.sgp.sdk.entity.app;

public class LeaderBoard {
    public LeaderBoard() {
    }
}
