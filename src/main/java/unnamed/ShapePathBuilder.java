/*
 * Builds the outline of a rectangle as a Path from four corner shapes and four straight edges,
 * taking corner sizes and treatments from a w11 shape. buildPath first places each corner in the
 * rectangle with a translate-and-rotate matrix, then walks the corners clockwise, joining each to
 * the next with an edge, and may report each piece to a listener. Edges that overlap a corner are
 * gathered in a separate path and unioned in at the end. The arrays and paths are reused scratch
 * state, so one instance must not run two builds at once.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;

import java.util.ArrayList;
import java.util.BitSet;

public final class ShapePathBuilder {
    /**
     * Indexes 0 to 3 stand for the corners at right-top, right-bottom, left-bottom and left-top,
     * the order buildPath uses.
     */
    public final f21[] cornerShapes = new f21[4];
    public final Matrix[] cornerTransforms = new Matrix[4];
    public final Matrix[] edgeTransforms = new Matrix[4];
    public final PointF anchor = new PointF();
    public final Path overlapPath = new Path();
    public final Path boundsPath = new Path();
    public final f21 edgeShape = new f21();
    public final float[] point = new float[2];
    public final float[] otherPoint = new float[2];
    public final Path edgePath = new Path();
    public final Path cornerPath = new Path();
    /**
     * Always true as set in the constructor, so the overlap test in buildPath always runs.
     */
    public final boolean checkEdgeOverlap;

    public ShapePathBuilder() {
        checkEdgeOverlap = true;
        for (int i = 0; i < 4; i++) {
            this.cornerShapes[i] = new f21();
            this.cornerTransforms[i] = new Matrix();
            this.edgeTransforms[i] = new Matrix();
        }
    }

    // The main thread reuses one shared instance; other threads get a fresh one.
    public static ShapePathBuilder getInstance() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            return x11.a;
        }
        return new ShapePathBuilder();
    }

    public final void buildPath(w11 shape, float[] cornerSizes, float interpolation, RectF bounds, h50 listener, Path path) {
        // The caller's path is cleared first, so anything it held is lost.
        path.rewind();
        Path overlapPath = this.overlapPath;
        overlapPath.rewind();
        Path boundsPath = this.boundsPath;
        boundsPath.rewind();
        boundsPath.addRect(bounds, Path.Direction.CW);
        float[] point = this.point;
        Matrix[] cornerTransforms = this.cornerTransforms;
        Matrix[] edgeTransforms = this.edgeTransforms;
        f21[] cornerShapes = this.cornerShapes;
        for (int i = 0; i < 4; i++) {
            tn cornerSize;
            if (cornerSizes == null) {
                // Explicit cornerSizes override the shape: entry i becomes a fixed size through
                // ri, otherwise shape.f, g, h or e is used for corners 0 to 3.
                cornerSize = i != 1 ? i != 2 ? i != 3 ? shape.f : shape.e : shape.h : shape.g;
            } else {
                cornerSize = new ri(cornerSizes[i]);
            }
            u90 treatment;
            if (i != 1) {
                treatment = i != 2 ? i != 3 ? shape.b : shape.a : shape.d;
            } else {
                treatment = shape.c;
            }
            f21 corner = cornerShapes[i];
            treatment.getClass();
            treatment.x(corner, interpolation, cornerSize.a(bounds));
            int next = i + 1;
            // Rotation is (i + 1) % 4 * 90, so corners 0, 1, 2, 3 get 90, 180, 270 and 0 degrees
            // to match their anchors.
            float angle = next % 4 * 90;
            cornerTransforms[i].reset();
            PointF anchor = this.anchor;
            if (i != 1) {
                if (i != 2) {
                    if (i != 3) {
                        anchor.set(bounds.right, bounds.top);
                    } else {
                        anchor.set(bounds.left, bounds.top);
                    }
                } else {
                    anchor.set(bounds.left, bounds.bottom);
                }
            } else {
                anchor.set(bounds.right, bounds.bottom);
            }
            cornerTransforms[i].setTranslate(anchor.x, anchor.y);
            cornerTransforms[i].preRotate(angle);
            f21 cornerEnd = cornerShapes[i];
            point[0] = cornerEnd.b;
            point[1] = cornerEnd.c;
            cornerTransforms[i].mapPoints(point);
            edgeTransforms[i].reset();
            // Each edge transform starts where its corner ends, with the same rotation, so the
            // edge is drawn from the corner's end point.
            edgeTransforms[i].setTranslate(point[0], point[1]);
            edgeTransforms[i].preRotate(angle);
        }
        for (int i = 0; i < 4; i++) {
            f21 corner = cornerShapes[i];
            corner.getClass();
            point[0] = 0.0f;
            point[1] = corner.a;
            cornerTransforms[i].mapPoints(point);
            // Only the first corner starts a new contour; the rest join with a line from the
            // previous edge.
            if (i == 0) {
                path.moveTo(point[0], point[1]);
            } else {
                path.lineTo(point[0], point[1]);
            }
            cornerShapes[i].b(cornerTransforms[i], path);
            if (listener != null) {
                f21 cornerShape = cornerShapes[i];
                Matrix transform = cornerTransforms[i];
                wi0 drawable = (wi0) listener.c;
                BitSet bitSet = drawable.g;
                cornerShape.getClass();
                bitSet.set(i, false);
                e21[] cornerEntries = drawable.e;
                cornerShape.a(cornerShape.e);
                // Matrix and operation list are copied because this builder reuses its shapes and
                // matrices on the next call.
                Matrix transformCopy = new Matrix(transform);
                ArrayList operations = new ArrayList(cornerShape.g);
                cornerEntries[i] = new z11(operations, transformCopy);
            }
            int next = (i + 1) % 4;
            f21 current = cornerShapes[i];
            point[0] = current.b;
            point[1] = current.c;
            cornerTransforms[i].mapPoints(point);
            f21 following = cornerShapes[next];
            following.getClass();
            float[] otherPoint = this.otherPoint;
            otherPoint[0] = 0.0f;
            otherPoint[1] = following.a;
            cornerTransforms[next].mapPoints(otherPoint);
            // The edge spans from this corner's end to the next corner's start, shortened by 0.001
            // and never negative, e.g. ends 80 apart give 79.999.
            float edgeLength = Math.max((float) Math.hypot(point[0] - otherPoint[0], point[1] - otherPoint[1]) - 0.001f, 0.0f);
            f21 currentEnd = cornerShapes[i];
            point[0] = currentEnd.b;
            point[1] = currentEnd.c;
            cornerTransforms[i].mapPoints(point);
            if (i != 1 && i != 3) {
                Math.abs(bounds.centerY() - point[1]);
            } else {
                Math.abs(bounds.centerX() - point[0]);
            }
            f21 edgeShape = this.edgeShape;
            edgeShape.d(0.0f, 270.0f, 0.0f);
            (i != 1 ? i != 2 ? i != 3 ? shape.j : shape.i : shape.l : shape.k).getClass();
            edgeShape.c(edgeLength, 0.0f);
            Path edgePath = this.edgePath;
            edgePath.reset();
            edgeShape.b(edgeTransforms[i], edgePath);
            // overlapsCorner replaces edgePath with its intersection, and the second check runs on
            // that result.
            if (this.checkEdgeOverlap && (overlapsCorner(edgePath, i) || overlapsCorner(edgePath, next))) {
                // An overlapping edge goes into overlapPath instead of path and is unioned in
                // after both paths close.
                edgePath.op(edgePath, boundsPath, Path.Op.DIFFERENCE);
                point[0] = 0.0f;
                point[1] = edgeShape.a;
                edgeTransforms[i].mapPoints(point);
                overlapPath.moveTo(point[0], point[1]);
                edgeShape.b(edgeTransforms[i], overlapPath);
            } else {
                edgeShape.b(edgeTransforms[i], path);
            }
            if (listener != null) {
                Matrix transform = edgeTransforms[i];
                wi0 drawable = (wi0) listener.c;
                // Edges use bits 4 to 7 of drawable.g, after the four corner bits.
                drawable.g.set(i + 4, false);
                e21[] edgeEntries = drawable.f;
                edgeShape.a(edgeShape.e);
                Matrix transformCopy = new Matrix(transform);
                ArrayList operations = new ArrayList(edgeShape.g);
                edgeEntries[i] = new z11(operations, transformCopy);
            }
        }
        path.close();
        overlapPath.close();
        if (!overlapPath.isEmpty()) {
            path.op(overlapPath, Path.Op.UNION);
        }
    }

    /**
     * Replaces path with its intersection with corner i's outline and returns true when that
     * intersection has non-empty bounds; callers lose their original path.
     */
    public final boolean overlapsCorner(Path path, int i) {
        Path cornerPath = this.cornerPath;
        cornerPath.reset();
        this.cornerShapes[i].b(this.cornerTransforms[i], cornerPath);
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        cornerPath.computeBounds(rectF, true);
        path.op(cornerPath, Path.Op.INTERSECT);
        path.computeBounds(rectF, true);
        return !rectF.isEmpty() || (rectF.width() > 1.0f && rectF.height() > 1.0f);
    }
}
