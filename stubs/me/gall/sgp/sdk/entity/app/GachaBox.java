// Stand-in for the platform SDK's entity class me.gall.sgp.sdk.entity.app.GachaBox.
package me.gall.sgp.sdk.entity.app;

public class GachaBox {
    public GachaBox() {
    }
}
