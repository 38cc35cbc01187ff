/*
 * Draws an overlay of measurements, annotation segments, the segment being placed, and a tilted
 * ellipse reticle onto a Canvas, reading all state from the App singleton. draw() is the entry
 * point; it calls the helpers in a fixed order, so later layers paint over earlier ones. The
 * helpers share three Paint objects and change their colour, style, stroke width and text size as
 * they go, and those settings carry over into later calls unless a helper resets them. drawSegment
 * and drawArrow are the common primitives: drawSegment joins two PlacedItem screen positions, and
 * drawArrow places a length label beside a segment using drawLabel.
 */
package app.floorplan.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.geometry.NormalizedVector2;
import app.geometry.Vector2;
import app.measure.Measurement;
import app.measure.PlacedItem;
import app.measure.WallSegment;
import app.scene.Geometry;
import app.scene.Utils;

import com.soltavan.plan.R;
import com.soltavan.plan.app.App;

public class MapOverlayRenderer {

    /**
     * Used only to read resources and strings for the drawing code.
     */
    private Context context;
    private App app;
    /**
     * Shared by segments, reticle, chevrons and the scale label; each helper sets the colour and
     * style it needs before drawing.
     */
    private Paint linePaint;
    private Paint fillPaint;
    private Paint textPaint;

    /**
     * The App singleton is captured once here, and the paints are built once and reused every
     * frame.
     */
    public MapOverlayRenderer(Context context) {
        this.context = context;
        app = App.getInstance();
        initPaints();
    }

