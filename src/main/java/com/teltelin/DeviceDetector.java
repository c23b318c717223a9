/*
 * Identifies the running Android device from Build values and a native library. It reads the API
 * level, model, release and manufacturer, then maps the model through a long chain of name tests
 * to an index into DEVICE_NAMES. It maps the manufacturer to one of three codes or an unknown
 * code, and asks the native library for ARMv7, VFP and NEON support. All results live in static
 * fields that initialize() fills; each public getter calls it lazily on first use, and later calls
 * return the stored values. Nothing is synchronized, so concurrent first calls may each run
 * initialize().
 */
package com.teltelin;

import android.hardware.Camera;
import android.os.Build;

import com.teltelin.logging.Logger;

import java.lang.reflect.Method;

public class DeviceDetector {
   private static String osRelease;
   private static String model;
   private static String manufacturer;
   private static boolean initialized = false;
   private static int deviceId = 0;
   private static int apiLevel = 0;
   /**
    * Manufacturer codes run from 100 to 103. manufacturerId stays at the unknown code unless
    * initialize() finds samsung, htc or motorola, compared ignoring case.
    */
   private static int MANUFACTURER_UNKNOWN = 100;
   private static int MANUFACTURER_SAMSUNG = 101;
   private static int MANUFACTURER_HTC = 102;
   private static int MANUFACTURER_MOTOROLA = 103;
   private static int manufacturerId = MANUFACTURER_UNKNOWN;
   private static boolean isArmV7;
   private static boolean hasFloat;
   private static boolean hasNeon;
   /**
    * Space-separated names built in initialize(), for example "ARMv7 vfpv3 neon" when all three
    * native checks return true. It is empty if none do or the library did not load.
    */
   private static String cpuFeatures = "";
   /**
    * Display names indexed by deviceId. Its 56 entries cover every id initialize() assigns, 0 to
    * 55, and index 0, Other, stands for an unmatched, null or empty model.
    */
   private static final String[] DEVICE_NAMES;


   static {
      try {
         // Loaded when the class initializes so the native checks in initialize() can link. If it
         // is missing, those calls throw UnsatisfiedLinkError, which initialize() catches.
         System.loadLibrary("device-detector-jni");
      } catch (UnsatisfiedLinkError e) {
         // Without the native library the CPU feature flags stay false.
      }

      DEVICE_NAMES = new String[]{"Other", "Nexus One", "HTC Desire", "HTC Evo", "Motorola Droid", "Motorola Milestone", "Dell Streak", "Sony X10", "Toshiba AC100", "G1", "Samsung Galaxy S", "Samsung Galaxy S 2.2", "Samsung Galaxy S 2.3", "Samsung Galaxy S 4G", "Samsung Tab", "HTC Hero", "LG Ally", "Milestone XT720", "Samsung Epic", "Droid X", "Toshiba Folyo", "LG 990", "Foxconn FCD", "My Touch 4G", "Nexus S", "Sony X10 mini", "Ideos S7", "Acer liquid", "Camangi FM600", "Evo SHIFT 4G", "Moto-Atrix", "Droid bionic", "HTC Thunderbolt", "HTC Desire S", "HTC Incredible S", "Samsung Epic 2.2", "Motorola Xoom", "Samsung Galaxy S II", "Rock-Ship C2700", "Samsung droid charge", "Samsung Infuse 4G", "Droid X 2.3", "HTC Evo 3D", "HTC Sensation 4G", "Asus Transformer", "HTC Evo 2.3", "LG Optimus 3D", "Xperia Mini Pro 2", "LG Optimus Black", "Moto-Photon", "Galaxy Nexus", "Samsung Epic 2.3.5", "Moto fire", "LG G2", "Nexus 5", "Note 3"};
   }

   public static int getDeviceId() {
      if(!initialized) {
         initialize();
      }

      // The bounds check keeps an id past the end of DEVICE_NAMES from throwing
      // ArrayIndexOutOfBoundsException while logging.
      if(deviceId < DEVICE_NAMES.length) {
         Logger.instance.debug("DeviceDetector: Device is " + DEVICE_NAMES[deviceId] + "(" + deviceId + ") " + "Build.MODEL=" + Build.MODEL);
      } else {
         Logger.instance.debug("DeviceDetector: Device name is unknown (" + deviceId + " Build.MODEL=" + Build.MODEL);
      }

      return deviceId;
   }

   public static int getManufacturerId() {
      if(!initialized) {
         initialize();
      }

      return manufacturerId;
   }

   /**
    * Returns the lower-cased Build.MANUFACTURER, or "Unknown manufacturer" if the reflective read
    * threw. It is null if the field exists but holds null.
    */
   public static String getManufacturer() {
      if(!initialized) {
         initialize();
      }

      return manufacturer;
   }

