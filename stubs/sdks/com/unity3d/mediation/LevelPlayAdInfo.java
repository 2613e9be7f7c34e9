// Stand-in for the Unity LevelPlay SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.unity3d.mediation;

public class LevelPlayAdInfo {
    private String adId;
    private String adNetwork;
    private String instanceId;
    private String instanceName;

    public LevelPlayAdInfo() {
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public void setAdNetwork(String adNetwork) {
        this.adNetwork = adNetwork;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    /** The held values as "name: value" pairs. */
    @Override
    public String toString() {
        return "adId: " + adId + ", adNetwork: " + adNetwork + ", instanceId: " + instanceId
                + ", instanceName: " + instanceName;
    }
}
