/*
 * Holds an immutable value made of a report level before a version, the version itself and a
 * report level after it. equals and hashCode cover all three fields, so instances with the same
 * values are interchangeable, and one shared default is available from the companion.
 */
package unnamed

/**
 * sinceVersion defaults to 1.0 and may be null; reportLevelAfter defaults to the before level.
 */
class NullabilityAnnotationStatus(
        private val reportLevelBefore: ReportLevel,
        private val sinceVersion: ApiVersion? = ApiVersion(1, 0),
        private val reportLevelAfter: ReportLevel = reportLevelBefore
) {

    fun getReportLevelAfter(): ReportLevel {
        return reportLevelAfter
    }

    fun getSinceVersion(): ApiVersion? {
        return sinceVersion
    }

    fun getReportLevelBefore(): ReportLevel {
        return reportLevelBefore
    }

    override fun toString(): String {
        return "JavaNullabilityAnnotationsStatus(reportLevelBefore=$reportLevelBefore, sinceVersion=$sinceVersion," +
                " reportLevelAfter=$reportLevelAfter)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NullabilityAnnotationStatus) return false

        if (reportLevelBefore != other.reportLevelBefore) return false
        if (sinceVersion != other.sinceVersion) return false
        if (reportLevelAfter != other.reportLevelAfter) return false

        return true
    }

    override fun hashCode(): Int {
        var result = reportLevelBefore.hashCode()
        // A null sinceVersion hashes as 0, which keeps hashing consistent with equals treating two
        // nulls as equal.
        result = 31 * result + (sinceVersion?.hashCode() ?: 0)
        result = 31 * result + reportLevelAfter.hashCode()
        return result
    }

    companion object {
        /**
         * Created once: STRICT both before and after, since version 1.0.
         */
        private val DEFAULT = NullabilityAnnotationStatus(ReportLevel.STRICT)

        fun getDefault(): NullabilityAnnotationStatus {
            return DEFAULT
        }
    }
}
