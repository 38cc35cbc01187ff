package app.measure;

import android.graphics.RectF;

import com.google.ar.core.Plane;
import com.google.ar.core.Pose;
import com.soltavan.plan.app.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ar.Constants;
import app.geometry.NormalizedVector2;
import app.geometry.NormalizedVector3;
import app.scene.Geometry;
import app.scene.Utils;

/**
 * ---------------- Class Measurement ----------------------
 * Represents a geometric measurement on an AR plane, including
 * area, volume, segment length, centroid, and intersection detection.
 * ---------------------------------------------------------
 */
public class Measurement {

    // Primary measurement state
    public int state;                   // The current state of the measurement
    public int mode;

    public float height;                // Height used for volume calculation
    public int order = 0;
    public int index = 0;

    // Ranges for bounding box
    public Range xRange = new Range(); // X-axis range
    public Range yRange = new Range(); // Y-axis range
    public Range zRange = new Range(); // Z-axis range

    public RectF boundingBox = new RectF(); // 2D bounding box of the point positions
    public float centerDistance;           // Distance from the camera to the centroid
    public NormalizedVector3 centroid = new NormalizedVector3(); // Centroid of the points in 3D
    public boolean finished = false;
    public boolean measuring = false;
    public boolean locked = false;

    // Reference to the AR plane used for measurement placement
    public Plane plane;
    public PlacedItem center;

    public boolean editable = true;

    // ---------------- Fields ----------------
    private RectF projectedBox = new RectF();
    private NormalizedVector3 normal = new NormalizedVector3();          // Plane normal
    private float area;                          // Computed area (sq meters)
    private float volume;                        // Computed volume
    public float maxAngle;                       // Direction angle of the longest segment
    private float cornerAngle;                   // Angle at the second point between the first and the third point
    private float perimeter;                     // Perimeter or circumference
    private float radius;                        // Used for circular/ellipse calculations
    private int axisIndex = 2;                   // Axis to ignore for 2D projection (1=X, 2=Y, 3=Z)

    public List<PlacedItem> points = Collections.synchronizedList(new ArrayList<PlacedItem>());
    public boolean visible = true;
    public boolean dirty = false;

    private App app = App.getInstance(); // Singleton reference for global state


    /**
     * Returns null when index is at or past the end instead of throwing.
     */
    public PlacedItem getPoint(int index) {
        if (points.size()>index) return points.get(index);
        return null;
    }

    // Checks whether the segment from the last point to the given point crosses an existing edge
    public boolean isIntersecting(PlacedItem point ) {
        // The dropped projection axis is whatever updateArea last chose, Y before any update. With
        // fewer than three points no edge is checked and the result is false.
        Utils.logWarn("coordToIgnore:%d" ,axisIndex);
        // Compare each new segment with the existing edges
        for (int i = 1; i < points.size()-1; i++) {
            PlacedItem p = points.get(i);
            PlacedItem p_1 = points.get(i - 1);
            if (segmentsIntersect(p, p_1, getLastPoint(), point)) {
                return true;
            }
        }
        return false;
    }

    // Retrieve total points
    public int getPointCount() {
        return points.size();
    }

    // Type of measurement label to show, 0 when there is none
    public int getMeasureType() {
        // Order matters: state 1 with three or more points wins first. State 6 reports 3 from the
        // circular check before its category 2 applies, and state 10 reports 4.
        if (this.state==1 && (points.size()>=3)) return 1;
        if (isCircular()) return (state==6 )?
                3  :  4;
        if (getModeCategory()==2) return 2;
        if (getModeCategory()==3) return 3;
        return 0;
    }