   public static String getOsRelease() {
      if(!initialized) {
         initialize();
      }

      return osRelease;
   }

   /**
    * Never 0 after initialize(), because a failed SDK_INT read falls back to 3.
    */
   public static int getApiLevel() {
      if(!initialized) {
         initialize();
      }

      Logger.instance.debug("DeviceDetector:getAPILevel APILevel=" + apiLevel);
      return apiLevel;
   }

   public static boolean isARMv7() {
      if(!initialized) {
         initialize();
      }

      Logger.instance.debug("DeviceDetector:isARMv7 " + isArmV7);
      return isArmV7;
   }

   public static boolean hasFloatSupport() {
      if(!initialized) {
         initialize();
      }

      Logger.instance.debug("DeviceDetector:hasFloatSupport " + hasFloat);
      return hasFloat;
   }

   public static String getCPUFeatures() {
      if(!initialized) {
         initialize();
      }

      Logger.instance.debug("DeviceDetector:getCPUFeatures " + cpuFeatures);
      return cpuFeatures;
   }

   /**
    * Joins manufacturer and model with a slash, for example "samsung/GT-I9000". A null part prints
    * as "null" under Java string concatenation.
    */
   public static String getDeviceString() {
      if(!initialized) {
         initialize();
      }

      return getManufacturer() + "/" + model;
   }

   /**
    * Each native method is bound from device-detector-jni and throws UnsatisfiedLinkError if that
    * library did not load.
    */
   private static native boolean hasFloatSupportJNI();

   private static native boolean hasNeonSupportJNI();

   private static native boolean isARMv7JNI();

