package com.ixroto.kandy.api.services.profile;



/**
 * A device of the user.
 */
public interface IKandyDeviceProfile {

    String getDeviceDisplayName();

    String getKandyDeviceId();
}
