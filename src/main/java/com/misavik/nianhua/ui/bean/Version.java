/*
 * Data holder for the latest app version reply: version code text, download URL and name.
 */
package com.misavik.nianhua.ui.bean;

/**
 * Latest app version; {@code version} is the version code as text.
 */
public class Version {

    /**
     * Text, while DeviceInfo.hasNewVersion takes an int, so a caller must parse it before
     * comparing.
     */
    private String version;
    private String url;
    private String name;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
