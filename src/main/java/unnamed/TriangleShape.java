/*
 * Holds three mutable PointF positions named start, control and end.
 */
package unnamed;

import android.graphics.PointF;

public class TriangleShape {
    /**
     * Getters return these same objects, so changing a returned point changes the shape.
     */
    private final PointF start;
    private final PointF control;
    private final PointF end;

    public TriangleShape() {
        this.start = new PointF();
        this.control = new PointF();
        this.end = new PointF();
    }

    public PointF getStart() {
        return this.start;
    }

    public PointF getControl() {
        return this.control;
    }

    public PointF getEnd() {
        return this.end;
    }

    public void setStart(float x, float y) {
        // Setters overwrite coordinates in place, so points taken earlier from the getters see the
        // new values.
        this.start.set(x, y);
    }

    public void setControl(float x, float y) {
        this.control.set(x, y);
    }

    public void setEnd(float x, float y) {
        this.end.set(x, y);
    }

    @Override
    public String toString() {
        return String.format(
                "",
                end.x, end.y,
                start.x, start.y,
                control.x, control.y
        );
    }

    public TriangleShape(PointF start, PointF control, PointF end) {
        // Keeps the given points without copying, so the shape and the caller share them.
        this.start = start;
        this.control = control;
        this.end = end;
    }
}
