package unnamed;

import com.google.gson.JsonElement;

import java.util.List;

/**
 * The quote currencies a coin trades in, most listed first: each item has fromSymbol, toSymbol
 * and the exchanges that list the pair.
 */
public class PairListResponse {
    public List<JsonElement> data;
}
