/*
 * Bridges a Glide image request to an RxJava emitter. However the load ends, it pushes one pair of
 * the coin's list index and a drawable, so a subscriber that waits for a result per index still
 * gets one for this request.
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

class CoinLogoListener implements RequestListener<Drawable> {
    final MarketAnalysisFragment fragment;
    final Emitter<Pair<Integer, Drawable>> emitter;
    final int index;

    CoinLogoListener(MarketAnalysisFragment fragment, Emitter<Pair<Integer, Drawable>> emitter, int index) {
        this.fragment = fragment;
        this.emitter = emitter;
        this.index = index;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // A failed load emits a transparent drawable instead of nothing, so buildPieEntries can
        // still reach one color per coin and draw the chart.
        emitter.onNext(new Pair<>(index, new ColorDrawable(Color.TRANSPARENT)));
        // Returning false leaves Glide's default failure handling in place; this listener only
        // observes.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        emitter.onNext(new Pair<>(index, resource));
        return false;
    }
}
