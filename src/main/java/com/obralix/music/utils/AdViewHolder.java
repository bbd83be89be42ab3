package com.obralix.music.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * Holds one banner (standard or medium rectangle) through its loading: the unit ids are tried in
 * order until one loads, then the banner turns visible and goes into the container last given.
 */
public class AdViewHolder {

    private final Context context;
    private AdView adView;
    private ViewGroup container;
    private String[] unitIds = new String[0];
    private int nextUnit;
    private boolean medium;
    private boolean loading;

    public AdViewHolder(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Loads a standard banner, trying each unit id in turn; shows it in the container (which may
     * be null) once loaded. An already loaded banner is only moved into the container.
     */
    public AdViewHolder loadBanner(ViewGroup container, String... unitIds) {
        return load(container, false, unitIds);
    }

    /** Loads a medium-rectangle banner from unitId, then from retryUnitId if that fails. */
    public AdViewHolder createMediumBanner(ViewGroup container, String unitId, String retryUnitId) {
        return load(container, true, unitId, retryUnitId);
    }

    public AdView getAdView() {
        return adView;
    }

    /** Puts the banner into the container, where it also goes if it loads later. */
    public void showBanner(ViewGroup container) {
        this.container = container;
        AdsUtils.attachAdView(container, adView);
    }

    /**
     * Shows the banner in the container with a close text that runs onClose; with no banner yet,
     * loads one from the given unit ids.
     */
    public void show(ViewGroup container, View.OnClickListener onClose, String... unitIds) {
        if (adView == null && unitIds.length > 0) {
            loadBanner(container, unitIds);
            return;
        }
        this.container = container;
        AdsUtils.showAdView(container, adView, onClose);
    }

    private AdViewHolder load(ViewGroup container, boolean medium, String... unitIds) {
        this.container = container;
        if (adView != null && adView.getVisibility() == View.VISIBLE) {
            AdsUtils.attachAdView(container, adView);
            return this;
        }
        if (!loading) {
            this.medium = medium;
            this.unitIds = unitIds;
            nextUnit = 0;
            requestNextUnit();
        }
        return this;
    }

    private void requestNextUnit() {
        if (nextUnit >= unitIds.length) {
            loading = false;
            return;
        }
        loading = true;
        String unitId = unitIds[nextUnit++];
        AdListener listener = new AdListener() {
            @Override
            public void onAdLoaded() {
                loading = false;
                adView.setVisibility(View.VISIBLE);
                AdsUtils.attachAdView(container, adView);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                requestNextUnit();
            }
        };
        if (adView != null) {
            adView.destroy();
        }
        adView = medium
                ? AdsUtils.createMediumBannerAd(context, unitId, listener)
                : AdsUtils.createBannerAd(context, unitId, listener);
    }
}
