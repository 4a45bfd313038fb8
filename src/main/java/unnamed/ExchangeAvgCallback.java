/*
 * Builds an "AVG" summary row from a coin price and volume response and merges it into the
 * fragment's list through updateExchangeItem, with the UI refreshed. Nothing happens if the
 * fragment has lost its activity or view, or if the response failed or has no body.
 */
package unnamed;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ExchangeAvgCallback implements Callback<CoinInfo> {

    final ExchangeTabFragment fragment;
    final String extSym;
    final String toCurrency;

    ExchangeAvgCallback(ExchangeTabFragment fragment, String extSym, String toCurrency) {
        this.fragment = fragment;
        this.extSym = extSym;
        this.toCurrency = toCurrency;
    }

    @Override
    public void onResponse(Call<CoinInfo> call, Response<CoinInfo> response) {
        if (fragment.getActivity() != null && fragment.getView() != null && response.isSuccessful() && response.body() != null) {
            CoinInfo info = response.body();

            TickerInfo item = new TickerInfo();
            // The market "AVG" and toSymbol extSym match the summary row made in updateMarkets, so
            // updateExchangeItem can find that row.
            item.setMarket("AVG");
            item.setToSymbol(extSym);
            item.setVolume24HourTo(info.getVolume(toCurrency, extSym));
            item.setPrice(info.getPrice(toCurrency, extSym));
            item.setChangePct24Hour((double) info.getChange24h());

            fragment.updateExchangeItem(item, true);
        }
    }

    @Override
    public void onFailure(Call<CoinInfo> call, Throwable t) {
        t.printStackTrace();
    }
}
