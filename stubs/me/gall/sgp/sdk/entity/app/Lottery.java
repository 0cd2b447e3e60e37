// Stand-in for the platform SDK's entity class me.gall.sgp.sdk.entity.app.Lottery.
package me.gall.sgp.sdk.entity.app;

public class Lottery {
    public Lottery() {
    }
}
