package unnamed

import com.google.gson.annotations.SerializedName as JsonField
import unnamed.FilterOptionsData as FilterData

class FilterOptions protected constructor() : BaseFilterOptions(null, null) {
    @JsonField("data")
    lateinit var data: FilterData
        private set

    /**
     * Equality and hashCode depend only on data. Calling either before data is assigned throws
     * UninitializedPropertyAccessException.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is FilterOptions) return false
        val that = o
        return if (data != that.data) false else true
    }

    override fun hashCode(): Int {
        var result = data.hashCode()
        return result
    }

    override fun toString() = "FilterOptions(data=$data)"
}
