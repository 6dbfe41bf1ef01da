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

	WhiteBalanceClickListener(MainActivity_ViewBinding binding, MainActivity activity) {
		this.binding = binding;
		this.activity = activity;
	}

	@Override
	public final void doClick(View view) {
		activity.onClick(view);
	}
}
