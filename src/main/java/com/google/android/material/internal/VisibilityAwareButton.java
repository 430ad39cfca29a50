/*
 * An ImageButton that keeps the visibility a user asked for apart from visibility changed
 * internally. Every change goes through internalSetVisibility, and only calls with byUser true
 * update the value that getUserSetVisibility returns.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public abstract class VisibilityAwareButton extends ImageButton{

	// Visibility last set through setVisibility or internalSetVisibility(..., true)
	private int userSetVisibility;

	public VisibilityAwareButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		// Starts from the view's visibility after construction, so getUserSetVisibility has a
		// value before any set call.
		userSetVisibility = getVisibility();
	}

	public final int getUserSetVisibility()
	{
		return userSetVisibility;
	}

	@Override
	public void setVisibility(final int visibility)
	{
		internalSetVisibility(visibility, true);
	}

	/**
	 * Only calls with byUser true change what getUserSetVisibility returns; with false the view's
	 * visibility changes but the stored value stays.
	 */
	public final void internalSetVisibility(final int visibility, final boolean byUser)
	{
		super.setVisibility(visibility);
		if (byUser)
		{
			userSetVisibility = visibility;
		}
	}

}
