package unnamed

/**
 * Repository for handling exchange pairs-related data.
 *
 * This repository encapsulates data operations related to exchanges, providing a clean
 * API for fetching exchange pair information.
 *
 * @property dataSource mechanism for obtaining data from different sources
 * @property api Api used to fetch the exchange pairs
 *
 * @see BaseRepository for inherited data sourcing functionality
 */
class ExchangesRepo(
    private val dataSource: DataProvider,
    val api: ExchangeApi,
) : BaseRepository(dataSource) {

    /**
     * Retrieves the exchange pairs for the provided query.
     *
     * This method fetches exchange pairs from the specified data source, passing the symbol
     * of the [query] to the api.
     *
     * @param source Specifies where to fetch the data from. Defaults to `Remote`.
     * @param query Contains the symbol used to request the exchange pairs.
     * @return [PairListResponse] representing the exchange pairs.
     */
    suspend fun getPairs(
        source: DataSource = DataSource.Remote,
        query: ExchangePairQuery,
    ): PairListResponse {
        // The provider is picked per call, so each call can target a different source; Remote is
        // used when none is given.
        val provider = sourceFor(source)
        // The cast throws ClassCastException if execute returns anything other than
        // PairListResponse.
        return provider.execute { api.fetchPairs(query.symbol) } as PairListResponse
    }


}
