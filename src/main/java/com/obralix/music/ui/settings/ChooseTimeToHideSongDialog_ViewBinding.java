/*
 * Connects the dialog's fields and click handlers to views in its inflated layout. The constructor
 * looks up each required view by id, casts it where a field needs a typed view, and attaches a
 * DebouncingOnClickListener that forwards clicks to the matching dialog method. It keeps its own
 * reference to each clicked view so unbind can detach those listeners later. unbind nulls the
 * dialog's view fields and every stored view reference, and may be called only once.
 */
package com.obralix.music.ui.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.music.nicatsoftpro.R;

public class ChooseTimeToHideSongDialog_ViewBinding implements Unbinder {
	/**
	 * Set to null by unbind; a null here marks the bindings as cleared.
	 */
	private ChooseTimeToHideSongDialog target;

	private View rdOtherView;
	private View etOtherView;
	private View option1View;
	private View option2View;
	private View option3View;
	private View option4View;
	private View option5View;
	private View okView;
	private View cancelView;

	public ChooseTimeToHideSongDialog_ViewBinding(ChooseTimeToHideSongDialog target, View source) {
		this.target = target;

		target.radioGroupOption = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroupOption'", RadioGroup.class);
		// findRequiredView fails with an error naming the field or method from the description
		// string when the id is absent from the layout, so a missing id fails at bind time instead
		// of later.
		View view = Utils.findRequiredView(source, R.id.rd_other, "field 'rd_other' and method 'onOptionOther'");
		target.rd_other = Utils.castView(view, R.id.rd_other, "field 'rd_other'", RadioButton.class);
		rdOtherView = view;
		// The debouncing wrapper ignores a second click arriving in quick succession, so a double
		// tap does not run the handler twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onOptionOther();
			}
		});
		view = Utils.findRequiredView(source, R.id.et_orther, "field 'et_other' and method 'onClickEdit'");
		target.et_other = Utils.castView(view, R.id.et_orther, "field 'et_other'", EditText.class);
		etOtherView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClickEdit();
			}
		});
		// The five preset buttons all route to onOptionChoose, which tells them apart by the
		// clicked view's id.
		view = Utils.findRequiredView(source, R.id.rd_option_1, "method 'onOptionChoose'");
		option1View = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onOptionChoose(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.rd_option_2, "method 'onOptionChoose'");
		option2View = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onOptionChoose(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.rd_option_3, "method 'onOptionChoose'");
		option3View = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onOptionChoose(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.rd_option_4, "method 'onOptionChoose'");
		option4View = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onOptionChoose(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.rd_option_5, "method 'onOptionChoose'");
		option5View = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onOptionChoose(v);
			}
		});
		// OK and Cancel share onClickFinish in the same way.
		view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onClickFinish'");
		okView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClickFinish(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClickFinish'");
		cancelView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClickFinish(v);
			}
		});

		// The order here fixes the list indexes that selectTimeOption uses: index 0 is option 1 (3
		// seconds) through index 4, option 5 (30 seconds).
		target.listRadioButton = Utils.listOf(
				Utils.findRequiredViewAsType(source, R.id.rd_option_1, "field 'listRadioButton'", RadioButton.class), 
				Utils.findRequiredViewAsType(source, R.id.rd_option_2, "field 'listRadioButton'", RadioButton.class), 
				Utils.findRequiredViewAsType(source, R.id.rd_option_3, "field 'listRadioButton'", RadioButton.class), 
				Utils.findRequiredViewAsType(source, R.id.rd_option_4, "field 'listRadioButton'", RadioButton.class), 
				Utils.findRequiredViewAsType(source, R.id.rd_option_5, "field 'listRadioButton'", RadioButton.class));
	}

	@Override
	public void unbind() {
		ChooseTimeToHideSongDialog target = this.target;
		// A second call throws, since the first call already nulled target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.radioGroupOption = null;
		target.rd_other = null;
		target.et_other = null;
		target.listRadioButton = null;

		// Removing the listeners drops their captured references to the dialog, so the views no
		// longer keep it reachable.
		rdOtherView.setOnClickListener(null);
		rdOtherView = null;
		etOtherView.setOnClickListener(null);
		etOtherView = null;
		option1View.setOnClickListener(null);
		option1View = null;
		option2View.setOnClickListener(null);
		option2View = null;
		option3View.setOnClickListener(null);
		option3View = null;
		option4View.setOnClickListener(null);
		option4View = null;
		option5View.setOnClickListener(null);
		option5View = null;
		okView.setOnClickListener(null);
		okView = null;
		cancelView.setOnClickListener(null);
		cancelView = null;
	}
}
