package com.ixroto.kandy.core.services.profile;

import com.ixroto.kandy.core.services.profile.api.IKandyProfileCoreService;

/**
 * Basic profile core service implementation providing common functionality to the rest of profile services.
 *
 */
public abstract class KandyBaseProfileCoreService implements IKandyProfileCoreService{

}
