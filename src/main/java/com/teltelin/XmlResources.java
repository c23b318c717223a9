package com.teltelin;

/** Resource ids read by the code, taken from R. */
public final class XmlResources {

    public static final int admin_settings = R.xml.admin_settings;

    private XmlResources() {
    }
}
