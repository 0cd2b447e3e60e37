// Stand-in for the platform SDK's entity class me.gall.sgp.sdk.entity.app.CampaignDetail.
package me.gall.sgp.sdk.entity.app;

public class CampaignDetail {
    public CampaignDetail() {
    }
}
