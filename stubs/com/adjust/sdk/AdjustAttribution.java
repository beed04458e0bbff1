// Stand-in for the Adjust SDK's AdjustAttribution: where an install came from. Fields the
// attribution does not have are null.
package com.adjust.sdk;

public class AdjustAttribution {
    public String trackerToken;
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String clickLabel;
    public String adid;
}
