/*
 * Stand-in for the design library's FloatingActionButton (com.android.support:design):
 * a clickable round button.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.Button;

public class FloatingActionButton extends Button {
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        // This stub uses a fixed fill colour, while the library's button takes its tint from the
        // theme's accent colour.
        circle.getPaint().setColor(0xFFFF7043);
        setBackground(circle);
    }
}
