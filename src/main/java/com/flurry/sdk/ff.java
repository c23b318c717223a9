/*
 * Runnable base whose run() calls the subclass's a() and catches any Throwable. The stack trace
 * goes to g if set, else h, else standard error, and is then logged.
 */
package com.flurry.sdk;

import java.io.PrintStream;
import java.io.PrintWriter;

public abstract class ff implements Runnable {
   private static final String a_4;
   PrintStream g;
   PrintWriter h;

   static {
      a_4 = ff.class.getSimpleName();
   }

   public abstract void a();

   @Override
   public final void run() {
      try {
         this.a();
      } catch (Throwable t) {
         if(this.g != null) {
            t.printStackTrace(this.g);
         } else if(this.h != null) {
            t.printStackTrace(this.h);
         } else {
            t.printStackTrace();
         }

         eo.a(6, a_4, "", t);
      }

   }
}
