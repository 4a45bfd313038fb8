/*
 * Wraps the chain_wallet_alerts layout: inflate builds the view tree and hands it to bind, which
 * looks up six child views by ID and returns an instance holding them, with the root, only when
 * all six are found. Callers then reach the back button, title, empty-state text and the two lists
 * through those final fields and put getRoot() on screen. A missing or renamed ID in the layout
 * makes bind throw rather than return a partly filled binding.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.oblabex.cryptocyrrency.R;

/**
 * The type Chain wallet alerts binding.
 */
public final class ChainWalletAlertsBinding {

    /**
     * Top-level view of the layout; bind casts the view it is given to LinearLayout, so the
     * layout's root must be one.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * The Action back.
     */
    @NonNull
    public final ImageView actionBack;

    /**
     * Card found by R.id.cv_portfolioWallets; like every view field here it is set once in the
     * constructor and is non-null after a successful bind.
     */
    @NonNull
    public final CardView cvPortfolioWallets;

    /**
     * The Empty view.
     */
    @NonNull
    public final TextView emptyView;

    /**
     * The Rv blockchain names.
     */
    @NonNull
    public final RecyclerView rvBlockchainNames;

    /**
     * The Rv portfolio wallets.
     */
    @NonNull
    public final RecyclerView rvPortfolioWallets;

    /**
     * The Title.
     */
    @NonNull
    public final TextView title;

    /**
     * Private so instances come only from bind, which passes views it has already checked for
     * null.
     */
    private ChainWalletAlertsBinding(@NonNull LinearLayout rootView,
                                     @NonNull ImageView actionBack,
                                     @NonNull CardView cvPortfolioWallets,
                                     @NonNull TextView emptyView,
                                     @NonNull RecyclerView rvBlockchainNames,
                                     @NonNull RecyclerView rvPortfolioWallets,
                                     @NonNull TextView title) {
        this.rootView = rootView;
        this.actionBack = actionBack;
        this.cvPortfolioWallets = cvPortfolioWallets;
        this.emptyView = emptyView;
        this.rvBlockchainNames = rvBlockchainNames;
        this.rvPortfolioWallets = rvPortfolioWallets;
        this.title = title;
    }

    /**
     * Returns the same LinearLayout that was inflated or passed to bind, which is the view to
     * place on screen.
     */
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflate chain wallet alerts binding.
     *
     * @param inflater the inflater
     * @param parent   the parent
     * @param attachToParent
     *                 Whether the inflated hierarchy should be attached to the parent layout; if true, the attachment will be established immediately after inflation
     * @return the chain wallet alerts binding
     */
    @NonNull
    public static ChainWalletAlertsBinding inflate(@NonNull LayoutInflater inflater,
                                                   ViewGroup parent,
                                                   boolean attachToParent) {
        // Inflates with attachToParent false so the root still gets layout params from parent,
        // then adds it by hand; when attachToParent is true, parent must be non-null or addView
        // throws.
        final View view = inflater.inflate(R.layout.chain_wallet_alerts, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Bind chain wallet alerts binding.
     *
     * @param view the view
     * @return the chain wallet alerts binding
     */
    @NonNull
    public static ChainWalletAlertsBinding bind(@NonNull View view) {
        // Holds the ID being looked up; each successful lookup moves it to the next one, so when a
        // lookup returns null it still names the view that failed.
        int id;
        id = R.id.action_back;
        ImageView actionBack = (ImageView) view.findViewById(R.id.action_back);
        if (actionBack != null) {
            id = R.id.cv_portfolioWallets;
            CardView cvPortfolioWallets = (CardView) view.findViewById(R.id.cv_portfolioWallets);
            if (cvPortfolioWallets != null) {
                id = R.id.empty_view;
                TextView emptyView = (TextView) view.findViewById(R.id.empty_view);
                if (emptyView != null) {
                    id = R.id.rv_blockchain_names;
                    RecyclerView rvBlockchainNames = (RecyclerView) view.findViewById(R.id.rv_blockchain_names);
                    if (rvBlockchainNames != null) {
                        id = R.id.rv_portfolioWallets;
                        RecyclerView rvPortfolioWallets = (RecyclerView) view.findViewById(R.id.rv_portfolioWallets);
                        if (rvPortfolioWallets != null) {
                            id = R.id.title;
                            TextView title = (TextView) view.findViewById(R.id.title);
                            if (title != null) {
                                return new ChainWalletAlertsBinding((LinearLayout) view,
                                        actionBack,
                                        cvPortfolioWallets,
                                        emptyView,
                                        rvBlockchainNames,
                                        rvPortfolioWallets,
                                        title);
                            }
                        }
                    }
                }
            }
        }
        // Turns the failing ID into its full resource name, so a missing title view gives a
        // message ending in the resource name of R.id.title.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
