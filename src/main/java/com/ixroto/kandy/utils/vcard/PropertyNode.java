package com.ixroto.kandy.utils.vcard;

import java.util.ArrayList;

/**
 * One property line of a vCard: "NAME;PARAM;PARAM:value".
 */
public class PropertyNode {
    public String propName;
    public ArrayList<String> paramList = new ArrayList<String>();
    public String propValue;
}
