/*
 * Ties a ConfigScope to a location and a replaceable instance list.
 */
package unnamed

internal class ScopeBinding(
  val scope: ConfigScope,
  val location: Int,
  var instances: InstanceList<Any>?
) {
  fun hasInstances(): Boolean = scope.dependsOn(instances)
}
