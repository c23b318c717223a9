/*
 * Country choices whose toString gives the label to display, with DEFAULT shown as the current
 * location and UNKNOWN as a catch-all.
 */
package com.tortanor.ui;

public enum CountryLocation
{
  /**
   * Each constant overrides toString, so the displayed text differs from name().
   */
  DEFAULT
  {
    public final String toString()
    {
      return "Current Location";
    }
  },
  FRANCE
  {
    public final String toString()
    {
      return "France";
    }
  },
  US
  {
    public final String toString()
    {
      return "United States";
    }
  },
  CANADA
  {
    public final String toString()
    {
      return "Canada";
    }
  },
  UK
  {
    public final String toString()
    {
      return "United Kingdom";
    }
  },
  DOM
  {
    public final String toString()
    {
      // This label is the constant name itself.
      return "DOM";
    }
  },
  CHINA
  {
    public final String toString()
    {
      return "China";
    }
  },
  INDIA
  {
    public final String toString()
    {
      return "India";
    }
  },
  UNKNOWN
  {
    public final String toString()
    {
      return "Unknown";
    }
  };
}
