/*
 * Listener for one image load that passes the result to the emitter as an (index, Drawable) pair,
 * so each result can be matched to its slot.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import io.reactivex.Emitter;

class DrawableLoadListener implements RequestListener<Drawable> {
    final PortfolioFragment portfolioFragment;
    final Emitter<Pair<Integer, Drawable>> emitter;
    final int index;

    DrawableLoadListener(PortfolioFragment portfolioFragment, Emitter<Pair<Integer, Drawable>> emitter, int index) {
        this.portfolioFragment = portfolioFragment;
        this.emitter = emitter;
        this.index = index;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // A failed load still sends a value, a transparent drawable, so the consumer gets exactly
        // one result for this index either way.
        emitter.onNext(new Pair<>(Integer.valueOf(index), new ColorDrawable(Color.TRANSPARENT)));
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                      boolean isFirstResource) {
        emitter.onNext(new Pair<>(Integer.valueOf(index), resource));
        return false;
    }
}
