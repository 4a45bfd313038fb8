/*
 * The gas tracker's answer: the gas prices from low to high (at least low, average and high) and
 * the cost of common actions at the low, average and high price.
 */
package unnamed

class GasFeesResponse(val data: GasFees)

class GasFees(val gasPrices: List<GasFee>, val items: List<ActionCostItem>)
