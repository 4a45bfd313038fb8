/*
 * Builder for ExtensionMessage that starts from its DEFAULT_INSTANCE and adds no setters.
 */
package unnamed;

public final class ExtensionBuilder extends ExtensionBaseBuilder implements
		ExtensionMessageLike {
	ExtensionBuilder(ExtensionBuilderToken token) {
		super(ExtensionMessage.DEFAULT_INSTANCE);
	}
}
