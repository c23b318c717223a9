/*
 * Plain holder of two package-private boolean flags with no accessors.
 */
package com.ixroto.kandy.core.services.signup.model;

public class KandySignupMDLData {

    boolean    isAllowed;
    boolean    isUserExistsOnOtherDevice;
}
