package app.geometry;

import java.io.Serializable;

/**
 * Mutable 3D vector; every operation changes this instance in place.
 */
public abstract class Vector3 implements Serializable, Cloneable {
    /**
     * The x coordinate
     */
    public float x;

    /**
     * The y coordinate
     */
    public float y;

    /**
     * The z coordinate
     */
    public float z;

    /**
     * Creates the Vector3 instance and
     * sets all of its coordinates to zero.
     */
    public Vector3() {
        x = 0;
        y = 0;
        z = 0;
    }

    /**
     * Creates the Vector3 instance and
     * sets its coordinates to the provided values.
     */
    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Creates the Vector3 instance and
     * sets its coordinates to the provided values.
     * Assumes that the first three array elements are the x, y and z values.
     */
    public Vector3(float[] coords) {
        // coords must hold at least three elements, or ArrayIndexOutOfBoundsException is thrown.
        this.x = coords[0];
        this.y = coords[1];
        this.z = coords[2];
    }

    public Vector3(final Vector3 other) {
        x = other.x;
        y = other.y;
        z = other.z;
    }

    public final void subtract(final Vector3 vector) {
        x -= vector.x;
        y -= vector.y;
        z -= vector.z;
    }

    /**
     * Multiplies each coordinate by n; n=2 turns (1, 2, 3) into (2, 4, 6).
     */
    public final void scale(final float n) {
        x *= n;
        y *= n;
        z *= n;
    }

    public final void set(final Vector3 vector) {
        x = vector.x;
        y = vector.y;
        z = vector.z;
    }

    /**
     * arr needs at least three elements. Any beyond index 2 are left untouched.
     */
    public final void copyToArray(float[] arr) {
        arr[0] = x;
        arr[1] = y;
        arr[2] = z;
    }

    /**
     * Only the first three elements are read, and arr must have at least that many.
     */
    public final void setFromArray(float[] arr) {
        x = arr[0];
        y = arr[1];
        z = arr[2];
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException ex) {
            throw new InternalError();
        }
    }

    @Override
    public boolean equals(final Object obj) {
        try {
            final Vector3 v = (Vector3) obj;
            return x == v.x && y == v.y && z == v.z;
        } catch (final ClassCastException ex) {
            return false;
        } catch (final NullPointerException ex) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The same 31-multiplier scheme as Vector2, folded from long to int.
        long result = 1;
        result = 31 * result + FloatHash.hashFloat(x);
        result = 31 * result + FloatHash.hashFloat(y);
        result = 31 * result + FloatHash.hashFloat(z);
        return (int) (result ^ (result >> 32));
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
