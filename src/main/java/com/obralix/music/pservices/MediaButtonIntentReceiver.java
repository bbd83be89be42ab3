/*
 * Turns media button broadcasts into player command intents for MusicService. handleMediaButton
 * maps each key code to a command and sends it at once, except for the headset hook. Headset
 * clicks are counted and resolved through a delayed handler message: one click toggles pause, two
 * skip and three rewind. A partial wake lock is held while such a message is pending and is
 * released from the handler once none is queued. All state is static, so clicks reaching separate
 * receiver instances are counted together.
 */
package com.obralix.music.pservices;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

    public static final String TAG = "MediaButtonIntentReceiver";

    /**
     * Created on first use and not reference counted, so one release frees it however many
     * acquires happened; nulled after release.
     */
    private static PowerManager.WakeLock wakeLock;
    /**
     * Headset clicks so far in the current burst; reset after 400 ms without a click or after the
     * third click.
     */
    private static int clickCount = 0;
    private static long lastClickTime = 0;

    @SuppressLint("HandlerLeak")
    private static Handler mediaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the click count and obj the Context the message was built with.
            if (msg.what == 2) {
                String command;
                switch (msg.arg1) {
                    case 1:
                        command = "com.obralix.music.mp3.mp3playerpro.togglepause";
                        break;
                    case 2:
                        command = "com.obralix.music.mp3.mp3playerpro.skip";
                        break;
                    case 3:
                        command = "com.obralix.music.mp3.mp3playerpro.rewind";
                        break;
                    default:
                        command = null;
                        break;
                }

                if (command != null) {
                    sendPlayerAction((Context) msg.obj, command);
                }
            }

            // Runs for every message, so the wake lock is dropped once no further click message is
            // queued.
            onHandlerDone();
        }
    };

    static void onHandlerDone() {
        releaseWakeLockIfIdle();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (handleMediaButton(context, intent)) {
            // Aborting stops lower-priority receivers of an ordered broadcast from acting on the
            // same key press; normal broadcasts cannot be aborted.
            if (isOrderedBroadcast()) abortBroadcast();
        }
    }

    public static boolean handleMediaButton(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            if (keyEvent == null) {
                return false;
            }

            int keycode = keyEvent.getKeyCode();
            int action = keyEvent.getAction();
            long eventTime = keyEvent.getEventTime();

            String command = null;

            switch (keycode) {
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    // the 'state' extra decides between pause and play
                    command = intent.getBooleanExtra("state", true)
                            ? "com.obralix.music.mp3.mp3playerpro.pause" : "com.obralix.music.mp3.mp3playerpro.play";
                    break;
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    command = "com.obralix.music.mp3.mp3playerpro.togglepause";
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    command = "com.obralix.music.mp3.mp3playerpro.skip";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    command = "com.obralix.music.mp3.mp3playerpro.rewind";
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    command = "com.obralix.music.mp3.mp3playerpro.stop";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    command = "com.obralix.music.mp3.mp3playerpro.togglepause";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    command = "com.obralix.music.mp3.mp3playerpro.play";
                    break;
                default:
                    break;
            }
            // Only the first key-down is acted on; key-up events and auto-repeats from a held
            // button return false and are left to other receivers.
            if (command != null && action == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0) {
                if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
                    // count repeated headset clicks within 400 ms
                    if (eventTime - lastClickTime >= 400) {
                        clickCount = 0;
                    }

                    clickCount++;
                    // Any pending message is replaced, so only the latest count is dispatched.
                    // Example: clicks at 0 ms and 300 ms give counts 1 and 2, and only the second
                    // message fires, at 700 ms with arg1 2, which maps to skip.
                    mediaHandler.removeMessages(2);
                    Message msg = mediaHandler.obtainMessage(2, clickCount, 0, context);

                    // A third click within the window sends rewind at once and starts a new burst;
                    // fewer clicks wait 400 ms for a follow-up.
                    long delay = clickCount < 3 ? 400 : 0;
                    if (clickCount >= 3) {
                        clickCount = 0;
                    }
                    lastClickTime = eventTime;
                    acquireWakeLockAndSend(context, msg, delay);
                } else {
                    sendPlayerAction(context, command);
                }

                return true;
            }
        }

        return false;
    }

    private static void sendPlayerAction(Context context, String action) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction(action);
        // From Android O a background app must use startForegroundService, and the started service
        // then has to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    private static void acquireWakeLockAndSend(Context context, Message msg, long delay) {
        if (wakeLock == null) {
            Context appContext = context.getApplicationContext();
            PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Phonograph headset button");
            wakeLock.setReferenceCounted(false);
        }

        // The 10 second timeout bounds how long the device stays awake if the handler never
        // releases the lock.
        wakeLock.acquire(10000);
        mediaHandler.sendMessageDelayed(msg, delay);
    }

    private static void releaseWakeLockIfIdle() {
        // A later click message still pending needs the lock, so release waits for the last one.
        if (mediaHandler.hasMessages(2)) {
            return;
        }

        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
