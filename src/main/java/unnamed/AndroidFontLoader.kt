/*
 * Builds Android Typefaces from weight, style and an optional generic family name; both public
 * lookups funnel into createTypeface, the weight-only one passing no family.
 */
package unnamed

import android.graphics.Typeface

internal class AndroidFontLoader : TypefaceProvider {


    private fun createTypeface(
            genericFontFamily: String?,
            fontWeight: FontWeight,
            fontStyle: Int
    ): Typeface {
        val normalWeight = FontWeight.Companion.normal()
        val normalStyle = FontStyle.Companion.normal()
        // Typeface.DEFAULT is returned unchanged only for normal weight, normal style and a null
        // or empty family; any other combination builds a new typeface.
        val typeface =
                if (FontStyle.areEqual(fontStyle, normalStyle) && fontWeight == normalWeight && (genericFontFamily == null || genericFontFamily.isEmpty())) {
                    Typeface.DEFAULT
                } else {
                    // Uses the base-typeface, weight and italic overload; italic is true only when
                    // fontStyle equals italic, so a null family with italic style becomes
                    // create(DEFAULT, weight, true).
                    Typeface.create(
                            if (genericFontFamily == null) {
                                Typeface.DEFAULT
                            } else {
                                Typeface.create(genericFontFamily, Typeface.NORMAL)
                            },
                            fontWeight.weight(),
                            FontStyle.areEqual(fontStyle, FontStyle.Companion.italic())
                    )
                }

        return typeface
    }

    override fun typefaceForWeight(fontWeight: FontWeight, fontStyle: Int): Typeface {
        return createTypeface(null, fontWeight, fontStyle)
    }

    override fun typefaceForFamily(name: GenericFontFamily, fontWeight: FontWeight, fontStyle: Int): Typeface {
        return createTypeface(name.name(), fontWeight, fontStyle)
    }
}
