/*
 * Hashes a float by its raw bits, giving 0 and -0 the same hash.
 */
package app.geometry;

class FloatHash {
    static int hashFloat(final float f) {
        if (f == 0.0f) {
            return 0;
        } else {
            return Float.floatToIntBits(f);
        }
    }
}
