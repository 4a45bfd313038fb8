/*
 * Moves a point along each keyframe's Path: getValue turns progress into a distance along the path
 * and returns the point at that distance. A registered value callback takes precedence, and a
 * keyframe with no path yields its start value.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

import java.util.List;

public class PathAnimator extends BaseKeyframeAnimation<PointF> {
    /**
     * One PointF is reused by every call, so callers get the same object and see it change on the
     * next getValue.
     */
    private final PointF point;

    private final float[] positionBuffer;

    private final PathMeasure pathMeasure;

    private PathKeyframe lastPath;

    public PathAnimator(List<? extends Keyframe<PointF>> keyframes) {
        super(keyframes);
        this.point = new PointF();
        this.positionBuffer = new float[2];
        this.pathMeasure = new PathMeasure();
    }

    @Override
    public PointF getValue(Keyframe<PointF> keyframe,
                           float progress) {
        PathKeyframe pathKeyframe = (PathKeyframe) keyframe;
        Path path = pathKeyframe.getPath();
        if (path == null) {
            return keyframe.startValue;
        } else {
            if (this.valueCallback != null) {
                // A non-null result from the callback is returned as is; a null result falls
                // through to the measured position.
                PointF animatedValue = this.valueCallback
                        .getValueInternal(
                                pathKeyframe.startPoint,
                                pathKeyframe.endPoint,
                                pathKeyframe.startValue,
                                pathKeyframe.endValue,
                                this.getLinearCurrentKeyframeProgress(),
                                progress,
                                this.getProgress()
                        );

                if (animatedValue != null) {
                    return animatedValue;
                }
            }

            // Only re-measure when the keyframe's path changes
            if (this.lastPath != pathKeyframe) {
                this.pathMeasure.setPath(path, false);
                this.lastPath = pathKeyframe;
            }

            // progress scales the path length: with a length of 200 and progress 0.25, the point
            // is taken 50 units along the path. The tangent is not requested.
            this.pathMeasure.getPosTan(progress * this.pathMeasure.getLength(), this.positionBuffer, null);
            this.point.set(this.positionBuffer[0], this.positionBuffer[1]);
            return this.point;
        }
    }
}
