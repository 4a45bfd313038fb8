/*
 * ScanPoint that carries a third value, depth, and offers a proximity check and a halfway blend
 * that returns a new point.
 */
package unnamed;

public final class SubdivisionPoint extends ScanPoint {
    /**
     * Third value, set once in the constructor.
     */
    private final float depth;

    SubdivisionPoint(float x, float y, float depth) {
        super(x, y);
        this.depth = depth;
    }

    boolean isWithin(float x, float y, float depth) {
        if (Math.abs(y - this.getY()) <= x && Math.abs(depth - this.getX()) <= x) {
            float difference = Math.abs(x - this.depth);
            return difference <= 1.0F || difference <= this.depth;
        }
        return false;
    }

    SubdivisionPoint blend(float x, float y, float depth) {
        return new SubdivisionPoint((this.getX() + y) / 2.0F, (this.getY() + x) / 2.0F,
                (this.depth + depth) / 2.0F);
    }
}
