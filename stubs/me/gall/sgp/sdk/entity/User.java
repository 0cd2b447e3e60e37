// Stand-in for the platform SDK's entity class me.gall.sgp.sdk.entity.User.
package me.gall.sgp.sdk.entity;

public class User {
    public User() {
    }
}
