package unnamed

import backend.BackendStandIn
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper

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

    /** Runs block while the stand-in gives reply for path, as a server may, then its own answer again. */
    fun answering(path: String, reply: BackendStandIn.Reply, block: () -> Unit) {
        val own = server.route(path) { reply }
        try {
            block()
        } finally {
            server.route(path, own)
        }
    }
}

/** Idles the main looper until done holds or 10 s have passed; tells whether it holds. */
fun until(done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
    return done()
}

/** As until, and fails the test when done doesn't hold within the 10 s. */
fun await(done: () -> Boolean) = assertTrue("timed out", until(done))
