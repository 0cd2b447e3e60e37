// Stand-in for the platform SDK's entity class me.gall.sgp.sdk.entity.app.Mail.
package me.gall.sgp.sdk.entity.app;

public class Mail {
    public Mail() {
    }
}
