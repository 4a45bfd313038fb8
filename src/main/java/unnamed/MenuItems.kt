/*
 * Returns four items in a fixed order, all read from the receiver's p().
 */
package unnamed

fun el5.menuItems(): Collection<kl4> =
    listOf(
        p().D(),
        p().F(),
        p().t(),
        p().T()
    )
