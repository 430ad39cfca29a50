/*
 * Checks that internal visibility changes leave the remembered user visibility alone, while
 * setVisibility updates it.
 */
package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VisibilityAwareButtonTest {

    @Test
    public void remembersOnlyTheVisibilityAUserSet() {
        // An empty anonymous subclass, because the class is abstract. A fresh view starts VISIBLE,
        // and that becomes the stored value.
        VisibilityAwareButton button = new VisibilityAwareButton(RuntimeEnvironment.getApplication(), null, 0) {
        };

        button.internalSetVisibility(View.GONE, false);
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(View.VISIBLE, button.getUserSetVisibility());

        button.setVisibility(View.INVISIBLE);
        assertEquals(View.INVISIBLE, button.getVisibility());
        assertEquals(View.INVISIBLE, button.getUserSetVisibility());
    }
}
