/*
 * Records a path as a list of lines plus a parallel list of drawing commands, while tracking the
 * current pen position and heading. lineTo appends a LineSegment to lines and an ArcSegment to
 * commands, first turning the heading through rotateTo. applyToPath replays only the lines into an
 * android Path under a Matrix. reset clears both lists and restarts at (0, startY).
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.ArrayList;

public final class PathBuilder {
    public final ArrayList commands;
    public final ArrayList lines = new ArrayList();

    public float lastX;
    public float lastY;
    public float startY;

    /**
     * Heading in degrees; reset starts it at startAngle, and each lineTo leaves it at the
     * segment's angle plus 270.
     */
    public float currentAngle;

    public float endAngle;

    public PathBuilder() {
        this.commands = new ArrayList();
        this.reset(0.0f, 270.0f, 0.0f);
    }

    public final void applyToPath(Matrix m, Path path) {
        ArrayList list = this.lines;
        int size = list.size();
        int i = 0;
        while (i < size) {
            PathNode node = (PathNode) list.get(i);
            node.apply(m, path);
            ++i;
        }
    }

    public final void rotateTo(float targetAngle) {
        float current = this.currentAngle;
        if (current != targetAngle) {
            // Clockwise difference in the range 0 to 360: going from 350 to 10 gives (10 - 350 +
            // 360) % 360 = 20.
            float delta = (targetAngle - current + 360.0f) % 360.0f;
            // turns of more than half a circle are not recorded
            if (delta > 180.0f) {
                return;
            }
            float x = this.lastX;
            float y = this.lastY;
            // Both coordinate pairs of the rotation are the current point.
            RotationOp op = new RotationOp(x, y, x, y);
            op.startAngle = this.currentAngle;
            op.sweepAngle = delta;
            PathCommand cmd = new PathCommand(op);
            this.commands.add(cmd);
            this.currentAngle = targetAngle;
        }
    }

    public final void lineTo(float endX, float endY) {
        LineSegment line = new LineSegment();

        line.x = endX;

        line.y = endY;
        this.lines.add(line);
        ArcSegment arc = new ArcSegment(line, this.lastX, this.lastY);
        // Start and end angles are equal, so the heading turns before the arc and the arc itself
        // leaves it unchanged.
        float startAngle = arc.getAngle() + 270.0f;
        float endAngle = arc.getAngle() + 270.0f;
        this.rotateTo(startAngle);
        this.commands.add(arc);
        this.currentAngle = endAngle;
        this.lastX = endX;
        this.lastY = endY;
    }

    public final void reset(float startY, float startAngle, float sweep) {
        this.startY = startY;
        this.lastX = 0.0f;
        this.lastY = startY;
        this.currentAngle = startAngle;

        // endAngle is start plus sweep, reduced mod 360: 270 + 180 gives 90. The constructor
        // passes 270 and 0, so it starts at 270.
        float norm = (startAngle + sweep) % 360.0f;
        this.endAngle = norm;
        ArrayList l1 = this.lines;
        l1.clear();
        ArrayList l2 = this.commands;
        l2.clear();
    }
}
