// Stand-in for the platform SDK's entity class me.gall.sgp.sdk.entity.app.Announcement.
package me.gall.sgp.sdk.entity.app;

public class Announcement {
    private String title;
    private String content;

    public Announcement() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
