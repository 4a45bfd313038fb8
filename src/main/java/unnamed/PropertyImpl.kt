/*
 * Reads a property's value through a lazily created Getter: invoke calls get, which calls
 * getter.call, while Getter.invoke goes back through property.get.
 */
package unnamed

open class PropertyImpl<V> : PropertyBase<V>, ValueProperty<V> {
    /**
     * PUBLICATION lets racing threads each build a Getter, but only the first published one is
     * kept and returned afterwards.
     */
    private val lazyGetter: Lazy<Getter<V>> = lazy(LazyThreadSafetyMode.PUBLICATION) { Getter(this) }

    /**
     * Computed on first access from delegateSource with two null arguments, under the same
     * first-published-wins rule.
     */
    private val delegateField: Lazy<Any?> =
            lazy(LazyThreadSafetyMode.PUBLICATION) { computeDelegate(delegateSource(), null, null) }

    constructor(container: DeclarationContainer, descriptor: PropertyDescriptor) : super(container, descriptor)

    constructor(
            container: DeclarationContainer,
            name: String,
            signature: String,
            boundReceiver: Any?
    ) : super(container, name, signature, boundReceiver)

    class Getter<R>(property: PropertyImpl<out R>) : PropertyBase.Getter<R>(), ValueProperty.Getter<R> {
        override val property: PropertyImpl<R>

        override val propertyImpl: PropertyBase<R>
            get() = property

        override fun invoke(): R {
            val result = property.get()
            return result
        }

        // Unchecked cast narrows PropertyImpl<out R> to PropertyImpl<R> so property can be typed
        // invariantly.
        init {
            @Suppress("UNCHECKED_CAST") val anotherSameType =
                    property as PropertyImpl<R>
            this.property = anotherSameType
        }
    }

    override val getter: Getter<V>
        get() = lazyGetter.value

    override val getterInternal: PropertyBase.Getter<V>
        get() = getter

    override fun get(): V {
        val result = getter.call()
        return result
    }

    override fun invoke(): V {
        return get()
    }
}
