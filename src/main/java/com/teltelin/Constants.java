/*
 * Holds app-wide values: a byte and a test-call key fixed when the class loads, and a version
 * string built by init(Context). Feature flags are loaded when the class initializes, before init
 * reads appVersionDelta. isInitialized turns true once init has run, even if the package lookup
 * failed and appVersion stayed null.
 */
package com.teltelin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.teltelin.config.FeatureFlags;
import com.teltelin.logging.Logger;

public class Constants {
   private static String appVersion;
   private static int appVersionCode;
   private static byte magic;
   private static String testCallKey;
   private static String testEncryptionKey;
   private static boolean initialized;


   static {
      FeatureFlags.load();
      magic = 71;
      testCallKey = "sample-test-call";
      testEncryptionKey = "sample-friend";
      initialized = false;
   }

   public static String getAppVersion() {
      return appVersion;
   }

   public static byte getMagic() {
      return magic;
   }

   public static String getTestCallKey() {
      return testCallKey;
   }

   public static void init(Context context) {
      try {
         PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
         String versionName = packageInfo.versionName;
         // 46 is the character code of '.', and searching again from dotIndex finds that same dot.
         // Example: "2.5.1" with a delta of 1.0 gives major 2 and delta text "1.0", so appVersion
         // is "3.5.1". A name with no dot makes substring throw StringIndexOutOfBoundsException,
         // which this catch does not handle.
         int dotIndex = versionName.indexOf(46);
         dotIndex = versionName.indexOf(46, dotIndex);
         int major = Integer.valueOf(versionName.substring(0, dotIndex)).intValue();
         String delta = Float.toString(FeatureFlags.getFloat("appVersionDelta"));
         int majorDelta = Integer.valueOf(delta.substring(0, delta.indexOf(46))).intValue();
         appVersion = Integer.toString(major + majorDelta) + versionName.substring(dotIndex);
         appVersionCode = packageInfo.versionCode;
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
         Logger.instance.error("Exception: obtainFromContext(): " + e.toString());
      }

      // Set after the catch too, so a failed lookup still counts as initialized.
      initialized = true;
   }

   public static boolean isInitialized() {
      return initialized;
   }
}
