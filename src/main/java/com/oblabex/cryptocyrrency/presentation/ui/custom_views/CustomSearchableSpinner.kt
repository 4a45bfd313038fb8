/*
 * The spinner of the exchange and coin pickers. setTitle names the list in the spinner's prompt;
 * the items, selection and listener are the Spinner's own.
 */
package com.oblabex.cryptocyrrency.presentation.ui.custom_views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSpinner

class CustomSearchableSpinner(context: Context, attrs: AttributeSet?) : AppCompatSpinner(context, attrs) {

    fun setTitle(title: String) {
        prompt = title
    }
}
