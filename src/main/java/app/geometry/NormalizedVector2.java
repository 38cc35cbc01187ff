/*
 * A 2D vector that can rescale itself in place to unit length.
 */
package app.geometry;

import java.io.Serializable;

public class NormalizedVector2 extends Vector2 implements Serializable {

    public NormalizedVector2() {
    }

    public NormalizedVector2(final float x, final float y) {
        super(x, y);
    }

    public NormalizedVector2(final NormalizedVector2 other) {
        super(other);
    }

    public final void normalize() {
        final float tempX = x;
        final float tempY = y;
        // The reciprocal length is taken in double; for (3, 4) r is 0.2, giving (0.6, 0.8), while
        // a zero vector makes r infinite and both coordinates NaN.
        final float r = (float)(1.0 / Math.sqrt(tempX * tempX + tempY * tempY));
        x *= r;
        y *= r;
    }
}
