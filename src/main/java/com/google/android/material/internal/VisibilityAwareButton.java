package com.google.android.material.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public abstract class j_2 extends ImageButton{

	// Visibility last set through setVisibility or b(..., true)
	private int c;

	public j_2(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		final int visibility = getVisibility();
		c = visibility;
	}

	public final int getUserSetVisibility()
	{
		return c;
	}

	@Override
	public void setVisibility(final int visibility)
	{
		b(visibility, true);
	}

	/**
	 * Only calls with byUser true change what getUserSetVisibility returns; with false the view's
	 * visibility changes but the stored value stays.
	 */
	public final void b(final int visibility, final boolean byUser)
	{
		super.setVisibility(visibility);
		if (byUser)
		{
			c = visibility;
		}
	}

}
