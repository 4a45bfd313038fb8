/*
 * Routes the drawing of modifier nodes through one shared canvasDrawScope. drawWithNode records
 * the node being drawn in currentDrawNode and points the scope's draw params at that node's
 * coordinator, canvas and size. It then lets the node draw and restores both afterwards. x1 is
 * called while a node draws: it walks on to the next nodes whose E1 bits match the mask and draws
 * them, or hands the canvas to a coordinator when none follows. drawModifierNodes runs the same
 * delegate-flattening walk from a given node, and the remaining e22 members forward to
 * canvasDrawScope through Kotlin class delegation.
 */
package unnamed

import androidx.compose.ui.e

class DelegatingDrawScope(
    private val canvasDrawScope: ci0 = ci0()
) : e22 by canvasDrawScope, u51 {

    /**
     * Non-null only while drawWithNode runs, so x1 throws NullPointerException through the !! if
     * it is called outside a draw.
     */
    private var currentDrawNode: a22? = null

    /**
     * If tn4.a yields a node, the loop draws a22 nodes directly and expands cs1 nodes into their
     * matching delegates. For example, with delegates [A, B] that both match, count 1 sets _node
     * to A; count 2 pushes A, clears _node and pushes B, and the next node then comes from
     * yr1.b(stack).
     */
    override fun x1() {
        val canvas = g1().b()
        val drawNode = currentDrawNode!!
        val nextDrawNode = tn4.a(drawNode)
        if (nextDrawNode != null) {
            val mask = wx5.a(4)
            var stack: zo5<e.c>? = null
            var _node: e.c? = nextDrawNode
            loop@ while (_node != null) {
                val node = _node
                if (node is a22) {
                    node.drawNodeDirectly(canvas)
                } else if ((node.E1() and mask) != 0 && node is cs1) {
                    var count = 0
                    var delegate: e.c? = node.d2()
                    while (delegate != null) {
                        if ((delegate.E1() and mask) != 0) {
                            count++
                            if (count == 1) {
                                _node = delegate
                            } else {
                                if (stack == null) {
                                    stack = zo5(arrayOfNulls<e.c>(16), 0)
                                }
                                if (_node != null) {
                                    stack.b(_node)
                                    _node = null
                                }
                                stack.b(delegate)
                            }
                        }
                        delegate = delegate.A1()
                    }
                    // A single matching delegate stays in _node, so the loop restarts on it
                    // without reading the stack.
                    if (count == 1) continue@loop
                }
                _node = yr1.b(stack)
            }
            return
        }
        // With no following node, the canvas goes to the coordinator that yr1.h returns; if that
        // coordinator's l2() is the node's own b0(), its m2() is used instead.
        var coordinator = yr1.h(drawNode, wx5.a(4))
        if (coordinator.l2() === drawNode.b0()) {
            coordinator = coordinator.m2()!!
        }
        coordinator.I2(canvas)
    }

    /**
     * Same traversal as x1, but it starts at drawNode itself and draws every a22 with the given
     * canvas, size and coordinator instead of each node's own coordinator.
     */
    fun drawModifierNodes(
        canvas: ai0,
        size: Long,
        coordinator: ux5,
        drawNode: e.c,
    ) {
        val mask = wx5.a(4)
        var stack: zo5<e.c>? = null
        var _node: e.c? = drawNode
        loop@ while (_node != null) {
            val node = _node
            when (node) {
                is a22 -> {
                    drawWithNode(canvas, size, coordinator, node)
                    _node = yr1.b(stack)
                }

                else -> {
                    if ((node.E1() and mask) != 0 && node is cs1) {
                        var count = 0
                        var delegate: e.c? = node.d2()
                        while (delegate != null) {
                            if ((delegate.E1() and mask) != 0) {
                                count++
                                when (count) {
                                    1 -> _node = delegate
                                    else -> {
                                        if (stack == null) {
                                            stack = zo5(arrayOfNulls<e.c>(16), 0)
                                        }
                                        if (_node != null) {
                                            stack.b(_node)
                                            _node = null
                                        }
                                        stack.b(delegate)
                                    }
                                }
                            }
                            delegate = delegate.A1()
                        }
                        if (count == 1) continue@loop
                    }
                    _node = yr1.b(stack)
                }
            }
        }
    }

    /**
     * Takes this node's coordinator, converts its a() to a size with j64.c and draws through the
     * scope that coordinator.t1().Z() returns, which need not be this instance.
     */
    fun a22.drawNodeDirectly(canvas: ai0) {
        val coordinator = yr1.h(this, wx5.a(4))
        val size = j64.c(coordinator.a())
        coordinator.t1().Z().drawWithNode(
            canvas = canvas,
            size = size,
            coordinator = coordinator,
            drawNode = this
        )
    }

    fun drawWithNode(
        canvas: ai0,
        size: Long,
        coordinator: ux5,
        drawNode: a22
    ) {
        // Set current draw node for draw scope
        val prevDrawNode = currentDrawNode
        // Saving the previous node lets nested calls (x1 to drawNodeDirectly to drawWithNode) hand
        // currentDrawNode back to the outer node when they return.
        currentDrawNode = drawNode

        with(canvasDrawScope) {
            val layoutDirection = coordinator.layoutDirection
            // The four params are read before being overwritten because the scope is shared by
            // nested draws; restoring them below puts the outer node back on its own canvas and
            // size.
            val previousDrawParams = q()
            val previousDensity = previousDrawParams.a()
            val previousLayoutDirection = previousDrawParams.b()
            val previousCanvas = previousDrawParams.c()
            val previousSize = previousDrawParams.d()

            // Point the shared draw params at this node's coordinator, restored after drawing
            val drawParams = q()
            drawParams.j(coordinator)
            drawParams.k(layoutDirection)
            drawParams.i(canvas)
            drawParams.l(size)

            canvas.r()
            // The node receives this DelegatingDrawScope, not canvasDrawScope, so its calls to x1
            // reach the override above.
            drawNode.C(this@DelegatingDrawScope)
            canvas.i()

            val restoredParams = q()
            restoredParams.j(previousDensity)
            restoredParams.k(previousLayoutDirection)
            restoredParams.i(previousCanvas)
            restoredParams.l(previousSize)
        }
        // Restored after the params, so the outer node is current again when control returns to
        // its draw.
        currentDrawNode = prevDrawNode
    }
}
