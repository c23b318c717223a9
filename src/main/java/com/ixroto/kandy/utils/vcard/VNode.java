package com.ixroto.kandy.utils.vcard;

import java.util.ArrayList;

/**
 * @hide
 */
public class VNode {
    public String VName;
    /**
     * Starts empty rather than null, so properties can be appended without a check.
     */
    public ArrayList<PropertyNode> propList = new ArrayList<PropertyNode>();
    
    /**
     * flag for parsing status, 1 is ok. 
     */
    public int parseStatus = 1;
}
