/*
 * Looks up a CoinInfo by slug in the default Realm inside a transaction; findFirst gives null when
 * no coin matches.
 */
package unnamed

import io.realm.Realm

object CoinRepository {
    @JvmStatic
    fun findCoinBySlug(coinSlug: String): CoinInfo? {
        val realm = Realm.getDefaultInstance();
        realm.beginTransaction()
        val coin = realm.where(CoinInfo::class.java).equalTo("slug", coinSlug).findFirst();
        realm.commitTransaction()
        val result = coin?.let { realm.copyFromRealm(it) }
        realm.close()
        return result
    }
}
