/*
 * Base for serializable function objects that report a fixed arity and render toString through
 * LambdaRenderer.
 */
package unnamed

import java.io.Serializable

abstract class ArityLambda<out R>(override val arity: Int) : Serializable,
    FunctionWithArity<R> {

    public override fun toString(): String = LambdaRenderer.renderLambdaToString(this)
}
