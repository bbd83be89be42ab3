/*
 * Lets the user choose a song-hiding duration from five presets (3, 5, 10, 15 or 30 seconds) or a
 * typed number of seconds. The stored duration from AppPreferences selects the matching preset or
 * fills the custom field on creation. Preset clicks set hideTimeMillis at once, while typed text
 * is read and checked only on OK. OK saves the value, passes it to the finish listener as the
 * button's tag and closes; Cancel notifies the listener and closes without saving.
 */
package com.obralix.music.ui.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.music.nicatsoftpro.R;
import com.obralix.music.data.local.prefs.AppPreferences;
import com.obralix.music.utils.MusicUtils;
import com.utility.UtilsLib;

import java.util.List;

public class ChooseTimeToHideSongDialog extends DialogFragment {

	@BindView(R.id.radio_group) RadioGroup radioGroupOption;
	@BindView(R.id.rd_other) RadioButton rd_other;
	@BindView(R.id.et_orther) EditText et_other;

	@BindViews({R.id.rd_option_1, R.id.rd_option_2, R.id.rd_option_3, R.id.rd_option_4, R.id.rd_option_5})
	List<RadioButton> listRadioButton;

	/**
	 * Called on OK and Cancel with the pressed button; only OK sets its tag to the duration as a
	 * Long, so listeners tell them apart by id.
	 */
	private View.OnClickListener onFinishListener;
	/**
	 * Chosen duration in milliseconds, seeded from preferences and replaced by preset clicks or,
	 * on OK, by the custom field.
	 */
	private long hideTimeMillis = 0;

	public void setOnFinishListener(View.OnClickListener onFinishListener) {
		this.onFinishListener = onFinishListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_time_hide_song, null);
		ButterKnife.bind(this, view);

		hideTimeMillis = AppPreferences.getDurationHideSong(getActivity());
		selectTimeOption(hideTimeMillis);

		// Returning false keeps the editor's normal action handling; this listener only adds
		// hiding the keyboard.
		et_other.setOnEditorActionListener((textView, i, keyEvent) -> {
			if (i == EditorInfo.IME_ACTION_DONE ||
					i == EditorInfo.IME_ACTION_SEARCH ||
					i == EditorInfo.IME_ACTION_SEND ||
					i == EditorInfo.IME_ACTION_NEXT ||
					i == EditorInfo.IME_ACTION_GO) {
				UtilsLib.showOrHideKeyboard(getActivity(), false);
			}
			return false;
		});

		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
				.customView(view, false);

		return builder.build();
	}

	@OnClick({R.id.rd_option_1, R.id.rd_option_2, R.id.rd_option_3, R.id.rd_option_4, R.id.rd_option_5})
	public void onOptionChoose(View view) {
		// Clearing the custom choice and its text makes OK save this preset instead of a leftover
		// typed value.
		if (rd_other.isChecked()) {
			rd_other.setChecked(false);
		}
		et_other.setText("");
		UtilsLib.showOrHideKeyboard(getActivity(), false);
		switch (view.getId()) {
			case R.id.rd_option_1:
				hideTimeMillis = 3 * 1000;
				break;
			case R.id.rd_option_2:
				hideTimeMillis = 5 * 1000;
				break;
			case R.id.rd_option_3:
				hideTimeMillis = 10 * 1000;
				break;
			case R.id.rd_option_4:
				hideTimeMillis = 15 * 1000;
				break;
			case R.id.rd_option_5:
				hideTimeMillis = 30 * 1000;
				break;
		}
	}

	@OnClick(R.id.rd_other)
	public void onOptionOther() {
		rd_other.setChecked(true);
		radioGroupOption.clearCheck();
	}

	@OnClick(R.id.et_orther)
	public void onClickEdit() {
		rd_other.setChecked(true);
		radioGroupOption.clearCheck();
	}

	@OnClick({R.id.btn_ok, R.id.btn_cancel})
	public void onClickFinish(View view) {
		switch (view.getId()) {
			case R.id.btn_cancel:
				if (onFinishListener != null) {
					onFinishListener.onClick(view);
				}
				dismiss();
				break;
			// The pattern allows at most nine digits, so Long.valueOf cannot throw and the seconds
			// times 1000 fits in a long.
			case R.id.btn_ok:
				// An empty field or a value of zero or less is refused and the dialog stays open.
				// Text that is not a whole number of seconds is refused the same way.
				if (rd_other.isChecked() && (!et_other.getText().toString().matches("\\d{1,9}")
						|| Long.valueOf(et_other.getText().toString()) <= 0)) {
					MusicUtils.showToast(getActivity(), R.string.msg_error_input);
					return;
				}
				// After that check, custom text here is always valid: "45" becomes 45 * 1000 =
				// 45000 ms.
				if (rd_other.isChecked() && !TextUtils.isEmpty(et_other.getText().toString())) {
					hideTimeMillis = Long.valueOf(et_other.getText().toString()) * 1000;
				}
				AppPreferences.setDurationHideSong(getActivity(), hideTimeMillis);

				if (onFinishListener != null) {
					view.setTag(hideTimeMillis);
					onFinishListener.onClick(view);
				}
				dismiss();
				break;
		}
	}

	private void selectTimeOption(long hideTimeMillis) {
		if (hideTimeMillis == 0) {
			// A stored 0 means nothing was chosen yet, so the 3-second preset is used.
			this.hideTimeMillis = 3 * 1000;
			et_other.setText("");
			listRadioButton.get(0).setChecked(true);
		} else if (hideTimeMillis == 3 * 1000) {
			listRadioButton.get(0).setChecked(true);
		} else if (hideTimeMillis == 5 * 1000) {
			listRadioButton.get(1).setChecked(true);
		} else if (hideTimeMillis == 10 * 1000) {
			listRadioButton.get(2).setChecked(true);
		} else if (hideTimeMillis == 15 * 1000) {
			listRadioButton.get(3).setChecked(true);
		} else if (hideTimeMillis == 30 * 1000) {
			listRadioButton.get(4).setChecked(true);
		} else {
			// Other durations show as whole seconds: 90000 ms gives "90", and 2500 ms gives "2"
			// because integer division drops the fraction.
			String valueTimeString = String.valueOf((hideTimeMillis / 1000));
			rd_other.setChecked(true);
			et_other.setText(valueTimeString);
			et_other.setSelection(valueTimeString.length());// Set cursor at end
		}
	}

}
