/*
 * The data layer the view models go through: the app's own API server (handshake, last seen), its
 * wallet alerts, giveaways, benefits and research, the instance-id topics lookup and the stored
 * preferences. Koin holds one, built on the
 * app's API registry, so its clients follow the app.backend setting like every other.
 */
package unnamed

class DataManager(private val appRoot: AppRoot, private val prefs: AppPrefs) {

    private val appApi by lazy { appRoot.create(ApiHosts.APP, AppApi::class.java) }
    private val iidApi by lazy { appRoot.create(ApiHosts.IID, IidInfoApi::class.java) }
    private val benefits by lazy { appRoot.create(ApiHosts.APP, BenefitsApi::class.java) }
    private val research by lazy { appRoot.create(ApiHosts.APP, ResearchApi::class.java) }

    /** Subscribes and unsubscribes wallets to transaction alerts. */
    val walletAlerts: WalletAlertsApi by lazy { appRoot.create(ApiHosts.APP, WalletAlertsApi::class.java) }

    /** Giveaways: saving, entering and their state for this device. */
    val giveawayRepo: GiveawayApiClient by lazy { GiveawayApiClient(appRoot.create(ApiHosts.APP, GiveawayApi::class.java)) }

    fun api(): AppApi = appApi

    fun preferences(): AppPrefs = prefs

    /** This device's id and the purchase behind its plan, as the giveaways send them. */
    fun getUserProfile() = UserProfile(prefs.getBlockStoreUniqueValue(), prefs.getPurchaseItem())

    fun getTopicsApi(): IidInfoApi = iidApi

    fun benefitsService(): BenefitsApi = benefits

    fun messariApi(): ResearchApi = research
}
