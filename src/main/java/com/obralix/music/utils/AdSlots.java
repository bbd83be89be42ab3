package com.obralix.music.utils;

/**
 * Contains {@link AdViewHolder} predefined for use in different occasions.
 */
public class AdSlots {

  /**
   * These slots are static and have no initializer, so they are null until set.
   */
  public static AdViewHolder introAdSlot;
  public static AdViewHolder bannerAdSlot;
  public static AdViewHolder fallbackAdSlot;
  public static AdViewHolder spareAdSlot;

}
