/*
 * Hosts an audio cutting screen. It loads one file twice: into a SoundFile that feeds the
 * waveform, and into a MediaPlayer for listening. The user places start and end markers by
 * dragging, nudging, tapping or typing times, previews one of three edit modes, and the result is
 * written to a new file that is registered with MediaStore. Positions such as startPos, endPos and
 * maxFrame are waveform pixels at the current zoom, converted through WaveformView to
 * milliseconds, seconds or frames for playback and saving. Scrolling is animated by repeated
 * refreshView calls. Loading and saving run on worker threads that report back through uiHandler.
 */
package com.obralix.music.ui.editor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.OnTouch;

import com.music.nicatsoftpro.R;
import com.obralix.music.data.DatabaseManager;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.storage.FileDeleteHelper;
import com.utility.UtilsLib;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * Both marker views and the waveform view report through the listener methods below. They all
 * write the same position and scroll fields that refreshView reads.
 */
public class RingtoneEditActivity extends BaseActivity implements View.OnClickListener, MarkerView.MarkerListener, WaveformView.WaveformListener {

    @BindView(R.id.audio_name)
    TextView mAudioName;
    @BindView(R.id.timer_current_preview)
    TextView mTimerCurrentPreview;
    @BindView(R.id.time_size_preview)
    TextView mTimerPreview;
    @BindView(R.id.seekbar_preview)
    SeekBar mSeekbar;
    @BindView(R.id.play_preview)
    ImageButton mPlayPreview;
    @BindView(R.id.btn_trim)
    LinearLayout mTrim;
    @BindView(R.id.btn_middle)
    LinearLayout mMiddle;
    @BindView(R.id.btn_duplicate)
    LinearLayout mDuplicate;
    @BindView(R.id.btn_save_preview)
    ImageButton mSavePreview;
    @BindView(R.id.starttext)
    EditText mStartText;
    @BindView(R.id.endtext)
    EditText mEndText;
    @BindView(com.utility.R.id.info)
    TextView mInfo;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.zoom_in)
    ImageView mZoomInButton;
    @BindView(R.id.zoom_out)
    ImageView mZoomOutButton;
    @BindView(R.id.waveform)
    WaveformView mWaveformView;
    @BindView(R.id.startmarker)
    MarkerView mStartMarker;
    @BindView(R.id.endmarker)
    MarkerView mEndMarker;
    @BindView(R.id.ll_screen_edit)
    LinearLayout llScreenEdit;
    @BindView(R.id.sv_control)
    ScrollView svControl;
    @BindView(R.id.rl_wave_area)
    RelativeLayout rlWaveArea;
    @BindView(R.id.play)
    ImageButton mPlayButton;

    /**
     * Selection bounds in waveform pixels at the current zoom. clampPosition keeps marker edits
     * within 0..maxFrame, and the zoom handlers reload these values from the waveform view.
     */
    private int startPos;
    private int endPos;
    /**
     * Largest waveform pixel position, taken from WaveformView.getMaxPosition. It bounds markers,
     * typed times and scrolling, and is read again after each zoom.
     */
    private int maxFrame;
    /**
     * Millisecond bounds of the current playback range, set by startPlayback, playSegment and
     * playLoopSegment. They cap fast-forward and rewind seeks, and refreshView ends non-chained
     * playback at playEnd.
     */
    private int playStart;
    private int playEnd;
    private boolean isPlaying;
    private MediaPlayer mediaPlayer;
    /**
     * True while the preview button drives playback. It selects which button shows the pause state
     * and lets fast-forward and rewind clamp to the play range.
     */
    private boolean isPreviewing = false;
    /**
     * Set while a finger drags the waveform or a marker. While it is set, setScrollOffset ignores
     * new targets and refreshView skips easing, so only the drag moves the view.
     */
    private boolean isTouchScrolling;
    /**
     * Where and at which offset a waveform drag began, so each scroll event moves the view by the
     * total finger distance rather than by increments.
     */
    private float touchDownX;
    private int scrollDownOffset;
    private int targetViewOffset;
    /**
     * Sign-flipped fling speed. Each refreshView call moves the view by a thirtieth of it and
     * reduces its magnitude by 80 until it reaches zero.
     */
    private int flingVelocity;
    /**
     * Time of touch down. The touch-end handler treats gestures shorter than 300 ms as taps.
     */
    private long touchDownTime;
    private long lastProgressUpdate;
    /**
     * Marker positions captured when a drag starts. Drags add the finger distance to these saved
     * values rather than to the live ones, so rounding does not accumulate.
     */
    private int startMarkerDownPos;
    private int endMarkerDownPos;
    private float density;
    /**
     * Pixel sizes derived from the display density in setupEditor.
     */
    private int markerSlop;
    private int markerSlopLarge;
    private int markerTopMargin;
    private int markerBottomMargin;
    /**
     * Whether each marker is currently shown, so refreshView changes its alpha only when it
     * crosses the left edge.
     */
    private boolean startMarkerVisible;
    private boolean endMarkerVisible;
    /**
     * When true, playback hands the player only the byte range being played, and seekOffset maps
     * the player's position back to the whole file. Preview sets it and the main play button
     * clears it.
     */
    private boolean isSubsetLoaded;
    private boolean isLoading;
    private File audioFile;
    private String audioFileName;
    private String audioFileExtension;
    private String audioFileArtist;
    /**
     * Chosen in the save dialog: 0 music, 1 alarm, 2 notification, 3 ringtone.
     * createOutputFilePath picks the folder from it and registerAudioFile the MediaStore flags.
     */
    private int outputType;
    /**
     * MediaStore row of the saved file. It is kept so the default ringtone or notification can
     * still be set after the write-settings permission screen returns.
     */
    private Uri setAsUri;
    private boolean isEditing;

    /**
     * Decoded audio, filled by SoundFileLoaderThread on a worker thread and attached to the
     * waveform in onAudioLoaded. Byte offsets for ranged playback and every save come from it.
     */
    private SoundFile soundFile;

    // known times, update by edittext
    private int lastStartValue;
    private int lastEndValue;

    /**
     * Preview state shared by the play methods, the seekbar listener and updatePlaybackProgress:
     * start offset, chain flag, second-part flag and whether preview is active.
     */
    private PlaybackController playbackController;

    /**
     * The time field changed most recently. applyTextRunnable corrects only this one.
     */
    private EditText focusedText;

    /**
     * Debounces typed times: each text change cancels any pending applyTextRunnable and posts it
     * again for two seconds later.
     */
    private Handler textDelayHandler = new Handler();
    /**
     * Runs once typing has paused. Empty fields are refilled with the formatted zero position, and
     * an inverted range is repaired by snapping the edited field onto the other marker. Example:
     * with the end at 10.00, typing 12 into start puts startPos above endPos, so start becomes
     * 10.00 and a toast explains why.
     */
    private Runnable applyTextRunnable = () -> {
        if (TextUtils.isEmpty(mStartText.getText().toString().trim())) {
            mStartText.setText(formatPosition(0));
        }
        if (TextUtils.isEmpty(mEndText.getText().toString().trim())) {
            mEndText.setText(formatPosition(0));
        }
        if (focusedText != null) {
            if (focusedText == mStartText) {
                if (startPos > endPos) {
                    startPos = endPos;
                    mStartText.setText(formatPosition(startPos));
                    lastStartValue = startPos;
                    MusicUtils.showToast(this, R.string.msg_start_time_cannot_greater_than_end_time);
                }
            } else if (focusedText == mEndText) {
                if (startPos > endPos) {
                    endPos = startPos;
                    mEndText.setText(formatPosition(endPos));
                    lastEndValue = endPos;
                    MusicUtils.showToast(this, R.string.msg_start_time_cannot_greater_than_end_time);
                }
            }
        }
    };
    /**
     * Drives the repeating progress update. updatePlaybackProgress posts updatePlaybackRunnable
     * here again every 100 ms.
     */
    private Handler playbackHandler = new Handler();
    private Runnable updatePlaybackRunnable = () -> {
        updatePlaybackProgress();
    };

    // editing control
    private static final int TRIM = 0;
    private static final int MIDDLE = 1;
    private static final int DUPLICATE = 2;
    private int editMode = TRIM;

    private AudioManager audioManager;
    /**
     * Only a permanent loss of focus stops playback. Transient losses and regaining focus leave
     * the player as it is.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_LOSS:
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                stopPlayback();
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:
                            break;
                    }
                }
            };

    private int screenWidth;
    private String fileInfo = "";

    /**
     * Fetches the AudioManager on first use and caches it for later focus requests.
     */
    private AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    /**
     * Requests permanent music focus. The play methods call start on the player only when this
     * returns true; otherwise the player stays prepared without starting.
     */
    private boolean requestAudioFocusForPlayback() {
        AudioManager am = getAudioManager();
        int result = am.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @OnClick(R.id.btn_duplicate)
    public void onDuplicate(View v) {
        editMode = DUPLICATE;
        updateEditModeButtons();
        updateDurationText();
        stopPlayback();
    }

    @OnClick(R.id.zoom_in)
    public void startZoomIn(View v) {
        mWaveformView.zoomIn();
        startPos = mWaveformView.getStart();
        endPos = mWaveformView.getEnd();
        maxFrame = mWaveformView.getMaxPosition();
        viewOffset = mWaveformView.getOffset();
        targetViewOffset = viewOffset;
        updateZoomButtons();
        refreshView();
    }

    @OnClick(R.id.zoom_out)
    public void startZoomOut(View v) {
        mWaveformView.zoomOut();
        startPos = mWaveformView.getStart();
        endPos = mWaveformView.getEnd();
        maxFrame = mWaveformView.getMaxPosition();
        viewOffset = mWaveformView.getOffset();
        targetViewOffset = viewOffset;
        updateZoomButtons();
        refreshView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ringtone, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.act_guide) {
            GuideDialog guideDialog = new GuideDialog(this, true);
            guideDialog.show();
        }
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.play_preview)
    public void onPlayPreview(View v) {

        boolean isNeedPlay = requestAudioFocusForPlayback();
        if (isNeedPlay) {

            // A whole-file playback started by the main play button is stopped first, because
            // preview reloads the player from byte ranges.
            if (isPlaying && !isPreviewing)
                stopPlayback();

            isSubsetLoaded = true;
            isPreviewing = true;

            switch (editMode) {
                case TRIM:
                    playbackController.setStartOffset(mWaveformView.pixelsToMillisecs(startPos));
                    playbackController.setChainPlay(false);
                    startPlayback(startPos);
                    break;
                case MIDDLE:
                    // Output length in ms for Middle: the total minus the removed span. Example: a
                    // total of 60000, start at 10000 and end at 25000 give 45000.
                    int listen_end = mWaveformView.pixelsToMillisecs(maxFrame)
                            - (mWaveformView.pixelsToMillisecs(endPos) - mWaveformView.pixelsToMillisecs(startPos));
                    playbackController.setStartOffset(mWaveformView.pixelsToMillisecs(startPos));
                    playbackController.setChainPlay(true);
                    playSegment(playbackController.isChainPlay(), listen_end, 0, startPos);
                    break;
                case DUPLICATE:
                    // Duplicate output length adds the repeated span instead: 60000 + 15000 =
                    // 75000 with the same markers.
                    int listen2_end = mWaveformView.pixelsToMillisecs(maxFrame)
                            + (mWaveformView.pixelsToMillisecs(endPos) - mWaveformView.pixelsToMillisecs(startPos));
                    playbackController.setStartOffset(mWaveformView.pixelsToMillisecs(endPos));
                    playbackController.setChainPlay(true);
                    playLoopSegment(playbackController.isChainPlay(), listen2_end, 0, endPos);
                    break;

                default:
                    startPlayback(startPos);
                    break;
            }
        }
    }

    @OnTextChanged(R.id.starttext)
    public void onStartTextChanged(Editable s) {
        focusedText = mStartText;
        textDelayHandler.removeCallbacks(applyTextRunnable);
        if (mStartText.hasFocus()) {
            try {
                startPos = mWaveformView.secondsToPixels(Double.parseDouble(mStartText.getText().toString()));
                refreshView();
            } catch (NumberFormatException e) {
            }
            ;
        }
        textDelayHandler.postDelayed(applyTextRunnable,2000);
        updateDurationText();
    }

    @OnTextChanged(R.id.endtext)
    public void onEndTextChanged(Editable s) {
        focusedText = mEndText;
        textDelayHandler.removeCallbacks(applyTextRunnable);
        if (mEndText.hasFocus()) {
            try {
                if (maxFrame < mWaveformView.secondsToPixels(Double.parseDouble(mEndText.getText().toString()))) {
                    endPos = maxFrame;
                } else {
                    endPos = mWaveformView.secondsToPixels(Double.parseDouble(mEndText.getText().toString()));
                }
                refreshView();
            } catch (NumberFormatException e) {
            }
            ;
        }

        textDelayHandler.postDelayed(applyTextRunnable,2000);
        updateDurationText();
    }

    @Override
    @OnClick({R.id.play, R.id.ffwd, R.id.rew, R.id.btn_save_preview, R.id.end_time_back, R.id.start_time_back,
            R.id.start_time_ahead, R.id.end_time_ahead})
    public void onClick(View view) {
        // Main play button. It plays the whole file with chain play on, so refreshView never stops
        // it at playEnd. Playback runs until completion or until the button is pressed again,
        // because startPlayback toggles.
        if (view.getId() == R.id.play) {
            if (isPlaying && isPreviewing) {
                stopPlayback();
            }
            isSubsetLoaded = false;
            isPreviewing = false;
            playbackController.setChainPlay(true);
            startPlayback(0);
        } else if (view.getId() == R.id.ffwd) {
            // While playing, skips 5000 ms ahead, capped at playEnd only in preview. When stopped,
            // it focuses the end marker and centres the view on it instead.
            if (isPlaying) {
                int newPos = mediaPlayer.getCurrentPosition() + 5000;
                if (isPreviewing && newPos > playEnd)
                    newPos = playEnd;
                mediaPlayer.seekTo(newPos);
            } else {
                mEndMarker.requestFocus();
                onMarkerReleased(mEndMarker);
            }
        } else if (view.getId() == R.id.rew) {
            // Rewind mirrors fast forward: 5000 ms back, no earlier than playStart in preview, or
            // it centres on the start marker when stopped.
            if (isPlaying) {
                int newPos = mediaPlayer.getCurrentPosition() + seekOffset - 5000;
                if (isPreviewing && newPos < playStart)
                    newPos = playStart;
                mediaPlayer.seekTo(newPos - seekOffset);
            } else {
                mStartMarker.requestFocus();
                onMarkerReleased(mStartMarker);
            }
        } else if (view.getId() == R.id.btn_save_preview) {
            showSaveDialog();
        } else if (view.getId() == R.id.start_time_back) {
            try {
                // Prefixing 0 lets an empty field parse as 0 and leaves a number unchanged.
                // Example: 1.25 becomes 01.25 and steps to 1.24. The result is clamped at 0.
                String start = "0" + mStartText.getText().toString();
                double dbStart = Double.parseDouble(start) - 0.01;
                if (dbStart < 0)
                    dbStart = 0;
                startPos = mWaveformView.secondsToPixels(dbStart);
                // Replacing the comma keeps the text parseable in locales whose decimal separator
                // is a comma.
                mStartText.setText(String.format("%.2f", dbStart).replace(",","."));
                updateDurationText();
                refreshView();
            } catch (Exception e) {
            }
        } else if (view.getId() == R.id.end_time_back) {
            try {
                // Steps the end time back by 0.01 s, clamped at 0. It is not checked against the
                // start here. The setText fires onEndTextChanged, which posts applyTextRunnable,
                // and that fixes an inverted range two seconds later.
                String start = "0" + mEndText.getText().toString();
                double dbEnd = Double.parseDouble(start) - 0.01;
                if (dbEnd < 0)
                    dbEnd = 0;
                endPos = mWaveformView.secondsToPixels(dbEnd);
                mEndText.setText(String.format("%.2f", dbEnd).replace(",","."));
                updateDurationText();
                refreshView();
            } catch (Exception e) {
            }
        } else if (view.getId() == R.id.start_time_ahead) {
            try {
                String start = "0" + mStartText.getText().toString();
                // Stepping start forward has no upper check of its own. An inverted range is
                // repaired later by applyTextRunnable, which is posted through the text change
                // this setText causes.
                double dbStart = Double.parseDouble(start) + 0.01;
                if (dbStart < 0)
                    dbStart = 0;
                startPos = mWaveformView.secondsToPixels(dbStart);
                mStartText.setText(String.format("%.2f", dbStart).replace(",","."));
                updateDurationText();
                refreshView();
            } catch (Exception e) {
            }
        } else if (view.getId() == R.id.end_time_ahead) {
            try {
                String start = "0" + mEndText.getText().toString();
                // A step that would pass the last waveform position is dropped, leaving both field
                // and marker unchanged.
                double dbEnd = Double.parseDouble(start) + 0.01;
                if (dbEnd < 0)
                    dbEnd = 0;
                if (maxFrame < mWaveformView.secondsToPixels(dbEnd))
                    return;
                endPos = mWaveformView.secondsToPixels(dbEnd);
                mEndText.setText(String.format("%.2f", dbEnd).replace(",","."));
                updateDurationText();

                refreshView();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows preview progress on the seekbar and timer in whole seconds. In the second part of a
     * chained preview the player covers only that part, so the stored start offset is added to
     * place the position on the output timeline. It reposts itself every 100 ms whether or not
     * anything is playing.
     */
    private void updatePlaybackProgress() {
        if (mediaPlayer != null && mediaPlayer.isPlaying() && playbackController.isPreviewActive()) {
            String seconds;
            int now;
            now = playbackController.isSecondPart() ?
                    (mediaPlayer.getCurrentPosition() + playbackController.getStartOffset()) / 1000 : mediaPlayer.getCurrentPosition() / 1000;
            seconds = formatSeconds(now);
            mSeekbar.setProgress(now);
            mTimerCurrentPreview.setText(seconds);
        }
        playbackHandler.postDelayed(updatePlaybackRunnable, 100);
    }

    /**
     * Resets all three mode buttons to the light background, then marks the active one. An unknown
     * mode marks Trim.
     */
    private void updateEditModeButtons() {
        mTrim.setBackgroundResource(R.drawable.bg_kind_light_editor);
        mMiddle.setBackgroundResource(R.drawable.bg_kind_light_editor);
        mDuplicate.setBackgroundResource(R.drawable.bg_kind_light_editor);

        switch (editMode) {
            case TRIM:
                mTrim.setBackgroundResource(R.drawable.bg_kind_editor);
                break;
            case MIDDLE:
                mMiddle.setBackgroundResource(R.drawable.bg_kind_editor);
                break;
            case DUPLICATE:
                mDuplicate.setBackgroundResource(R.drawable.bg_kind_editor);
                break;

            default:
                mTrim.setBackgroundResource(R.drawable.bg_kind_editor);
                break;
        }
    }

    @OnClick(R.id.btn_trim)
    public void onTrim(View v) {
        editMode = TRIM;
        updateEditModeButtons();

        if (startPos == endPos)
            MusicUtils.showToast(this, R.string.lbl_start_time_equal_end_time);

        updateDurationText();
        stopPlayback();
    }

    @OnTouch(R.id.seekbar_preview)
    public boolean onTouch(View view, MotionEvent event) {
        return !playbackController.isPreviewActive();
    }

    @OnClick(R.id.btn_middle)
    public void onMidle(View v) {
        editMode = MIDDLE;
        updateEditModeButtons();
        updateDurationText();
        stopPlayback();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        audioFileNamet = null;
        dataUri = null;
        mediaPlayer = null;
        isPlaying = false;
        isEditing = false;

        final Intent intent = getIntent();
        audioFileName = intent.getData().toString();
        soundFile = null;
        isScrubbing = false;

        editMode = TRIM;
        uiHandler = new Handler();
        playbackController = new PlaybackController();

        setupEditor();

        uiHandler.postDelayed(updateTextRunnable, 200);

        loadAudioFile();
        updateDurationText();

        if (!GuideSettings.isGuideDisabled(this) && GuideSettings.getGuideShowCount(this) < 3) {
            GuideDialog guideDialog = new GuideDialog(this, false);
            guideDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("RingtoneMaker", "EditActivity OnDestroy");
        uiHandler.removeCallbacksAndMessages(null);
        playbackHandler.removeCallbacksAndMessages(null);
        getAudioManager().abandonAudioFocus(audioFocusListener);
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = null;

        if (progressDialog != null)
            progressDialog.dismiss();

        if (audioFileNamet != null) {
            try {
                File file = new File(audioFileNamet);
                boolean deleted = file.delete();
                if (!deleted)
                    showResultDialogById(new Exception(), R.string.delete_tmp_error);
                getContentResolver().delete(dataUri, null, null);
            } catch (Exception e) {
                showResultDialogById(e, R.string.delete_tmp_error);
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_CODE_GOTO_CONTACT:
                finishWithResult();
                break;
            case REQUEST_CODE_ALTER_SYSTEM_SETTING_1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(this)) {
                        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, setAsUri);
                        MusicUtils.showToast(this, R.string.default_ringtone_success_message);
                        finishWithResult();
                    } else {
                        MusicUtils.showToast(this, R.string.lbl_alert_write_settings_has_been_denied);
                    }
                }
                break;
            case REQUEST_CODE_ALTER_SYSTEM_SETTING_2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(this)) {
                        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, setAsUri);
                        MusicUtils.showToast(this, R.string.default_ringtone_success_message);
                        finishWithResult();
                    } else {
                        MusicUtils.showToast(this, R.string.lbl_alert_write_settings_has_been_denied);
                    }
                }
                break;
            default:
                if (resultCode == RESULT_OK && intent != null) {
                    dataUri = intent.getData();
                    audioFileNamet = getPathFromUri(dataUri);
                    audioFileName = audioFileNamet;
                    loadAudioFile();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            llScreenEdit.setOrientation(LinearLayout.HORIZONTAL);
            svControl.getLayoutParams().width = UtilsLib.convertDPtoPixel(this, 300);
            rlWaveArea.getLayoutParams().width = 0;
        } else {
            llScreenEdit.setOrientation(LinearLayout.VERTICAL);
            rlWaveArea.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            svControl.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SPACE:
                playbackController.setPreviewActive(false);
                startPlayback(startPos);
                return true;
        }

        return super.onKeyDown(keyCode, msg);
    }

    @Override
    public void onWaveformLaidOut() {
        viewWidth = mWaveformView.getMeasuredWidth();
        if (targetViewOffset != viewOffset && !isScrubbing) {
            refreshView();
        } else if (isPlaying) {
            refreshView();
        } else if (flingVelocity != 0) {
            refreshView();
        }
    }

    @Override
    public void onWaveformTouchStart(float x) {
        isTouchScrolling = true;
        touchDownX = x;
        scrollDownOffset = viewOffset;
        flingVelocity = 0;
        touchDownTime = System.currentTimeMillis();
    }

    @Override
    public void onWaveformScroll(float x) {
        viewOffset = clampPosition((int) (scrollDownOffset + (touchDownX - x)));
        refreshView();
    }

    @Override
    public void initProgressDialog() {
        isTouchScrolling = false;
        targetViewOffset = viewOffset;
        if (System.currentTimeMillis() - touchDownTime >= 300) {
            // too long
            return;
        }
        if (isPlaying) {
            final int clickPixel = mWaveformView.pixelsToMillisecs((int) (touchDownX + viewOffset));
            if (clickPixel >= playStart && clickPixel < playEnd) {
                mediaPlayer.seekTo(clickPixel - seekOffset);
            } else {
                stopPlayback();
            }
        } else {
            playbackController.setPreviewActive(false);
            startPlayback((int) (touchDownX + viewOffset));
        }
    }

    @Override
    public void onWaveformFling(float vel) {
        isTouchScrolling = false;
        targetViewOffset = viewOffset;
        flingVelocity = (int) -vel;
        refreshView();
    }

    @Override
    public void onWaveformIdle() {
    }

    @Override
    public void onMarkerDragStart(MarkerView marker, float x) {
        isTouchScrolling = true;
        touchDownX = x;
        startMarkerDownPos = startPos;
        endMarkerDownPos = endPos;
        InputMethodManager in = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(marker.getWindowToken(), 0);
    }

    @Override
    public void onMarkerDrag(MarkerView marker, float x) {
        float distance = x - touchDownX;

        if (marker == mStartMarker) {
            startPos = clampPosition((int) (startMarkerDownPos + distance));
            endPos = clampPosition((int) (endMarkerDownPos + distance));
        } else {
            endPos = clampPosition((int) (endMarkerDownPos + distance));
            if (endPos < startPos)
                endPos = startPos;
        }
        refreshView();
    }

    @Override
    public void onMarkerDragEnd(MarkerView marker) {
        isTouchScrolling = false;
        if (marker == mStartMarker) {
            scrollToStartMarker();
        } else {
            scrollToEndMarker();
        }
    }

    @Override
    public void onMarkerNudgeBack(MarkerView marker, int step) {
        isScrubbing = true;
        if (marker == mStartMarker) {
            int newStart = startPos;
            startPos = clampPosition(newStart - step);
            endPos = clampPosition(endPos - (newStart - startPos));
            scrollToStartMarker();
        }
        if (marker == mEndMarker) {
            if (endPos == startPos) {
                startPos = clampPosition(startPos - step);
                endPos = startPos;
            } else {
                endPos = clampPosition(endPos - step);
            }
            scrollToEndMarker();
        }
        refreshView();
    }

    @Override
    public void onMarkerNudgeForward(MarkerView marker, int step) {
        isScrubbing = true;
        if (marker == mStartMarker) {
            int newStart = startPos;
            startPos += step;
            if (startPos > maxFrame)
                startPos = maxFrame;
            endPos += (startPos - newStart); // move end cursor, too
            if (endPos > maxFrame) {
                endPos = maxFrame;
            }
            scrollToStartMarker();
        }
        if (marker == mEndMarker) {
            endPos += step;
            if (endPos > maxFrame) {
                endPos = maxFrame;
            }
            scrollToEndMarker();
        }
        refreshView();
    }

    @Override
    public void onMarkerIdle() {
        isScrubbing = false;
        refreshView();
    }

    @Override
    public void onMarkerIdleView(MarkerView marker) {
    }

    @Override
    public void onMarkerReleased(MarkerView marker) {
        isScrubbing = false;
        if (marker == mStartMarker)
            centerOnStartMarker();
        else
            centerOnEndMarker();
        final Runnable update = new Runnable() {
            public void run() {
                refreshView();
            }
        };
        uiHandler.postDelayed(update, 100);
    }

    /**
     * Request codes for startActivityForResult. The two system-setting codes tell onActivityResult
     * whether to set a ringtone or a notification sound.
     */
    private static final int REQUEST_CODE_GOTO_CONTACT = 2;
    private static final int REQUEST_CODE_ALTER_SYSTEM_SETTING_1 = 9991;
    private static final int REQUEST_CODE_ALTER_SYSTEM_SETTING_2 = 9992;

    private Handler uiHandler;
    /**
     * Measured waveform width, refreshed in onWaveformLaidOut. Half of it is used to centre
     * markers and the playhead.
     */
    private int viewWidth;
    /**
     * Milliseconds to add to the player's position to get the position in the whole file. It is
     * non-zero only when a byte range is loaded.
     */
    private int seekOffset;
    private int viewOffset;
    /**
     * True during keyboard nudges of a marker, between the nudge and onMarkerIdle or
     * onMarkerReleased.
     */
    private boolean isScrubbing;

    private void setupEditor() {
        // Inflates the layout and binds the views before anything touches them. Density converts
        // dp sizes to pixels: at density 2.0 the 46 dp slop becomes 92 pixels.
        setContentView(R.layout.editor);
        ButterKnife.bind(this);
        updatePlayButtons();
        setSupportActionBar(mToolbar);
        applyTheme(findViewById(com.utility.R.id.container));

        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        screenWidth = metrics.widthPixels;

        markerSlop = (int) (46 * density);
        markerSlopLarge = (int) (48 * density);
        markerTopMargin = (int) (10 * density);
        markerBottomMargin = (int) (10 * density);

        // Keeps the zoom buttons drawn above the waveform they overlap.
        mZoomInButton.bringToFront();
        mZoomOutButton.bringToFront();

        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                                                @Override
                                                public void onProgressChanged(final SeekBar seekBar, int progress, final boolean fromUser) {

                                                    // Only user drags seek. Trim seeks directly. In
                                                    // Middle and Duplicate the controller classifies the
                                                    // progress: region 0 restarts the first part, region
                                                    // 2 loads the second part with chaining off, and
                                                    // region 1 seeks within whichever part is loaded,
                                                    // subtracting the start offset for the second part.
                                                    // isPlaying is cleared first so the play method
                                                    // starts a new range instead of treating the call as
                                                    // a stop.
                                                    if (fromUser) {
                                                        // The bar counts whole seconds; the player seeks in ms.
                                                        progress *= 1000;
                                                        int regionSeek = 0;
                                                        regionSeek = playbackController.getRegion(progress);
                                                        switch (editMode) {
                                                            case TRIM:
                                                                mediaPlayer.seekTo(progress);
                                                                break;
                                                            case MIDDLE:
                                                                if (regionSeek == 0) {
                                                                    playbackController.setSecondPart(false);
                                                                    isPlaying = false;
                                                                    playbackController.setChainPlay(true);
                                                                    playSegment(playbackController.isChainPlay(), 0, 0, startPos);
                                                                    if (playbackController.isSecondPart())
                                                                        mediaPlayer.seekTo(progress - playbackController.getStartOffset());
                                                                    else
                                                                        mediaPlayer.seekTo(progress);


                                                                } else if (regionSeek == 1) {
                                                                    if (playbackController.isSecondPart())
                                                                        mediaPlayer.seekTo(progress - playbackController.getStartOffset());
                                                                    else
                                                                        mediaPlayer.seekTo(progress);

                                                                } else if (regionSeek == 2) {
                                                                    playbackController.setSecondPart(true);
                                                                    isPlaying = false;
                                                                    playbackController.setChainPlay(false);
                                                                    playSegment(playbackController.isChainPlay(), 0, endPos, maxFrame);
                                                                    if (playbackController.isSecondPart())
                                                                        mediaPlayer.seekTo(progress - playbackController.getStartOffset());
                                                                    else
                                                                        mediaPlayer.seekTo(progress);
                                                                }
                                                                break;
                                                            case DUPLICATE:
                                                                if (regionSeek == 0) {
                                                                    playbackController.setSecondPart(false);
                                                                    isPlaying = false;
                                                                    playbackController.setChainPlay(true);
                                                                    playLoopSegment(playbackController.isChainPlay(), 0, 0, endPos);
                                                                    if (playbackController.isSecondPart())
                                                                        mediaPlayer.seekTo(progress - playbackController.getStartOffset());
                                                                    else
                                                                        mediaPlayer.seekTo(progress);

                                                                } else if (regionSeek == 1) {
                                                                    if (playbackController.isSecondPart())
                                                                        mediaPlayer.seekTo(progress - playbackController.getStartOffset());
                                                                    else
                                                                        mediaPlayer.seekTo(progress);

                                                                } else if (regionSeek == 2) {
                                                                    playbackController.setSecondPart(true);
                                                                    isPlaying = false;
                                                                    playbackController.setChainPlay(false);
                                                                    playLoopSegment(playbackController.isChainPlay(), 0, startPos, maxFrame);
                                                                    if (playbackController.isSecondPart())
                                                                        mediaPlayer.seekTo(progress - playbackController.getStartOffset());
                                                                    else
                                                                        mediaPlayer.seekTo(progress);
                                                                }
                                                                break;
                                                        }
                                                    }
                                                }//end progress change

                                                @Override
                                                public void onStartTrackingTouch(SeekBar seekBar) {
                                                }

                                                @Override
                                                public void onStopTrackingTouch(SeekBar seekBar) {
                                                }
                                            }//end OnSeekBarChangeListener
        );
        updatePlayButtons();

        mWaveformView.setListener(this);

        // maxFrame starts at 0. Both last values start at -1, which no clamped position equals, so
        // the text loop rewrites both fields on its next tick. A sound file that is already
        // decoded is attached here only if the view has none.
        maxFrame = 0;
        lastStartValue = -1;
        lastEndValue = -1;
        if (soundFile != null && !mWaveformView.hasSoundFile()) {
            mWaveformView.setSoundFile(soundFile);
            mWaveformView.applyDensity(density);
            maxFrame = mWaveformView.getMaxPosition();
        }

        // Both markers start fully opaque and focusable, so the fast-forward and rewind buttons
        // can give them focus.
        mStartMarker.setListener(this);
        mStartMarker.setAlpha(255);
        mStartMarker.setFocusable(true);
        mStartMarker.setFocusableInTouchMode(true);
        startMarkerVisible = true;

        mEndMarker.setListener(this);
        mEndMarker.setAlpha(255);
        mEndMarker.setFocusable(true);
        mEndMarker.setFocusableInTouchMode(true);
        endMarkerVisible = true;

        refreshView();
    }

    /**
     * Skipped while a preview shows its stop state, so the label holds still during playback. Trim
     * shows the selection length, Middle the total minus it, and Duplicate the total plus it.
     * Example: a 60 s file with 10 s selected shows 10.00, 50.00 or 70.00, and the seekbar max
     * becomes the whole-second part, 10, 50 or 70. Before the waveform is ready the text is empty,
     * parsing fails and the max stays unchanged.
     */
    private void updateDurationText() {
        if (mPlayPreview.getContentDescription() == null)
            return;
        if (mPlayPreview.getContentDescription().equals(getString(R.string.stop)))
            return;

        String formatTime = "00:00";
        switch (editMode) {
            case TRIM:
                formatTime = formatPosition(endPos - startPos);
                break;
            case MIDDLE:
                formatTime = formatPosition(maxFrame - (endPos - startPos));
                break;
            case DUPLICATE:
                formatTime = formatPosition(maxFrame + (endPos - startPos));
                break;
            default:
                break;
        }
        mTimerPreview.setText(formatTime);

        try {
            mSeekbar.setMax((int) Double.parseDouble(formatTime));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private String fileTitle;

    /**
     * Starts two workers at once. One prepares a MediaPlayer on the full file; the other decodes
     * the file into a SoundFile and updates a progress dialog. The title bar shows the metadata
     * title, plus the artist when there is one. Cancelling the dialog clears isLoading, which the
     * progress callback returns and which the decoder thread checks before deciding whether to
     * show the audio or finish.
     */
    private void loadAudioFile() {
        audioFile = new File(audioFileName);

        audioFileExtension = getFileExtension(audioFileName);
        AudioMetadata audioMetadata = new AudioMetadata(this, audioFileName);
        fileTitle = audioMetadata.title;
        audioFileArtist = audioMetadata.artist;
        String titleLabel = fileTitle;
        if (audioFileArtist != null && audioFileArtist.length() > 0)
            titleLabel = fileTitle + " - " + audioFileArtist;

        setTitle(titleLabel);

        lastProgressUpdate = System.currentTimeMillis();
        isLoading = true;

        progressDialog = new ProgressDialog(RingtoneEditActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.progress_dialog_loading);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(dialog -> {
            isLoading = false;
        });
        progressDialog.show();
        isSubsetLoaded = false;
        // Prepare the media player in a background thread
        new Thread(() -> {
            System.out.println("Seek test done, creating media player.");
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepare();
                final MediaPlayer mp = mediaPlayer;
                uiHandler.post(() -> {
                    mStartText.setFilters(new InputFilter[]{new TimeRangeFilter(0.0, mp.getDuration() / 1000.0)});
                    mEndText.setFilters(new InputFilter[]{new TimeRangeFilter(0.0, mp.getDuration() / 1000.0)});
                });
            } catch (IOException ex) {
                // A failed prepare is reported through uiHandler so the dialog is built on the UI
                // thread.
                final CharSequence errorMessage = getString(R.string.read_error);
                uiHandler.post(() -> showSaveErrorDialog(errorMessage));
            }
        })
                .start();
        new SoundFileLoaderThread(fraction -> {


            // Progress updates are limited to one every 100 ms. Example: fraction 0.5 on the
            // default maximum of 100 sets 50.
            long now = System.currentTimeMillis();
            if (now - lastProgressUpdate > 100) {
                progressDialog.setProgress((int) (progressDialog.getMax() * fraction));
                lastProgressUpdate = now;
            }
            return isLoading;
        }).start();
    }

    /**
     * Runs on the UI thread after decoding. It attaches the sound file, resets scroll and fling,
     * selects the first 15 seconds (capped at maxFrame for shorter audio) and builds the info line
     * of type, sample rate, bitrate and length in seconds.
     */
    private void onAudioLoaded() {
        mWaveformView.setSoundFile(soundFile);
        mWaveformView.applyDensity(density);
        maxFrame = mWaveformView.getMaxPosition();
        lastStartValue = -1;
        lastEndValue = -1;
        isTouchScrolling = false;
        viewOffset = 0;
        targetViewOffset = 0;
        flingVelocity = 0;
        setDefaultRange();
        if (endPos > maxFrame)
            endPos = maxFrame;

        fileInfo = soundFile.getFileType() + ", "
                + soundFile.getSampleRate() + " Hz, "
                + soundFile.getAvgBitrateKbps() + " kbps, "
                + formatPosition(maxFrame) + " " + getString(R.string.time_seconds);

        refreshView();
    }

    /**
     * Called for every animation step and after every edit. While playing, it moves the playhead
     * to the player's position in the file and aims the scroll at centring it, stopping at playEnd
     * unless chain play is on. Then, unless a finger is down, it applies one step of fling or
     * eases viewOffset toward targetViewOffset. Finally it redraws the waveform and repositions
     * both markers.
     */
    private synchronized void refreshView() {

        if (isPlaying) {
            int now = mediaPlayer.getCurrentPosition() + seekOffset;
            int frames = mWaveformView.millisecsToPixels(now);
            mWaveformView.setPlayback(frames);
            setScrollOffset(frames - (viewWidth / 2));
            // stop at the end of the range unless chain play is on
            if (now >= playEnd && !playbackController.isChainPlay()) {
                stopPlayback();
            }
        }

        if (!isTouchScrolling) {
            if (flingVelocity != 0) {
                // Each step moves the view by a thirtieth of the velocity and cuts its magnitude
                // by 80. Example: 400 moves 13 pixels and leaves 320, and anything within 80 of
                // zero stops. Reaching either end of the track also stops the fling.
                int delta = flingVelocity / 30;
                if (flingVelocity > 80) {
                    flingVelocity -= 80;
                } else if (flingVelocity < -80) {
                    flingVelocity += 80;
                } else {
                    flingVelocity = 0;
                }

                viewOffset += delta;
                if (viewOffset + (viewWidth / 2) > maxFrame) {
                    viewOffset = maxFrame - (viewWidth / 2);
                    flingVelocity = 0;
                }
                if (viewOffset < 0) {
                    viewOffset = 0;
                    flingVelocity = 0;
                }
                targetViewOffset = viewOffset;
            } else {
                // Easing moves a tenth of the remaining distance when more than 10 pixels away,
                // otherwise one pixel. Example: 55 away moves 5, 7 away moves 1, and 3 behind
                // moves -1.
                int delta = targetViewOffset - viewOffset;
                if (delta > 10)
                    delta = delta / 10;
                else if (delta > 0)
                    delta = 1;
                else if (delta < -10) delta = delta / 10;
                else if (delta < 0) delta = -1;
                else delta = 0;

                viewOffset += delta;
            }
        }

        mWaveformView.setParameters(startPos, endPos, viewOffset);
        mWaveformView.invalidate();

        mStartMarker.setContentDescription(getString(R.string.start_marker) + " " + formatPosition(startPos));
        mEndMarker.setContentDescription(getString(R.string.end_marker) + " " + formatPosition(endPos));

        // Marker left edge in view coordinates, centred on its position. Once the marker lies
        // entirely past the left side it is hidden and pinned at 0. A posted runnable shows it
        // again when it comes back.
        int startX = startPos - viewOffset - mStartMarker.getWidth() / 2;
        if (startX + mStartMarker.getWidth() >= 0) {
            if (!startMarkerVisible) {
                uiHandler.postDelayed(new Runnable() {
                    public void run() {
                        startMarkerVisible = true;
                        mStartMarker.setAlpha(1f);
                    }
                }, 0);
            }
        } else {
            if (startMarkerVisible) {
                mStartMarker.setAlpha(0f);
                startMarkerVisible = false;
            }
            startX = 0;
        }

        int endX = endPos - viewOffset - mEndMarker.getWidth() / 2;
        if (endX + mEndMarker.getWidth() >= 0) {
            if (!endMarkerVisible) {
                uiHandler.postDelayed(new Runnable() {
                    public void run() {
                        endMarkerVisible = true;
                        mEndMarker.setAlpha(1f);
                    }
                }, 0);
            }
        } else {
            if (endMarkerVisible) {
                mEndMarker.setAlpha(0f);
                endMarkerVisible = false;
            }
            endX = 0;
        }
        RelativeLayout.LayoutParams startLayoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        startLayoutParams.setMargins(
                startX,
                markerTopMargin,
                -mStartMarker.getWidth(),
                -mStartMarker.getHeight());
        mStartMarker.setLayoutParams(startLayoutParams);

        RelativeLayout.LayoutParams endLayoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The end marker sits at the bottom of the waveform: its top margin is the view height
        // minus its own height and the bottom margin.
        endLayoutParams.setMargins(
                endX,
                mWaveformView.getMeasuredHeight() - mEndMarker.getHeight() - markerBottomMargin,
                -mStartMarker.getWidth(),
                -mStartMarker.getHeight());
        mEndMarker.setLayoutParams(endLayoutParams);

        // The audio name comes from the song database, looked up by path. If the lookup fails, the
        // labels keep their previous text.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            try {
                String name = DatabaseManager.getInstance().getDaoHelper().getSongByPath(audioFileName).title;
                mAudioName.setText(name);
                mInfo.setText(fileInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * While playing, only the active button, preview or main, shows its pause state. The content
     * description also serves as the state that updateDurationText checks. When stopped, both
     * buttons show play and the duration label is refreshed.
     */
    private void updatePlayButtons() {
        if (isPlaying) {
            if (isPreviewing) {
                mPlayPreview.setImageResource(R.drawable.ic_pause_result);
                mPlayPreview.setContentDescription(getString(R.string.stop));
            } else {

                mPlayButton.setBackgroundResource(R.drawable.btn_pause_selector);
                mPlayButton.setContentDescription(getString(R.string.stop));
            }

        } else {
            mPlayPreview.setImageResource(R.drawable.ic_play_result);
            mPlayButton.setBackgroundResource(R.drawable.btn_play_selector);

            mPlayPreview.setContentDescription(getString(R.string.play));
            mPlayButton.setContentDescription(getString(R.string.play));
            updateDurationText();
        }
    }

    /**
     * Default selection is 0 to 15 seconds. onAudioLoaded caps the end at maxFrame for shorter
     * audio.
     */
    private void setDefaultRange() {

        startPos = mWaveformView.secondsToPixels(0.0);
        endPos = mWaveformView.secondsToPixels(15.0);
    }

    /**
     * Keeps a position inside 0..maxFrame. Example: with maxFrame 1000, -5 becomes 0 and 1200
     * becomes 1000.
     */
    private int clampPosition(int position) {
        if (position < 0) {
            return 0;
        } else if (position > maxFrame) {
            return maxFrame;
        } else {
            return position;
        }
    }

    /**
     * The scrollTo helpers refresh at once. The centreOn helpers only set the target and rely on a
     * later refresh.
     */
    private void scrollToStartMarker() {
        setScrollOffsetAndRefresh(startPos - (viewWidth / 2));
    }

    private void centerOnStartMarker() {
        setScrollOffset(startPos - (viewWidth / 2));
    }

    private void scrollToEndMarker() {
        setScrollOffsetAndRefresh(endPos - (viewWidth / 2));
    }

    private void centerOnEndMarker() {
        setScrollOffset(endPos - (viewWidth / 2));
    }

    private void setScrollOffsetAndRefresh(int target) {
        setScrollOffset(target);
        refreshView();
    }

    /**
     * Ignored while a finger is down. Otherwise the target is clamped so the view centre stays
     * inside the track. Example: with width 400 and maxFrame 1000, a target of 900 becomes 800,
     * and a negative target becomes 0.
     */
    private void setScrollOffset(int scrollOffset) {
        if (isTouchScrolling)
            return;
        targetViewOffset = scrollOffset;
        if (targetViewOffset + viewWidth / 2 > maxFrame) {
            targetViewOffset = maxFrame - viewWidth / 2;
        }
        if (targetViewOffset < 0) {
            targetViewOffset = 0;
        }
    }

    /**
     * Returns an empty string until the waveform is initialized, so callers that parse the result
     * must handle that.
     */
    private String formatPosition(int pos) {
        if (mWaveformView == null || !mWaveformView.isInitialized())
            return "";

        return formatSeconds(mWaveformView.pixelsToSeconds(pos));
    }

    /**
     * Rounds to hundredths and always prints two decimals. Example: 1.5 gives 1.50, and 3.996
     * rounds to frac 100, which carries into the whole part to give 4.00.
     */
    private String formatSeconds(double sec) {
        int intPart = (int) sec;
        int frac = (int) (100.0 * (sec - intPart) + 0.5);

        if (frac >= 100) {
            intPart++;
            frac -= 100;
            if (frac < 10) {
                frac *= 10;
            }
        }

        if (frac < 10) return intPart + ".0" + frac;
        return intPart + "." + frac;
    }

    /**
     * Pauses rather than stops, so the prepared player can be started or reloaded again. It resets
     * the seekbar, timer, preview controller state and playhead, then updates the buttons.
     */
    private synchronized void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.pause();
        getAudioManager().abandonAudioFocus(audioFocusListener);

        mSeekbar.setProgress(0);
        mTimerCurrentPreview.setText("0.00");
        playbackController.setStartOffset(0);
        playbackController.setSecondPart(false);
        playbackController.setPreviewActive(false);
        mWaveformView.setPlayback(-1);
        isPlaying = false;
        updatePlayButtons();
    }

    /**
     * Gives the player the bytes from startByte to endByte of the file; the stream is closed once
     * the player holds its own copy of the descriptor.
     */
    private void setSliceDataSource(int startByte, int endByte) throws IOException {
        try (FileInputStream subsetStream = new FileInputStream(audioFile.getAbsolutePath())) {
            mediaPlayer.setDataSource(subsetStream.getFD(), startByte, endByte - startByte);
        }
    }

    /**
     * Acts as a toggle: when already playing it only stops. It does nothing before the player
     * exists. The range end depends on where playback starts: with markers at 100 and 300 pixels,
     * starting at 50 plays to 100, at 200 plays to 300, and at 400 plays to the end.
     */
    private synchronized void startPlayback(final int position) {
        if (isPlaying) {
            stopPlayback();
            return;
        }

        if (mediaPlayer == null) {
            // not initialized yet
            return;
        }

        try {
            playStart = mWaveformView.pixelsToMillisecs(position);
            if (position < startPos) {
                playEnd = mWaveformView.pixelsToMillisecs(startPos);
            } else if (position > endPos) {
                playEnd = mWaveformView.pixelsToMillisecs(maxFrame);
            } else {
                playEnd = mWaveformView.pixelsToMillisecs(endPos);
            }

            seekOffset = 0;
            // Byte offsets of the range's first and last frames, used to hand the player only that
            // slice of the file.
            final int startFrame = mWaveformView.secondsToFrames(playStart * 0.001);
            final int endFrame = mWaveformView.secondsToFrames(playEnd * 0.001);
            final int startByte = soundFile.getFrameByteOffset(startFrame);
            final int endByte = soundFile.getFrameByteOffset(endFrame);

            // Full playback reloads the whole file and sets the seekbar max to its duration in ms.
            // Ranged playback loads only the slice when both offsets are valid and ordered;
            // seekOffset then equals playStart because the player counts from the start of the
            // slice. If that fails, the whole file is loaded instead. When the offsets cannot be
            // used, the player keeps whatever it had prepared.
            if (!isSubsetLoaded) {
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                mediaPlayer.prepare();
                seekOffset = 0;
                mSeekbar.setMax(mediaPlayer.getDuration() / 1000);
                updatePlaybackProgress();

            } else if (isSubsetLoaded) {
                if (startByte >= 0 && endByte >= 0 && endByte > startByte) {
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        setSliceDataSource(startByte, endByte);
                        mediaPlayer.prepare();
                        seekOffset = playStart;
                    } catch (Exception e) {
                        System.out.println("Exception trying to play file subset");
                        mediaPlayer.reset();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                        mediaPlayer.prepare();
                        seekOffset = 0;
                    }
                }
            }

            if (isPreviewing)
                playbackController.setPreviewActive(true);

            isPlaying = true;

            // A whole-file player must be moved to playStart; a ranged one already starts there.
            if (seekOffset == 0) {
                mediaPlayer.seekTo(playStart);
            }
            if (requestAudioFocusForPlayback()) {
                mediaPlayer.start();
            }

            // Reaching the end of the loaded source resets the playback UI through stopPlayback.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public synchronized void onCompletion(MediaPlayer arg0) {
                    stopPlayback();
                }
            });
            refreshView();
            updatePlayButtons();
            updatePlaybackProgress();
        } catch (Exception e) {
            showResultDialogById(e, R.string.play_error);
            return;
        }
    }

    /**
     * Plays one part of the Middle preview and, with chaining on, sets up the next part. A chained
     * call whose start equals the start marker happens when the marker sits at 0; the empty first
     * part is skipped and playback goes straight from the end marker to the end.
     */
    private synchronized void playSegment(final boolean isChainPlay, final int nextPosition, final int startPosition, final int endPosition) {
        if (isPlaying) {
            stopPlayback();
            return;
        }

        if (mediaPlayer == null) {
            return;
        }

        try {

            if (isChainPlay && startPosition == startPos) {
                isPlaying = false;
                playSegment(false, nextPosition, endPos, maxFrame);
                return;
            }

            playStart = mWaveformView.pixelsToMillisecs(startPosition);
            playEnd = mWaveformView.pixelsToMillisecs(endPosition);

            seekOffset = 0;
            final int startFrame = mWaveformView.secondsToFrames(playStart * 0.001);
            final int endFrame = mWaveformView.secondsToFrames(playEnd * 0.001);
            final int startByte = soundFile.getFrameByteOffset(startFrame);
            final int endByte = soundFile.getFrameByteOffset(endFrame);

            // Ranged loading here replaces the player with a new instance. If that fails, it falls
            // back to loading the whole file.
            if (isSubsetLoaded && startByte >= 0 && endByte >= 0) {
                try {
                    mediaPlayer.release();
                    mediaPlayer = null;


                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    setSliceDataSource(startByte, endByte);
                    mediaPlayer.prepare();
                    seekOffset = playStart;
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("Exception trying to play file subset");
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                    mediaPlayer.prepare();
                    seekOffset = 0;
                }
            }
            if (isPreviewing)
                playbackController.setPreviewActive(true);
            isPlaying = true;

            if (seekOffset == 0) {
                mediaPlayer.seekTo(playStart);
            }
            if (requestAudioFocusForPlayback()) {
                mediaPlayer.start();
            }
            // When the first part finishes, the second part is marked active, chaining is turned
            // off, and playback continues from the end marker to the end. The second part's own
            // completion then simply stops.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public synchronized void onCompletion(MediaPlayer arg0) {
                    if (isChainPlay) {
                        playbackController.setSecondPart(true);
                        isPlaying = false;
                        playbackController.setChainPlay(false);
                        playSegment(playbackController.isChainPlay(), 0, endPos, maxFrame);
                    } else
                        stopPlayback();
                }
            });
            refreshView();
            updatePlayButtons();
            updatePlaybackProgress();
        } catch (Exception e) {
            showResultDialogById(e, R.string.play_error);
            return;
        }
    }

    /**
     * Duplicate counterpart of playSegment. The first part runs from 0 to the end marker, then
     * playback continues from the start marker to the end, so the selection is heard twice. If the
     * markers coincide there is nothing to repeat, and the whole track plays once.
     */
    private synchronized void playLoopSegment(final boolean isChainPlay, final int nextPosition, final int startPosition, final int endPosition) {
        if (isPlaying) {
            stopPlayback();
            return;
        }

        if (mediaPlayer == null) {
            return;
        }

        try {
            if (isChainPlay && endPos == startPos) {
                isPlaying = false;
                playLoopSegment(false, nextPosition, 0, maxFrame);
                return;
            }
            playStart = mWaveformView.pixelsToMillisecs(startPosition);
            playEnd = mWaveformView.pixelsToMillisecs(endPosition);


            seekOffset = 0;
            final int startFrame = mWaveformView.secondsToFrames(playStart * 0.001);
            final int endFrame = mWaveformView.secondsToFrames(playEnd * 0.001);
            final int startByte = soundFile.getFrameByteOffset(startFrame);
            final int endByte = soundFile.getFrameByteOffset(endFrame);

            if (isSubsetLoaded && startByte >= 0 && endByte >= 0) {
                try {
                    mediaPlayer.release();
                    mediaPlayer = null;

                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setLooping(false);
                    setSliceDataSource(startByte, endByte);
                    mediaPlayer.prepare();
                    seekOffset = playStart;
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("Exception trying to play file subset");
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                    mediaPlayer.prepare();
                    seekOffset = 0;
                }
            }
            if (isPreviewing)
                playbackController.setPreviewActive(true);
            isPlaying = true;

            if (seekOffset == 0) {
                mediaPlayer.seekTo(playStart);
            }
            if (requestAudioFocusForPlayback()) {
                mediaPlayer.start();
            }
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public synchronized void onCompletion(MediaPlayer arg0) {
                    if (isChainPlay) {
                        playbackController.setSecondPart(true);
                        isPlaying = false;
                        playbackController.setChainPlay(false);
                        playLoopSegment(playbackController.isChainPlay(), 0, startPos, maxFrame);
                    } else
                        stopPlayback();
                }
            });
            refreshView();
            updatePlayButtons();
            updatePlaybackProgress();
        } catch (Exception e) {
            showResultDialogById(e, R.string.play_error);
            return;
        }
    }

    /**
     * An exception selects the failure title and a cancelled result. In both cases the only button
     * closes the editor.
     */
    private void showResultDialog(Exception e, CharSequence message) {
        CharSequence title;
        if (e != null) {
            title = getString(R.string.alert_title_failure);
            setResult(RESULT_CANCELED, new Intent());
        } else {
            title = getString(R.string.alert_title_success);
        }

        new android.app.AlertDialog.Builder(RingtoneEditActivity.this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(
                        R.string.alert_ok_button,
                        (dialog, killProcess) -> finish())
                .setCancelable(false)
                .show();
    }

    private void showResultDialogById(Exception e, int id) {
        CharSequence message;
        message = getString(id);
        showResultDialog(e, message);
    }

    /**
     * Picks a folder under external storage by outputType and creates it if needed. Names are
     * probed by opening them for reading: an existing song.mp3 leads to song1.mp3, then song2.mp3,
     * until opening fails, which is taken to mean the name is free.
     */
    private String createOutputFilePath(CharSequence name, String extension) {
        final String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
        String dstFolder;
        switch (outputType) {
            case FileSaveDialog.TYPE_ALARM:
                dstFolder = "/RingtoneMaker/alarms";
                break;
            case FileSaveDialog.TYPE_NOTIFICATION:
                dstFolder = "/RingtoneMaker/notifications";
                break;
            case FileSaveDialog.TYPE_RINGTONE:
                dstFolder = "/RingtoneMaker/ringtones";
                break;
            default:
                dstFolder = "/RingtoneMaker/music";
        }
        final String retPath = BASE_PATH + dstFolder;

        File f = new File(retPath);
        f.mkdirs();
        String outPath;
        String baseName = name.toString();
        int suffix = 0;
        while (true) {
            if (suffix > 0)
                outPath = retPath + "/" + baseName + suffix + extension;
            else
                outPath = retPath + "/" + baseName + extension;
            try {
                RandomAccessFile raf = new RandomAccessFile(new File(outPath), "r");
                try {
                    raf.close();
                } catch (IOException ignored) {
                }
            } catch (Exception e) {
                break;
            }
            suffix++;
        }
        return outPath;
    }

    /**
     * Decodes the file off the UI thread. A null result means the format was not recognised, and
     * the message names the extension or says there is none. After success the audio is shown only
     * if the dialog was not cancelled; otherwise the editor finishes.
     */
    class SoundFileLoaderThread extends Thread {
        private final SoundFile.ProgressListener listener;

        SoundFileLoaderThread(SoundFile.ProgressListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                soundFile = SoundFile.create(audioFile.getAbsolutePath(), listener);

                if (soundFile == null) {
                    progressDialog.dismiss();
                    // Example: song.MP3 is lowercased and split into song and mp3, so the message
                    // ends in mp3. A name without a dot gives a single component.
                    String[] components = audioFile.getName().toLowerCase(Locale.getDefault()).split("\\.");
                    CharSequence errorMessage;
                    if (components.length < 2) {
                        errorMessage = getString(R.string.no_extension_error);
                    } else {
                        errorMessage = getString(R.string.bad_extension_error) + " " + components[components.length - 1];
                    }
                    final CharSequence finalErrorMessage = errorMessage;
                    uiHandler.post(() -> showSaveErrorDialog(finalErrorMessage));
                    return;
                }
                progressDialog.dismiss();
                if (isLoading) {
                    uiHandler.post(() -> onAudioLoaded());
                } else {
                    finish();
                }
            } catch (Exception e) {
                progressDialog.dismiss();
                e.printStackTrace();
                final CharSequence readErrorMessage = getString(R.string.read_error);
                uiHandler.post(() -> showSaveErrorDialog(readErrorMessage));
                return;
            }

        }
    }

    private Uri dataUri;
    private String audioFileNamet;
    private ProgressDialog progressDialog;

    /**
     * Receives the choice from the after-save dialog in arg1. Making the file the default needs
     * the write-settings permission on Android 6 and later; without it the settings screen opens
     * and onActivityResult completes the change. Any other choice finishes the editor.
     */
    class DefaultRingtoneHandler extends Handler {

        final Uri setAsUri;


        DefaultRingtoneHandler(Uri uri) {
            setAsUri = uri;

        }

        @Override
        public void handleMessage(Message message) {


            switch (message.arg1) {
                case R.id.button_make_default:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.System.canWrite(RingtoneEditActivity.this)) {
                            RingtoneManager.setActualDefaultRingtoneUri(RingtoneEditActivity.this, RingtoneManager.TYPE_RINGTONE, setAsUri);
                            MusicUtils.showToast(RingtoneEditActivity.this, R.string.default_ringtone_success_message);
                            finishWithResult();
                        } else {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, REQUEST_CODE_ALTER_SYSTEM_SETTING_1);
                        }
                    } else {
                        RingtoneManager.setActualDefaultRingtoneUri(RingtoneEditActivity.this, RingtoneManager.TYPE_RINGTONE, setAsUri);
                        MusicUtils.showToast(RingtoneEditActivity.this, R.string.default_ringtone_success_message);
                        finishWithResult();
                    }
                    break;
                default:
                    finishWithResult();
                    break;
            }
        }
    }

    /**
     * Ends the editor with RESULT_OK and an empty intent.
     */
    private void finishWithResult() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Runs on the UI thread after a save. Output of 512 bytes or less is deleted and reported as
     * too small. Otherwise a MediaStore row is created with type flags set from outputType, or
     * updated by path when insert returns nothing. The Uri becomes the activity result, and a
     * success counter in preferences is increased.
     */
    private void registerAudioFile(final CharSequence title, String outPath, File outFile, int duration) {
        String artist;
        if (outFile.length() <= 512) {
            outFile.delete();
            new android.app.AlertDialog.Builder(RingtoneEditActivity.this)
                    .setTitle(R.string.alert_title_failure)
                    .setMessage(R.string.too_small_error)
                    .setPositiveButton(R.string.alert_ok_button, null)
                    .setCancelable(false)
                    .show();
            return;
        }
        long fileSize = outFile.length();


        artist = "" + getString(R.string.artist_name);
        ContentValues values = new ContentValues();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 _data is read-only: the row is placed by its folder and file name.
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, outFile.getName());
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, outFile.getParent().substring(root.length() + 1) + "/");
        } else {
            values.put(MediaStore.MediaColumns.DATA, outPath);
        }
        values.put(MediaStore.MediaColumns.TITLE, title.toString());
        values.put(MediaStore.MediaColumns.SIZE, fileSize);
        values.put(MediaStore.MediaColumns.MIME_TYPE, ".wav".equalsIgnoreCase(audioFileExtension) ? "audio/x-wav" : "audio/mpeg");
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, outputType == FileSaveDialog.TYPE_RINGTONE);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, outputType == FileSaveDialog.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.Media.IS_ALARM, outputType == FileSaveDialog.TYPE_ALARM);
        values.put(MediaStore.Audio.Media.IS_MUSIC, outputType == FileSaveDialog.TYPE_MUSIC);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(outPath);
        setAsUri = getContentResolver().insert(uri, values);

        //neu ko insert dc thi update
        if (setAsUri == null) {
            getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{outPath});
            Log.d("AAAA", "BBBBB");
        }

        setResult(RESULT_OK, new Intent().setData(setAsUri));

        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        int successCount = sharedPreferences.getInt("success_count", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("success_count", successCount + 1);
        editor.commit();

        //quet lai thu muc
        FileDeleteHelper.refreshMediaStore(this, outPath);

        // Music and alarm saves finish at once. Notification saves ask whether to become the
        // default. Ringtone saves open the after-save dialog, whose choice reaches
        // DefaultRingtoneHandler through the obtained Message.
        if (outputType == FileSaveDialog.TYPE_MUSIC || outputType == FileSaveDialog.TYPE_ALARM) {
            MusicUtils.showToast(this, R.string.save_success_message);
            finishWithResult();

        } else if (outputType == FileSaveDialog.TYPE_NOTIFICATION) {
            new android.app.AlertDialog.Builder(RingtoneEditActivity.this)
                    .setTitle(R.string.alert_title_success)
                    .setMessage(R.string.set_default_notification)
                    .setPositiveButton(
                            R.string.alert_ok_button,
                            (dialog, killProcess) -> {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (Settings.System.canWrite(RingtoneEditActivity.this)) {
                                        RingtoneManager.setActualDefaultRingtoneUri(RingtoneEditActivity.this, RingtoneManager.TYPE_NOTIFICATION, setAsUri);
                                        MusicUtils.showToast(RingtoneEditActivity.this, R.string.default_ringtone_success_message);
                                        finishWithResult();
                                    } else {
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getPackageName()));
                                        startActivityForResult(intent, REQUEST_CODE_ALTER_SYSTEM_SETTING_2);
                                    }
                                } else {
                                    RingtoneManager.setActualDefaultRingtoneUri(RingtoneEditActivity.this, RingtoneManager.TYPE_NOTIFICATION, setAsUri);
                                    MusicUtils.showToast(RingtoneEditActivity.this, R.string.default_ringtone_success_message);
                                    finishWithResult();
                                }

                            })
                    .setNegativeButton(R.string.file_save_button_cancel,
                            (dialog, killProcess) -> finishWithResult())

                    .setCancelable(false)
                    .show();
        } else {
            Message message = Message.obtain(new DefaultRingtoneHandler(setAsUri));
            AfterSaveActionDialog whoisDialog = new AfterSaveActionDialog(this, message);

            whoisDialog.show();
        }
    }


    /**
     * Converts the markers to seconds and then to frames for the chosen mode, and hands them to a
     * worker thread behind a spinner that cannot be cancelled. An inverted range is collapsed to
     * zero length. Trim writes start..end and rounds the duration: 12.6 s becomes 13.
     */
    private void saveEditedAudio(final CharSequence title) {
        double startTime;
        double endTime;
        String outPath;

        outPath = createOutputFilePath(title, audioFileExtension);
        if (outPath == null) {
            showResultDialogById(new Exception(), R.string.no_unique_filename);
            return;
        }
        startTime = mWaveformView.pixelsToSeconds(startPos);
        endTime = mWaveformView.pixelsToSeconds(endPos);

        final int duration;
        final int fileSize;
        final int secondEndFrame;
        final int startFrame;
        final int endFrame;
        double m = 0;

        if (startTime > endTime) {
            startTime = endTime;
        }

        switch (editMode) {
            case TRIM:
                startFrame = mWaveformView.secondsToFrames(startTime);
                endFrame = mWaveformView.secondsToFrames(endTime);
                duration = (int) (endTime - startTime + 0.5);
                fileSize = 0;
                secondEndFrame = 0;
                break;
            case MIDDLE:
                // Middle keeps 0..start and the stretch from the end marker to the track's end.
                // The value passed as fileSize is the frame at the end marker, and secondEndFrame
                // is the last frame. The duration is truncated: 60 s minus 15 s gives 45.
                m = mWaveformView.pixelsToSeconds(maxFrame);
                startFrame = mWaveformView.secondsToFrames(0.0);
                endFrame = mWaveformView.secondsToFrames(startTime);
                fileSize = mWaveformView.secondsToFrames(endTime);
                secondEndFrame = mWaveformView.secondsToFrames(m);
                duration = (int) (m - (endTime - startTime));
                break;
            case DUPLICATE:
                // Duplicate keeps 0..end marker as the first part, and passes the frame at the
                // start marker as fileSize to begin the second part, which runs to the track's end.
                m = mWaveformView.pixelsToSeconds(maxFrame);
                startFrame = mWaveformView.secondsToFrames(0.0);
                endFrame = mWaveformView.secondsToFrames(endTime);
                fileSize = mWaveformView.secondsToFrames(startTime);
                secondEndFrame = mWaveformView.secondsToFrames(m);
                duration = (int) (m + (endTime - startTime));
                break;
            default:
                startFrame = 0;
                endFrame = 0;
                fileSize = 0;
                secondEndFrame = 0;
                duration = 0;
                break;
        }

        progressDialog = new ProgressDialog(RingtoneEditActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(R.string.progress_dialog_saving);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        SaveRingtoneThread thread = new SaveRingtoneThread(editMode, outPath, startFrame, endFrame, fileSize,
                secondEndFrame, title, duration);
        thread.start();
    }

    /**
     * Writes the output off the UI thread, using the frame values fixed at construction. It then
     * reads the result back with SoundFile.create, so a file that cannot be decoded also counts as
     * a write error. The duration is passed on in ms.
     */
    class SaveRingtoneThread extends Thread {
        private final String outPath;
        private final int startFrame;
        private final int endFrame;
        private final int duration;
        private final int fileSize;
        private final int secondEndFrame;
        private final CharSequence title;
        private final int mode;

        SaveRingtoneThread(int mode, String outputPath, int startFrame, int endFrame, int fileSize, int secondEndFrame, CharSequence title, int duration) {
            outPath = outputPath;
            this.startFrame = startFrame;
            this.endFrame = endFrame;
            this.title = title;
            this.duration = duration;
            this.fileSize = fileSize;
            this.secondEndFrame = secondEndFrame;
            this.mode = mode;
        }

        @Override
        public void run() {
            File outFile = new File(outPath);
            try {
                switch (mode) {
                    case TRIM:
                        soundFile.writeFile(outFile, startFrame, endFrame - startFrame);
                        break;
                    case MIDDLE:
                        soundFile.writeMiddleCutFile(outFile, startFrame, endFrame - startFrame, fileSize, secondEndFrame - fileSize);
                        break;
                    case DUPLICATE:
                        soundFile.writeDuplicatedFile(outFile, startFrame, endFrame - startFrame, fileSize, secondEndFrame - fileSize);
                        break;
                    default:
                        break;
                }
                SoundFile.create(outPath, fraction -> true);
                progressDialog.dismiss();
                uiHandler.post(() -> registerAudioFile(this.title, outPath, outFile, this.duration * 1000));
            } catch (Exception e) {
                progressDialog.dismiss();
                final CharSequence errorMessage;
                // An exception whose message reads No space left on device is reported as a full
                // disk; anything else is reported as a write error.
                if ("No space left on device".equals(e.getMessage())) {
                    errorMessage = getString(R.string.no_space_error);
                } else {
                    errorMessage = getString(R.string.write_error);
                }
                final CharSequence finalErrorMessage = errorMessage;
                uiHandler.post(() -> showSaveErrorDialog(finalErrorMessage));
            }
        }
    }

    /**
     * Shared failure dialog for load and save errors. OK returns a cancelled result and closes the
     * editor.
     */
    private void showSaveErrorDialog(CharSequence message) {
        new android.app.AlertDialog.Builder(RingtoneEditActivity.this)
                .setTitle(R.string.alert_title_failure)
                .setMessage(message)
                .setPositiveButton(
                        R.string.alert_ok_button,
                        (dialog, killProcess) -> {
                            setResult(RESULT_CANCELED, new Intent());
                            finish();
                        })
                .setCancelable(false)
                .show();
    }


    /**
     * Mirrors marker positions into the time fields every 200 ms, skipping a field being typed
     * into and any value already written. The setText here fires the text-change handlers, but
     * they parse only a focused field, so this does not feed back into the markers.
     */
    private Runnable updateTextRunnable = () -> {
        if (startPos != lastStartValue && !mStartText.hasFocus()) {
            mStartText.setText(formatPosition(startPos));
            lastStartValue = startPos;
        }
        if (endPos != lastEndValue && !mEndText.hasFocus()) {
            mEndText.setText(formatPosition(endPos));
            lastEndValue = endPos;
        }
        uiHandler.postDelayed(this.updateTextRunnable, 200);
    };

    /**
     * Playback stops before saving. The dialog reports back through the Message: arg1 becomes
     * outputType and obj is the chosen title.
     */
    private void showSaveDialog() {
        if (isPlaying) {
            stopPlayback();
        }

        Message dialogMessage = Message.obtain(new Handler() {
            @Override
            public void handleMessage(Message message) {
                outputType = message.arg1;
                saveEditedAudio((CharSequence) message.obj);
            }
        });

        FileSaveDialog dialog = new FileSaveDialog(this, this.fileTitle, dialogMessage);
        dialog.show();
    }

    /**
     * Enables each zoom button only while the waveform can still zoom in that direction.
     */
    private void updateZoomButtons() {
        mZoomInButton.setEnabled(mWaveformView.canZoomIn());
        mZoomOutButton.setEnabled(mWaveformView.canZoomOut());
    }

    /**
     * Returns the text from the last dot onward, dot included: /music/song.mp3 gives .mp3. Without
     * any dot, the literal .null is returned.
     */
    private String getFileExtension(String fileName) {
        if (fileName.contains(".")) {
            return fileName.substring(fileName.lastIndexOf('.'), fileName.length());
        } else {
            return ".null";
        }
    }

    /**
     * Returns null when the query finds no row; otherwise returns the data column of the first
     * row.
     */
    private String getPathFromUri(Uri aUri) {
        Cursor cursor = getContentResolver().query(aUri, null, "", null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        } else {
            cursor.moveToFirst();
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
            cursor.close();
            return path;
        }

    }
}