    public int getModeCategory()  {
        // States 0 to 3 map to 1, 4 to 7 map to 2, and anything else, negatives included, maps to
        // 3.
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 3:
                return 1;
            case 4:
            case 5:
            case 6:
            case 7:
                return 2;
            default:
                return 3;
        }
    }

    // Circle or ellipse state
    private boolean isCircular() {
        return( this.state==6 || this.state==10) ;
    }


    // --- GETTER OPERATIONS
    public  PlacedItem getFirstPoint() {
        if (points.size()>0) return points.get(0);
        return null;
    }

    public Pose getFirstPose() {
        if (points.size()>0) return points.get(0).anchor.getPose() ;
        return null;
    }

    public PlacedItem getLastPoint() {
        if (points.size()>0) return points.get(points.size()-1);
        return null;
    }

    public boolean hasMeasurement() {
        return (getMeasureType()!= 0) ;
    }

    public boolean isFreeform() {
        return (state==3);
    }

    public boolean isClosed() {
        return (state==13);
    }
    public boolean isPending() { return (state==12);  }


    public int countPoints() {  return  points.size();  }

    // Wall layers of the closed floor: the unrolled view, then one per wall
    public int getWallCount() {  return countPoints();  }

    public void updateSegmentLengths() {
        for (int i=1;i< countPoints();i++) {
            PlacedItem p_1 = getPoint(i-1);
            PlacedItem p   = getPoint(i);
            p.length = (Utils.distanceBetween(p_1, p));
        }
    }

    public void updateBounds() {
        // -1 marks an unset bound, so the first point always replaces it.
        xRange.setRange(-1,-1);
        yRange.setRange(-1, -1);
        zRange.setRange(-1, -1);

        if (points.size()==0) return;
        for (PlacedItem p : points) {
            if (xRange.min==-1 || p.getX()<xRange.min)  xRange.min = p.getX();
            if (xRange.max==-1 || p.getX()>xRange.max)  xRange.max = p.getX();
            if (yRange.min==-1 || p.getY()<yRange.min)  yRange.min = p.getY();
            if (yRange.max==-1 || p.getY()>yRange.max)  yRange.max = p.getY();
            if (zRange.min==-1 || p.getZ()<zRange.min)  zRange.min = p.getZ();
            if (zRange.max==-1 || p.getZ()>zRange.max)  zRange.max = p.getZ();
        }

        // While this measurement is selected, the anchor being placed is included so the bounds
        // cover the preview point.
        if (app.selected!=null && app.selected==this) {
            if (xRange.min==-1 || app.selectedAnchor.getX()<xRange.min)  xRange.min = app.selectedAnchor.getX();
            if (xRange.max==-1 || app.selectedAnchor.getX()>xRange.max)  xRange.max = app.selectedAnchor.getX();
            if (yRange.min==-1 || app.selectedAnchor.getY()<yRange.min)  yRange.min = app.selectedAnchor.getY();
            if (yRange.max==-1 || app.selectedAnchor.getY()>yRange.max)  yRange.max = app.selectedAnchor.getY();
            if (zRange.min==-1 || app.selectedAnchor.getZ()<zRange.min)  zRange.min = app.selectedAnchor.getZ();
            if (zRange.max==-1 || app.selectedAnchor.getZ()>zRange.max)  zRange.max = app.selectedAnchor.getZ();

        }

        // Vertical volume
        if (points.get(0).getY()+this.height>yRange.max)
            yRange.max = points.get(0).getY()+this.height;

    }

    public void createCenterAnchor() {
        try {
            // Bounds are refreshed first so the anchor sits at their centre, on the tracked plane
            // rather than this.plane. On failure the error is logged and center keeps its prior
            // value.
            updateBounds();
            float[] ct = {xRange.getCenter(), yRange.getCenter(), zRange.getCenter()};
            center = new PlacedItem (app.trackedPlane.createAnchor(new Pose(ct, Constants.IDENTITY_ROTATION)));
        } catch (Exception ex) {
            Utils.logError("ERR:"+ex.getMessage());
        }
    }


    public void addPoint(PlacedItem p)  {
        // The first point, and any point without an anchor, keeps its existing length.
        if ((points.size()!=0) && p.anchor!=null) {
            p.length = Utils.distanceBetween(p, getLastPoint());
        }
        points.add(p);
    }

    private void updateCentroid(Pose camera) {
        float xSum = 0, zSum = 0;
        for (PlacedItem pt : points) {
            xSum += pt.getX();
            zSum += pt.getZ();
        }
        // Only X and Z are averaged. With no points they become NaN from 0/0.
        centroid.x = xSum / points.size();
        centroid.z = zSum / points.size();
        // For the height center
        if (points.size()>0)
            centroid.y = (points.get(0).getY() + this.height / 2);
        else centroid.y = 0;
        // Y sits halfway up the extruded height, e.g. a first point at Y 0.5 with height 2 gives
        // 1.5.
        centerDistance = Utils.distance3D(camera.tx(), camera.ty(), camera.tz(),
                                         centroid.x, centroid.y, centroid.z);
    }

    // Add a point to a measurement
    public void addPointAt(float x, float y, float z, float width, float height, boolean calculated) {
        PlacedItem point;

        float[] pos = {x, y, z};

        // Measured points get an anchor on this.plane. Calculated ones have none and keep their
        // position in anchorPoint.
        if (!calculated) {
            point = new PlacedItem(this.plane.createAnchor(new Pose(pos, Constants.IDENTITY_ROTATION)));
        } else point = new PlacedItem();
        point.width = width;
        point.height = height;
        if (calculated) {
            point.anchorPoint = new NormalizedVector3(x,y,z);
        }

        // Length of the segment from the previous point
        if ((points.size()!=0)) {
            // Every point after the first gets its length from the previous point, anchored or
            // not.
            point.length = Utils.distanceBetween(point, getLastPoint());
        }

        points.add(point);
    }

    public int getStateValue(int idx) {
        return app.getColorValue(state,idx);
    }

    // Erase measure with its points
    public void clear()  {
        points.clear();
    }

    private boolean segmentsIntersect(PlacedItem p1, PlacedItem p2, PlacedItem q1, PlacedItem q2) {
        // A product is <= 0 when the two ends lie on opposite sides or on the line, so touching
        // and collinear segments count as intersecting.
        double d1 = orientation(p1, p2, q1) * orientation(p1, p2, q2);
        double d2 = orientation(q1, q2, p1 ) * orientation(q1, q2, p2);
        return (d1 <= 0) && (d2 <= 0);
    }


    private int orientation(PlacedItem p, PlacedItem q, PlacedItem r) {
        // Twice the signed area of triangle p, q, r in the two kept axes; only its sign is used.
        float value=0;

        // Ignore axis
        switch (axisIndex ) {
            case 1: // Ignore X (Y-Z plane)
                value = (p.getY()*q.getZ() + q.getY()*r.getZ() + r.getY()*p.getZ() - p.getZ()*q.getY() - q.getZ()*r.getY()) -
                        r.getZ() * p.getY();
                break;
            case 2: // Ignore Y (X-Z plane)
                value =  (p.getX()*q.getZ() + q.getX()*r.getZ() + r.getX()*p.getZ() - p.getZ()*q.getX() - q.getZ()*r.getX()) -
                        r.getZ() * p.getX();
                break;
            case 3: // Ignore Z (X-Y plane)
                value =  (p.getX()*q.getY() + q.getX()*r.getY() + r.getX()*p.getY() - p.getY()*q.getX() - q.getY()*r.getX()) -
                        r.getY() * p.getX();
                break;
        }

        if (value > 0) return 1; // Clockwise
        if (value < 0) return -1; // Counterclockwise
        return 0; // Collinear
    }




    public void update(Pose camera) {
        // Calculation upon modification
        boundingBox.set (-1, -1, -1, -1);
        projectedBox.set (-1, -1, -1, -1);

        // -1 marks an unset edge of the box, so the first point always replaces it.
        for (PlacedItem point : points) {

            // Track bounding box
            if (boundingBox.left == -1 || point.position.x < boundingBox.left) {
                boundingBox.left = point.position.x;
            }

            if (boundingBox.right == -1 || point.position.x > boundingBox.right) {
                boundingBox.right = point.position.x;
            }

            if (boundingBox.top == -1 || point.position.y < boundingBox.top) {
                boundingBox.top = point.position.y;
            }

            if (boundingBox.bottom == -1 || point.position.y > boundingBox.bottom) {
                boundingBox.bottom = point.position.y;
            }
        }

        // A circle's radius runs from its centre, the first point, to the second point.
        radius = points.size() > 1 ? Utils.distanceBetween(points.get(0), points.get(1)) : 0;

        // Order matters: volume uses the area just computed, and updateArea picks the projection
        // axis that isIntersecting relies on. Max angle and perimeter read lengths as last stored
        // on the points.
        updateMaxAngle();
        updatePerimeter();
        updateArea();
        updateVolume();

        updateBounds();
        updateCentroid(camera);

        updateCornerAngle();
    }


    // Exclude normal axis to get 3D surface area:
    private void updateArea() {
        area = 0;
        // Without a plane the area is zero and the projection axis keeps its previous value.
        if (plane==null)  return ;

        // 1.Get plane normal
        Pose center = plane.getCenterPose();
        float[] yAxisUnitVector = center.getYAxis();
        normal.setFromArray(yAxisUnitVector);

        // 2. Absolute components of the normal
        float x = (normal.x>0)? normal.x : -normal.x;
        float y = (normal.y>0)? normal.y : -normal.y;
        float z = (normal.z>0)? normal.z : -normal.z;

        // Ignore the dominant normal axis to calculate the planar area
        axisIndex = 3;        // default z
        // The axis where the normal is largest is dropped, e.g. normal (0.6, 0.8, 0) drops Y. On a
        // tie between X and Y, the Y to Z comparison decides.
        if (x>y) {
            if (x > z) axisIndex = 1;
        } else {
            if (y>z) axisIndex = 2;
        }

        // 3. calculate based on selected mode
        if (isCircular()) {
            // Calculate area for ellipse/circle
            area = (float) Math.PI * radius * radius;
            return;
        }

        // Two points or fewer enclose no area.
        if (points.size()<=2) return ;

        area = Math.abs(computeNormalizedSum(x,y,z));
    }

    private void updateVolume() {
        volume = area * this.height;
    }

    private void updateMaxAngle() {
        maxAngle = 0;
        float maxSegmentLength = 0;
        // Only a strictly longer segment replaces the angle, so among equal lengths the first
        // wins. Fewer than two points leave 0.
        for (int i = 1; i < points.size(); i++)  {
            PlacedItem currentPoint = points.get(i);
            PlacedItem prevPoint = points.get(i - 1);

            float length = currentPoint.length;
            if (length > maxSegmentLength) {
                maxAngle = Geometry.angle(new NormalizedVector2(currentPoint.position.x - prevPoint.position.x,
                                                                currentPoint.position.y - prevPoint.position.y));
                maxSegmentLength = length;
            }
        }
    }

    private void updatePerimeter() {
        perimeter = 0;
        if (isCircular())
            perimeter =  radius * (float)Math.PI * 2;
        else {
            if (points.size() < 2) return;
            // State 1 adds every stored length, while other states leave out the last point's.
            // Example: four points outside state 1 sum the lengths of points 0, 1 and 2.
            for (int i = 0; i < points.size()-(state==1?0:1); i++)
            {
                PlacedItem current = points.get(i);
                perimeter += current.length;
            }
        }
    }

    private void updateCornerAngle() {
        cornerAngle = 0;

        int vert = this.countPoints();
        // Only freeform measures with two or three points get an angle. With two, the selected
        // anchor stands in as the third point.
        if (!this.isFreeform() || (vert!=3 && vert!=2)) return;

        PlacedItem vertex1 = points.get(0);
        PlacedItem vertex2 = points.get(1);
        PlacedItem vertex3;

        // Triangle
        if (vert==3) vertex3 = points.get(2);
        else {
            // Preview
            vertex3 = this.app.selectedAnchor;
            if (vertex3==null) return;
        }

        // Calculate vectors
        NormalizedVector3 v1 = new NormalizedVector3(
                vertex1.getX() - vertex2.getX(),
                vertex1.getY() - vertex2.getY(),
                vertex1.getZ() - vertex2.getZ()
        );
        NormalizedVector3 v2 = new NormalizedVector3(
                vertex3.getX() - vertex2.getX(),
                vertex3.getY() - vertex2.getY(),
                vertex3.getZ() - vertex2.getZ()
        );

        cornerAngle = Geometry.angleBetween3D(v1, v2);
        // Fold into the 0 - 180 range
        if (cornerAngle<0) cornerAngle +=360;
        // Example: 270 becomes 90, and -30 first becomes 330, then 30.
        if (cornerAngle> 180) cornerAngle = 360-cornerAngle;

    }

    // Applies the given transform to every point
    public void transform(float[] affineMatrix, float[] translationMatrix)
    {


        // Each point applies the transform itself. Bounds, area and other derived values stay as
        // they were until update runs.
        for (int i = 0; i < points.size(); i++) {
            PlacedItem current = points.get(i);
            current.update(affineMatrix,translationMatrix);
        }
    }


    private float computeNormalizedSum(float x, float y, float z)  {
        // n is the index of the last point. Fewer than four points give 0, e.g. three points give
        // n = 2.
        int n = getPointCount()-1;
        float sum = 0;

        if (n<3) return sum*0.5f;

        // 1. calculate area using algebra method
        switch (axisIndex) {
            // Points 1 to n are each weighted by the difference of their neighbours, and the
            // closing term wraps point n back to point 1.
            case 1:
                for (int i = 1, i_1 = 0, i_next=2; i < n; i++, i_next++, i_1++)
                    sum += points.get(i).getY() * (points.get(i_next).getZ() - points.get(i_1).getZ());
                break;

            case 2:
                for (int i = 1, i_1 = 0, i_next=2; i < n; i++, i_next++, i_1++)
                    sum += points.get(i).getZ() * (points.get(i_next).getX() - points.get(i_1).getX());
                break;
            case 3:
                for (int i = 1, i_1 = 0, i_next=2; i < n; i++, i_next++, i_1++)
                    sum += points.get(i).getX() * (points.get(i_next).getY() - points.get(i_1).getY());
                break;
        }

        // 2. Close polygon
        switch (axisIndex) {
            case 1:
                sum += points.get(n).getY() * (points.get(1).getZ()-points.get(n-1).getZ());
                break;
            case 2:
                sum += points.get(n).getZ() * (points.get(1).getX()-points.get(n-1).getX());
                break;
            case 3:
                sum += points.get(n).getX() * (points.get(1).getY()-points.get(n-1).getY());
                break;
        }


        // 3. Apply correction factor
        float norm = (float) Math.sqrt((x*x) + (y*y) + (z*z));

        // Half the projected sum divided by the normal's component on the dropped axis rescales it
        // onto the tilted plane. Example: normal Y 0.8 and a sum of 4 give 4 / 1.6 = 2.5. The
        // caller takes the absolute value.
        float factor;
        switch (axisIndex) {
            case 1: // Measured on x axis using scaling
                factor = this.normal.x;
                break;
            case 2:
                factor = this.normal.y;
                break;
            case 3:
                factor = this.normal.z;
                break;
            default:
                return sum;
        }
        sum *= norm/ (factor*2); // Scale the projected area back onto the plane

        return sum;
    }
}
