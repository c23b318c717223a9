/*
 * Holds a country code with its short and long country names, all set once by the constructor and
 * read back only through getters and toString.
 */
package com.ixroto.kandy.core.services.location.model;

import com.ixroto.kandy.api.services.location.IKandyAreaCode;

public class KandyAreaCode implements IKandyAreaCode {
    private String countryCode;
    private String countryNameShort;
    private String countryNameLong;

    public KandyAreaCode(String countryCode, String countryNameShort, String countryNameLong) {
        this.countryCode = countryCode;
        this.countryNameShort = countryNameShort;
        this.countryNameLong = countryNameLong;
    }

    @Override
    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String getCountryNameLong() {
        return countryNameLong;
    }

    @Override
    public String getCountryNameShort() {
        return countryNameShort;
    }

    @Override
    public String toString() {
        // The label reads CountryCodeResponse rather than the class name, so searches of log
        // output must use that text.
        return "CountryCodeResponse [countryCode=" + countryCode + ", countryNameShort=" + countryNameShort + ", countryNameLong="
                + countryNameLong + "]";
    }

}
