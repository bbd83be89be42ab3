package com.obralix.music.utils;

import android.os.SystemClock;
import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {

  private long lastClickTime;

  @Override
  public final void onClick(View view) {
    // Prevent double clicking, when click throttling is not needed, use plain View.OnClickListener
    long now = SystemClock.uptimeMillis();
    // lastClickTime starts at 0 and uptime is boot-relative, so the first click passes once the
    // device has been up for more than a second.
    long timeDelta = now - lastClickTime;
    // This updates on throttled clicks too, so clicks spaced under 1000 ms apart keep getting
    // dropped.
    lastClickTime = now;
    if (timeDelta <= 1000 /* ms */) {
      return;
    }
    onThrottledClick(view);
  }

  public abstract void onThrottledClick(View view);
}
