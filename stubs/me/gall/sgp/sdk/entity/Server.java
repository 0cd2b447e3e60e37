// Stand-in for the platform SDK's entity class me.gall.sgp.sdk.entity.Server.
package me.gall.sgp.sdk.entity;

public class Server {
    private String address;
    private long id;
    private String name;

    public Server() {
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
