/*
 * Launches outside apps through intents: an email feedback chooser, the app's store page, and a
 * share chooser aimed at specific apps. The public static fields supply the address, package, name
 * and link used as intent data and extras. Most launch failures are caught: a missing email app
 * shows a toast, the store falls back from the market scheme to the web page, and share errors are
 * dropped.
 */
package com.obralix.music.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.music.nicatsoftpro.R;

import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

  public static String feedbackEmail = "feedback@musicplayer.example";
  public static String appPackage = "com.example.musicplayer";
  public static String appName = "Music Player";
  /**
   * Concatenated once at class initialization, so assigning appPackage later does not change this
   * link.
   */
  public static String storeUrl =
      "http://play.google.com/store/apps/details?id=" + appPackage;

  /**
   * ACTION_SENDTO with mailto data limits the chooser to email handlers. When none exists, a toast
   * is shown instead.
   */
  public static void sendFeedback(Context context) {
    Intent it = new Intent(Intent.ACTION_SENDTO);
    it.setData(Uri.parse("mailto:" + feedbackEmail));
    it.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_title));
    try {
      context.startActivity(
          Intent.createChooser(it, context.getString(R.string.lbl_send_feedback)));
    } catch (ActivityNotFoundException ex) {
      MusicUtils.showToast(context, R.string.msg_no_email_app);
    }
  }

  /**
   * Tries the market scheme first. If no activity handles it, the same intent retries with the web
   * store address, and a second failure is ignored. FLAG_ACTIVITY_NEW_TASK lets a non-activity
   * context start it.
   */
  public static void openAppInStore(Context context) {
    Intent localIntent = new Intent(Intent.ACTION_VIEW);
    localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      localIntent.setData(Uri.parse("market://details?id=" + appPackage));
      context.startActivity(localIntent);
    } catch (ActivityNotFoundException e) {
      try {
        localIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
        context.startActivity(localIntent);
      } catch (Exception ignored) {

      }
    }
  }

  /**
   * Same fallback as openAppInStore, but for a fixed package name rather than appPackage.
   */
  public static void openAppInStoreDirect(Context context) {
    Intent localIntent = new Intent(Intent.ACTION_VIEW);
    localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      localIntent.setData(Uri.parse("market://details?id=" + "com.example.musicplayer"));
      context.startActivity(localIntent);
    } catch (ActivityNotFoundException e) {
      try {
        localIntent.setData(
            Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.musicplayer"));
        context.startActivity(localIntent);
      } catch (Exception ignored) {

      }
    }
  }

  public static void shareApp(Context context) {
    if (context == null) {
      return;
    }

    List<Intent> listIntent = new ArrayList<>();

    String[] filter = new String[]{
        "facebook",
        "twitter",
        "plus",
        "line",
        "zalo",
        "gmail",
    };
    // A keyword with no matching installed activity yields null and is skipped, so the list holds
    // only reachable targets.
    for (String item : filter) {
      Intent intent = createShareIntent(context, item);
      if (intent != null) {
        listIntent.add(intent);
      }
    }

    if (!listIntent.isEmpty()) {
      try {
        // The first intent becomes the chooser's main target and the rest become initial intents.
        // For example, three matches give one target plus two extra entries. If the list is empty,
        // nothing is shown.
        Intent chooserIntent =
            Intent.createChooser(
                listIntent.remove(0), context.getString(R.string.lbl_share_app));
        chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Parcelable[] array = new Parcelable[listIntent.size()];
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, listIntent.toArray(array));
        context.startActivity(chooserIntent);
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Returns a send intent bound to the first activity whose lowercased package or class name
   * contains name, or null. The test is a substring match, so "line" matches any name containing
   * it.
   */
  private static Intent createShareIntent(Context context, String name) {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    if (name.equals("gmail")) {
      // The gmail keyword queries with a wildcard type, while the others query for text/plain
      // handlers.
      shareIntent.setType("*/*");
    } else {
      shareIntent.setType("text/plain");
    }
    PackageManager packageManager = context.getPackageManager();
    List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(shareIntent, 0);
    if (!resolveInfos.isEmpty()) {
      boolean found = false;
      for (ResolveInfo resolveInfo : resolveInfos) {
        if (resolveInfo.activityInfo.packageName.toLowerCase().contains(name) ||
            resolveInfo.activityInfo.name.toLowerCase().contains(name)) {
          shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
          shareIntent.putExtra(Intent.EXTRA_TEXT, storeUrl);
          shareIntent.setPackage(resolveInfo.activityInfo.packageName);
          found = true;
          break;
        }
      }
      return found ? shareIntent : null;
    } else {
      return null;
    }
  }
}
