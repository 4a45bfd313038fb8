/*
 * Abstract subclass of AbstractComponent that adds no members.
 */
package unnamed;

abstract class LegacyBase extends AbstractComponent {
}
