package com.belnobex.egygamer.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.belnobex.egygamer.R;

/**
 * Fills a right triangle whose right angle is the top-left corner, then strokes only its slanted
 * side, from bottom-left to top-right.
 */
public class HeadDownTriangle extends View {

    Paint paintFill, paintStroke;
    Path pathFill, pathStroke;
    Point point1, point2, point3;
    float strokWidth ;
    /**
     * Constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public HeadDownTriangle(Context context) {
        super(context);
        // Each constructor goes through setPoints, so paints, paths and points exist before the
        // first onDraw.
        setPoints(context);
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
    public HeadDownTriangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPoints(context);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style. This
     * constructor of View allows subclasses to use their own base style when
     * they are inflating. For example, a Button class's constructor would call
     * this version of the super class constructor and supply
     * <code>R.attr.buttonStyle</code> for <var>defStyle</var>; this allows
     * the theme's button style to modify all of the base view attributes (in
     * particular its background) as well as the Button class's attributes.
     *
     * @param context  The Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     *                 will be applied (beyond what is included in the theme). This may
     *                 either be an attribute resource, whose value will be retrieved
     *                 from the current theme, or an explicit style resource.
     * @see #View(android.content.Context, android.util.AttributeSet)
     */
    public HeadDownTriangle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPoints(context);
    }

    /**
     * Allocates everything once so onDraw can reuse it without allocating on every frame.
     */
    public void setPoints(Context context) {
        pathFill = new Path();
        pathStroke = new Path();
        point1 = new Point();
        point2 = new Point();
        point3 = new Point();

        paintFill = new Paint();
        paintFill.setColor(context.getResources().getColor(R.color.whiteHint));

        paintStroke = new Paint();
        paintStroke.setColor(context.getResources().getColor(R.color.white));
        paintStroke.setStyle(Paint.Style.STROKE);
        // getDimension returns pixels as a float. The value is kept because onDraw offsets
        // vertices by it.
        strokWidth = context.getResources().getDimension(R.dimen.triangleStrokeWidth);
        paintStroke.setStrokeWidth(strokWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paths are reused, so they are cleared first. Otherwise segments from earlier frames
        // would pile up.
        pathFill.reset();
        pathStroke.reset();
        point1.x = 0;
        // The first vertex sits strokWidth below the bottom edge, so the slanted line runs past
        // the corner. With height 100 and stroke 4.5 it lands at y 104 after the int cast.
        point1.y = (int) (canvas.getHeight() + strokWidth );

        point2.x = 0;
        point2.y = 0;

        point3.x = canvas.getWidth();
        point3.y = 0;

        // Draw pathFill
        pathFill.moveTo(point1.x, point1.y);
        pathFill.lineTo(point2.x, point2.y);
        pathFill.lineTo(point3.x, point3.y);
        pathFill.lineTo(point1.x, point1.y);
        pathFill.close();

        // Draw pathStroke along the diagonal, offset by half of the stroke's width
        pathStroke.moveTo(point1.x - strokWidth/2f, point1.y-strokWidth/2f);
        // Both ends move up and left by the same half width, which keeps the stroke parallel to
        // the fill's edge.
        pathStroke.lineTo(point3.x - strokWidth/2f, point3.y - strokWidth/2f);

        // Draw on the canvas
        canvas.drawPath(pathFill, paintFill);
        canvas.drawPath(pathStroke, paintStroke);
    }

    /**
     * Integer coordinates only. Fractional offsets are applied when the stroke path is built.
     */
    private class Point {
        int x, y;
    }
}
