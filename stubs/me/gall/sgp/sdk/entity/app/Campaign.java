// Stand-in for the platform SDK's entity class me.gall.sgp.sdk.entity.app.Campaign.
package me.gall.sgp.sdk.entity.app;

public class Campaign {
    public Campaign() {
    }
}
