package com.belnobex.egygamer.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that always renders with the Roboto-Regular.ttf asset font.
 */
public class TextViewRobotoRegular extends TextView {
    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public TextViewRobotoRegular(Context context) {
        super(context);
        // Runs after super, so the asset font replaces any typeface or textStyle applied from XML
        // or the theme.
        setTypedFace(context);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.
     * <p/>
     * <p/>
     * The method onFinishInflate() will be called after all children have been
     * added.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     * @see #View(android.content.Context, android.util.AttributeSet, int)
     */
    public TextViewRobotoRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypedFace( context);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style. This
     * constructor of View allows subclasses to use their own base style when
     * they are inflating. For example, a Button class's constructor would call
     * this version of the super class constructor and supply
     * <code>R.attr.buttonStyle</code> for <var>defStyleAttr</var>; this allows
     * the theme's button style to modify all of the base view attributes (in
     * particular its background) as well as the Button class's attributes.
     *
     * @param context      The Context the view is running in, through which it can
     *                     access the current theme, resources, etc.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a
     *                     reference to a style resource that supplies default values for
     *                     the view. Can be 0 to not look for defaults.
     * @see #View(android.content.Context, android.util.AttributeSet)
     */
    public TextViewRobotoRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypedFace( context);
    }

    /**
     * Called on every construction, so each instance loads its own Typeface without caching. The
     * asset name must match the file exactly, case included. createFromAsset throws a
     * RuntimeException when the font is missing, which makes inflating this view fail.
     */
    private void setTypedFace(Context context){
        Typeface type = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        setTypeface(type);
    }
}
