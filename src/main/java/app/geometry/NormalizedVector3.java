/*
 * A 3D vector that can rescale itself in place to unit length and take dot products with other
 * vectors of its kind.
 */
package app.geometry;

import java.io.Serializable;

public class NormalizedVector3 extends Vector3 implements Serializable {

    public NormalizedVector3() {
    }

    public NormalizedVector3(final float x, final float y, final float z) {
        super(x, y, z);
    }

    public NormalizedVector3(final float[] coords) {
        super(coords);
    }

    public NormalizedVector3(final NormalizedVector3 other) {
        super(other);
    }

    public final void normalize() {
        final float tempX = x;
        final float tempY = y;
        final float tempZ = z;
        // For (0, 3, 4) r is 0.2, giving (0, 0.6, 0.8); a zero vector yields NaN in every
        // coordinate.
        final float r = (float)(1.0 / Math.sqrt(tempX * tempX + tempY * tempY + tempZ * tempZ));
        x *= r;
        y *= r;
        z *= r;
    }

    /**
     * Equals the cosine of the angle between the two only when both already have unit length.
     */
    public final float dot(final NormalizedVector3 other) {
        return x * other.x + y * other.y + z * other.z;
    }
}
