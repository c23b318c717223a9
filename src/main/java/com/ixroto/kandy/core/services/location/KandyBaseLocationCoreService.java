package com.ixroto.kandy.core.services.location;

import com.ixroto.kandy.core.services.location.api.IKandyLocationCoreService;

/**
 * The base implementation of the Kandy Location Core Service.
 */
public abstract class KandyBaseLocationCoreService implements IKandyLocationCoreService {

}
