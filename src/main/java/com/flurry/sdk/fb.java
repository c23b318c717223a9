/*
 * Runs a repeating or one-shot timer that notifies listeners. a() posts the ff task to do_.a()
 * with the interval c, and b() removes it through do_.a().b. Each run passes this timer to every
 * listener and logs any Throwable. It then reposts itself while d (repeating) and e (started) are
 * both true. Fields e and the listener store are read and written under this instance's monitor.
 */
package com.flurry.sdk;

import java.util.Iterator;
import java.util.List;

public class fb {
   private static final String a;
   private final dt<fb.a> b = new dt<fb.a>();
   private long c = 1000L;
   private boolean d = true;
   private boolean e = false;
   private ff f = new ff() {
      @Override
      public void a() {
         try {
            Iterator iterator = fb.this.f().iterator();

            while(iterator.hasNext()) {
               fb.a listener = (fb.a)iterator.next();
               listener.a(fb.this);
            }
         } catch (Throwable t) {
            eo.a(6, fb.a, "", t);
         }

         // Runs after the listeners and under the timer's lock, so a b() that has cleared e stops
         // the cycle. With d false the task fires once and is not posted again.
         synchronized(fb.this) {
            if(fb.this.d && fb.this.e) {
               do_.a().a(fb.this.f, fb.this.c);
            }
         }

      }
   };

   static {
      a = fb.class.getSimpleName();
   }

   public void a(long interval) {
      this.c = interval;
   }

   public void a(boolean repeating) {
      this.d = repeating;
   }

   public interface a {
      void a(fb timer);
   }

   public synchronized void a() {
      if(!this.e) {
         do_.a().a(this.f, this.c);
         this.e = true;
      }

   }

   public synchronized void b() {
      if(this.e) {
         do_.a().b(this.f);
         this.e = false;
      }

   }

   public synchronized boolean c() {
      return this.e;
   }

   public synchronized void a(fb.a listener) {
      this.b.a(listener);
   }

   public synchronized boolean b(fb.a listener) {
      return this.b.b(listener);
   }

   public synchronized int d() {
      return this.b.b();
   }

   private synchronized List<fb.a> f() {
      return this.b.a();
   }
}
