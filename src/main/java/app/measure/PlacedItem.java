/*
 * Represents a point placed in the AR scene. The point comes either from an ARCore anchor or from
 * a fixed anchorPoint vector. The coordinate getters use anchorPoint when it is set and otherwise
 * read the anchor's live pose, so one of the two must be non-null before they are called. update
 * projects the anchor to screen pixels each frame, filling position and depth. The 2D views use
 * world x and z and drop the height.
 */
package app.measure;

import com.google.ar.core.Anchor;
import com.google.ar.core.Pose;
import com.soltavan.plan.app.App;

import app.ar.Constants;
import app.geometry.NormalizedVector2;
import app.geometry.NormalizedVector3;
import app.scene.Projection;
import app.scene.Utils;

public class PlacedItem {
	public NormalizedVector2 position = new NormalizedVector2();
	public NormalizedVector3 anchorPoint;
	public Anchor anchor;
	/**
	 * width and height are set only by the five-argument constructor. depth is filled by update,
	 * and length is what lengthText formats.
	 */
	public float width, height, depth, length;

	public PlacedItem() {
	}

	public PlacedItem(Anchor anchor) {
		this.anchor = anchor;
	}

	/**
	 * The 2D x becomes world x and the 2D y becomes world z. The height is minus half the app's
	 * wallHeight, so a wallHeight of 2.6 gives y = -1.3.
	 */
	public PlacedItem(NormalizedVector2 point) {
		this.anchorPoint = new NormalizedVector3(point.x, -App.getInstance().wallHeight/2.0f, point.y);
	}

	public PlacedItem( float x, float y, float z, float w, float h ) {
		anchorPoint = new NormalizedVector3(x,y,z);
		width = w;
		height = h;
	}

	/**
	 * Returns without an anchor, leaving position and depth as they were, so items built from an
	 * anchorPoint never get a screen position here.
	 */
	public void update(float[] viewmtx, float[] projmtx) {

		if (anchor == null)
			return;
		// update screen position
		int[] view = new int[]{0, 0, App.getInstance().screenWidth, App.getInstance().screenHeight};
		// Receives the projected screen x, screen y and depth in slots 0, 1 and 2.
		float[] nearVec = new float[]{0f, 0f, 0f, 0f};
		Utils.logWarn("update:%f %f %f", anchor.getPose().tx(), anchor.getPose().ty(), anchor.getPose().tz());
		Projection.projectToScreen(anchor.getPose().tx(), anchor.getPose().ty(), anchor.getPose().tz(), viewmtx, projmtx, view, nearVec);
		position.x = nearVec[0];
		// The projected y is flipped against screenHeight. With screenHeight 1920 and a projected y
		// of 400, the result is 1520.
		position.y = App.getInstance().screenHeight - nearVec[1];
		depth = nearVec[2];
	}

	public Pose getPose() {
		return this.anchor.getPose();
	}

	public String lengthText() {
		return App.getInstance().formatLength(length, 1);
	}

	/**
	 * Projects onto the floor plan by taking world x as 2D x and world z as 2D y.
	 */
	public NormalizedVector2 getPosition2D() {
		if (this.anchorPoint != null) {
			return new NormalizedVector2(this.anchorPoint.x, this.anchorPoint.z);
		} else {
			return new NormalizedVector2(this.anchor.getPose().tx(), this.anchor.getPose().tz());
		}
	}

	public NormalizedVector3 getWorldPoint() {
		if (this.anchorPoint != null)
			return this.anchorPoint; // shared reference, not a copy
		else return new NormalizedVector3(this.anchor.getPose().tx(), this.anchor.getPose().ty(), this.anchor.getPose().tz());
	}

	public float getX() {
		return this.anchorPoint == null ? this.anchor.getPose().tx() : this.anchorPoint.x;
	}

	public float getY() {
		return this.anchorPoint == null ? this.anchor.getPose().ty() : this.anchorPoint.y;
	}

	public float getZ() {
		return this.anchorPoint == null ? this.anchor.getPose().tz() : this.anchorPoint.z;
	}

	/**
	 * The returned copy is built from a new anchor on the app's tracked plane, placed at this
	 * item's coordinates with no rotation. The copy therefore always has an anchor, even when this
	 * item only had an anchorPoint, and each call creates a new anchor.
	 */
	@Override
	public PlacedItem clone() {
		try {
			super.clone();
		} catch (Exception e) {
			Utils.logError(e.getMessage());
		}
		return (new PlacedItem( App.getInstance().trackedPlane.createAnchor(
						new Pose(
								new float[]{this.getX(), this.getY(), this.getZ()},
								Constants.IDENTITY_ROTATION) )) );
	}

	/**
	 * Unlike getWorldPoint, this always reads the anchor, so it needs a non-null anchor even when
	 * anchorPoint is set.
	 */
	public NormalizedVector3 currentPoint() {
		return new NormalizedVector3(this.anchor.getPose().tx(), this.anchor.getPose().ty(), this.anchor.getPose().tz());
	}
}
