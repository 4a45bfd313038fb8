/*
 * Forwards each giveaway call to GiveawayApi and returns its result unchanged. Nothing here
 * catches errors, so any exceptions from api reach the caller.
 */
package unnamed

/**
 * Simple, typed client for giveaway endpoints.
 */
class GiveawayApiClient(private val api: GiveawayApi) {

    suspend fun submitRequest(request: GiveawayRequest): RequestResult =
        api.submit(request)

    suspend fun fetchGiveaway(id: String, deviceId: String): GiveawayResponse =
        api.getGiveaway(id, deviceId)

    suspend fun cancelGiveaway(id: String, deviceId: String): GiveawayResponse =
        api.cancelGiveaway(id, deviceId)

    suspend fun saveGiveaway(id: String, deviceId: String): GiveawayResponse =
        api.save(id, deviceId)

    suspend fun unsaveGiveaway(id: String, deviceId: String): GiveawayResponse =
        api.unsave(id, deviceId)

    /**
     * This is the only call that also sends the current language from LocaleHelper.
     */
    suspend fun fetchStatus(deviceId: String): StatusResponse =
        api.getStatus(deviceId, LocaleHelper.currentLanguage())

    /**
     * The arguments are reordered here, so giveawayId goes to getEntry first.
     */
    suspend fun fetchEntry(deviceId: String, giveawayId: String): EntryResponse =
        api.getEntry(giveawayId, deviceId)
}
