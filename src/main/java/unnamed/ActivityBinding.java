/*
 * Holds direct references to the views of the trade_view_pro_dialog layout so callers can use them
 * without repeated lookups. A binding comes either from inflate, which inflates the layout and
 * passes the result to bind, or from bind on a view that is already inflated. bind looks up every
 * child in a fixed order and builds the object only when all nine are found, so every public field
 * is non-null once construction succeeds. The root is kept separately and returned by getRoot.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;

import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.presentation.ui.shared.UpgradeToProCard;

public final class ActivityBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final CardView cardExploreMore;
    @NonNull
    public final ImageView centerImage;
    @NonNull
    public final ImageView closeIv;
    @NonNull
    public final TextView descTv;
    @NonNull
    public final TextView featureSubtitleTv;
    @NonNull
    public final TextView featureTitleTv;
    @NonNull
    public final ImageView proBadgeIv;
    @NonNull
    public final LinearLayoutCompat tradingViewConst;
    @NonNull
    public final UpgradeToProCard upgradeProLay;

    /**
     * Private so instances come only from bind, which has already checked every view for null.
     */
    private ActivityBinding(@NonNull RelativeLayout rootView, @NonNull CardView cardExploreMore, @NonNull ImageView centerImage, @NonNull ImageView closeIv, @NonNull TextView descTv, @NonNull TextView featureSubtitleTv, @NonNull TextView featureTitleTv, @NonNull ImageView proBadgeIv, @NonNull LinearLayoutCompat tradingViewConst, @NonNull UpgradeToProCard upgradeProLay) {
        this.rootView = rootView;
        this.cardExploreMore = cardExploreMore;
        this.centerImage = centerImage;
        this.closeIv = closeIv;
        this.descTv = descTv;
        this.featureSubtitleTv = featureSubtitleTv;
        this.featureTitleTv = featureTitleTv;
        this.proBadgeIv = proBadgeIv;
        this.tradingViewConst = tradingViewConst;
        this.upgradeProLay = upgradeProLay;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ActivityBinding bind(@NonNull View rootView) {
        // id always holds the resource id of the lookup being attempted, so a failed lookup leaves
        // it naming that view; for example, a missing closeIv leaves id at R.id.closeIv.
        int id = R.id.cardExploreMore;
        // Each lookup is nested inside the previous one's success, so the first missing view stops
        // the search and later views are never looked up.
        CardView cardExploreMore = (CardView)ViewFinder.findChildViewById(rootView, R.id.cardExploreMore);
        if (cardExploreMore != null) {
            id = R.id.centerImage;
            ImageView centerImage = (ImageView)ViewFinder.findChildViewById(rootView, R.id.centerImage);
            if (centerImage != null) {
                id = R.id.closeIv;
                ImageView closeIv = (ImageView)ViewFinder.findChildViewById(rootView, R.id.closeIv);
                if (closeIv != null) {
                    id = R.id.desc_tv;
                    TextView descTv = (TextView)ViewFinder.findChildViewById(rootView, R.id.desc_tv);
                    if (descTv != null) {
                        id = R.id.featureSubtitleTv;
                        TextView featureSubtitleTv = (TextView)ViewFinder.findChildViewById(rootView, R.id.featureSubtitleTv);
                        if (featureSubtitleTv != null) {
                            id = R.id.featureTitleTv;
                            TextView featureTitleTv = (TextView)ViewFinder.findChildViewById(rootView, R.id.featureTitleTv);
                            if (featureTitleTv != null) {
                                id = R.id.proBadgeIv;
                                ImageView proBadgeIv = (ImageView)ViewFinder.findChildViewById(rootView, R.id.proBadgeIv);
                                if (proBadgeIv != null) {
                                    id = R.id.trading_view_const;
                                    LinearLayoutCompat tradingViewConst = (LinearLayoutCompat)ViewFinder.findChildViewById(rootView, R.id.trading_view_const);
                                    if (tradingViewConst != null) {
                                        id = R.id.upgradeProLay;
                                        UpgradeToProCard upgradeProLay = (UpgradeToProCard)ViewFinder.findChildViewById(rootView, R.id.upgradeProLay);
                                        if (upgradeProLay != null) {
                                            // Reached only when all nine lookups returned
                                            // non-null.
                                            return new ActivityBinding((RelativeLayout)rootView, cardExploreMore, centerImage, closeIv, descTv, featureSubtitleTv, featureTitleTv, proBadgeIv, tradingViewConst, upgradeProLay);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // getResourceName turns the numeric id into its resource name, so the message names the
        // view that is absent from the layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ActivityBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false so the returned view is the layout's own root, which
        // bind needs, rather than the parent; the parent still supplies layout parameters.
        View root = inflater.inflate(R.layout.trade_view_pro_dialog, parent, false);
        // Attaching is done by hand afterwards; a null parent together with attachToParent true
        // fails at this call.
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }
}
