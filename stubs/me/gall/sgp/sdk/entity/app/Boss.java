// Stand-in for the platform SDK's entity class me.gall.sgp.sdk.entity.app.Boss.
package me.gall.sgp.sdk.entity.app;

public class Boss {
    public Boss() {
    }
}