    private void initPaints() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.BLACK);
        // Only a starting value: drawSegment and drawHeading set their own stroke width before
        // drawing.
        linePaint.setStrokeWidth(Utils.spToPx(1));

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Walks each measurement's points as consecutive pairs (i-1, i). In state 12, every pair gets
     * a segment and a label. In any other state, only the first two pairs get a label and no
     * segment is drawn, so a 4-point measurement shows 3 segments and 3 labels in state 12 but
     * only 2 labels otherwise.
     */
    private void drawRoutes(Canvas canvas) {
        try
        {
            float radius = getDimen(R.dimen.width_line_thick);
            linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            linePaint.setColor(getColor(R.color.line));
            // The paint is already set up at this point, so the colour change persists even when
            // nothing is drawn.
            if(app.trackedPlane== null) return;
            for(Measurement m: app.measures)
            {
                for(int i=1;i<m.points.size(); i++)
                {
                    PlacedItem point = m.points.get(i);
                    if(m.state == 12)
                    {
                        drawArrow(m, point, m.points.get(i - 1), point.lengthText(), canvas);
                        drawSegment(m, m.points.get(i - 1), point, radius, canvas);

                    }
                    else {
                        if (i==1||i == 2) {
                            drawArrow(m, point, m.points.get(i - 1), point.lengthText(), canvas);
                        }
                    }
                }
            }
            // For each scratch point from index 1, draws a segment from the first measurement's
            // point at the same index, then the scratch segment from the previous point;
            // drawSegment skips any pair with a null end.
            for (int i = 1; i < app.scratch.countPoints(); i++) {
                PlacedItem point = app.scratch.points.get(i);
                drawSegment(null, app.getFirstMeasure().getPoint(i),point, radius, canvas);
                drawSegment(app.scratch, app.scratch.points.get(i - 1), point, radius, canvas);
            }
        }
        catch(Exception e){
            Utils.logError(e.getMessage());
        }
    }

    /**
     * Draws every annotation wall segment in the grid colour with the thick line width, only while
     * a plane is tracked.
     */
    private void drawGrid(Canvas canvas) {
        try
        {
            float radius = getDimen(R.dimen.width_line_thick);
            linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            linePaint.setColor(getColor(R.color.grid));
            if(app.trackedPlane== null) return;
            for(WallSegment s: app.annotations) {
                drawSegment(null, s.start, s.end, radius, canvas);

            }
        }
        catch(Exception e){
            Utils.logError(e.getMessage());
        }
    }

    /**
     * Returns without drawing in mode 1, with no tracked plane, or in camera state 3 when
     * dirtyFlag is clear.
     */
    private void drawHeading(Canvas canvas) {
        try {
            if(app.mode==1) return;
            if(app.trackedPlane== null) return;
            if(app.cameraState==3&&!app.dirtyFlag)return;
            float centerX;
            float centerY;
            // The reticle is centred on the selected anchor's screen position when something is
            // selected or the camera state is 3, and otherwise on the canvas centre.
            if(app.selected!=null||app.cameraState==3)
            {
                centerX = app.selectedAnchor.position.x;
                centerY = app.selectedAnchor.position.y;
            }
            else
            {
                centerX = canvas.getWidth()/2f;
                centerY = canvas.getHeight()/2f;
            }
            int color = Color.RED;
            if(app.isReadyToPlace()) color = Color.CYAN;
            linePaint.setColor(color);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(Utils.dpToPx(2));
            float radiusA = Utils.dpToPx(150);
            // Shrinks the reticle as the scale grows: scale 0.5 gives ln(50)≈3.91 and a factor of
            // ≈0.26, so radiusA is ≈38dp. Any scale below about 0.027 gives ln below 1, so the
            // factor is clamped to 1 and radiusA stays at 150dp.
            float scale = Math.min(1, 1.0f/(float) Math.log(Math.max(1.1f, app.scale * 100)));
            radiusA *= scale;
            float scaleFactor = app.getScaleFactor();
            // tilt of the ellipse in radians; camera state 3 uses the complementary angle
            float tilt = (app.cameraState==3?90-scaleFactor:scaleFactor) * 0.017453292F;
            // The vertical radius is cos(tilt)·radiusA, so a tilt of 0 gives a circle and 90
            // degrees flattens it to a line.
            float radiusB = Utils.cosOf(tilt) * radiusA;
            canvas.save();
            // While placing with at least two scratch points in camera state 2, only the wall
            // height text is drawn, in a 200dp square rotated against the roll. The restore before
            // return balances the save above.
            if(app.isReadyToPlace()&&app.cameraState==2&&app.scratch.countPoints()>=2)
            {
                canvas.rotate(-app.getRoll(), centerX, centerY);
                float rectSize = Utils.dpToPx(100);
                RectF rect = new RectF(centerX - rectSize, centerY - rectSize, centerX + rectSize, centerY + rectSize);
                String number = String.format("%s: %s", context.getString(R.string.height), app.formatLength(app.wallHeight, 1));
                textPaint.setTextSize(getDimen(R.dimen.textsize_medium));
                Utils.drawTextInRectF(number, rect, textPaint, canvas);
                canvas.restore();
                return;
            }
            canvas.rotate(-app.getRoll(), centerX, centerY);
            RectF rectF = new RectF(centerX - radiusA, centerY - radiusB, centerX + radiusA, centerY + radiusB);
            canvas.drawOval(rectF, linePaint);
            // Four chevron lines at 45, 135, 225 and 315 degrees run from 1.3·radiusA in to 10dp,
            // with y squashed by the same cos(tilt) as the ellipse. A translucent white line from
            // each outer end to the centre is drawn over them.
            float chevronRadius = radiusA*1.3f;
            float radiusC = Utils.dpToPx(10);
            for(int i=0; i<360;i+=90) {
                float angle = (i + 45) * 0.017453292F;
                float x0 = Utils.cosOf(angle) * chevronRadius;
                float y0 = Utils.sinOf(angle) * chevronRadius * Utils.cosOf(tilt);
                x0 += centerX;
                y0 += centerY;
                float x1 = Utils.cosOf(angle) * radiusC;
                float y1 = Utils.sinOf(angle) * radiusC * Utils.cosOf(tilt);
                x1 += centerX;
                y1 += centerY;
                linePaint.setColor(color);
                canvas.drawLine(x0, y0, x1, y1, linePaint);
                linePaint.setColor(0xA0FFFFFF);
                canvas.drawLine(x0, y0, centerX, centerY, linePaint);
            }
            if (app.selected==null) {
                RectF rect = rectF;
                // The max() keeps the label below the ellipse even when cos(tilt) is negative and
                // top ends up below bottom.
                float bottom = Math.max(rect.top, rect.bottom);
                rect = new RectF(rect.left, bottom + getDimen(R.dimen.margin_medium), rect.right, bottom + getDimen(R.dimen.margin_medium) + Utils.dpToPx(20));
                // The scale label is drawn with linePaint, so linePaint is left white and in FILL
                // style for whatever draws next.
                linePaint.setStyle(Paint.Style.FILL);
                linePaint.setColor(0xFFFFFFFF);
                linePaint.setTextSize(getDimen(R.dimen.textsize_small));
                String distanceLabel = app.formatLength(app.scale, 1) + app.getUnitLabel(1);
                Utils.drawTextInRectF(distanceLabel, rect, linePaint, canvas);
            }
            canvas.restore();
        }
        catch(Exception e){
            Utils.logError(e.getMessage());
        }
    }

    private void drawSelection(Canvas canvas) {
        // Drawing happens only in camera state 1 with a selection; with no selection, this returns
        // unless the state is 2, and state 2 then draws nothing.
        if(app.selected==null&&app.cameraState!=2) return;
        float thickness = getDimen(R.dimen.width_line_thick);
        linePaint.setColor(getColor(R.color.line));
        if(app.cameraState == 1) {
            // Joins the selected measurement's last point to the anchor being moved and labels it
            // with the anchor's length text.
            drawSegment(app.selected, app.selected.getLastPoint(), app.selectedAnchor, thickness, canvas);
            drawArrow(app.selected, app.selectedAnchor , app.selected.getLastPoint(), app.selectedAnchor.lengthText(), canvas);
        }
    }

    public void draw(Canvas canvas) {
        if(app.isPlaneTracking()&& app.cameraState==1) drawGrid(canvas);
        if(app.isPlaneTracking()) drawRoutes(canvas);
        if(app.isPlaneTracking()) drawSelection(canvas);
        drawHeading(canvas);
    }

    /**
     * Draws only when p1 has depth below 1 and the measurement is the selected one, or when both
     * ends have depth below 1. The endpoint dots for state 12 use linePaint as the caller left it.
     */
    private void drawArrow(Measurement selected, PlacedItem p1, PlacedItem p2, String string, Canvas canvas) {
        boolean isSelected = selected ==app.selected;
        if ((p1.depth<1&&isSelected)||(p1.depth<1&&p2.depth<1)) {
            float rad = Utils.dpToPx(3);
            if(selected!=null&&selected.state== 12) {
                canvas.drawCircle(p1.position.x, p1.position.y, rad, linePaint);
                canvas.drawCircle(p2.position.x, p2.position.y, rad, linePaint);
            }
            if (string != null) {
                float d = Utils.distance3D((p1.getX()+p2.getX())/2f, (p1.getY()+p2.getY())/2f, (p1.getZ()+p2.getZ())/2f,
                        app.cameraPose.tx(), app.cameraPose.ty(), app.cameraPose.tz());
                // The selected label keeps full size; other labels scale by the 3D distance from
                // the segment midpoint to the camera pose translation.
                float size = isSelected?1f:Utils.distanceScale(d);
                float textSize = size*getDimen(R.dimen.textsize_medium);
                NormalizedVector2 v2;
                // When p2 has depth above 1, the direction is taken from the point returned by
                // rotating p2 by π about p1, matching the mirrored line in drawSegment.
                if(p2.depth>1)
                {
                    v2 = Geometry.rotate(p2.position, p1.position, Math.PI);
                }
                else
                {
                    v2 = p2.position;
                }
                NormalizedVector2 direction = new NormalizedVector2(p1.position.x - v2.x, p1.position.y - v2.y);
                direction.normalize();
                float distance = Utils.pointDistance(p1.position, v2);
                // textPaint still carries the text size from the last drawLabel or drawHeading
                // call, because this label's textSize is applied only inside drawLabel.
                float textWidth = measureText(textPaint, string) / 2f + Math.min(distance, Utils.dpToPx(50));
                // Equals 0.9·textSize; for example, a 40px text size gives a 36px offset from the
                // segment.
                float verticalOffset = 1.2f*textSize / 2 + 0.3f*textSize;
                NormalizedVector2 basePoint;
                // A selected label sits back from p1 along the segment by textWidth; any other
                // label sits at the midpoint of p1 and p2.
                if (isSelected) {
                    basePoint = new NormalizedVector2(p1.position.x - direction.x * textWidth, p1.position.y - direction.y * textWidth);
                }
                else
                    basePoint = new NormalizedVector2((p1.position.x + p2.position.x) / 2, (p1.position.y + p2.position.y) / 2);
                NormalizedVector2 perpendicularPoint = new NormalizedVector2(basePoint.x + direction.x * verticalOffset, basePoint.y + direction.y * verticalOffset);
                // Rotating the offset point by 90 and 270 degrees about the base gives one
                // candidate on each side of the segment.
                Vector2 point = Geometry.rotate(perpendicularPoint, basePoint, (float) Math.PI / 2);
                Vector2 point2 = Geometry.rotate(perpendicularPoint, basePoint, 3 * (float) Math.PI / 2);
                canvas.save();
                float rotation = Geometry.angle(direction) * 57.295776F;
                Vector2 position = point;
                // Unselected labels keep the segment angle and, when a measurement is given, take
                // whichever side lies farther from its bounding-box centre. Otherwise, an angle
                // outside ±90 degrees is turned by 180 so the text stays upright: for example, 120
                // degrees becomes 300 and uses the first side, while 30 degrees uses the second
                // side.
                if (!isSelected && (selected==null || selected.getModeCategory()!=1)) {
                    // place the label on the side facing away from the measurement's centre
                    if (selected!=null&&selected.getModeCategory()!=1) {
                        float len1 = Utils.distance2D(selected.boundingBox.centerX(), selected.boundingBox.centerY(), point.x, point.y);
                        float len2 = Utils.distance2D(selected.boundingBox.centerX(), selected.boundingBox.centerY(), point2.x, point2.y);
                        if (len2 > len1) position = point2;
                    }
                }
                else if (rotation > 90 || rotation < -90) {
                    rotation += 180;
                } else position = point2;
                canvas.rotate(rotation, position.x, position.y);
                if(selected!=null)
                    drawLabel(selected, string, (int) position.x, (int) position.y, textSize, canvas);
                canvas.restore();
            }
        }
    }



    /**
     * Returns the pixel width of the glyph bounds at p's current text size, truncated to an int.
     */
    private int measureText(Paint p, String str) {
        Rect bounds = new Rect();
        p.getTextBounds(str, 0, str.length(), bounds);
        return bounds.width();
    }

    /**
     * The rounded box is centred on (centerX, centerY); it is 1.2·textSize tall and as wide as the
     * text bounds plus margin_large on each side. It is filled with the measurement's state
     * colour, and the text is drawn in white over it.
     */
    private void drawLabel(Measurement m, String string, int centerX, int centerY, float textSize, Canvas canvas) {
        float border = getDimen(R.dimen.margin_large);
        float radius = Utils.dpToPx(5);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        Rect bounds = new Rect();
        textPaint.getTextBounds(string, 0, string.length(), bounds);
        float textHeight = 1.2f * textSize / 2;
        float topBorder = centerY - textHeight;
        float bottomBorder = centerY + textHeight;
        RectF rect = new RectF(centerX - (bounds.width() / 2f) - border,
                topBorder,
                centerX + (bounds.width() / 2f) + border,
                bottomBorder);
        fillPaint.setColor(m.getStateValue(1));
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        textPaint.setColor(0xFFFFFFFF);
        Utils.drawTextInRectF(string, rect, textPaint, canvas);
    }

    /**
     * Nothing is drawn when either end is null, when both depths exceed 1, or when one depth
     * exceeds 1 and the other is exactly 1.
     */
    private void drawSegment(Measurement selected, PlacedItem p1, PlacedItem p2, float thickness, Canvas canvas) {
        if(p1==null||p2==null) return;
        linePaint.setStrokeWidth(thickness);
        // when one end has depth above 1, the line is drawn mirrored around the other end
        if(p2.depth>1&&p1.depth<1) {
            canvas.save();
            // Rotating the canvas 180 degrees about p1 places p2's end on the opposite side of p1,
            // so the line extends away from p2.
            canvas.rotate(180, p1.position.x, p1.position.y);
            canvas.drawLine(p2.position.x, p2.position.y, p1.position.x, p1.position.y, linePaint);
            canvas.restore();
        }
        else if(p1.depth>1&&p2.depth<1) {
            canvas.save();
            canvas.rotate(180, p2.position.x, p2.position.y);
            canvas.drawLine(p1.position.x, p1.position.y, p2.position.x, p2.position.y, linePaint);
            canvas.restore();
        }
        else if(p1.depth<=1&&p2.depth<=1)
            canvas.drawLine(p2.position.x, p2.position.y, p1.position.x, p1.position.y, linePaint);
    }

    /**
     * Returns the dimension resource converted to pixels for the current display.
     */
    public float getDimen(int id) {
        return context.getResources().getDimension(id);
    }

    public int getColor(int id) {
        return context.getColor(id);
    }
}
