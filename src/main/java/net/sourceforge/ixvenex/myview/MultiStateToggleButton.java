/*
 * An image button that steps through a list of drawable states read from an array resource, one
 * step per click, wrapping back to the first. It reports each state it shows to an
 * OnViewSelectedListener. The button registers itself as its own click listener, so a listener set
 * from outside is stored and called before the state advances. Edit-mode previews skip loading.
 */
package net.sourceforge.ixvenex.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.View;

import com.camera.galaxys10.R;

import java.util.ArrayList;
import java.util.List;

public class MultiStateToggleButton extends AppCompatImageButton implements
		View.OnClickListener {
	private OnViewSelectedListener stateChangeListener;
	/**
	 * Raw list of Integer drawable resource ids; a state is an index into it.
	 */
	private List drawableResIds;
	private final int startState;
	private View.OnClickListener externalClickListener;
	private int currentState;
	private final int noValue;

	public MultiStateToggleButton(Context context) {
		super(context);
		noValue = -1;
		startState = 0;
		if (isInEditMode()) {
			return;
		}
		initFromAttributes(context, null);
	}

	public MultiStateToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		noValue = -1;
		startState = 0;
		if (isInEditMode()) {
			return;
		}
		initFromAttributes(context, attrs);
	}

	public MultiStateToggleButton(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		noValue = -1;
		startState = 0;
		if (isInEditMode()) {
			return;
		}
		initFromAttributes(context, attrs);
	}

	@Override
	public void onClick(View view) {
		if (this.externalClickListener != null) {
			this.externalClickListener.onClick(view);
		}
		this.currentState++;
		// Wraps past the last entry: with three drawables, state 2 becomes 3, which exceeds 2, so
		// it goes back to startState 0.
		if (this.currentState > (this.drawableResIds.size() - 1)) {
			this.currentState = this.startState;
		}
		updateState(this.currentState);
	}

	public final void setState(int mState) {
		// Unlike updateState, which ignores out-of-range values, this throws for them, so an empty
		// list rejects every value.
		if (mState < 0 || mState > (this.drawableResIds.size() - 1)) {
			throw new IllegalArgumentException(
					": The given state to set for ("
							+ mState
							+ ") is either less than zero or greater than the size of the given mDrawableResourceList (drawable_resource_list in XML).");
		}
		this.currentState = mState;
		updateState(this.currentState);
	}

	public final void setStateChangeListener(
			OnViewSelectedListener mOnMultiStateToggleChangeListener) {
		this.stateChangeListener = mOnMultiStateToggleChangeListener;
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		// Stored rather than installed, because initFromAttributes registered this button as the
		// real click listener via super.
		this.externalClickListener = listener;
	}

	private void initFromAttributes(Context context, AttributeSet attrs) {
		this.drawableResIds = new ArrayList();
		this.currentState = startState;
		super.setOnClickListener(this);
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.MultiStateToggleButton, 0, 0);
		try {
			// Index 0 names an array resource. Without it the list stays empty and the image is
			// left unchanged.
			final int resId = typedArray.getResourceId(0, noValue);
			if (resId != noValue) {
				final TypedArray mStateArray = getResources().obtainTypedArray(
						resId);
				for (int i = 0; i < mStateArray.length(); i++) {
					final int mDrawableResourceId = mStateArray.getResourceId(
							i, noValue);
					// An entry that is not a resource reference throws; the finally block still
					// recycles typedArray.
					if (mDrawableResourceId == noValue) {
						throw new IllegalArgumentException(
								": Invalid drawable resource ID found in the given mDrawableResourceList (drawable_resource_list in XML)");
					}
					this.drawableResIds.add(mDrawableResourceId);
				}
				if (mStateArray.length() > 0) {
					// Shows the first state at once. No listener can have been set yet, so none is
					// notified.
					updateState(startState);
				}
				mStateArray.recycle();
			}
		} finally {
			typedArray.recycle();
		}
	}

	private void updateState(int state) {
		// Out-of-range states are ignored. Otherwise the drawable changes, and the listener hears
		// every update, including a repeat of the same state.
		if (state < 0 || state >= this.drawableResIds.size()) {
			return;
		}
		setImageResource((Integer) this.drawableResIds.get(state));
		invalidate();
		requestLayout();
		if (this.stateChangeListener != null) {
			this.stateChangeListener.onViewSelected(this, state);
		}
	}
}
