/*
 * Holds one wallet entry that pairs a blockchain name with a coin slug.
 */
package unnamed

data class RemoteConfigWalletItem(val blockchain_name:String,
                     val coinslug:String
                     )
