/*
 * Keyframe for a moving point that copies another keyframe's values, interpolators and frames.
 * When the start and end points differ, it builds a Path between them using that keyframe's two
 * control points. getPath returns the Path.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;

public class PathSegment extends AnimationKeyframe<PointF> {

    private final AnimationKeyframe<PointF> keyframe;

    private Path path;

    public PathSegment(AnimationComposition composition, AnimationKeyframe<PointF> keyframe) {
        super(composition, keyframe.startValue, keyframe.endValue, keyframe.interpolator, keyframe.xInterpolator,
                keyframe.yInterpolator, keyframe.startFrame, keyframe.endFrame);
        this.keyframe = keyframe;
        this.updatePath();
    }

    /**
     * Leaves path as it was when either end is null or both ends are equal. On the first build
     * that means null, so callers of getPath must handle null.
     */
    public void updatePath() {
        // A path is only built between two distinct points.
        boolean pointsEqual = (this.endValue != null && this.startValue != null &&
                ((PointF) this.startValue).equals(((PointF) this.endValue).x, ((PointF) this.endValue).y));
        if (this.startValue != null && this.endValue != null && !pointsEqual) {
            PointF keyframeA = (PointF) this.startValue;
            PointF keyframeB = (PointF) this.endValue;
            // The control points are read from the wrapped keyframe because the super constructor
            // does not receive them.
            this.path = PathFactory.createPath(keyframeA, keyframeB, this.keyframe.controlPoint1,
                    this.keyframe.controlPoint2);
        }

    }

    Path getPath() {
        return this.path;
    }
}
