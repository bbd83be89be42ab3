/*
 * Connects the ringtone editor layout to a RingtoneEditActivity. The constructor finds each
 * required view under the source view, stores it in the activity's fields, and attaches listeners
 * that pass clicks, text edits and seekbar touches to activity methods. The binding keeps its own
 * reference to each view it listens on, and to each text watcher, so unbind can detach those exact
 * listeners. unbind clears the activity's fields and listeners and then calls the base binding; it
 * may run only once, because the cleared target makes a second call throw.
 */
package com.obralix.music.ui.editor;

import android.annotation.SuppressLint;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class RingtoneEditActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Set in the constructor and nulled at the start of unbind; a null value is how unbind detects
     * that it has already run.
     */
    private RingtoneEditActivity target;

    /**
     * These view fields are held only so unbind can remove the listeners set on them. The watcher
     * fields keep the exact TextWatcher instances, because removeTextChangedListener needs the
     * same object that was added.
     */
    private View endTextView;
    private TextWatcher endTextWatcher;
    private View playView;
    private View startTextView;
    private TextWatcher startTextWatcher;
    private View zoomInView;
    private View zoomOutView;
    private View playPreviewView;
    private View savePreviewView;
    private View trimView;
    private View middleView;
    private View duplicateView;
    private View seekbarView;
    private View ffwdView;
    private View rewView;
    private View endTimeBackView;
    private View startTimeBackView;
    private View startTimeAheadView;
    private View endTimeAheadView;

    /**
     * The seekbar gets a raw OnTouchListener that never calls performClick, which this lint check
     * would otherwise report.
     */
    @SuppressLint("ClickableViewAccessibility")
    public RingtoneEditActivity_ViewBinding(final RingtoneEditActivity target, View source) {
        // The base binding runs first, so its bindings exist before this class adds its own.
        super(target, source);

        this.target = target;

        // One local is reused for every view that also needs a listener, and each one is copied
        // into its own field before the next lookup overwrites it.
        View view;
        // Butter Knife's findRequiredViewAsType throws if the id is missing from the source
        // hierarchy or the view has another type. The quoted description is only used in that
        // error message.
        target.mAudioName = Utils.findRequiredViewAsType(source, R.id.audio_name, "field 'mAudioName'", TextView.class);
        // Finding and casting are separate steps here because the uncast View is also kept in
        // endTextView for listener removal.
        view = Utils.findRequiredView(source, R.id.endtext, "field 'mEndText' and method 'onEndTextChanged'");
        target.mEndText = Utils.castView(view, R.id.endtext, "field 'mEndText'", EditText.class);
        endTextView = view;
        // Only onTextChanged forwards to the activity, and it runs on every change, including text
        // the activity sets itself. The other two callbacks are left empty on purpose.
        endTextWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // castParam checks that the CharSequence is an Editable, which an EditText
                // supplies, and fails with a message naming both methods if it is not.
                target.onEndTextChanged(Utils.castParam(s, "onTextChanged", 0, "onEndTextChanged", 0, Editable.class));
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(endTextWatcher);
        target.mEndMarker = Utils.findRequiredViewAsType(source, R.id.endmarker, "field 'mEndMarker'", MarkerView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        // This id comes from the com.utility R class, not the app's own R, so the layout must
        // contain a view with that other module's id.
        target.mInfo = Utils.findRequiredViewAsType(source, com.utility.R.id.info, "field 'mInfo'", TextView.class);
        view = Utils.findRequiredView(source, R.id.play, "field 'mPlayButton' and method 'onClick'");
        target.mPlayButton = Utils.castView(view, R.id.play, "field 'mPlayButton'", ImageButton.class);
        playView = view;
        // The play button, the save-preview button and the five arrow buttons further down all
        // call the same target.onClick, so the activity has to tell them apart by the view passed
        // in. The debouncing listener merges rapid repeated taps into one call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.starttext, "field 'mStartText' and method 'onStartTextChanged'");
        target.mStartText = Utils.castView(view, R.id.starttext, "field 'mStartText'", EditText.class);
        startTextView = view;
        startTextWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onStartTextChanged(Utils.castParam(s, "onTextChanged", 0, "onStartTextChanged", 0, Editable.class));
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(startTextWatcher);
        target.mStartMarker = Utils.findRequiredViewAsType(source, R.id.startmarker, "field 'mStartMarker'", MarkerView.class);
        target.mWaveformView = Utils.findRequiredViewAsType(source, R.id.waveform, "field 'mWaveformView'", WaveformView.class);
        // Zoom in and zoom out each get their own handler method, which receives the tapped view.
        view = Utils.findRequiredView(source, R.id.zoom_in, "field 'mZoomInButton' and method 'startZoomIn'");
        target.mZoomInButton = Utils.castView(view, R.id.zoom_in, "field 'mZoomInButton'", ImageView.class);
        zoomInView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startZoomIn(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.zoom_out, "field 'mZoomOutButton' and method 'startZoomOut'");
        target.mZoomOutButton = Utils.castView(view, R.id.zoom_out, "field 'mZoomOutButton'", ImageView.class);
        zoomOutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startZoomOut(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.play_preview, "field 'mPlayPreview' and method 'onPlayPreview'");
        target.mPlayPreview = Utils.castView(view, R.id.play_preview, "field 'mPlayPreview'", ImageButton.class);
        playPreviewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayPreview(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_save_preview, "field 'mSavePreview' and method 'onClick'");
        target.mSavePreview = Utils.castView(view, R.id.btn_save_preview, "field 'mSavePreview'", ImageButton.class);
        savePreviewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mTimerPreview = Utils.findRequiredViewAsType(source, R.id.time_size_preview, "field 'mTimerPreview'", TextView.class);
        target.mTimerCurrentPreview = Utils.findRequiredViewAsType(source, R.id.timer_current_preview, "field 'mTimerCurrentPreview'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_trim, "field 'mTrim' and method 'onTrim'");
        target.mTrim = Utils.castView(view, R.id.btn_trim, "field 'mTrim'", LinearLayout.class);
        trimView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTrim(v);
            }
        });
        // The handler name onMidle is used exactly as the activity declares it; renaming either
        // side without the other breaks the binding.
        view = Utils.findRequiredView(source, R.id.btn_middle, "field 'mMiddle' and method 'onMidle'");
        target.mMiddle = Utils.castView(view, R.id.btn_middle, "field 'mMiddle'", LinearLayout.class);
        middleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMidle(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_duplicate, "field 'mDuplicate' and method 'onDuplicate'");
        target.mDuplicate = Utils.castView(view, R.id.btn_duplicate, "field 'mDuplicate'", LinearLayout.class);
        duplicateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDuplicate(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.seekbar_preview, "field 'mSeekbar' and method 'onTouch'");
        target.mSeekbar = Utils.castView(view, R.id.seekbar_preview, "field 'mSeekbar'", SeekBar.class);
        seekbarView = view;
        // This touch listener is not debounced. Its return value comes straight from the activity:
        // true consumes the event, and false lets the SeekBar handle the drag itself.
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return target.onTouch(v, event);
            }
        });
        // These three containers are bound as fields only, with no listener, so unbind just nulls
        // them.
        target.llScreenEdit = Utils.findRequiredViewAsType(source, R.id.ll_screen_edit, "field 'llScreenEdit'", LinearLayout.class);
        target.svControl = Utils.findRequiredViewAsType(source, R.id.sv_control, "field 'svControl'", ScrollView.class);
        target.rlWaveArea = Utils.findRequiredViewAsType(source, R.id.rl_wave_area, "field 'rlWaveArea'", RelativeLayout.class);
        // The fast-forward view is bound for its click only; no activity field stores it, so the
        // binding's own field is the only reference that unbind can use.
        view = Utils.findRequiredView(source, R.id.ffwd, "method 'onClick'");
        ffwdView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rew, "method 'onClick'");
        rewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The four time back and ahead buttons, for the start and end markers, all pass into
        // onClick like the buttons above.
        view = Utils.findRequiredView(source, R.id.end_time_back, "method 'onClick'");
        endTimeBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.start_time_back, "method 'onClick'");
        startTimeBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.start_time_ahead, "method 'onClick'");
        startTimeAheadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.end_time_ahead, "method 'onClick'");
        endTimeAheadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        RingtoneEditActivity target = this.target;
        // A second unbind fails here instead of calling setOnClickListener on view fields that are
        // already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before any other work, so an exception later in this method still
        // leaves the binding marked as unbound.
        this.target = null;

        // Nulling the activity's fields stops it from holding on to views of a layout that is
        // being torn down. Any use of these fields after unbind will see null.
        target.mAudioName = null;
        target.mEndText = null;
        target.mEndMarker = null;
        target.mToolbar = null;
        target.mInfo = null;
        target.mPlayButton = null;
        target.mStartText = null;
        target.mStartMarker = null;
        target.mWaveformView = null;
        target.mZoomInButton = null;
        target.mZoomOutButton = null;
        target.mPlayPreview = null;
        target.mSavePreview = null;
        target.mTimerPreview = null;
        target.mTimerCurrentPreview = null;
        target.mTrim = null;
        target.mMiddle = null;
        target.mDuplicate = null;
        target.mSeekbar = null;
        target.llScreenEdit = null;
        target.svControl = null;
        target.rlWaveArea = null;

        ((TextView) endTextView).removeTextChangedListener(endTextWatcher);
        // The watcher is removed from its EditText before its reference is dropped; nulling it
        // first would leave the listener attached with no way to remove it.
        endTextWatcher = null;
        endTextView = null;
        // Removing the click listener breaks the reference from the view back to the activity
        // through the anonymous listener, which captured target.
        playView.setOnClickListener(null);
        playView = null;
        ((TextView) startTextView).removeTextChangedListener(startTextWatcher);
        startTextWatcher = null;
        startTextView = null;
        zoomInView.setOnClickListener(null);
        zoomInView = null;
        zoomOutView.setOnClickListener(null);
        zoomOutView = null;
        playPreviewView.setOnClickListener(null);
        playPreviewView = null;
        savePreviewView.setOnClickListener(null);
        savePreviewView = null;
        trimView.setOnClickListener(null);
        trimView = null;
        middleView.setOnClickListener(null);
        middleView = null;
        duplicateView.setOnClickListener(null);
        duplicateView = null;
        // The seekbar had a touch listener, not a click listener, so the matching setter is
        // cleared here.
        seekbarView.setOnTouchListener(null);
        seekbarView = null;
        ffwdView.setOnClickListener(null);
        ffwdView = null;
        rewView.setOnClickListener(null);
        rewView = null;
        endTimeBackView.setOnClickListener(null);
        endTimeBackView = null;
        startTimeBackView.setOnClickListener(null);
        startTimeBackView = null;
        startTimeAheadView.setOnClickListener(null);
        startTimeAheadView = null;
        endTimeAheadView.setOnClickListener(null);
        endTimeAheadView = null;

        // The base binding is cleared last, after all of this class's listeners are gone, in the
        // reverse order of construction.
        super.unbind();
    }
}
