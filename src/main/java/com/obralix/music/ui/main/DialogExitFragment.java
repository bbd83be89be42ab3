/*
 * Dialog shown on exit. It inflates its layout, binds views with ButterKnife and fills an ad
 * container from a shared static slot. Exit asks the hosting BaseActivity to finish with a delay
 * and then dismisses; cancel only dismisses. The checkbox writes its state to shared preferences
 * on each change. onResume sizes the window to wrap content and centres it, and onDestroyView
 * releases the bindings made in onCreateView.
 */
package com.obralix.music.ui.main;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.music.nicatsoftpro.R;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.AdSlots;
import com.obralix.music.utils.AdViewHolder;
import com.utility.SharedPreference;

public class DialogExitFragment extends DialogFragment {

	@BindView(R.id.ll_ads_container_exit)
	RelativeLayout llAdsContainerExit;

	private Unbinder unbinder;

	/**
	 * Arguments are an empty Bundle; the fragment reads none.
	 */
	public static DialogExitFragment newInstance() {
		Bundle bundle = new Bundle();
		DialogExitFragment fragment = new DialogExitFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_exit_app, container, false);
		// Removes the dialog's title bar, which must be requested before the window's content is
		// set.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		unbinder = ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		loadAdsBanner();
	}

	private void loadAdsBanner() {
		// The slot is static and shared. When it is empty, a holder is created and starts loading
		// with a primary and a retry banner id, but showBanner is not called on this path. When
		// the slot is already filled, the existing holder is shown in this dialog's container.
		if (AdSlots.spareAdSlot == null) {
			AdSlots.spareAdSlot = new AdViewHolder(getActivity())
					.loadBanner(null
							, getString(R.string.banner_medium_id_exit_dialog),
							getString(R.string.banner_medium_id_exit_dialog_retry_1));
		} else {
			AdSlots.spareAdSlot.showBanner(llAdsContainerExit);
		}
	}

	/*-------------------------------------------*/
	/*
	 *                  Events Click
	 *
	 *-------------------------------------------*/
	@OnClick(R.id.tv_exit)
	void onExitApp() {
		((BaseActivity) getActivity()).finishDelayed();
		// The host activity is cast to BaseActivity before this, so a host of any other type
		// throws ClassCastException.
		getDialog().dismiss();
	}

	@OnClick(R.id.tv_cancel)
	void onCancel() {
		getDialog().dismiss();
	}

	@OnCheckedChanged(R.id.cb_never_show_again)
	void onCheckedChanged(boolean isChecked) {
		// Each toggle writes the current state, so unchecking stores false under the same key.
		SharedPreference.setBoolean(getContext(), ".EXIT_APP_PREF", isChecked);
	}

	@Override
	public void onResume() {
		super.onResume();
		android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams();
		// The existing window attributes are copied so that only width, height and gravity change.
		layoutParams.copyFrom(getDialog().getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.CENTER;
		getDialog().getWindow().setAttributes(layoutParams);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the bind in onCreateView; the binding throws if unbind runs twice.
		unbinder.unbind();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
