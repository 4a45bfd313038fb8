/*
 * Converts between an original value and a saveable form, where save needs a to7 receiver and
 * restore does not.
 */
package unnamed

interface StateConverter<Original, Saveable> {
    fun to7.save(value: Original): Saveable
    fun restore(value: Saveable): Original
}
