package unnamed

import backend.BackendStandIn

/** The backend stand-in for the tests: started once on a free port, with ApiHosts' setting on it. */
object Backend {
    val server: BackendStandIn by lazy {
        BackendStandIn.start().also { System.setProperty(ApiHosts.SETTING, it.url()) }
    }

    /** A new registry whose clients are built now, against the stand-in. */
    fun appRoot(): AppRoot {
        server
        return AppRoot()
    }
}
