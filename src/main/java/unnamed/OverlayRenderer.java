/*
 * Something drawn onto a Canvas through a transform matrix and alpha, which can also report its
 * bounds.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

public interface OverlayRenderer extends n51 {
    void draw(Canvas canvas, Matrix matrix, int alpha);

    void updateBounds(RectF rectF, Matrix matrix, boolean applyParents);
}
