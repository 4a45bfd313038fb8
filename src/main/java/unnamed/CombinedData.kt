/*
 * The data a CombinedRepository fetches; nothing reads its content yet.
 */
package unnamed

class CombinedData
