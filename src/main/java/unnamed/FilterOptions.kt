/*
 * Gson-mapped wrapper compared and hashed by data alone; data is lateinit, so equals, hashCode or
 * toString throw if it was never filled in.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class FilterOptions protected constructor() : BaseFilterOptions(null, null) {
    @SerializedName("data")
    lateinit var data: FilterOptionsData
        private set

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is FilterOptions) return false
        return if (data != o.data) false else true
    }

    override fun hashCode(): Int {
        return data.hashCode()
    }

    override fun toString() = "FilterOptions(data=$data)"
}
