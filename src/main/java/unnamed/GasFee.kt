/*
 * One Ethereum gas price of the gas tracker: the price in gwei, what a plain transfer costs at it
 * in US dollars (as the server writes the amount), and about how long a transaction waits at it.
 */
package unnamed

class GasFee(val gwei: Double, val usdCost: String, val waitSeconds: Double)
