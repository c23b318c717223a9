package com.ixroto.mobile.api.services.call;

/**
 * Interface representing an active join call
 *
 */
public interface JoinCallInterface extends CallInterface {
}
