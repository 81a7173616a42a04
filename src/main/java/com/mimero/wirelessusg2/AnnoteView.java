/*
 * A View subclass that adds only View's context-only constructor.
 */
package com.mimero.wirelessusg2;

import android.content.Context;
import android.view.View;

public class AnnoteView extends View {

    public AnnoteView(Context context) {
        super(context);
    }

}
