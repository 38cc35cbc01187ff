/*
 * Mutable 2D float vector whose arithmetic methods change this instance in place rather than
 * returning new ones. Equality compares coordinates with float ==, and hashing maps both zero
 * signs alike so that equal vectors share a hash.
 */
package app.geometry;

import java.io.Serializable;

public abstract class Vector2 implements Serializable, Cloneable {
    public float x;

    public float y;

    public Vector2() {
        x = 0;
        y = 0;
    }

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2(final Vector2 other) {
        x = other.x;
        y = other.y;
    }

    /**
     * Like subtract and scale, this mutates this vector and returns nothing.
     */
    public final void add(final Vector2 vector) {
        x += vector.x;
        y += vector.y;
    }

    public final void subtract(final Vector2 vector) {
        x -= vector.x;
        y -= vector.y;
    }

    public final void scale(final float n) {
        x *= n;
        y *= n;
    }

    public final void set(final float x, final float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Shallow field copy via Object.clone; the class is Cloneable, so the catch is not reached.
     */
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
            // Any Vector2 subclass can match; a null argument casts fine, then fails on v.x and is
            // caught as false, and NaN coordinates never compare equal.
            final Vector2 v = (Vector2)obj;
            return x == v.x && y == v.y;
        }
        catch (final NullPointerException ex) {
            return false;
        }
        catch (final ClassCastException ex) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Combines the two float hashes 31-wise in a long, then folds the high 32 bits into the
        // low ones.
        long result = 1;
        result = 31 * result + FloatHash.hashFloat(x);
        result = 31 * result + FloatHash.hashFloat(y);
        return (int)(result ^ (result >> 32));
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
