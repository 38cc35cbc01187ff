/*
 * Describes one wall as two anchored endpoints on an ARCore plane plus a thickness. Each endpoint
 * takes its x from the 2D x and its z from the 2D y. Both sit at the height of the plane's centre
 * pose and carry no rotation.
 */
package app.measure;

import com.google.ar.core.Plane;
import com.google.ar.core.Pose;

import app.ar.Constants;
import app.geometry.NormalizedVector2;

public class WallSegment {
    public int index;
    public PlacedItem start;
    public PlacedItem end;
    public float thickness;

    public WallSegment(int idx, Plane plane, NormalizedVector2 point0,
                       NormalizedVector2 point1, float depth) {
        index = idx;
        start = new PlacedItem(plane.createAnchor(
                new Pose(
                        new float[]{point0.x, plane.getCenterPose().ty(), point0.y},
                        Constants.IDENTITY_ROTATION)));
        end = new PlacedItem(plane.createAnchor(
                new Pose(
                        new float[]{point1.x, plane.getCenterPose().ty(), point1.y},
                        Constants.IDENTITY_ROTATION)));
        thickness = depth;
    }
}
