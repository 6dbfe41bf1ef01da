package net.sourceforge.ixvenex;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards clicks to the activity's onClick. The debouncing base class filters rapid repeat
 * clicks.
 */
final class WhiteBalanceClickListener extends DebouncingOnClickListener {
	final MainActivity_ViewBinding binding;
	final MainActivity activity;

	WhiteBalanceClickListener(MainActivity_ViewBinding anCamera_ViewBinding, MainActivity anCamera) {
		binding = anCamera_ViewBinding;
		activity = anCamera;
	}

	@Override
	public final void doClick(View view) {
		activity.onClick(view);
	}
}
