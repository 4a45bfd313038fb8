/*
 * Listener for one image load that passes the result to the emitter as an (index, Drawable) pair,
 * so each result can be matched to its slot.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;

class DrawableLoadListener implements GlideRequestListener<Drawable> {
    final PortfolioFragment portfolioFragment;
    final ResultEmitter emitter;
    final int index;

    DrawableLoadListener(PortfolioFragment portfolioFragment, ResultEmitter emitter, int index) {
        this.portfolioFragment = portfolioFragment;
        this.emitter = emitter;
        this.index = index;
    }

    @Override
    public boolean onLoadFailed(LoadException e, Object model, LoadTarget<Drawable> target, boolean isFirstResource) {
        // A failed load still sends a value, a transparent drawable, so the consumer gets exactly
        // one result for this index either way.
        emitter.emit(new Pair(Integer.valueOf(index), new ColorDrawable(Color.TRANSPARENT)));
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, LoadTarget<Drawable> target, LoadSource dataSource,
                      boolean isFirstResource) {
        emitter.emit(new Pair(Integer.valueOf(index), resource));
        return false;
    }
}
