/*
 * Process-wide mutable boolean switches, all false until other code assigns them.
 */
package com.teltelin;

public class Configuration {
   public static boolean debugMode = false;
   public static boolean flagOne = false;
   public static boolean thirdOption = false;
}
