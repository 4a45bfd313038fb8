/*
 * Holds a multi-window flag that is fixed at construction, optionally with the Configuration
 * passed alongside it, and exposes the flag through isInMultiWindowMode.
 */
package unnamed

import android.content.res.Configuration

public class MultiWindowState {
    private val inMultiWindowFlag: Boolean
    /**
     * Stays null when the one-argument constructor is used.
     */
    private var configuration : Configuration? = null

    constructor(isInMultiWindowMode: Boolean) {
        this.inMultiWindowFlag=isInMultiWindowMode
    }

    constructor(isInMultiWindowMode: Boolean, newConfig: Configuration) {
        this.inMultiWindowFlag=isInMultiWindowMode
        this.configuration=newConfig
    }

    public fun isInMultiWindowMode() : Boolean {
        return inMultiWindowFlag
    }
}