   private static void initialize() {
      try {
         // SDK_INT is read by reflection. Any listed exception is ignored and leaves apiLevel at
         // 0, which the next test replaces with 3.
         apiLevel = Build.VERSION.class.getField("SDK_INT").getInt((Object)null);
      } catch (SecurityException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
      }

      if(apiLevel == 0) {
         apiLevel = 3;
      }

      model = Build.MODEL;
      osRelease = Build.VERSION.RELEASE;
      // This default survives only if the reflective read below throws. A field that exists but
      // holds null replaces it with null, and the lower-casing is skipped.
      manufacturer = "Unknown manufacturer";

      try {
         manufacturer = (String)Build.class.getField("MANUFACTURER").get((Object)null);
         if(manufacturer != null) {
            manufacturer = manufacturer.toLowerCase();
         }
      } catch (SecurityException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
      }

      Logger.instance.info("DeviceDetector:initialize API:" + apiLevel + " Device=" + model + " Product=" + Build.PRODUCT + " Manufacturer=" + manufacturer + " Release=" + osRelease + " " + "Build.DEVICE=" + Build.DEVICE);
      // Lower-cased copy for the prefix, suffix and substring tests. It is empty when model is
      // null, so those tests all fail.
      String lowerModel;
      if(model != null) {
         lowerModel = model.toLowerCase();
      } else {
         lowerModel = "";
      }

      // The tests run top to bottom and the first match wins, so a longer name must be tested
      // before a shorter one it contains. For example, "HTC Desire S" is checked before "HTC
      // Desire", giving 33 rather than 2. Many tests are negated and assign their id in a far-off
      // else branch: model "A855" fails the Droid test and takes deviceId 4.
      if(model != null && model.length() != 0) {
         if(model.equalsIgnoreCase("Nexus One")) {
            deviceId = 1;
         } else if(model.contains("HTC Desire S")) {
            deviceId = 33;
         } else if(model.contains("HTC Desire")) {
            deviceId = 2;
         } else if(!model.equalsIgnoreCase("Droid") && !model.equalsIgnoreCase("A855")) {
            if(!model.equalsIgnoreCase("Milestone") && !model.equalsIgnoreCase("A853")) {
               if(model.equalsIgnoreCase("X10i") || model.equalsIgnoreCase("SO-01B") || model.equalsIgnoreCase("X10A")) {
                  deviceId = 7;
               } else if(model.equalsIgnoreCase("Nexus S")) {
                  deviceId = 24;
               } else if(model.equalsIgnoreCase("TOSHIBA_AC_AND_AZ")) {
                  deviceId = 8;
               } else if(!model.equalsIgnoreCase("GT-I9000") && !model.equalsIgnoreCase("SHW-M110S") && !model.equalsIgnoreCase("GT-I9000m") && !model.equalsIgnoreCase("GT-I9000b") && !lowerModel.startsWith("gt-i900") && !lowerModel.startsWith("shw-m100")) {
                  // Names starting gt-i910 or shw-m250 get 37 from this test's else branch.
                  if(!lowerModel.startsWith("gt-i910") && !lowerModel.startsWith("shw-m250")) {
                     if(model.equalsIgnoreCase("SGH-T959V")) {
                        deviceId = 13;
                     } else if(model.equalsIgnoreCase("SPH-D700")) {
                        // SPH-D700 is split by API level: exactly 8 gives 35, 9 or above gives 51,
                        // and anything lower gives 18.
                        if(apiLevel == 8) {
                           deviceId = 35;
                        } else if(apiLevel >= 9) {
                           deviceId = 51;
                        } else {
                           deviceId = 18;
                        }
                     } else if(!model.equalsIgnoreCase("SCH-I800") && !model.equalsIgnoreCase("GT-P1000") && !model.equalsIgnoreCase("GT-P1000L") && !model.equalsIgnoreCase("GT-P1000M") && !model.equalsIgnoreCase("SHW-M180S") && !model.equalsIgnoreCase("SGH-I987") && !model.equalsIgnoreCase("SPH-P100") && !model.equalsIgnoreCase("GT-P1010") && !model.equalsIgnoreCase("SC-01C") && !model.equalsIgnoreCase("SGH-t849") && !lowerModel.startsWith("gt-p1000") && !lowerModel.startsWith("shw-m180")) {
                        if(model.equalsIgnoreCase("T-MobileG1") || model.equalsIgnoreCase("HTCDream")) {
                           deviceId = 9;
                        } else if(model.equalsIgnoreCase("SCH-I510")) {
                           deviceId = 39;
                        } else if(model.equalsIgnoreCase("HTC Hero")) {
                           deviceId = 15;
                        } else if(model.equalsIgnoreCase("Ally")) {
                           deviceId = 16;
                        } else if(model.equalsIgnoreCase("droidx")) {
                           // For droidx, an API level above 8 gives 41 and otherwise 19. PC36100
                           // below uses the same split for 45 and 3.
                           if(apiLevel > 8) {
                              deviceId = 41;
                           } else {
                              deviceId = 19;
                           }
                        } else if(model.equalsIgnoreCase("Milestone XT720")) {
                           deviceId = 17;
                        } else if(model.equalsIgnoreCase("PC36100")) {
                           if(apiLevel > 8) {
                              deviceId = 45;
                           } else {
                              deviceId = 3;
                           }
                        } else if(model.equalsIgnoreCase("PG06100")) {
                           deviceId = 29;
                        } else if(model.equalsIgnoreCase("TOSHIBA_FOLIO_AND_A")) {
                           deviceId = 20;
                        } else if(lowerModel.endsWith("p990") || lowerModel.endsWith("p999") || lowerModel.contains("vs910")) {
                           deviceId = 21;
                        } else if(!model.equalsIgnoreCase("LG-P920") && !model.equalsIgnoreCase("LG-P925")) {
                           if(lowerModel.startsWith("lg-p970")) {
                              deviceId = 48;
                           } else if(model.equalsIgnoreCase("HTC Glacier")) {
                              deviceId = 23;
                           } else if(!model.equalsIgnoreCase("ViewPad7") && !model.equalsIgnoreCase("FIH-FB0") && !model.equalsIgnoreCase("V-T100") && !model.equalsIgnoreCase("HUAWEI-U9000")) {
                              if(model.equalsIgnoreCase("E10i")) {
                                 deviceId = 25;
                              } else if(model.equalsIgnoreCase("liquid")) {
                                 deviceId = 27;
                              } else if(!model.equalsIgnoreCase("Ideos S7") && !model.equalsIgnoreCase("IDEOS Slim") && !model.equalsIgnoreCase("IDEOS S7 slim")) {
                                 if(model.equalsIgnoreCase("Camangi-FM600")) {
                                    deviceId = 28;
                                 } else if(!lowerModel.startsWith("mb860") && !lowerModel.startsWith("mb861") && !lowerModel.startsWith("me860")) {
                                    if(!lowerModel.startsWith("mb855") && !lowerModel.startsWith("me855")) {
                                       if(lowerModel.startsWith("xt530")) {
                                          deviceId = 52;
                                       } else if(model.toLowerCase().startsWith("xt865")) {
                                          deviceId = 31;
                                       } else if(model.toLowerCase().contains("streak")) {
                                          // "streak" anywhere in the name gives 6, the same id the
                                          // camera probe below can set.
                                          deviceId = 6;
                                       } else if(model.toLowerCase().startsWith("adr6400")) {
                                          deviceId = 32;
                                       } else if(!model.contains("HTC Incredible S") && !model.toLowerCase().startsWith("adr6350")) {
                                          if(!lowerModel.startsWith("xoom") && !model.equalsIgnoreCase("MZ604") && !model.equalsIgnoreCase("MZ606")) {
                                             if(!model.equalsIgnoreCase("Cruz C2700") && !model.equalsIgnoreCase("Cruz L47") && !model.equalsIgnoreCase("Cruz PS47") && !model.equalsIgnoreCase("viewpad7x") && !model.equalsIgnoreCase("viewpad7e")) {
                                                if(model.equalsIgnoreCase("PG86100")) {
                                                   deviceId = 42;
                                                } else if(!model.contains("HTC Sensation") && !lowerModel.contains("z710e")) {
                                                   if(model.contains("Transformer")) {
                                                      deviceId = 44;
                                                   } else if(lowerModel.equals("galaxy nexus")) {
                                                      deviceId = 50;
                                                   } else if(lowerModel.startsWith("sk17")) {
                                                      deviceId = 47;
                                                   } else if(lowerModel.contains("i997")) {
                                                      deviceId = 40;
                                                   } else if(lowerModel.equals("nexus 5")) {
                                                      deviceId = 54;
                                                   } else if(Build.DEVICE.equals("g2") || Build.DEVICE.equals("g3")) {
                                                      deviceId = 53;
                                                   } else if(model.equals("SM-N9005") || model.equals("SM-N9002") || model.equals("SM-N9000")) {
                                                      // Reached only when no name test matched. On a first
                                                      // run deviceId is still 0, so the camera probe runs,
                                                      // and without a match the id stays 0.
                                                      deviceId = 55;
                                                   } else if(deviceId == 0) {
                                                      // Unknown model: look for a vendor-specific camera method.
                                                      try {
                                                         Method[] methods = Camera.class.getMethods();
                                                         for(int index = 0; index < methods.length; index++) {
                                                            // A public Camera method named DualCameraSwitch sets
                                                            // 6. The loop keeps scanning after a match, and a
                                                            // later match sets the same value.
                                                            if(methods[index].getName().equals("DualCameraSwitch")) {
                                                               Logger.instance.debug("DeviceDetector:  Found Method " + methods[index].getName() + " in Camera Class");
                                                               deviceId = 6;
                                                            }
                                                         }
                                                      } catch (Throwable t) {
                                                         // A reflection failure is only logged, and deviceId
                                                         // keeps its value.
                                                         t.printStackTrace();
                                                         Logger.instance.debug("DeviceDetector: Failed to load Dell Streak front facing camera class");
                                                      }
                                                   }
                                                } else {
                                                   deviceId = 43;
                                                }
                                             } else {
                                                deviceId = 38;
                                             }
                                          } else {
                                             deviceId = 36;
                                          }
                                       } else {
                                          deviceId = 34;
                                       }
                                    } else {
                                       deviceId = 49;
                                    }
                                 } else {
                                    deviceId = 30;
                                 }
                              } else {
                                 deviceId = 26;
                              }
                           } else {
                              deviceId = 22;
                           }
                        } else {
                           deviceId = 46;
                        }
                     } else {
                        deviceId = 14;
                     }
                  } else {
                     deviceId = 37;
                  }
               } else if(apiLevel == 8) {
                  deviceId = 11;
               } else if(apiLevel > 8) {
                  deviceId = 12;
               } else {
                  deviceId = 10;
               }
            } else {
               deviceId = 5;
            }
         } else {
            deviceId = 4;
         }
      } else {
         // A null or empty model gives 0.
         deviceId = 0;
      }

      // A null manufacturer skips this block, leaving manufacturerId at its last value, which is
      // the unknown code on a first run.
      if(manufacturer != null) {
         if(manufacturer.equalsIgnoreCase("samsung")) {
            manufacturerId = MANUFACTURER_SAMSUNG;
         } else if(manufacturer.equalsIgnoreCase("htc")) {
            manufacturerId = MANUFACTURER_HTC;
         } else if(manufacturer.equalsIgnoreCase("motorola")) {
            manufacturerId = MANUFACTURER_MOTOROLA;
         } else {
            manufacturerId = MANUFACTURER_UNKNOWN;
         }
      }

      try {
         // If a native call throws, the calls after it are skipped, and their flags keep earlier
         // values, false on a first run.
         isArmV7 = isARMv7JNI();
         hasFloat = hasFloatSupportJNI();
         hasNeon = hasNeonSupportJNI();
      } catch (UnsatisfiedLinkError e) {
      }

      // Reset before appending so a repeated initialize() does not duplicate names. Example: ARMv7
      // and NEON without VFP gives "ARMv7 neon", while VFP alone gives " vfpv3" with a leading
      // space.
      cpuFeatures = "";
      if(isArmV7) {
         cpuFeatures += "ARMv7";
      }

      if(hasFloat) {
         cpuFeatures += " vfpv3";
      }

      if(hasNeon) {
         cpuFeatures += " neon";
      }

      // This flag must be set before getDeviceString() runs, or getDeviceString() would call initialize()
      // again.
      initialized = true;
      Logger.instance.info("DeviceDetector:initialize getString=" + getDeviceString());
   }
}
