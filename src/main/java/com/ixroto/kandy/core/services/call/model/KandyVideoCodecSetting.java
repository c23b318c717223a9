package com.ixroto.kandy.core.services.call.model;

/**
 * This class holds information relevant to the video codec settings for a call.
 *
 */
public class KandyVideoCodecSetting {
}
