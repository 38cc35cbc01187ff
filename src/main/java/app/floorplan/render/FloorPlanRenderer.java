/*
 * Draws a room plan and wall elevations on an Android Canvas from measurements held by the App
 * singleton. draw renders the top-down plan: frame, title, the wall band between two outlines, a
 * symbol for each measurement after the first, and chained dimension labels. drawStep shows either
 * all walls unrolled side by side or one wall with dimension chains, and drawOverview packs every
 * wall's fixtures into one strip. Each of these sets the scale, center and margin fields that
 * toScreenX, toScreenCoord and the label helpers read. The four paints are shared and reconfigured
 * as drawing proceeds, so helpers set the color, width, style or transfer mode they rely on.
 */
package app.floorplan.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import app.geometry.NormalizedVector2;
import app.geometry.Vector2;
import app.measure.Measurement;
import app.measure.PlacedItem;
import app.measure.Range;
import app.scene.Geometry;
import app.scene.Utils;

import com.soltavan.plan.R;
import com.soltavan.plan.app.App;

import java.util.Collections;
import java.util.Locale;

/**
 * One instance reuses its paints and projection fields across calls; each drawing call overwrites
 * them and never restores earlier values.
 */
public class FloorPlanRenderer {
    /**
     * Source of all geometry read here: the room outline, the offset outline, the measures list,
     * cornerOffset, wallHeight, clearances and length formatting.
     */
    private App         app;

    /**
     * Outline paint; its color and width are changed by drawFrame, draw, drawStep and the fixture
     * helpers, and the last value set stays for later draws.
     */
    private Paint strokePaint;
    private Paint textPaint;

    private Paint linePaint;
    private Paint fillPaint;

    /**
     * Pixels per model unit. draw, drawStep and drawOverview each recompute it; toScreenX,
     * toScreenCoord, drawArcSymbol and drawLengthLabel read it.
     */
    private float scale;

    /**
     * Screen point that model point (originX, originY) maps to, before the frame margin is added;
     * set to the middle of the drawing area.
     */
    private float centerX;
    private float centerY;

    /**
     * Model point placed at centerX/centerY; every shown call sets it to 0.
     */
    private float originX;
    private float originY;

    /**
     * Drawing-area size in pixels, set by drawFrame: the preview dimensions for view 0, and the
     * canvas width for both sides in views 1 and 2.
     */
    private float viewWidth;
    private float viewHeight;
    private Context context;

    // Constructor
    public FloorPlanRenderer(Context context) {
        // Paints are built once here and then reconfigured per call rather than recreated.
        this.context = context;
        app = App.getInstance();
        initPaints();
    }

    /**
     * Base text size in pixels: titles use 1.5 times it and labels 0.8 times it. It starts at 0
     * and is read on each draw, so the caller sets it first.
     */
    public float textSize     = 0f;

    /**
     * Offset of the drawing area's top-left corner from the canvas origin, added by toScreenX and
     * toScreenCoord; drawFrame gives it a non-zero value only for the view 0 preview.
     */
    private float marginX        = 0f;
    private float marginY        = 0f;

