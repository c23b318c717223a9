package com.teltelin;

/**
 * Three mutable global flags, all false until some code sets them.
 */
public class Configuration {
   public static boolean firstOption = false;
   public static boolean secondOption = false;
   public static boolean thirdOption = false;
}
