/*
 * Holds the no-rotation quaternion, in x, y, z, w order, for building poses.
 */
package app.ar;

public class Constants {
    public static float[] IDENTITY_ROTATION = {0f, 0f, 0f, 1f};
}
