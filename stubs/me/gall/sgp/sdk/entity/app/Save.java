// Stand-in for the platform SDK's entity class me.gall.sgp.sdk.entity.app.Save.
package me.gall.sgp.sdk.entity.app;

public class Save {
    private String content;
    private Long lastUploadTime;

    public Save() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getLastUploadTime() {
        return lastUploadTime;
    }

    public void setLastUploadTime(Long lastUploadTime) {
        this.lastUploadTime = lastUploadTime;
    }
}
