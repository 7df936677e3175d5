/*
 * Holds five float values, named x, speed, delay, drift and size, that are fixed in the
 * constructor and read through getters.
 */
package com.galvotia.player.ui.common;

final class EmberSeed {
   private final float x;
   private final float speed;
   private final float delay;
   private final float drift;
   private final float size;

   /**
    * No range or sign checks are made, so any float, including NaN, is stored as given.
    */
   public EmberSeed(float x, float speed, float delay, float drift, float size) {
      this.x = x;
      this.speed = speed;
      this.delay = delay;
      this.drift = drift;
      this.size = size;
   }

   public final float getX() {
      return this.x;
   }

   public final float getSpeed() {
      return this.speed;
   }

   public final float getDelay() {
      return this.delay;
   }

   public final float getDrift() {
      return this.drift;
   }

   public final float getSize() {
      return this.size;
   }
}
