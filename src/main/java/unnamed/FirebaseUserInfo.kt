/*
 * Holds registration details for a Firebase user as private nullable strings, plus a rel property
 * that reads null. equals compares every field, and toString prints them all. hashCode
 * combines every field and accepts null values.
 */
package unnamed

public class FirebaseUserInfo {
    /**
     * Private with no setter or constructor parameter, so only code inside this class can assign
     * these fields.
     */
    private var applicationVersion: String? = null

    private var gmiRegistrationID: String? = null

    private var application: String? = null

    private var scope: String? = null

    private var authorizedEntity: String? = null

    /**
     * Getter with no backing field that returns null every time.
     */
    val rel: RelInfo?
        get() = null

    private var appSigner: String? = null

    private var platform: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FirebaseUserInfo) return false

        if (applicationVersion != other.applicationVersion) return false
        if (gmiRegistrationID != other.gmiRegistrationID) return false
        if (application != other.application) return false
        if (scope != other.scope) return false
        if (authorizedEntity != other.authorizedEntity) return false
        // rel is null on both sides, so this check always passes.
        if (rel != other.rel) return false
        if (appSigner != other.appSigner) return false
        if (platform != other.platform) return false

        return true
    }

    override fun hashCode(): Int {
        // rel is never set, so it always hashes as null
        return listOf(applicationVersion, gmiRegistrationID, application, scope, authorizedEntity, rel, appSigner, platform).hashCode()
    }

    override fun toString(): String {
        // A null field prints as the text null.
        return "FirebaseUserInfo(applicationVersion=$applicationVersion, gmiRegistrationID=$gmiRegistrationID, application=$application" +
                ", scope=$scope, authorizedEntity=$authorizedEntity, rel=$rel, appSigner=$appSigner, platform=$platform" +
                ")"
    }
}
