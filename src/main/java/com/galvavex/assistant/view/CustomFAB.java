package com.galvavex.assistant.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;

import com.galvavex.assistant.res.StyleAttrs;

public class CustomFAB extends android.widget.ImageButton {
    private static final int DEFAULT_SIZE = 56;

    private Context context;
    private int bgColor;
    private int bgColorPressed;

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setBgColorPressed(int bgColorPressed) {
        this.bgColorPressed = bgColorPressed;
    }

    public CustomFAB(Context context) {
        super(context);
        this.context = context;
        initAttributes(null);
    }

    public CustomFAB(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttributes(attrs);
    }

    public CustomFAB(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initAttributes(attrs);
    }

    public CustomFAB(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.context = context;
        initAttributes(attrs);
    }

    /**
     * Builds a two-layer oval: a gradient "shadow" inset 5 px from top and left, under a solid
     * disc inset 5 px from right and bottom, so the shadow shows at the lower right.
     */
    private Drawable createOvalDrawable(int color) {
        // Generate the ShapeDrawable:
        // - for the background we use an OvalShape
        OvalShape fabButtonShape = new OvalShape();
        // - the foreground uses the same shape; the layer insets below
        // keep it inside the shadow
        ShapeDrawable fabForeground = new ShapeDrawable(fabButtonShape);

        // Set the background color:
        setWillNotDraw(false);
        int backgroundColor = color;
        fabForeground.getPaint().setColor(backgroundColor);

        // Generate the shadow ShapeDrawable
        ShapeDrawable fabBackground = new ShapeDrawable(fabButtonShape);

        // Set a vertical linear gradient shader to the shadow
        fabBackground.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(0,0,0,height,
                        new int[]{0xFFFFFFFF,0xFF888888,0xFF444444, 0xFF000000 },
                        null,
                        Shader.TileMode.REPEAT);
            }
        });
        // - create a LayerDrawable containing first the shadow, then
        // the shape that goes behind the icon
        Drawable[] layers = {fabBackground, fabForeground};
        // Layer order matters: index 0 draws first, so the shadow sits behind the colored disc.
        LayerDrawable mDrawable = new LayerDrawable(layers);

        // add some padding to the shape so that the shadow has
        // somewhere to be!
        int shadowSizeInDp = 5;

        // set inset on each layer element
        mDrawable.setLayerInset(0,
                shadowSizeInDp,
                shadowSizeInDp,
                0,
                0);
        mDrawable.setLayerInset(1,
                0,
                0,
                shadowSizeInDp,
                shadowSizeInDp);
        // - return this generated drawable
        return mDrawable;
    }

    /**
     * Reads the fill colors at attribute indices 0 and 1 of StyleAttrs.FAB, defaulting to blue and
     * gray, and installs a pressed/normal background.
     */
    private void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                StyleAttrs.FAB,
                0, 0);

        try {
            setBgColor(typedArray.getColor(0, Color.BLUE));
            setBgColorPressed(typedArray.getColor(1, Color.GRAY));

            StateListDrawable mStateListDrawable = new StateListDrawable();

            mStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, createOvalDrawable(bgColorPressed));
            // The empty state set matches every state, so it must be added after the pressed
            // entry, or pressed would never be chosen.
            mStateListDrawable.addState(new int[]{}, createOvalDrawable(bgColor));

            setBackground(mStateListDrawable);

        } catch (Throwable t) {
            // Any failure leaves the button's default background; the array is still recycled in
            // finally.
            return;
        } finally {
            typedArray.recycle();
        }
    }
}
