/*
 * Pairs a drawer state with a snackbar host state; only constructible inside this module.
 */
package unnamed

class ScaffoldState internal constructor(
    val drawerState: DrawerState,
    val snackbarHostState: SnackbarHostState
) {
}
