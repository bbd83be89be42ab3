/*
 * Shows a widget preview in a dialog where the user sets an overlay opacity with a seek bar and
 * toggles rounded corners, rebuilding the preview's blurred background after each change. onCreate
 * inflates the subclass layout into the preview frame and builds one theme gradient drawable. The
 * seek bar listener and onCheckedChanged then change that shared drawable's alpha and corner
 * radius and request a fresh bitmap. On OK the opacity and isRound fields are saved under the
 * widget id, and the activity finishes with a result.
 */
package com.obralix.music.pservices.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.music.nicatsoftpro.R;
import com.obralix.music.data.models.WidgetBlur;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.pservices.util.BlurBitmapFactory;
import com.obralix.music.ui.theme.ThemeColors;
import com.obralix.music.ui.theme.ThemeManager;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public abstract class DialogBlurActivity extends AppCompatActivity {
    @BindView(R.id.sb_overlay)
    SeekBar sbOverlay;
    @BindView(R.id.ckEnableRound)
    CheckBox ckEnableRound;

    @BindView(R.id.fl_prev_container)
    FrameLayout flPrevContainer;
    private ImageView backgroundImage;
    private GradientDrawable overlayDrawable;

    protected Context activityContext;
    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent carries no extras, and that value is
     * then what gets saved and returned.
     */
    protected int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Fraction from 0 to 1 that becomes the overlay alpha; onCreate resets it to 0.5 to match the
     * seek bar's starting progress.
     */
    private float opacity = 1f;
    private boolean isRound = false;

    protected abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_blur_widget);
        this.activityContext = this;

        ButterKnife.bind(this);

        ckEnableRound.setChecked(isRound);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Progress maps to opacity as progress / 100, so the bar spans 0 to 1; at 50 the alpha is
        // Math.round(255 × 0.5) = 128.
        sbOverlay.setMax(100);
        sbOverlay.setProgress(50);

        this.opacity = 0.5f;

        flPrevContainer.removeAllViews();
        View layout = LayoutInflater.from(this).inflate(getLayoutResId(), flPrevContainer, false);
        flPrevContainer.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Added after the preview, so it sits on top, filling the frame through FrameLayout's
        // default params; its empty click listener swallows taps that would otherwise reach the
        // preview's controls.
        View viewTouchInterceptor = new View(this);
        flPrevContainer.addView(viewTouchInterceptor);
        viewTouchInterceptor.setOnClickListener(v -> {
        });

        View msg_no_selected_song = layout.findViewById(R.id.msg_no_selected_song);
        backgroundImage = layout.findViewById(R.id.iv_background);
        View rl_control_music = layout.findViewById(R.id.rl_control_music);

        msg_no_selected_song.setVisibility(View.GONE);
        rl_control_music.setVisibility(View.VISIBLE);

        ThemeColors theme = ThemeManager.getInstance().getCurrentTheme();

        overlayDrawable = MusicUtils.createGradient(activityContext, theme.startColor, theme.endColor);

        // isRound is still false here, so the first preview starts with square corners.
        if (isRound) {
            overlayDrawable.setCornerRadius(UtilsLib.convertDPtoPixel(activityContext, getBlurParams()[2]));
        } else {
            overlayDrawable.setCornerRadius(0);
        }

        overlayDrawable.setAlpha(Math.round(255.0f * opacity));
        // Alpha and radius are set before this call because the drawable is passed to the factory
        // as it stands.
        Bitmap blurBitmap = BlurBitmapFactory.createBlurredBitmap(this, getBlurParams()[0], getBlurParams()[1], overlayDrawable);
        backgroundImage.setImageBitmap(blurBitmap);

        sbOverlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                opacity = ((float) progress) / 100.0f;

                overlayDrawable.setAlpha(Math.round(255.0f * opacity));
                Bitmap blurBitmap = BlurBitmapFactory.createBlurredBitmap(DialogBlurActivity.this, getBlurParams()[0], getBlurParams()[1], overlayDrawable);
                backgroundImage.setImageBitmap(blurBitmap);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    // [0] and [1] go to the blur bitmap factory, [2] is the corner radius in dp
    protected int[] getBlurParams() {
        return new int[] {200, 50, 4};
    }

    /**
     * Called through the generated binding; it changes the same drawable as the seek bar, keeps
     * the current opacity and rebuilds the preview.
     */
    @OnCheckedChanged(R.id.ckEnableRound)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        isRound = isChecked;

        if (isRound) {
            overlayDrawable.setCornerRadius(UtilsLib.convertDPtoPixel(activityContext, getBlurParams()[2]));
        } else {
            overlayDrawable.setCornerRadius(0);
        }

        overlayDrawable.setAlpha(Math.round(255.0f * opacity));
        Bitmap blurBitmap = BlurBitmapFactory.createBlurredBitmap(this, getBlurParams()[0], getBlurParams()[1], overlayDrawable);
        backgroundImage.setImageBitmap(blurBitmap);
    }

    @OnClick(R.id.btn_ok)
    public void onClickOk() {
        // onServiceBound runs at once when a service exists, otherwise only from the connection
        // callback; saveWidgetAndFinish below runs right away in both cases without waiting for
        // that callback.
        if (MusicPlayer.service == null) {
            MusicPlayer.bindService(this, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    onServiceBound();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            });
        } else {
            onServiceBound();
        }

        saveWidgetAndFinish();
    }

    /**
     * Empty hook for subclasses, reached from onClickOk once a player service is available.
     */
    protected void onServiceBound() {
    }

    public void saveWidgetAndFinish() {
        WidgetBlurStore.getInstance().saveWidgetBlur(this, new WidgetBlur(appWidgetId, opacity, isRound));

        DebugLog.loge("mAppWidgetId: " + appWidgetId);
        DebugLog.loge("opacity: " + opacity);

        // RESULT_OK with EXTRA_APPWIDGET_ID is what an app widget host expects from a
        // configuration activity before it keeps the widget.
        Intent resultValue = new Intent();
        resultValue.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
        System.gc();
    }

    /**
     * Left empty so back does not dismiss the dialog.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }
}
