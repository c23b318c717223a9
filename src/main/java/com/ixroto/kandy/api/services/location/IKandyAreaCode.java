package com.ixroto.kandy.api.services.location;

/**
 * Country information of an area.
 */
public interface IKandyAreaCode {

    String getCountryCode();

    String getCountryNameLong();

    String getCountryNameShort();
}
