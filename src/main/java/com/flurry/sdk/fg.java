/*
 * Adds to ff an int set by a(int) and read by i(), plus four empty overridable hooks.
 */
package com.flurry.sdk;

public abstract class fg extends ff {
   private int a_5;

   public int i() {
      return this.a_5;
   }

   public void j() {
   }

   public void k() {
   }

   public void h() {
   }

   public void l() {
   }

   public void a(int value) {
      this.a_5 = value;
   }
}
