/*
 * What every answer of the benefits filter carries besides its data: the server's status and
 * message, which the filter choices (FilterOptions) come without.
 */
package unnamed

open class BaseFilterOptions(val status: String?, val message: String?)
