/*
 * Builds mobile ad views and interstitials and places banners into layout containers. The create
 * methods set the size and unit ID, switching to test unit IDs in test mode, and start loading
 * each ad with a request from buildAdRequest before returning it. showAdView then attaches an
 * AdView to a container. The banners of the fallback or banner slot in AdSlots get wrapped in a
 * scroll view under a close or remove-ads label, while any other ad is added as it is. adClosed is
 * shared static state that is set when the user closes such a banner.
 */
package com.obralix.music.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obralix.music.AppConfig;
import com.music.nicatsoftpro.R;

public class AdsUtils {

  public static boolean adClosed = false;

  /**
   * In test mode the request registers this device as a test device, identified by its hashed
   * Android ID. Otherwise the request is built with default settings.
   */
  public static AdRequest buildAdRequest(Context context) {
    AdRequest.Builder builder = new AdRequest.Builder();
    if (AppConfig.isTestMode) {
      String adId = MusicUtils.getHashedAndroidId(context);
      builder.addTestDevice(adId);
    }
    return builder.build();
  }

  /**
   * Shows adView inside layoutParentAd, or hides the container and any enclosing ads area frame
   * when ads are disabled or adView is null. Any exception is printed and swallowed, so layout
   * errors never reach the caller.
   */
  public static void showAdView(ViewGroup layoutParentAd, AdView adView,
      View.OnClickListener closeAdListener) {
    try {
      if (AppConfig.ADS_ENABLED && adView != null) {
        // A view can have only one parent, so an ad attached elsewhere must be detached before it
        // can be added here.
        if (adView.getParent() != null) {
          // Ad View is already attached - no need re-attach.
          if (adView.getParent() == layoutParentAd) {
            return;
          } else {
            // A slot banner is nested as container, scroll view, linear layout, ad. If the parent
            // of the ad's parent's parent is this container, the banner is already shown here.
            if (isSlotBanner(adView)
                && adView.getParent() != null
                && adView.getParent().getParent() != null
                && adView.getParent().getParent().getParent() == layoutParentAd) {
              return;
            }
            // Just in case - remove Ad itself from its previous parent
            ((ViewGroup) adView.getParent()).removeAllViews();
          }
        }
        layoutParentAd.setVisibility(View.VISIBLE);
        // Only a parent with the ads area ID is made visible as well, so the ad is not left inside
        // a hidden frame.
        if (layoutParentAd.getParent() != null
            && ((View) layoutParentAd.getParent()).getId() == R.id.fl_ads_area) {
          ((View) layoutParentAd.getParent()).setVisibility(View.VISIBLE);
        }
        // Clearing first keeps an earlier ad or label from stacking up with the new one.
        layoutParentAd.removeAllViews();
        if (isSlotBanner(adView)) {
          ScrollView scrollView = new ScrollView(layoutParentAd.getContext());
          LinearLayout linearLayout = new LinearLayout(layoutParentAd.getContext());
          TextView txtRemoveAds = new TextView(layoutParentAd.getContext());
          // With a listener, the label closes the ad: it sets adClosed, hides the container and
          // then calls the listener. Without one, the label opens the app's store page.
          if (closeAdListener != null) {
            txtRemoveAds.setText(R.string.close_ads);
            txtRemoveAds.setOnClickListener(view -> {
              adClosed = true;
              layoutParentAd.setVisibility(View.GONE);
              closeAdListener.onClick(view);
            });
          } else {
            txtRemoveAds.setText(R.string.lb_remove_ads);
            txtRemoveAds.setOnClickListener(view -> {
                  ShareUtils.openAppInStore(view.getContext());
                }
            );
          }
          txtRemoveAds.setTextColor(Color.GRAY);
          txtRemoveAds.setGravity(Gravity.RIGHT);
          txtRemoveAds.setTypeface(null, Typeface.BOLD);
          // This nesting is the layout that the early-return check above expects for a slot
          // banner.
          linearLayout.addView(adView);
          scrollView.addView(linearLayout);
          layoutParentAd.addView(txtRemoveAds);
          // Padding is given in pixels, so its visual size depends on screen density.
          layoutParentAd.setPadding(8, 8, 8, 8);
          layoutParentAd.setBackgroundResource(R.drawable.bg_ads);
          layoutParentAd.addView(scrollView);
        } else {
          layoutParentAd.addView(adView);
        }
      } else {
        layoutParentAd.setVisibility(View.GONE);
        if (layoutParentAd.getParent() != null
            && ((View) layoutParentAd.getParent()).getId() == R.id.fl_ads_area) {
          ((View) layoutParentAd.getParent()).setVisibility(View.GONE);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** True for the banner of the shared fallback or player-page slot, whichever exists. */
  private static boolean isSlotBanner(AdView adView) {
    // Compares by identity against the views currently held in the slots. Slots that are still
    // null never match.
    return (AdSlots.fallbackAdSlot != null && adView == AdSlots.fallbackAdSlot.getAdView())
        || (AdSlots.bannerAdSlot != null && adView == AdSlots.bannerAdSlot.getAdView());
  }

  /**
   * A null container is ignored. No close listener is passed, so a slot banner gets the remove-ads
   * label.
   */
  public static void attachAdView(ViewGroup layoutParentAd, AdView adView) {
    if (layoutParentAd != null) {
      showAdView(layoutParentAd, adView, null);
    }
  }

  /**
   * The view starts hidden (GONE) and begins loading before it is returned.
   */
  public static AdView createBannerAd(Context context, String bannerUnitId, AdListener adListener) {

    String bannerId = bannerUnitId;
    if (AppConfig.isTestMode) {
      bannerId = context.getString(R.string.banner_test_id);
    }
    AdView adView = new AdView(context.getApplicationContext());
    adView.setAdSize(AdSize.BANNER);
    adView.setAdUnitId(bannerId);
    if (adListener != null) {
      adView.setAdListener(adListener);
    }
    adView.setVisibility(View.GONE);
    adView.loadAd(buildAdRequest(context));
    return adView;
  }

  /**
   * Same steps as createBannerAd, but at medium rectangle size.
   */
  public static AdView createMediumBannerAd(Context context, String bannerUnitId,
      AdListener adListener) {

    String bannerId = bannerUnitId;
    if (AppConfig.isTestMode) {
      bannerId = context.getString(R.string.banner_test_id);
    }
    AdView adView = new AdView(context.getApplicationContext());
    adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
    adView.setAdUnitId(bannerId);
    adView.setVisibility(View.GONE);
    adView.loadAd(buildAdRequest(context));
    if (adListener != null) {
      adView.setAdListener(adListener);
    }

    return adView;
  }

  /**
   * Starts from the open-app interstitial unit ID. The test-mode swap is repeated inside
   * createInterstitialAdWithId, so the result is the same either way.
   */
  public static InterstitialAd createInterstitialAd(Context context, AdListener adListener) {
    String interstitialId;
    interstitialId = context.getString(R.string.interstitial_open_app);
    if (AppConfig.isTestMode) {
      interstitialId = context.getString(R.string.interstitial_test_id);
    }
    return createInterstitialAdWithId(context, interstitialId, adListener);
  }

  /**
   * In test mode any given ID is replaced by the test ID. Loading starts before the interstitial
   * is returned.
   */
  public static InterstitialAd createInterstitialAdWithId(Context context, String interstitialId,
      AdListener adListener) {
    String id = interstitialId;
    if (AppConfig.isTestMode) {
      id = context.getString(R.string.interstitial_test_id);
    }

    InterstitialAd interstitialAd = new InterstitialAd(context.getApplicationContext());
    interstitialAd.setAdUnitId(id);
    if (adListener != null) {
      interstitialAd.setAdListener(adListener);
    }
    interstitialAd.loadAd(buildAdRequest(context));
    return interstitialAd;
  }
}
