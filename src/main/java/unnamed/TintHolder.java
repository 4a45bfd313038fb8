/*
 * Colours a sparkline drawn from SVG: when Glide has the picture, the ImageView is switched to a
 * software layer (a Picture can't be drawn on a hardware canvas) and tinted with the holder's
 * colour. One holder stays in the view's tag and is given the row's colour at each bind.
 */
package unnamed;

import android.graphics.PorterDuff;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

public class TintHolder implements RequestListener<PictureDrawable> {
    private int color;

    public TintHolder(int color) {
        this.color = color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<PictureDrawable> target, boolean isFirstResource) {
        if (target instanceof ImageViewTarget) {
            ((ImageViewTarget<?>) target).getView().setLayerType(View.LAYER_TYPE_NONE, null);
        }
        return false;
    }

    @Override
    public boolean onResourceReady(PictureDrawable resource, Object model, Target<PictureDrawable> target, DataSource dataSource, boolean isFirstResource) {
        if (target instanceof ImageViewTarget) {
            ImageView view = ((ImageViewTarget<?>) target).getView();
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return false;
    }
}