    // view 0: small preview in the top right corner, 1: full-width framed step view, 2: full width without frame
    private void drawFrame(Canvas canvas, int view) {
        // Sizes text and lines for the view, sets viewWidth/viewHeight and the margins, and paints
        // a white rounded background with a gray border for views 0 and 1; view 2 paints nothing.
        // Any exception is logged and swallowed, so drawing goes on with whichever fields were
        // already updated.
        try {
            if (view == 0) {
                // In the preview, label size and line width come from fixed resources; in the
                // larger views they follow textSize, e.g. textSize 50 gives labels of 40 px and a
                // line width of 4 px.
                textPaint.setTextSize(getDimension(R.dimen.textsize_ultra_small));
                linePaint.setStrokeWidth(Utils.dpToPx(1));
            } else {
                textPaint.setTextSize(textSize * 0.8f);
                linePaint.setStrokeWidth(textPaint.getTextSize()/10f);
            }

            float cornerRadius = Utils.dpToPx(5);

            viewWidth  = context.getResources().getDimension(R.dimen.width_preview);
            viewHeight = context.getResources().getDimension(R.dimen.height_preview);
            float marginLeft     = 0f;
            float marginTop      = 0f;

            if (view == 1) {
                viewWidth  = canvas.getWidth();
                // The height is also taken from the canvas width, making a square drawing area,
                // while the background rectangle below spans the full canvas height.
                viewHeight = canvas.getWidth();
                fillPaint.setColor(Color.WHITE);  // Set fill color
                RectF rectF = new RectF(marginLeft, marginTop, marginLeft + viewWidth, marginTop + canvas.getHeight());
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, fillPaint);
                // Set the stroke paint style
                strokePaint.setStrokeWidth(Utils.dpToPx(2));
                strokePaint.setColor(Color.GRAY);
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, strokePaint);
            } else if (view == 0) {
                // Anchors the preview to the top right: with a 1080 px canvas, a 300 px preview
                // width and a 16 px margin, marginLeft is 764.
                marginLeft = canvas.getWidth() - viewWidth - context.getResources().getDimension(R.dimen.margin_medium);
                marginTop  = context.getResources().getDimension(R.dimen.margin_medium);

                fillPaint.setColor(Color.WHITE);  // Set fill color
                RectF rectF = new RectF(marginLeft, marginTop, marginLeft + viewWidth, marginTop + viewHeight);
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, fillPaint);
                // Set the stroke paint style
                strokePaint.setStrokeWidth(Utils.dpToPx(2));
                strokePaint.setColor(Color.GRAY);
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, strokePaint);
            } else if (view == 2) {
                viewWidth  = canvas.getWidth();
                viewHeight = canvas.getWidth();
            }

            // These margins are what the projection adds, so plan coordinates land inside the
            // preview box; views 1 and 2 leave them at 0.
            marginX = marginLeft;
            marginY = marginTop;
        } catch (Exception e) {
            Utils.logError(e.getMessage());
        }
    }


    // Initialize Paint objects
    private void initPaints() {
        // linePaint gets no explicit style and keeps the Paint default, which canvas.drawLine
        // still renders as a line.
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(Utils.spToPx(1));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.BLACK);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.BLACK);
        fillPaint.setStyle(Paint.Style.FILL);
    }


    /**
     * Draws a symbol for each measurement after index 0 onto its wall in the plan. Each symbol is
     * placed by the measurement's first two points, ordered so start is the one nearer the wall's
     * start corner, and spread across the wall thickness by cornerOffset. It needs draw to have
     * set scale first, because stroke widths and dash lengths derive from it. measurement.mode is
     * used as a point index into the first measure, picking the corner where that wall starts.
     */
    private void drawOpenings(Canvas canvas) {
        Measurement first = app.getFirstMeasure();
        linePaint.setStrokeWidth(app.cornerOffset * scale * 0.2f);
        for (int i = 1; i < app.measures.size(); i++) {
            Measurement measurement = app.measures.get(i);
            PlacedItem point0 = first.getPoint(measurement.mode);
            NormalizedVector2 point1 = measurement.getPoint(0).getPosition2D();
            NormalizedVector2 point2 = measurement.getPoint(1).getPosition2D();
            float distPoint1 = Utils.pointDistance(point0.getPosition2D(), point1);
            float distPoint2 = Utils.pointDistance(point0.getPosition2D(), point2);

            float length = Utils.pointDistance(point1, point2);
            NormalizedVector2 start;
            NormalizedVector2 end;
            // Ordering by distance to the wall's start corner makes dir point the same way along
            // the wall for every symbol, so the -π/2 (outer) and +π/2 (inner) offsets below land
            // on the same sides whichever order the points were recorded in.
            if (distPoint2 < distPoint1) {
                start = point2;
                end   = point1;
            } else {
                start = point1;
                end   = point2;
            }

            NormalizedVector2 dir = Geometry.direction(start, end);
            // Converts the direction angle from radians to degrees for Canvas.rotate in
            // drawArcSymbol.
            float angle = Geometry.angle(dir) * 57.295776f;
            // outerStart/outerEnd are the endpoints pushed a full cornerOffset to one side of the
            // wall line; innerStart/innerEnd are pushed a quarter of it to the other side and are
            // used only by index 7.
            NormalizedVector2 outerStart = Geometry.advance(start, dir, app.cornerOffset, -Utils.PI/2);
            NormalizedVector2 outerEnd   = Geometry.advance(  end, dir, app.cornerOffset, -Utils.PI/2);

            NormalizedVector2 innerStart = Geometry.advance(start, dir, app.cornerOffset/4, Utils.PI/2);
            NormalizedVector2 innerEnd   = Geometry.advance(  end, dir, app.cornerOffset/4, Utils.PI/2);

            Geometry.advance(outerStart, dir, app.cornerOffset/4, -Utils.PI/2);
            Geometry.advance(outerEnd  , dir, app.cornerOffset/4, -Utils.PI/2);

            // Quadrilateral start, end, outerEnd, outerStart spans the opening across the wall
            // thickness; filling it white blanks the wall band that draw painted, and the cases
            // below decide whether its outline is also stroked.
            Path path = new Path();
            path.moveTo(toScreenX(start.x), toScreenCoord(start.y, false));
            path.lineTo(toScreenX(end.x)  , toScreenCoord(end.y  , false));
            path.lineTo(toScreenX(outerEnd.x)  , toScreenCoord(outerEnd.y  , false));
            path.lineTo(toScreenX(outerStart.x)  , toScreenCoord(outerStart.y  , false));
            path.lineTo(toScreenX(start.x), toScreenCoord(start.y, false));
            fillPaint.setColor(Color.WHITE);
            canvas.drawPath(path, fillPaint);

            // The index selects the symbol; an index with no case gets only the white blanking.
            switch (measurement.index){
                case 8:
                case 13:
                case 14:
                    canvas.drawPath(path, strokePaint);
                    break;

                case 12:
                    canvas.drawPath(path, strokePaint);
                    drawSegment(Geometry.midpoint(start, outerStart), Geometry.midpoint(end, outerEnd), strokePaint, canvas);
                    break;

                // Single swing: the radius line and the 90-degree arc sit at start or at end
                // depending on visible, and on the inner or outer side depending on editable. Arc
                // angles are relative to the wall direction because drawArcSymbol rotates the
                // canvas by angle.
                case 1:
                    canvas.drawPath(path, strokePaint);

                    if (measurement.visible) {
                        if (measurement.editable) {
                            drawSegment(start, Geometry.advance(start, dir, length, Utils.PI/2), linePaint, canvas);
                            drawArcSymbol(start, length, angle, 0, 90, strokePaint, canvas);
                        } else {
                            drawSegment(outerStart, Geometry.advance(outerStart, dir, length, -Utils.PI/2), linePaint, canvas);
                            drawArcSymbol(outerStart, length, angle, 90+180, 90, strokePaint, canvas);
                        }
                    } else {
                        if (measurement.editable) {
                            drawSegment(end, Geometry.advance(end, dir, length, Utils.PI/2), linePaint, canvas);
                            drawArcSymbol(end, length, angle, 90, 90, strokePaint, canvas);
                        } else {
                            drawSegment(outerEnd, Geometry.advance(outerEnd, dir, length, -Utils.PI/2), linePaint, canvas);
                            drawArcSymbol(outerEnd, length, angle, 90+90, 90, strokePaint, canvas);
                        }
                    }
                    break;

                case 9:
                    canvas.drawPath(path, strokePaint);
                    // The radius line is turned 70 degrees from the wall and the arc sweeps 20
                    // degrees from 340, giving a narrow wedge rather than a quarter circle.
                    drawDimensionLine(outerStart, Geometry.advance(outerStart, dir, length, -Utils.PI/2), 70, linePaint, canvas);
                    drawArcSymbol(outerStart, length, angle, 340, 20, strokePaint, canvas);
                    break;

                // Two radius lines and two arcs of half the width each, one from each end, meeting
                // in the middle.
                case 2:
                    canvas.drawPath(path, strokePaint);
                    if (measurement.editable) {
                        drawSegment(start, Geometry.advance(start, dir, length/2, Utils.PI/2), linePaint, canvas);
                        drawSegment(end  , Geometry.advance(end  , dir, length/2, Utils.PI/2), linePaint, canvas);
                        drawArcSymbol(start, length/2, angle, 0, 90, strokePaint, canvas);
                        drawArcSymbol(end  , length/2, angle, 90, 90, strokePaint, canvas);
                    } else {
                        drawSegment(outerStart, Geometry.advance(outerStart, dir, length/2, -Utils.PI/2), linePaint, canvas);
                        drawSegment(outerEnd  , Geometry.advance(outerEnd  , dir, length/2, -Utils.PI/2), linePaint, canvas);
                        drawArcSymbol(outerStart, length/2, angle, 270, 90, strokePaint, canvas);
                        drawArcSymbol(outerEnd  , length/2, angle, 90+90, 90, strokePaint, canvas);
                    }
                    break;

                case 10:
                    canvas.drawPath(path, strokePaint);
                    drawDimensionLine(outerStart, Geometry.advance(outerStart, dir, length/2, -Utils.PI/2), 70, linePaint, canvas);
                    // Same as index 9 but split into two half-width wedges; the second line is
                    // turned -70 degrees and its arc starts at 180.
                    drawDimensionLine(outerEnd  , Geometry.advance(outerEnd  , dir, length/2, -Utils.PI/2), -70, linePaint, canvas);

                    drawArcSymbol(outerStart, length/2, angle, 340, 20, strokePaint, canvas);
                    drawArcSymbol(outerEnd  , length/2, angle, 90+90, 20, strokePaint, canvas);
                    break;

                case 3:
                    // line from the middle of the wall thickness along the wall
                    NormalizedVector2 point = Geometry.midpoint(start, outerStart);
                    drawSegment(point, Geometry.addScaled(point, dir,   length/2), linePaint, canvas);
                    break;

                case 4:
                    // Two quarter-width lines run from each end toward the middle along the
                    // mid-thickness line, leaving the central half empty.
                    NormalizedVector2 point1_ = Geometry.midpoint(start, outerStart);
                    drawSegment(point1_, Geometry.addScaled(point1_, dir,  length/4), linePaint, canvas);

                    NormalizedVector2 point2_ = Geometry.midpoint(end, outerEnd);
                    drawSegment(point2_, Geometry.addScaled(point2_, dir, -length/4), linePaint, canvas);
                    break;

                // Indices 6 and 11 share this drawing; only 11 strokes the blanking outline. Two
                // parallel lines, each 65 percent of the width, start from opposite ends a third
                // of cornerOffset inside each face, so they overlap over the middle 30 percent: a
                // width of 1.0 gives one line from 0.35 to 1.0 and the other from 0 to 0.65. A
                // third line crosses the thickness at the midpoint.
                case 6:
                case 11:
                    if (measurement.index == 11) {
                        canvas.drawPath(path, strokePaint);
                    }
                    NormalizedVector2 shiftedStart      = Geometry.advance(start, dir, app.cornerOffset/3, -Utils.PI/2);
                    NormalizedVector2 shiftedEnd        = Geometry.advance(  end, dir, app.cornerOffset/3, -Utils.PI/2);
                    NormalizedVector2 shiftedOuterStart = Geometry.advance(outerStart, dir, app.cornerOffset/3, Utils.PI/2);
                    NormalizedVector2 shiftedOuterEnd   = Geometry.advance(outerEnd  , dir, app.cornerOffset/3, Utils.PI/2);
                    drawSegment(Geometry.addScaled(shiftedStart, dir, 0.35f * length), shiftedEnd, linePaint, canvas);
                    drawSegment(shiftedOuterStart, Geometry.addScaled(shiftedOuterEnd, dir, length * -0.35f), linePaint, canvas);
                    drawSegment(Geometry.midpoint(start, end), Geometry.midpoint(outerStart, outerEnd), linePaint, canvas);
                    break;

                case 5:
                    // Zigzag from start: p1 is cornerOffset along and cornerOffset across, p2 is
                    // back on the wall line at 2·cornerOffset, and p3 and p4 repeat that step, so
                    // the zigzag is always 4·cornerOffset long whatever the opening width.
                    NormalizedVector2 p1 = Geometry.advance(Geometry.addScaled(start, dir, app.cornerOffset), dir, app.cornerOffset, Utils.PI/2);
                    NormalizedVector2 p2 = Geometry.addScaled(start, dir, app.cornerOffset*2);
                    NormalizedVector2 p3 = Geometry.addScaled(p1, dir, app.cornerOffset*2);
                    NormalizedVector2 p4 = Geometry.addScaled(p2, dir, app.cornerOffset*2);
                    drawSegment(start, p1, linePaint, canvas);
                    drawSegment(p1, p2, linePaint, canvas);
                    drawSegment(p2, p3, linePaint, canvas);
                    drawSegment(p3, p4, linePaint, canvas);
                    break;

                case 7:
                    // Dash and gap are each half of cornerOffset in pixels; the path effect is
                    // cleared straight after because linePaint is shared with every line drawn
                    // later.
                    linePaint.setPathEffect(new DashPathEffect(new float[]{app.cornerOffset/2 * scale, app.cornerOffset/2 * scale}, 0));
                    drawSegment(innerStart, innerEnd, linePaint, canvas);
                    linePaint.setPathEffect(null);
                    break;
            }
        }
    }

    /**
     * Renders the plan in the given view mode. The order matters: the frame sets the view size and
     * margins that scale and projection use, the wall band is filled before the floor so only the
     * strip between the outlines keeps the wall color, and openings come before labels so the
     * labels stay on top. With no first measure, only the frame and title are drawn.
     */
    public void draw(Canvas canvas, int view, String title) {
        drawFrame(canvas, view);
        if (title != null) {
            drawTitle(title, canvas);
        }

        Measurement outline = app.getFirstMeasure();
        Measurement offset  = app.getOutline();
        app.buildOffsetOutline();

        if (outline == null) {
            return;
        }

        RectF bounds = computeBounds();
        // Each axis gets 0.6 units of padding and a floor of 0.1 against division by zero, and 0.7
        // of the tighter fit is used: a 300 px square with bounds of 4.4 by 2.4 gives 300/5 = 60
        // and 300/3 = 100, so scale is 0.7 × 60 = 42 px per unit.
        float  scaleX = viewWidth / (float) Math.max(0.1, bounds.width() + 0.6f);
        float  scaleY = viewHeight / (float) Math.max(0.1, bounds.height() + 0.6f);

        scale = 0.7f * Math.min(scaleX, scaleY);
        // Outline stroke follows the plan scale: cornerOffset 0.2 at scale 42 gives 0.84 px.
        strokePaint.setStrokeWidth(app.cornerOffset * scale * 0.1f);

        // Model point (0, 0), not the center of the bounds, is mapped to the middle of the view,
        // so the plan appears centered only when its coordinates are centered on the origin.
        originX = 0;
        originY = 0;
        centerX = viewWidth / 2f;
        centerY = viewHeight / 2f;

        Path path = new Path();
        path.reset();
        // The offset outline is projected from each point's x and z; filling it with the wall
        // color and then the room outline with the floor color leaves the wall color only on the
        // band between them.
        for (int tn = 0; tn < offset.countPoints(); tn++) {
            PlacedItem sp = offset.getPoint(tn);
            float vx = toScreenX(sp.getX());
            float vy = toScreenCoord(sp.getZ(), false);
            if (tn == 0) {
                path.moveTo(vx, vy);
            } else {
                path.lineTo(vx, vy);
            }
        }
        fillPaint.setColor(getColor(R.color.floor_wall));
        canvas.drawPath(path, fillPaint);

        path.reset();
        for (int tn = 0; tn < outline.countPoints(); tn++) {
            PlacedItem sp = outline.getPoint(tn);
            if (tn == 0) {
                path.moveTo(toScreenX(sp.getX()), toScreenCoord(sp.getZ(), false));
            } else {
                path.lineTo(toScreenX(sp.getX()), toScreenCoord(sp.getZ(), false));
            }
        }
        fillPaint.setColor(getColor(R.color.background_floor));
        canvas.drawPath(path, fillPaint);

        drawOpenings(canvas);

        // Clears the locked flags that mark measurements already placed in a label chain, then
        // sorts so each chain meets fixtures in order of point 0's height value.
        for (int i = 0; i < app.measures.size(); i++)
            app.measures.get(i).locked = false;
        sortWalls(true);


        // For each wall from point tn to tn + 1, builds up to two rows of chained labels. Each
        // pass takes unlocked fixtures on that wall whose point 0 height exceeds the end height of
        // the last one taken, labelling the gap before each and its own span, so overlapping
        // fixtures are left for the next row. A pass that takes nothing ends the rows.
        for (int tn = 0; tn < outline.countPoints() - 1; tn++) {
            int depth = 0;
            PlacedItem p0 = outline.getPoint(tn);
            PlacedItem p1 = outline.getPoint(tn + 1);

            do {
                PlacedItem selected = null;
                PlacedItem lastPoint = p0;
                float maxHeight = 0;
                // Labelled lengths here are plan distances between points, since drawWallLabel
                // passes length 0. The strict comparison means a fixture starting at 0, or exactly
                // where the previous one ends, waits for a later row.
                for (int i = 1; i < app.measures.size(); i++) {
                    Measurement measurement = app.measures.get(i);
                    if (measurement.mode != tn || measurement.locked)
                        continue;
                    PlacedItem point = measurement.getPoint(0);
                    if (point.height > maxHeight) {
                        selected = measurement.getPoint(0);
                        drawWallLabel(tn, depth, measurement.getPoint(0), lastPoint, canvas);
                        drawWallLabel(tn, depth, measurement.getPoint(1), measurement.getPoint(0), canvas);
                        measurement.locked = true;
                        maxHeight = measurement.getPoint(1).height;
                        lastPoint = measurement.getPoint(1);
                    }
                }

                if (selected == null)
                    break;

                drawWallLabel(tn, depth, p1, lastPoint, canvas);
            } while(++depth < 2);

            // depth now equals the number of rows drawn (0, 1 or 2), so the overall wall length
            // sits outside the chains.
            drawWallLabel(tn, depth, p1, p0, canvas);
        }
    }

    // Measurements in state 12 always come first
    private void sortWalls(boolean horizontal) {
        // Collections.sort is stable, so measurements that compare equal keep their relative
        // order. Horizontal sorting uses point 0's height, otherwise point 3's width.
        Collections.sort(app.measures, (m1, m2) -> {
            if (m1.state == 12)
                return m2.state == 12 ? 0 : -1;
            if (m2.state == 12)
                return 1;
            return horizontal
                    ? Float.compare(m1.getPoint(0).height, m2.getPoint(0).height)
                    : Float.compare(m1.getPoint(3). width, m2.getPoint(3).width);
        });
    }

    /**
     * Draws from p0 to the point Geometry.rotate returns for p1, p0 and the angle in radians
     * (0.017453292 converts degrees). Both ends go through toScreenX/toScreenY, so the inputs are
     * model coordinates.
     */
    private void drawDimensionLine(NormalizedVector2 p0, NormalizedVector2 p1, float angle, Paint paint, Canvas canvas) {
        Vector2 end = Geometry.rotate(p1, p0, angle * 0.017453292f);
        float vx0 = toScreenX(p0.x);
        float vy0 = toScreenY(p0.y);
        float vx1 = toScreenX(end.x);
        float vy1 = toScreenY(end.y);
        canvas.drawLine(vx0, vy0, vx1, vy1, paint);
    }

    /**
     * Plain model-space segment: a dimension line with zero rotation.
     */
    private void drawSegment(NormalizedVector2 start, NormalizedVector2 end, Paint paint, Canvas canvas) {
        drawDimensionLine(start, end, 0, paint, canvas);
    }

    /**
     * Draws a filled and outlined sector of radius length·scale pixels around a model point. The
     * canvas is rotated by the wall angle around that center, so startAngle and sweepAngle are
     * relative to the wall direction; save/restore keeps the rotation from reaching later draws.
     * The fill uses whatever color fillPaint last had.
     */
    private void drawArcSymbol(NormalizedVector2 point, float length, float angle, float startAngle, float sweepAngle, Paint paint, Canvas canvas) {
        float radius = length * scale;
        Vector2 center = new NormalizedVector2(toScreenX(point.x), toScreenY(point.y));
        RectF rect = new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);

        canvas.save();
        canvas.rotate(angle, center.x, center.y);

        Path path = new Path();
        path.moveTo(center.x, center.y);

        // A radial lead-in is drawn only for start angles 0, 90, 180 and 270; other starts, such
        // as 340, get none.
        if (startAngle == 0) {
            path.lineTo(center.x + radius, center.y);
        } else if (startAngle == 90) {
            path.lineTo(center.x, center.y + radius);
        } else if (startAngle == (90+90)) {
            path.lineTo(center.x - radius, center.y);
        } else if (startAngle == 270) {
            path.lineTo(center.x, center.y - radius);
        }
        // addArc begins a new contour, and the lineTo after it closes the sector back to the
        // center.
        path.addArc(rect, startAngle, sweepAngle);
        path.lineTo(center.x, center.y);
        path.close();

        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);

        canvas.restore();
    }

    /**
     * Draws left-aligned text in a band two title-heights tall at the top, indented by one text
     * height: with textSize 40, the text is 60 px high in a 120 px band starting at x = 60. The
     * text size is then set to 0.8·textSize, the label size the other helpers expect.
     */
    public void drawTitle(String title, Canvas canvas) {
        textPaint.setTextSize(textSize * 1.5f);

        RectF textRect = new RectF(textPaint.getTextSize() * 1f,
                0,
                canvas.getWidth(),
                textPaint.getTextSize() * 2f);
        Rect rect = Utils.toRect(textRect);

        Utils.drawTextLeft(title, rect, textPaint, canvas);
        textPaint.setTextSize(textSize * .8f);
    }

    /**
     * Draws one step of a walk through the walls. Step 0 draws every wall as a rectangle side by
     * side, with all fixtures. Step n ≥ 1 draws only the wall ending at outline point n, with
     * fixtures whose mode is n − 1 and dimension chains along the top and left edges. Positions
     * are computed directly in screen pixels inside the view-1 frame rather than through
     * toScreenX.
     */
    public void drawStep(Canvas canvas, int step, String title) {
        drawFrame(canvas, 1);
        Measurement outline = app.getFirstMeasure();

        // The counter shows step + 1 over the outline's point count, e.g. step 2 of 5 points reads
        // "3/5".
        String label = String.format(Locale.getDefault(), "%d/%d", step + 1, outline.countPoints());

        label = title != null ? title + " " + label : label;
        drawTitle(label, canvas);

        if (step == 0) {
            float totalLength = app.getTotalLength();
            float  wallHeight = app.wallHeight;

            // Fits at 80 percent of the tighter axis: a 1000 px square, 12.5 units of total length
            // and 2.5 of height give min(80, 400) = 80, so scale is 64 and the strip is 800 px
            // wide, starting at x = 100.
            scale = .8f * Math.min(viewWidth  / (float) Math.max(0.1, totalLength),
                                   viewHeight / (float) Math.max(0.1, wallHeight));

            float rectHeight = wallHeight * scale;

            originX = 0;
            originY = 0;
            centerX = viewWidth / 2f;
            centerY = viewHeight / 2f;

            float width = totalLength * scale;
            float left = centerX - width / 2f;

            float dx = 0;
            for (int tn = 0; tn < outline.countPoints() - 1; tn++) {
                // Wall tn's length is stored on its end point tn + 1; dx accumulates the widths so
                // each rectangle starts where the previous one ended.
                float wallLength = outline.getPoint(tn + 1).length;
                width = wallLength * scale;

                NormalizedVector2 topLeft     = new NormalizedVector2(left + dx, centerY - rectHeight / 2f);
                NormalizedVector2 topRight    = new NormalizedVector2(left + dx + width, centerY - rectHeight / 2f);
                NormalizedVector2 bottomRight = new NormalizedVector2(left + dx + width, centerY + rectHeight / 2f);
                NormalizedVector2 bottomLeft  = new NormalizedVector2(left + dx, centerY + rectHeight / 2f);

                Path path = new Path();
                path.moveTo(topLeft.x, topLeft.y);
                path.lineTo(topRight.x, topRight.y);
                path.lineTo(bottomRight.x, bottomRight.y);
                path.lineTo(bottomLeft.x, bottomLeft.y);
                path.lineTo(topLeft.x, topLeft.y);

                strokePaint.setColor(Color.BLACK);
                strokePaint.setStrokeWidth(Utils.dpToPx(1));
                canvas.drawPath(path, strokePaint);

                // Wall length goes above each rectangle, and the right-to-left point order decides
                // which side of the edge the label is pushed to. Wall height is labelled only on
                // the first rectangle.
                drawLengthLabel(0, 0, topRight, topLeft, true, outline.getPoint(1 + tn).length, canvas);

                if (tn == 0) {
                    drawLengthLabel(0, 0, topLeft, bottomLeft, true, app.wallHeight, canvas);
                }

                float bottomY = centerY + rectHeight / 2f;
                for (int i = 1; i < app.measures.size(); i++) {
                    Measurement measurement = app.measures.get(i);
                    if (measurement.mode != tn) {
                        continue;
                    }
                    PlacedItem sp0 = measurement.getPoint(0);
                    PlacedItem sp2 = measurement.getPoint(2);

                    // In a fixture's points, height is used as the distance along the wall and
                    // width as the height above the floor, so y is measured up from the bottom
                    // edge.
                    NormalizedVector2 startPoint = new NormalizedVector2(left + dx + sp0.height * scale, bottomY - sp0.width * scale);
                    NormalizedVector2   endPoint = new NormalizedVector2(left + dx + sp2.height * scale, bottomY - sp2.width * scale);
                    normalizeBounds(startPoint, endPoint);

                    // scale is passed as the wallHeight argument, so frame widths inside the
                    // fixture are 0.05 model units in pixels; state 1 draws it non-editable and
                    // opaque. ascendant is true when points 0 and 2 lie more than 0.3 units apart
                    // along the wall.
                    drawWallFixture(new NormalizedVector2(startPoint.x, startPoint.y),
                            new NormalizedVector2(endPoint.x, endPoint.y),
                            measurement.index,
                            scale,
                            1,
                            measurement.visible,
                            Math.abs(sp0.height - sp2.height) > 0.3f,
                            canvas);
                }
                dx += width;
            }
        } else {
            float totalLength = outline.getPoint(step).length;
            float  wallHeight = app.wallHeight;

            // Height gets only 60 percent of the view before the 0.7 factor, leaving room for the
            // chains: a 1000 px square, length 4 and height 2.5 give min(250, 240), so scale is
            // 168 and the rectangle is 672 px wide, starting at x = 164.
            scale = .7f * Math.min(viewWidth  / (float) Math.max(0.1, totalLength),
                                   viewHeight / (float) Math.max(0.1, wallHeight) * 0.6f);

            float width = totalLength * scale;
            float halfHeight = wallHeight * scale / 2f;

            originX = 0;
            originY = 0;
            centerX = viewWidth / 2f;
            centerY = viewHeight / 2f;

            float left = centerX - width / 2f;

            NormalizedVector2 topLeft     = new NormalizedVector2(left, centerY - halfHeight);
            NormalizedVector2 topRight    = new NormalizedVector2(left + totalLength * scale, centerY - halfHeight);
            NormalizedVector2 bottomRight = new NormalizedVector2(left + totalLength * scale, centerY + halfHeight);
            NormalizedVector2 bottomLeft  = new NormalizedVector2(left, centerY + halfHeight);

            Path path = new Path();
            path.moveTo(topLeft.x, topLeft.y);
            path.lineTo(topRight.x, topRight.y);
            path.lineTo(bottomRight.x, bottomRight.y);
            path.lineTo(bottomLeft.x, bottomLeft.y);
            path.lineTo(topLeft.x, topLeft.y);

            strokePaint.setColor(Color.BLACK);
            strokePaint.setStrokeWidth(Utils.dpToPx(1));
            canvas.drawPath(path, strokePaint);

            // Horizontal chain along the top edge, with up to two rows as in draw, but each label
            // gets an explicit length: gap = point 0 height − previous end, span = point 1 height
            // − point 0 height, and the last gap = wall length − last end. A 4-unit wall with one
            // fixture from 1.0 to 1.9 shows 1.0, 0.9 and 2.1, then 4.0 on the next row. Locked
            // measurements are skipped.
            sortWalls(true);


            {
                app.clearSelection();
                NormalizedVector2 startCorner = new NormalizedVector2(topLeft.x, topLeft.y);
                NormalizedVector2 endPoint    = new NormalizedVector2(topRight.x, topRight.y);
                int depth = 0;
                do {
                    PlacedItem selected = null;
                    NormalizedVector2 lastPoint = startCorner;
                    float maxHeight = 0;
                    for (int i = 1; i < app.measures.size(); i++) {
                        Measurement measurement = app.measures.get(i);
                        if (measurement.mode != step - 1 || measurement.locked)
                            continue;
                        PlacedItem point = measurement.getPoint(0);
                        if (point.height > maxHeight) {
                            selected = measurement.getPoint(0);
                            NormalizedVector2 start = new NormalizedVector2(topLeft.x + measurement.getPoint(0).height * scale, topLeft.y);
                            NormalizedVector2 end   = new NormalizedVector2(topLeft.x + measurement.getPoint(1).height * scale, topLeft.y);
                            drawLengthLabel(0, depth, start, lastPoint, true, measurement.getPoint(0).height - maxHeight, canvas);
                            drawLengthLabel(0, depth, end, start, true, measurement.getPoint(1).height - measurement.getPoint(0).height, canvas);
                            measurement.locked = true;
                            maxHeight = measurement.getPoint(1).height;
                            lastPoint = end;
                        }
                    }

                    if (selected == null)
                        break;
                    drawLengthLabel(0, depth, endPoint, lastPoint, true, outline.getPoint(step).length - maxHeight, canvas);
                } while (++depth < 2);

                drawLengthLabel(0, depth, endPoint, startCorner, true, outline.getPoint(step).length, canvas);
            }

            // Vertical chain up the left edge from the bottom corner, ordered by point 3's width,
            // using the widths of points 3 and 4 as heights above the floor and ending at
            // app.wallHeight. Unlike the top chain, the >= test lets a fixture that starts at
            // floor level 0, or exactly where the previous one ends, join the current row.
            sortWalls(false);

            {
                app.clearSelection();
                NormalizedVector2 startCorner = new NormalizedVector2(bottomLeft.x, bottomLeft.y);
                NormalizedVector2 endPoint    = new NormalizedVector2(topLeft.x, topLeft.y);
                int side = 0;
                do {
                    PlacedItem selected = null;
                    NormalizedVector2 lastPoint = startCorner;
                    float maxHeight = 0;
                    for (int i = 1; i < app.measures.size(); i++) {
                        Measurement measurement = app.measures.get(i);
                        if (measurement.mode != step - 1 || measurement.locked)
                            continue;
                        PlacedItem point = measurement.getPoint(3);
                        if (point.width >= maxHeight) {
                            selected = measurement.getPoint(3);
                            NormalizedVector2 start = new NormalizedVector2(bottomLeft.x, bottomLeft.y - measurement.getPoint(3).width * scale);
                            NormalizedVector2 end   = new NormalizedVector2(bottomLeft.x, bottomLeft.y - measurement.getPoint(4).width * scale);
                            drawLengthLabel(0, side, start, lastPoint, true, measurement.getPoint(3).width - maxHeight, canvas);
                            drawLengthLabel(0, side, end, start, true, measurement.getPoint(4).width - measurement.getPoint(3).width, canvas);
                            measurement.locked = true;
                            maxHeight = measurement.getPoint(4).width;
                            lastPoint = end;
                        }
                    }

                    if (selected == null)
                        break;
                    drawLengthLabel(0, side, endPoint, lastPoint, true, app.wallHeight - maxHeight, canvas);
                } while (++side < 2);
                drawLengthLabel(0, side, endPoint, startCorner, true, app.wallHeight, canvas);
            }

            // Fixtures are drawn last so they sit over the wall rectangle; placement matches step
            // 0 with a dx of 0.
            float bottomY = centerY + halfHeight;
            for (int i = 1; i < app.measures.size(); i++) {
                Measurement measurement = app.measures.get(i);
                if (measurement.mode != step - 1)
                    continue;
                PlacedItem sp0 = measurement.getPoint(0);
                PlacedItem sp2 = measurement.getPoint(2);

                NormalizedVector2 startPoint = new NormalizedVector2(left + sp0.height * scale, bottomY - sp0.width * scale);
                NormalizedVector2   endPoint = new NormalizedVector2(left + sp2.height * scale, bottomY - sp2.width * scale);
                normalizeBounds(startPoint, endPoint);

                drawWallFixture(new NormalizedVector2(startPoint.x, startPoint.y),
                        new NormalizedVector2(endPoint.x, endPoint.y),
                        measurement.index,
                        scale,
                                1,
                        measurement.visible,
                        Math.abs(sp0.height - sp2.height) > 0.3f,
                        canvas);
            }
        }
    }

    // Reorders the corners so that start holds the minimum and end the maximum coordinates
    private void normalizeBounds(NormalizedVector2 startPoint, NormalizedVector2 endPoint) {
        // Example: start (50, 20) and end (10, 80) become start (10, 20) and end (50, 80), giving
        // left < right and top < bottom. Both arguments are changed in place.
        float right  = startPoint.x > endPoint.x ? startPoint.x : endPoint.x;
        float left   = startPoint.x < endPoint.x ? startPoint.x : endPoint.x;
        float top    = startPoint.y < endPoint.y ? startPoint.y : endPoint.y;
        float bottom = startPoint.y > endPoint.y ? startPoint.y : endPoint.y;
        startPoint.set(left, top);
          endPoint.set(right, bottom);
    }

    /**
     * Plan-mode label between two points in model coordinates; length 0 makes the shown value the
     * point distance, and tn selects the wall whose largest clearance widens the offset.
     */
    private void drawWallLabel(int tn, int index, PlacedItem start, PlacedItem end, Canvas canvas) {
        drawLengthLabel(tn, index, start.getPosition2D(), end.getPosition2D(), false, 0, canvas);
    }

    /**
     * Draws a dimension: two ticks, a line parallel to start→end, and rotated text. When
     * horizontal is true, start and end must already be in screen pixels; otherwise they are model
     * coordinates converted here and pushed out by cornerOffset plus the wall's largest door
     * clearance.
     */
    private void drawLengthLabel(int tn, int index, NormalizedVector2 start, NormalizedVector2 end, boolean horizontal, float length, Canvas canvas) {
        // A length of 0 means the distance between start and end is measured instead, in the same
        // units as the points.
        NormalizedVector2 startPoint = start;
        NormalizedVector2   endPoint = end;
        if (length == 0) {
            length      = Utils.pointDistance(start, end);
        }
        // maximum widens the offset only when horizontal is false.
        float    maximum      = app.getMaxClearance(tn);
        String   message      = app.formatLength(length, 1);

        // A null formatted string skips the whole label.
        if (message == null)
            return;

        // With a text size of 40: delta = 16 is the tick half-length, d = 28.8 is the line's
        // distance from the measured edge (plus (cornerOffset + clearance)·scale in the plan), the
        // text sits ds = 24 further out, and each row index adds 48.
        float delta = textPaint.getTextSize() * .4f;
        float d = 0;
        if (!horizontal)
            d = 1.8f * delta + (app.cornerOffset + maximum) * scale;
        else
            d = 1.8f * delta;

        float ds = textPaint.getTextSize() * 0.6f;
        float dd = ds + d;
        float dl = index * textPaint.getTextSize() * 1.2f;

        // Only plan-mode points are projected; the offsets above are already in pixels, so
        // everything after this works in screen space.
        if (!horizontal) {
            startPoint = new NormalizedVector2(toScreenX(start.x), toScreenCoord(start.y, false));
            endPoint   = new NormalizedVector2(toScreenX(  end.x), toScreenCoord(  end.y, false));
        }

        NormalizedVector2 direction = new NormalizedVector2(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
        direction.normalize();

        // top2/bottom2 shift both ends out by the row offset and top/bottom by d more; ticks cross
        // the line at top and bottom with half-length delta, and the text anchor is the midpoint
        // pushed dd past the row.
        NormalizedVector2 top2    = Geometry.advance(startPoint, direction, dl, Utils.PI/2);
        NormalizedVector2 bottom2 = Geometry.advance(  endPoint, direction, dl, Utils.PI/2);
        NormalizedVector2 bottom  = Geometry.advance(bottom2, direction, d, Utils.PI/2);
        NormalizedVector2 top     = Geometry.advance(   top2, direction, d, Utils.PI/2);

        Vector2 bottomLeftArrow1  = Geometry.advance(bottom , direction,  delta, Utils.PI/2);
        Vector2 bottomLeftArrow2  = Geometry.advance(bottom , direction,  delta, -Utils.PI/2);
        Vector2 topLeftArrow1     = Geometry.advance(top, direction,  delta,  Utils.PI/2);
        Vector2 topLeftArrow2     = Geometry.advance(top, direction,  delta, -Utils.PI/2);

        NormalizedVector2 text = new NormalizedVector2((bottom2.x + top2.x) / 2f, (bottom2.y + top2.y) / 2f);
        text = Geometry.advance(text, direction, dd, Utils.PI/2);

        // Keeps text readable by flipping near-upside-down angles: 180 becomes 0 and −170 becomes
        // 10, leaving angles between −100 and 140 degrees.
        float angle = Geometry.angle(direction) * 57.295776f;
        if (angle < -100) {
            angle += 180;
        }
        if (angle > 140) {
            angle -= 180;
        }

        canvas.drawLine(bottomLeftArrow1.x, bottomLeftArrow1.y, bottomLeftArrow2.x, bottomLeftArrow2.y, strokePaint);
        canvas.drawLine(topLeftArrow1.x   ,    topLeftArrow1.y, topLeftArrow2.x   , topLeftArrow2.y   , strokePaint);
        canvas.drawLine(top.x, top.y, bottom.x, bottom.y, strokePaint);

        canvas.save();
        canvas.rotate(angle, text.x, text.y);

        // A 200 dp square around the anchor gives drawTextCentered room; the text is centered on
        // the anchor inside the rotated canvas.
        float d2 = Utils.dpToPx(100);
        RectF textRect = new RectF(text.x - d2, text.y - d2, text.x + d2, text.y + d2);
        Rect rect = Utils.toRect(textRect);
        Utils.drawTextCentered(message, rect, textPaint, canvas);

        canvas.restore();
    }

    /**
     * Model x to screen x: scale 42, centerX 150, marginX 0 and x = 1.5 give 213.
     */
    private float toScreenX(float vx) {
        return (vx - originX) * scale + centerX + marginX;
    }

    /**
     * flip mirrors around the view center (vz becomes 2·centerY − vz) before the margin is added;
     * every shown caller passes false.
     */
    private float toScreenCoord(float vy, boolean flip) {
        float vz = (vy - originY) * scale + centerY;
        if (flip)
            vz = centerY * 2f - vz;
        return vz + marginY;
    }


    /**
     * Resource dimension in pixels, as Resources.getDimension returns it.
     */
    public float getDimension(int resId) {
        return context.getResources().getDimension(resId);
    }


    /**
     * Refreshes the offset outline's ranges first, then uses its x range and z range as the
     * bounding rectangle. Each side starts at -1, so the first condition of each test holds and
     * the ranges are copied directly.
     */
    private RectF computeBounds() {
        app.getOutline().updateBounds();
        RectF  bounds = new RectF(-1, -1, -1, -1);
        Measurement outline = app.getOutline();
        Range xRange = outline.xRange;
        Range zRange = outline.zRange;
        if (bounds.left   == -1 || xRange.min < bounds.left  ) bounds.left   = xRange.min;
        if (bounds.right  == -1 || xRange.max > bounds.right ) bounds.right  = xRange.max;
        if (bounds.top    == -1 || zRange.min < bounds.top   ) bounds.top    = zRange.min;
        if (bounds.bottom == -1 || zRange.max > bounds.bottom) bounds.bottom = zRange.max;
        return bounds;
    }


    /**
     * State 2 draws at alpha 200 of 255; every other state is opaque. The RGB of color is kept.
     */
    private void setAlphaColor(Paint paint, int color, int state){
        boolean closed = state == 2;

        int alpha = 255;
        if (closed) alpha = 200;
        paint.setColor(Color.argb( alpha,
                Color.red(color),
                Color.green(color),
                Color.blue(color)));
    }

    /**
     * Public entry point for one fixture in a screen rectangle; wallHeight sets the frame width (5
     * percent of it) rather than a model height.
     */
    public void drawWallRect(RectF rect, int index, float wallHeight, int state, boolean visible, boolean ascendant, Canvas canvas) {
        drawWallFixture(new NormalizedVector2(rect.left, rect.top),
                        new NormalizedVector2(rect.right, rect.bottom),
                index, wallHeight, state, visible, ascendant, canvas);
    }

    /**
     * Draws a fixture in screen pixels between start (top-left) and end (bottom-right). State 0 is
     * editable and uses normal blending; other states use SRC, so the fill replaces the pixels
     * beneath, alpha included, instead of blending with them. The mode set here stays on fillPaint
     * after return, except where the non-editable index 0 path resets it to null.
     */
    private void drawWallFixture(NormalizedVector2 start, NormalizedVector2 end, int index, float wallHeight, int state, boolean visible, boolean ascendant, Canvas canvas) {
        boolean editable = state == 0;

        if (editable) {
            fillPaint.setXfermode(null);
        }
        else {
            fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }

        // types from 8 on are drawn as framed windows
        if (index >= 8) {
            drawWallByType(start, end, index, wallHeight, state, canvas);
            return;
        }

        float left   = start.x;
        float right  = end.x;
        float top    = start.y;
        float bottom = end.y;

        // Frame thickness is 5 percent of wallHeight, which callers pass as the scale: scale 64
        // gives size 3.2 px and size2 0.8 px.
        float size  = wallHeight * .05f;
        float size2 = size / 4f;

        strokePaint.setColor(context.getColor(R.color.dark_gray));
        strokePaint.setStrokeWidth(size * .2f);

        setAlphaColor(fillPaint, Color.WHITE, state);

        RectF outside = new RectF(left, top, right, bottom);
        canvas.drawRect(outside, fillPaint);

        float top2 = top + size;
        float height = bottom - top2;
        float right2 = right - size;
        float left2 = left + size;
        float width = right2 - left2;

        // U-shaped frame: full width across the top and size-wide posts down both sides to the
        // bottom, with no bar along the bottom.
        Path inter = new Path();
        inter.moveTo(left, top);
        inter.lineTo(right, top);
        inter.lineTo(right, bottom);
        inter.lineTo(right2, bottom);
        inter.lineTo(right2, top2);
        inter.lineTo(left2, top2);
        inter.lineTo(left2, bottom);
        inter.lineTo(left, bottom);
        inter.lineTo(left, top);

        float centerX = (left2 + right2) / 2f;
        float centerY = (top2 + bottom) / 2f;

        Path path = new Path();
        Path leftPath = new Path();
        Path rightPath = new Path();

        // Handle x position: two frame widths in from the right inner edge when ascendant,
        // otherwise from the left. Paired handles sit either side of the center or, for index 6,
        // near both inner edges.
        float middleHorizontal = 0;
        if (ascendant) {
            middleHorizontal = right2 - size * 2;
        } else {
            middleHorizontal = left2 + size * 2;
        }

        float horizontalLeft  = centerX - size * 2;
        float horizontalRight = centerX + size * 2;

        if (index == 6) {
            horizontalLeft  = left2 + size * 2;
            horizontalRight = right2 - size * 2;
        }

        RectF arc;
        RectF arcLeft;
        RectF arcRight;

        // Editable handles move 3·size, together with the panels that buildWindowPaths pulls in by
        // the same distance, so they stay on the drawn panel.
        if (editable && (index == 1 || index == 3)) {
            middleHorizontal -= size * 3;
        } else if (editable && (index == 2 || index == 4)) {
            horizontalLeft -= size * 3;
            horizontalRight += size * 3;
        } else if (editable && (index == 6)) {
            horizontalRight -= size * 3;
        }

        // Bar rectangles are 2·size2 tall, centered on centerY, and reach 12·size2 past the handle
        // point on one side.
        if (ascendant) {
            arc = new RectF(middleHorizontal - size2 * 12, centerY - size2, middleHorizontal + size2, centerY + size2);
        } else {
            arc = new RectF(middleHorizontal + size2 * 12, centerY - size2, middleHorizontal - size2, centerY + size2);
        }
        arcLeft  = new RectF(   horizontalLeft + size2, centerY - size2,    horizontalLeft - size2 * 12, centerY + size2);
        arcRight = new RectF(  horizontalRight - size2, centerY - size2,   horizontalRight + size2 * 12, centerY + size2);

        // A hidden fixture gets no handles: drawDoorPath treats a center of 0 as no handle and a
        // null rectangle as no bar.
        if (!visible) {
            horizontalLeft = 0;
            middleHorizontal = 0;
            horizontalRight = 0;
            arc = null;
            arcLeft = null;
            arcRight = null;
        }

        buildWindowPaths(index, editable, path, leftPath, rightPath, left2, top2, right2, bottom, size);

        // In edit mode the whole rectangle is painted dark gray first, so after the white frame
        // goes on top the inner area stays gray except where panels are drawn.
        if (editable) {
            fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            fillPaint.setStrokeWidth(Utils.dpToPx(1));
            fillPaint.setColor(context.getColor(R.color.dark_gray));
            canvas.drawRect(outside, fillPaint);
            fillPaint.setStyle(Paint.Style.FILL);
        }

        setAlphaColor(fillPaint, Color.WHITE, state);
        canvas.drawPath(inter, fillPaint);
        canvas.drawPath(inter, strokePaint);

        // State 2 with index 1 or 3 draws the handle as a flat ellipse and thins the bar.
        boolean opening = false;

        if ((state == 2) && (index == 1 || index == 3))
            opening = true;

        float doorStroke = size * 1f;

        // Non-editable index 0 clears its inner area: SRC_IN with a fully transparent source gives
        // a result alpha of zero over the path, leaving those pixels transparent; the mode is
        // reset to null afterwards.
        if (index == 0) {
            if (!editable) {
                // clear the opening with fully transparent white
                fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                fillPaint.setColor(0x00FFFFFF);
                drawDoorPath(path, 0, 0, 0, null, opening, canvas);
                fillPaint.setXfermode(null);
            }
        } else if (index == 1) {
            drawDoorPath(path, middleHorizontal, centerY, doorStroke, arc, opening, canvas);
        } else if (index == 2) {
            drawDoorPath(leftPath , horizontalLeft ,  centerY, doorStroke, arcLeft, opening, canvas);
            drawDoorPath(rightPath, horizontalRight, centerY, doorStroke, arcRight, opening, canvas);
        } else if (index == 3) {
            drawDoorPath(path, middleHorizontal, centerY, doorStroke, null, opening, canvas);
        } else if (index == 4) {
            drawDoorPath(leftPath , horizontalLeft ,  centerY, doorStroke, null, opening, canvas);
            drawDoorPath(rightPath, horizontalRight, centerY, doorStroke, null, opening, canvas);
        } else if (index == 5) {
            drawDoorPath(path, 0, 0, doorStroke, null, opening, canvas);

            // Four vertical lines, the first one frame width in from the left inner edge and the
            // rest a quarter of the inner width apart, running from one frame width below the top
            // down to the bottom.
            for (int tn = 0; tn < 4; tn++) {
                float x = left2 + size + tn * width / 4f;
                canvas.drawLine(x,
                                top2  + size,
                                x,
                                  bottom, strokePaint);
            }
        } else if (index == 6) {
            drawDoorPath(leftPath , horizontalLeft ,  centerY, doorStroke, null, opening, canvas);
            drawDoorPath(rightPath, horizontalRight, centerY, doorStroke, null, opening, canvas);
        } else if (index == 7) {
            drawDoorPath(path, 0, 0, doorStroke, null, opening, canvas);

            // Ten horizontal lines a tenth of the inner height apart, starting one frame width
            // below the top and inset one frame width from each side.
            for (int tn = 0; tn < 10; tn++) {
                float y = tn * height / 10f + (top2 + size);
                canvas.drawLine(left2 + size,
                                y,
                                right2 - size,
                                y, strokePaint);
            }
        }
    }

    /**
     * Fills path with the whole inner pane and leftPath/rightPath with its halves split at
     * centerX. Only editable mode reshapes them: 1 and 2 become trapezoids whose inner edge moves
     * in by move and reaches move beyond top and bottom, 3 and 4 only narrow, and 6 shifts the
     * right pane left by move. The Path objects are filled in place for drawWallFixture.
     */
    private void buildWindowPaths(int index, boolean editable, Path path, Path leftPath, Path rightPath, float left, float top, float right, float bottom, float size) {
        float centerX = (left + right) / 2f;

        path.moveTo(left, top);
        path.lineTo(right, top);
        path.lineTo(right, bottom);
        path.lineTo(left, bottom);
        path.lineTo(left, top);

        leftPath.moveTo(left, top);
        leftPath.lineTo(centerX, top);
        leftPath.lineTo(centerX, bottom);
        leftPath.lineTo(left, bottom);
        leftPath.lineTo(left, top);

        rightPath.moveTo(centerX, top);
        rightPath.lineTo(right, top);
        rightPath.lineTo(right, bottom);
        rightPath.lineTo(centerX, bottom);
        rightPath.lineTo(centerX, top);

        // move is three frame widths, e.g. 9.6 px when size is 3.2.
        float move = 3 * size;

        if (editable) {
            if (index == 1) {
                path.reset();
                path.moveTo(left, top);
                path.lineTo(right - move,  top - move);
                path.lineTo(right - move,  bottom + move);
                path.lineTo(left, bottom);
                path.lineTo(left, top);
            } else if (index == 2) {
                leftPath.reset();
                leftPath.moveTo(left, top);
                leftPath.lineTo(centerX - move,  top - move);
                leftPath.lineTo(centerX - move,  bottom + move);
                leftPath.lineTo(left, bottom);
                leftPath.lineTo(left, top);

                rightPath.reset();
                rightPath.moveTo(centerX + move,  top - move);
                rightPath.lineTo(right, top);
                rightPath.lineTo(right, bottom);
                rightPath.lineTo(centerX + move,  bottom + move);
                rightPath.lineTo(centerX + move,  top - move);
            } else if (index == 3) {
                path.reset();
                path.moveTo(left, top);
                path.lineTo(right - move, top);
                path.lineTo(right - move, bottom);
                path.lineTo(left, bottom);
                path.lineTo(left, top);
            } else if (index == 4) {
                leftPath.reset();
                leftPath.moveTo(left, top);
                leftPath.lineTo(centerX - move, top);
                leftPath.lineTo(centerX - move, bottom);
                leftPath.lineTo(left, bottom);
                leftPath.lineTo(left, top);

                rightPath.reset();
                rightPath.moveTo(centerX + move, top);
                rightPath.lineTo(right, top);
                rightPath.lineTo(right, bottom);
                rightPath.lineTo(centerX + move, bottom);
                rightPath.lineTo(centerX + move, top);
            } else if (index == 6) {
                rightPath.reset();
                rightPath.moveTo(centerX - move, top);
                rightPath.lineTo(right - move, top);
                rightPath.lineTo(right - move, bottom);
                rightPath.lineTo(centerX - move, bottom);
                rightPath.lineTo(centerX - move, top);
            }

        }
    }


    /**
     * Screen y without mirroring, for points in plan model coordinates.
     */
    private float toScreenY(float vy) {
        return toScreenCoord(vy, false);
    }

    /**
     * Resolves a color resource through the stored context.
     */
    private int getColor(int resourceId) {
        return context.getColor(resourceId);
    }


    /**
     * Non-editable drawing for indices 8 and up: a white rectangle with outer and inner frame
     * outlines, then one or two white-and-blue boxes chosen by type inside the frame. Editable
     * fixtures go to drawWindowByType instead, and types outside 8 to 14 get only the frame.
     */
    private void drawWallByType(NormalizedVector2 start, NormalizedVector2 end, int type, float wallHeight, int state, Canvas canvas) {
        boolean editable = state == 0;

        if (editable) {
            drawWindowByType(start, end, type, wallHeight, canvas);
            return;
        }

        float left   = start.x;
        float right  = end.x;
        float top    = start.y;
        float bottom = end.y;
        RectF mainRect = new RectF(left, top, right, bottom);
        float frame = 0.05f * wallHeight;
        strokePaint.setColor(context.getColor(R.color.dark_gray));
        strokePaint.setStrokeWidth(frame * .2f);

        RectF interRect = new RectF(mainRect);
        interRect.inset(frame, frame);

        setAlphaColor(fillPaint, Color.WHITE, state);
        canvas.drawRect(mainRect, fillPaint);

        canvas.drawRect(mainRect, strokePaint);
        canvas.drawRect(interRect, strokePaint);


        // The boxes below are laid out in the inner area; leftRect/rightRect split it at its
        // vertical center line and topRect/botRect at its horizontal one.
        left   += frame;
        top    += frame;
        right  -= frame;
        bottom -= frame;

        float centerX = (left + right) / 2f;
        float centerY = (top + bottom) / 2f;

        RectF leftRect  = new RectF(left, top, centerX, bottom);
        RectF rightRect = new RectF(centerX, top, right, bottom);

        RectF topRect = new RectF(left, top, right, centerY);
        RectF botRect = new RectF(left, centerY, right, bottom);

        // 8 boxes the whole rectangle; 9, 13 and 14 box the inner area; 10 and 11 box the left and
        // right halves; 12 boxes the top and bottom halves.
        if (type == 8) {
            drawBox(mainRect, frame, state, canvas);

        } else if (type == 9) {
            drawBox(interRect, frame, state, canvas);

        } else if (type == 10) {
            drawBox(leftRect, frame, state, canvas);
            drawBox(rightRect, frame, state, canvas);

        } else if (type == 11) {
            drawBox(leftRect, frame, state, canvas);
            drawBox(rightRect, frame, state, canvas);

        } else if (type == 12) {
            drawBox(topRect, frame, state, canvas);
            drawBox(botRect, frame, state, canvas);

        } else if (type == 13) {
            drawBox(interRect, frame, state, canvas);

        } else if (type == 14) {
            drawBox(interRect, frame, state, canvas);

        }
    }

    /**
     * Editable drawing for indices 8 and up: a white rectangle with a dark-gray inner area, then
     * white panes with blue centers built from paths. Types 9 to 14 reshape their panes by dd =
     * 3·frame or translate = 6·frame before drawing.
     */
    private void drawWindowByType(NormalizedVector2 start, NormalizedVector2 end, int type, float wallHeight, Canvas canvas) {
        float left   = start.x;
        float right  = end.x;
        float top    = start.y;
        float bottom = end.y;

        RectF mainRect = new RectF(left, top, right, bottom);

        float frame = 0.05f * wallHeight;

        strokePaint.setColor(context.getColor(R.color.dark_gray));
        strokePaint.setStrokeWidth(Utils.dpToPx(1));

        RectF interRect = new RectF(mainRect);
        interRect.inset(frame, frame);

        fillPaint.setColor(Color.WHITE);
        canvas.drawRect(mainRect, fillPaint);

        // FILL_AND_STROKE with a 1 dp stroke paints slightly past the inner area's edge; the style
        // returns to FILL so later fills are not stroked.
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setStrokeWidth(Utils.dpToPx(1));
        fillPaint.setColor(context.getColor(R.color.dark_gray));
        canvas.drawRect(interRect, fillPaint);

        fillPaint.setStyle(Paint.Style.FILL);

        canvas.drawRect(mainRect, strokePaint);
        canvas.drawRect(interRect, strokePaint);

        Path path = new Path();
        path.moveTo(left, top);
        path.lineTo(right, top);
        path.lineTo(right, bottom);
        path.lineTo(left, bottom);
        path.lineTo(left, top);

        // The center is taken before the inset, which does not move it because the inset is equal
        // on both sides.
        float centerX = (left + right) / 2f;
        float centerY = (top + bottom) / 2f;

        left   += frame;
        right  -= frame;
        top    += frame;
        bottom -= frame;

        Path interPath = new Path();
        interPath.moveTo(left, top);
        interPath.lineTo(right, top);
        interPath.lineTo(right, bottom);
        interPath.lineTo(left, bottom);
        interPath.lineTo(left, top);

        Path leftPath = new Path();
        leftPath.moveTo(left, top);
        leftPath.lineTo(centerX, top);
        leftPath.lineTo(centerX, bottom);
        leftPath.lineTo(left, bottom);
        leftPath.lineTo(left, top);

        Path rightPath = new Path();
        rightPath.moveTo(centerX, top);
        rightPath.lineTo(right, top);
        rightPath.lineTo(right, bottom);
        rightPath.lineTo(centerX, bottom);
        rightPath.lineTo(centerX, top);

        Path topPath = new Path();
        topPath.moveTo(left, top);
        topPath.lineTo(right, top);
        topPath.lineTo(right, centerY);
        topPath.lineTo(left, centerY);
        topPath.lineTo(left, top);

        Path botPath = new Path();
        botPath.moveTo(left, centerY);
        botPath.lineTo(right, centerY);
        botPath.lineTo(right, bottom);
        botPath.lineTo(left, bottom);
        botPath.lineTo(left, centerY);

        float dd = frame * 3;
        float translate = 6 * frame;

        if (type == 9) {
            interPath.reset();
            interPath.moveTo(left, top);
            interPath.lineTo(right - translate, top - dd);
            interPath.lineTo(right - translate, bottom + dd);
            interPath.lineTo(left, bottom);
            interPath.lineTo(left, top);
        } else if (type == 10) {
            leftPath.reset();
            leftPath.moveTo(left, top);
            leftPath.lineTo(centerX - dd, top - dd);
            leftPath.lineTo(centerX - dd, bottom + dd);
            leftPath.lineTo(left, bottom);
            leftPath.lineTo(left, top);

            rightPath.reset();
            rightPath.moveTo(centerX + dd, top - dd);
            rightPath.lineTo(right, top);
            rightPath.lineTo(right, bottom);
            rightPath.lineTo(centerX + dd, bottom + dd);
            rightPath.lineTo(centerX + dd, top - dd);
        } else if (type == 11) {
            rightPath.reset();
            rightPath.moveTo(centerX - translate, top);
            rightPath.lineTo(right - translate, top);
            rightPath.lineTo(right - translate, bottom);
            rightPath.lineTo(centerX - translate, bottom);
            rightPath.lineTo(centerX - translate, top);
        } else if (type == 12) {
            topPath.reset();
            topPath.moveTo(left, top);
            topPath.lineTo(right, top);
            topPath.lineTo(right, centerY);
            topPath.lineTo(left, centerY);
            topPath.lineTo(left, top);

            botPath.reset();
            botPath.moveTo(left, centerY - translate);
            botPath.lineTo(right, centerY - translate);
            botPath.lineTo(right, bottom - translate);
            botPath.lineTo(left, bottom - translate);
            botPath.lineTo(left, centerY - translate);
        } else if (type == 13) {
            interPath.reset();
            interPath.moveTo(left, top);
            interPath.lineTo(right, top);
            interPath.lineTo(right + dd, bottom - translate);
            interPath.lineTo(left - dd, bottom - translate);
            interPath.lineTo(left, top);
        } else if (type == 14) {
            interPath.reset();
            interPath.moveTo(left - dd, top + translate);
            interPath.lineTo(right + dd, top + translate);
            interPath.lineTo(right, bottom);
            interPath.lineTo(left, bottom);
            interPath.lineTo(left - dd, top + translate);
        }

        // Blue-pane scale factors come from the inner width: dx 100 and frame 3.2 give scaleY =
        // (100 − 12.8)/100 = 0.872, and types 10 and 11 get a narrower horizontal factor of (100 −
        // 25.6)/100 = 0.744. The vertical factor is also derived from the width.
        float dx = (right - left);
        float scaleY = (dx - 4 * frame) / dx;
        float factor = scaleY;
        if (type == 10 || type == 11) {
            factor = (dx - frame * 8) / dx;
        }

        // Type 8 draws the outer rectangle path with no inset; the other types draw their reshaped
        // inner panes.
        if (type == 8) {
            drawScaledPath(path, factor, scaleY, canvas);
        } else if (type == 9) {
            drawScaledPath(interPath, factor, scaleY, canvas);
        } else if (type == 10) {
            drawScaledPath(leftPath, factor, scaleY, canvas);
            drawScaledPath(rightPath, factor, scaleY, canvas);
        } else if (type == 11) {
            drawScaledPath(leftPath, factor, scaleY, canvas);
            drawScaledPath(rightPath, factor, scaleY, canvas);
        } else if (type == 12) {
            drawScaledPath(topPath, factor, scaleY, canvas);
            drawScaledPath(botPath, factor, scaleY, canvas);
        } else if (type == 13) {
            drawScaledPath(interPath, factor, scaleY, canvas);
        } else if (type == 14) {
            drawScaledPath(interPath, factor, scaleY, canvas);
        }

    }


    /**
     * White pane, then a blue pane inset by frame. Both take the state alpha.
     */
    private void drawBox(RectF inter, float frame, int state, Canvas canvas) {
        setAlphaColor(fillPaint, Color.WHITE, state);
        canvas.drawRect(inter, fillPaint);
        canvas.drawRect(inter, strokePaint);

        // The blue pane is inset by frame on each side: a 60 px box with frame 3.2 gets a 53.6 px
        // pane.
        RectF open = new RectF(inter);
        open.inset(frame, frame);
        setAlphaColor(fillPaint, context.getColor(R.color.window_blue), state);
        canvas.drawRect(open, fillPaint);
        canvas.drawRect(open, strokePaint);
    }

    /**
     * Draws path as a white pane, then a copy scaled about the center of its exact bounds and
     * filled window blue, so the blue sits centered inside whatever shape the path has; factors
     * below 1 shrink the copy.
     */
    private void drawScaledPath(Path path, float scaleX, float scaleY, Canvas canvas) {

        fillPaint.setColor(Color.WHITE);
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);

        Path open = new Path(path);
        Matrix matrix = new Matrix();

        RectF  bounds = new RectF();
        open.computeBounds(bounds, true);
        matrix.setScale(scaleX, scaleY, bounds.centerX(), bounds.centerY());
        open.transform(matrix);

        fillPaint.setColor(context.getColor(R.color.window_blue));
        canvas.drawPath(open, fillPaint);
        canvas.drawPath(open, strokePaint);
    }

    /**
     * Draws a pane with fillPaint and strokePaint, then an optional handle and bar. A center of 0
     * means no handle, and when opening is set the arc rectangle is inset in place, so the
     * caller's RectF changes.
     */
    private void drawDoorPath(Path path, float center, float middleVertical, float doorStroke, RectF arc, boolean opening, Canvas canvas) {
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);

        if (center != 0) {
            if (opening) {
                // The opening handle is an ellipse 2·doorStroke wide and doorStroke tall;
                // otherwise the handle is a circle of radius doorStroke.
                float ellipseHeight = doorStroke * 0.5f;
                RectF ellipse = new RectF(center - doorStroke, middleVertical - ellipseHeight,
                                          center + doorStroke, middleVertical + ellipseHeight);
                canvas.drawOval(ellipse, strokePaint);
            } else {
                canvas.drawCircle(center, middleVertical, doorStroke, strokePaint);
            }
        }

        if (arc != null) {
            if (opening) {
                // Insetting by a quarter of the height at top and bottom halves the bar's height.
                arc.inset(0, arc.height() / 4f);
            }
            canvas.drawRect(arc, fillPaint);
            canvas.drawRect(arc, strokePaint);
        }
    }

    /**
     * Draws every wall's fixtures side by side across the full canvas width over a wall-colored
     * background, without wall outlines or labels. scale makes the total wall length fill the
     * width: 12.5 units on a 1000 px canvas give 80 px per unit.
     */
    public void drawOverview(Canvas canvas) {
        Measurement outline = app.getFirstMeasure();

        float totalLength = 0;
        // Sums wall lengths from point 1 on, matching how each wall's length is stored on its end
        // point; with fewer than two points no wall is drawn.
        for (int tn = 1; tn < outline.countPoints(); tn++) {
            totalLength += outline.getPoint(tn).length;
        }

        strokePaint.setStrokeWidth(Utils.dpToPx(1));
        scale = canvas.getWidth()/totalLength;
        RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        fillPaint.setColor(context.getColor(R.color.background_wall));
        canvas.drawRect(rect, fillPaint);

        float dx = 0;
        for (int tn = 0; tn < outline.countPoints()-1; tn++) {
            float dWidth = outline.getPoint(1 + tn).length * scale;

            for (int i = 1; i < app.measures.size(); i++) {
                Measurement measurement = app.measures.get(i);
                if (measurement.mode != tn) {
                    continue;
                }
                PlacedItem sp0 = measurement.getPoint(0);
                PlacedItem sp2 = measurement.getPoint(2);
                // Fixture y is measured up from the canvas bottom and x from the running wall
                // offset dx; the normalized points go straight to drawWallFixture without copies.
                NormalizedVector2 startPoint = new NormalizedVector2(sp0.height * scale + dx, canvas.getHeight() - sp0.width * scale);
                NormalizedVector2   endPoint = new NormalizedVector2(sp2.height * scale + dx, canvas.getHeight() - sp2.width * scale);
                normalizeBounds(startPoint, endPoint);

                drawWallFixture(startPoint,
                                endPoint,
                        measurement.index,
                        scale,
                        1,
                        measurement.visible,
                        Math.abs(sp0.height - sp2.height) > 0.3f,
                        canvas);
            }

            dx += dWidth;
        }
    }
}
