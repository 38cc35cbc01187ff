/*
 * Converts between screen pixels and world space using OpenGL column-major matrices. unproject
 * turns a touch point into a world-space ray: it inverts the combined projection-view matrix and
 * pushes the near and far clip-space points through it. projectToScreen goes the other way, from a
 * world point to window x, y and depth. The near and far plane distances are fixed values.
 */
package app.scene;

import android.opengl.Matrix;

import app.geometry.NormalizedVector2;
import app.geometry.NormalizedVector3;
import app.measure.Segment;

public class Projection {
	public static float getFarPlane(){
		return 1000.0f;
	}

	public static float getNearPlane(){
		return 0.001f;
	}

	final static NormalizedVector3 UNIT = new NormalizedVector3(1.0f,1.0f,1.0f);

	public static Segment unproject(NormalizedVector2 location, NormalizedVector2 viewport, float[] viewpoint) {
		// Screen y grows downward while clip-space y grows upward, so y is flipped; this writes
		// into the caller's location vector.
		location.y = viewport.y -  location.y;

		// Maps pixels to normalized device coordinates in [−1, 1]; on a 1080×1920 viewport, the
		// touch (540, 960) becomes (0, 0).
		float touchX = (2.0f * location.x)/viewport.x - 1.0f;
		float touchY = (2.0f * location.y)/viewport.y - 1.0f;

		// Clip z of −1 and +1 lie on the near and far planes, with w = 1.
		float[] farVector = {touchX, touchY, 1, 1};
		float[] nearVector = {touchX, touchY, -1, 1};
		float[] startVector = new float[4];
		float[] resultVector = new float[4];
		float[] tempMatrix = new float[16];

		Matrix.setIdentityM(tempMatrix, 0);
		Matrix.invertM(tempMatrix, 0, viewpoint, 0);

		Matrix.multiplyMV(startVector, 0, tempMatrix, 0, nearVector, 0);
		Matrix.multiplyMV(resultVector, 0, tempMatrix, 0, farVector, 0);

		// Dividing by w undoes the perspective and gives world-space points.
		NormalizedVector3 vectorResult = new NormalizedVector3(resultVector[0]/resultVector[3], resultVector[1]/resultVector[3], resultVector[2]/resultVector[3]);
		NormalizedVector3 startLocation = new NormalizedVector3(startVector[0]/startVector[3], startVector[1]/startVector[3], startVector[2]/startVector[3]);

		// direction from the near point to the far point
		vectorResult.subtract(startLocation);
		vectorResult.normalize();

		// The Segment receives the near-plane point and the unit direction toward the far point.
		return new Segment(startLocation, vectorResult);
	}

	public static Segment unprojectWithMatrices(NormalizedVector2 location,float x, float y, float[] projectionMatrix, float[] viewMatrix){
		float[] viewpoint = new float[16];
		// The product is projection × view, so view is applied first; x and y are the viewport
		// width and height.
		Matrix.multiplyMM(viewpoint, 0, projectionMatrix, 0, viewMatrix, 0);
		return unproject(location, new NormalizedVector2(x, y), viewpoint);
	}

	public static int projectToScreen(float x, float y, float z, float[] modelview, float[] projection, int[] view, float[] result){
		double[] resultArray = new double[8];

		// Column-major order: the element in row r, column c sits at c*4 + r. This step takes
		// world to eye space.
		resultArray[0] = modelview[0] * x + modelview[4] * y + modelview[8] * z + modelview[12];
		resultArray[1] = modelview[1] * x + modelview[5] * y + modelview[9] * z + modelview[13];
		resultArray[2] = modelview[2] * x + modelview[6] * y + modelview[10] * z + modelview[14];
		resultArray[3] = modelview[3] * x + modelview[7] * y + modelview[11] * z + modelview[15];

		// Eye space to clip space; clip w is not read from the matrix.
		resultArray[4] = projection[0] * resultArray[0] + projection[4] * resultArray[1] + projection[8]  *resultArray[2] + projection[12] * resultArray[3];
		resultArray[5] = projection[1] * resultArray[0] + projection[5] * resultArray[1] + projection[9]  *resultArray[2] + projection[13] * resultArray[3];
		resultArray[6] = projection[2] * resultArray[0] + projection[6] * resultArray[1] + projection[10] *resultArray[2] + projection[14] * resultArray[3];

		// w is taken as −z in eye space, which matches a standard perspective matrix. A point at
		// eye z 0 returns 0 and leaves result untouched.
		resultArray[7] = -resultArray[2];
		if (resultArray[7] == 0.0) {
			return 0;
		}
		resultArray[7] = 1.0 / resultArray[7];
		resultArray[4] *= resultArray[7];
		resultArray[5] *= resultArray[7];
		resultArray[6] *= resultArray[7];

		// NDC to window coordinates, with view = {x, y, width, height}; NDC x 0 on {0,0,1080,1920}
		// gives 540.
		result[0] = (float) (resultArray[4] * 0.5 + 0.5) * view[2] + view[0];
		result[1] = (float) (resultArray[5] * 0.5 + 0.5) * view[3] + view[1];

		// Depth is mapped from [−1,1] to [0,1]; a return of 1 means result was filled.
		result[2] = (float) (resultArray[6] + 1.0) * 0.5f;
		return 1;

	}

}
