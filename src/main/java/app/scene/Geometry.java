/*
 * Static vector helpers for the scene: ray–plane intersection, 2D and 3D angles, directions,
 * rotations, distance from a point to a segment, and moving a point along a direction. None of the
 * methods keep state. Most of them return a new vector, but projectPoint, lineIntersection and
 * advance change a vector the caller passed in, distanceToSegment writes into an output argument,
 * and rotateEuler rotates its argument in place. angleBetween and angleBetween3D return degrees
 * and angle and slopeAngle return radians, while rotate and rotateY take radians and rotateEuler
 * takes degrees.
 */
package app.scene;

import app.geometry.NormalizedVector2;
import app.geometry.NormalizedVector3;
import app.measure.PlacedItem;

public class Geometry {

	// Intersects the ray that starts at rayOrigin and runs along rayDirection
	// with the plane through planePoint that has the normal planeNormal.
	// rayDirection is scaled in place.
	static public NormalizedVector3 projectPoint(NormalizedVector3 rayDirection, // ray direction
			NormalizedVector3 rayOrigin, // ray origin
			NormalizedVector3 planeNormal, // plane normal
			NormalizedVector3 planePoint // point on the plane
	) {
		// k·n is the origin's signed offset from the plane, scaled by the normal's length;
		// dividing it by dir·n gives how far back along the ray the plane lies.
		NormalizedVector3 k = new NormalizedVector3(rayOrigin);
		k.subtract(planePoint);

		// If the ray is parallel to the plane, dir·n is 0 and float division gives Infinity or NaN
		// rather than throwing, so the returned point carries those values.
		float l = k.dot(planeNormal) / rayDirection.dot(planeNormal);
		rayDirection.scale(l);
		NormalizedVector3 v = new NormalizedVector3(rayOrigin);
		// The subtraction works because l is the negative of the usual ray parameter. Origin
		// (0,0,5), direction (0,0,-1) and plane z=0 with normal (0,0,1) give l = 5/-1 = -5, a
		// scaled direction of (0,0,5) and the result (0,0,0).
		v.subtract(rayDirection);
		return v;
	}

	public static NormalizedVector3 lineIntersection(NormalizedVector3 pointOnPlane, NormalizedVector3 planeVector, NormalizedVector3 rayOrigin, NormalizedVector3 rayVector)
	{
		NormalizedVector3 outIntersectionPoint=null;
		float prod1=0,prod2=0,prod3=0;
		// Only an exact zero dot product counts as parallel; in that case the method returns null
		// and leaves rayVector unchanged, so callers must check for null.
		if(!(planeVector.dot(rayVector)==0)){
			outIntersectionPoint=new NormalizedVector3();
			prod1=planeVector.dot(pointOnPlane);
			prod2=planeVector.dot(rayOrigin);
			prod3=planeVector.dot(rayVector);
			// t = (n·p − n·o)/(n·d), and rayVector is scaled by t in place. Example: plane through
			// (0,0,5) with normal (0,0,1), origin (0,0,0) and ray (0,0,2) give t = 5/2 = 2.5 and
			// the point (0,0,5).
			rayVector.scale((float) ((prod1 - prod2) / prod3));
			outIntersectionPoint.x=rayOrigin.x+rayVector.x;
			outIntersectionPoint.y=rayOrigin.y+rayVector.y;
			outIntersectionPoint.z=rayOrigin.z+rayVector.z;
		}
		return outIntersectionPoint;
	}


	public static NormalizedVector2 midpoint(final NormalizedVector2 p, final NormalizedVector2 q) {
		return new NormalizedVector2((p.x + q.x) / 2.0f, (p.y + q.y) / 2.0f);
	}
	
	public static float angleBetween(final NormalizedVector2 point1,final NormalizedVector2 point2) {
		// atan2 of the 2D cross product and the dot product gives the signed turn from point1 to
		// point2, in (−180, 180]. From (1,0) to (0,1) is 90 and the reverse is −90; the inputs
		// need not be unit length.
		float angle=(float) Math.atan2(point1.x*point2.y-point1.y*point2.x, point1.x*point2.x+point1.y*point2.y);
		return angle*(180/(float)Math.PI);
	}

	public static NormalizedVector2 direction(final NormalizedVector2 p1,final NormalizedVector2 p2) {
		NormalizedVector2 dir=new NormalizedVector2(p2.x-p1.x, p2.y-p1.y);
		dir.normalize();
		return dir;
	}

	// Returns the angle between the two vectors in degrees.
	public static float angleBetween3D(final NormalizedVector3 rotationAxis, final NormalizedVector3 orientationVector) {
		// Working on copies leaves the callers' vectors unnormalized; the result lies in [0, 180]
		// degrees.
		NormalizedVector3 a = new NormalizedVector3(rotationAxis);
		NormalizedVector3 b = new NormalizedVector3(orientationVector);
		a.normalize();
		b.normalize();
		float dotProd = a.x * b.x + a.y * b.y + a.z * b.z;
		return (float) Math.acos(dotProd)* (180/(float)Math.PI);
	}

	public static NormalizedVector3 direction3D(final NormalizedVector3 p1,final NormalizedVector3 p2) {
		NormalizedVector3 dir=new NormalizedVector3(p2.x-p1.x, p2.y-p1.y, p2.z-p1.z);
		dir.normalize();
		return dir;
	}
	
