// Stand-in for the platform SDK's entity class me.gall.sgp.sdk.entity.app.SgpPlayer.
package me.gall.sgp.sdk.entity.app;

public class SgpPlayer {
    private String id;
    private String name;
    private Integer level;
    private String type;
    private Integer vip;
    private String customId;

    public SgpPlayer() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getVip() {
        return vip;
    }

    public void setVip(Integer vip) {
        this.vip = vip;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }
}
