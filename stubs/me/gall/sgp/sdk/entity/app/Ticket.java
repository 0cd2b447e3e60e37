// Stand-in for the platform SDK's entity class me.gall.sgp.sdk.entity.app.Ticket.
package me.gall.sgp.sdk.entity.app;

public class Ticket {
    public Ticket() {
    }
}