	public static float distanceToSegment(final NormalizedVector2 c,final NormalizedVector2 p1,final NormalizedVector2 p2,final NormalizedVector2 ppoint) {
		float x=c.x;
		float y=c.y;
		float x1=p1.x;
		float y1=p1.y;
		float x2=p2.x;
		float y2=p2.y;
		
		float A = x - x1;
		float B = y - y1;
		float C = x2 - x1;
		float D = y2 - y1;

		float dot = A * C + B * D;
		float len_sq = C * C + D * D;
		float dx, dy;

		// param is where c's foot lands along p1→p2, as a fraction of the segment; for a
		// zero-length segment it stays 0, so the closest point is p1.
		float param = 0;
		if (C != 0 || D != 0) // in case of 0 length line
			param = dot / len_sq;
		float xx, yy;

		// Clamping param to [0,1] snaps to the nearer endpoint. With p1 (0,0) and p2 (2,0), c
		// (1,1) gives param 0.5, closest point (1,0) and distance 1; c (3,1) gives param 1.5,
		// closest point p2 and distance √2.
		if (param < 0) {
			xx = x1;
			yy = y1;
		} else if (param > 1) {
			xx = x2;
			yy = y2;
		} else {
			xx = x1 + param * C;
			yy = y1 + param * D;
		}

		dx = x - xx;
		dy = y - yy;
		
		// ppoint is an output argument; its x and y are overwritten with the closest point.
		ppoint.x=xx;
		ppoint.y=yy;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public static boolean isBetween(final NormalizedVector2 p1,final NormalizedVector2 p2, final NormalizedVector2 p3) {
		float d1=Utils.pointDistance(p1, p2);
		float d2=Utils.pointDistance(p1, p3)+Utils.pointDistance(p3, p2);
		// p3 lies on segment p1–p2 when the path through p3 is no longer than the direct distance,
		// within 0.01 in coordinate units. A point off the line or past an end makes d2 larger.
		if(Math.abs(d1-d2)<0.01){
			return true;
		}
		return false;
	}
	
	public static NormalizedVector3 rotateY(final NormalizedVector3 p,final NormalizedVector3 center,final double angle) {
		NormalizedVector3 p2=new NormalizedVector3();
		// Rotates by angle radians in the x–z plane around center; y is copied unchanged.
		p2.x=(float) ((p.x - center.x) * Math.cos(angle)-(p.z - center.z)*Math.sin(angle) + center.x);
		p2.z=(float) ((p.x - center.x) * Math.sin(angle)+(p.z - center.z)*Math.cos(angle) + center.z);
		p2.y=p.y;
		return p2;
	}

	public static NormalizedVector2 rotate(final NormalizedVector2 p,final NormalizedVector2 center,final double angle) {
		NormalizedVector2 p2=new NormalizedVector2();
		// Rotates by angle radians around center; (1,0) around the origin by π/2 gives about
		// (0,1).
		p2.x=(float) ((p.x - center.x) * Math.cos(angle)-(p.y - center.y)*Math.sin(angle) + center.x);
		p2.y=(float) ((p.x - center.x) * Math.sin(angle)+(p.y - center.y)*Math.cos(angle) + center.y);
		return p2;
	}

	public static void rotateEuler(final NormalizedVector3 v,float ax,float ay,float az) {
		float angle,cosa,sina;
		float p1x,p1y,p1z;

		// Rotates v in place by degree angles about x, then y, then z, each step using the
		// previous result; the x and z angles are negated before conversion to radians, the y
		// angle is not.
		angle = ax*-1 / 180*Utils.PI;
		cosa=Utils.cosOf(angle);
		sina=Utils.sinOf(angle);
		p1y=cosa*v.y - sina*v.z;
		p1z=sina*v.y + cosa*v.z;
		v.y=(float)p1y;
		v.z=(float)p1z;
		
		angle = ay*1 / 180*Utils.PI;
		cosa=Utils.cosOf(angle);
		sina=Utils.sinOf(angle);
		p1x=cosa*v.x - sina*v.z;
		p1z=sina*v.x + cosa*v.z;
		v.x=(float)p1x;
		v.z=(float)p1z;

		angle = az*-1 / 180*Utils.PI;
		cosa=Utils.cosOf(angle);
		sina=Utils.sinOf(angle);
		p1x=cosa*v.x - sina*v.y;
		p1y=sina*v.x + cosa*v.y;
		v.x=(float)p1x;
		v.y=(float)p1y;
	}
	
	public static float angle(NormalizedVector2 v) {
		// Heading of v in radians in (−π, π], measured from the +x axis.
		return (float) Math.atan2(v.y, v.x);
	}

	public static float slopeAngle(final PlacedItem p1,final PlacedItem p2) {
		// Heading from p1 to p2 in the horizontal x–z plane, in radians; y is ignored.
		float dx=p2.getX()-p1.getX();
		float dz=p2.getZ()-p1.getZ();
		return (float) Math.atan2(dz,dx);
	}
	
	public static NormalizedVector3 addScaled3D(final NormalizedVector3 c,final NormalizedVector3 dir,final float distance) {
		// dir is used as given, so the point moves distance times dir's length.
		return new NormalizedVector3(c.x+dir.x*distance, c.y+dir.y*distance, c.z+dir.z*distance);
	}
	
	public static NormalizedVector2 addScaled(final NormalizedVector2 c,final NormalizedVector2 dir,final float distance) {
		return new NormalizedVector2(c.x+dir.x*distance, c.y+dir.y*distance);
	}
	
	// Normalizes direction in place, moves distance along it from c and
	// rotates the resulting point around c by angle.
	public static NormalizedVector2 advance(final NormalizedVector2 c,final NormalizedVector2 direction, final float distance, final float angle) {
		// angle is in radians, since it is passed on to rotate.
		direction.normalize();
		NormalizedVector2 p=new NormalizedVector2(c.x+direction.x*distance, c.y+direction.y*distance);
		return rotate(p, c, angle);
	}

}
