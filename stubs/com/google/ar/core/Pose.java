/*
 * Has fewer members than ARCore's Pose, which also offers IDENTITY, compose, makeTranslation and
 * extractTranslation.
 */
package com.google.ar.core;

/**
 * Stand-in for ARCore (not served as a usable jar): a rigid transform, a translation and a unit
 * rotation quaternion in x, y, z, w order, mapping local to world coordinates.
 */
public class Pose {
    private final float[] translation;
    private final float[] rotation;

    public Pose(float[] translation, float[] rotation) {
        this.translation = translation.clone();
        this.rotation = rotation.clone();
    }

    public float tx() {
        return translation[0];
    }

    public float ty() {
        return translation[1];
    }

    public float tz() {
        return translation[2];
    }

    /** The local Y axis in world coordinates: a plane's normal. */
    public float[] getYAxis() {
        return rotateVector(new float[]{0f, 1f, 0f});
    }

    /** Rotates a vector by this pose's rotation, ignoring the translation. */
    public float[] rotateVector(float[] v) {
        float x = rotation[0], y = rotation[1], z = rotation[2], w = rotation[3];
        // v' = v + 2w(q x v) + 2 q x (q x v)
        float cx = y * v[2] - z * v[1];
        float cy = z * v[0] - x * v[2];
        float cz = x * v[1] - y * v[0];
        float ccx = y * cz - z * cy;
        float ccy = z * cx - x * cz;
        float ccz = x * cy - y * cx;
        return new float[]{v[0] + 2 * (w * cx + ccx), v[1] + 2 * (w * cy + ccy), v[2] + 2 * (w * cz + ccz)};
    }

    public float[] transformPoint(float[] point) {
        float[] p = rotateVector(point);
        return new float[]{p[0] + translation[0], p[1] + translation[1], p[2] + translation[2]};
    }

    public Pose inverse() {
        float[] conjugate = {-rotation[0], -rotation[1], -rotation[2], rotation[3]};
        Pose rotationOnly = new Pose(new float[3], conjugate);
        float[] t = rotationOnly.rotateVector(translation);
        return new Pose(new float[]{-t[0], -t[1], -t[2]}, conjugate);
    }

    /** Writes the column-major 4x4 matrix of this pose. */
    public void toMatrix(float[] dest, int offset) {
        float[] xAxis = rotateVector(new float[]{1f, 0f, 0f});
        float[] yAxis = getYAxis();
        float[] zAxis = rotateVector(new float[]{0f, 0f, 1f});
        for (int i = 0; i < 3; i++) {
            dest[offset + i] = xAxis[i];
            dest[offset + 4 + i] = yAxis[i];
            dest[offset + 8 + i] = zAxis[i];
            dest[offset + 12 + i] = translation[i];
        }
        dest[offset + 3] = 0f;
        dest[offset + 7] = 0f;
        dest[offset + 11] = 0f;
        dest[offset + 15] = 1f;
    }
}
