/*
 * Keeps a text field's value and focus flags in Compose state and decides when its validation
 * error appears. Errors show only after the field has been focused and then blurred, or after
 * showErrors is called, and only while the validator rejects the text.
 */
package unnamed

import androidx.compose.runtime.mutableStateOf

open class ValidatedTextField(
    private val validator: (String) -> Boolean,
    private var errorFor: (String) -> String
) {

    private val text = mutableStateOf("")
    private val wasFocused = mutableStateOf(false)
    private val isFocused = mutableStateOf(false)
    private val showErrors = mutableStateOf(false)

    fun setText(data: String) {
        text.value = data
    }

    fun getText(): String = text.value
    /**
     * Trimming first means a value of only spaces, such as three spaces, counts as blank.
     */
    fun isBlank(): Boolean = text.value.trim().isEmpty()

    fun isNotBlank() = !isBlank()

    private fun shouldShowErrors() = showErrors.value
    private fun wasFocused() = wasFocused.value
    private fun setShowErrors(value: Boolean) {
        showErrors.value = value
    }

    private fun setFocused(value: Boolean) {
        isFocused.value = value
    }

    private fun setWasFocused(value: Boolean) {
        wasFocused.value = value
    }

    open fun isValid(): Boolean {
        return validator(text.value)
    }

    /**
     * wasFocused is only ever set to true and never cleared, so any later onBlur enables errors.
     */
    fun onFocusChanged(focused: Boolean) {
        setFocused(focused)
        if (focused) {
            setWasFocused(true)
        }
    }

    fun onBlur() {
        if (wasFocused()) {
            setShowErrors(true)
        }
    }

    fun shouldShowError() = !isValid() && shouldShowErrors()

    fun showErrors() {
        setShowErrors(true)
    }

    /**
     * Returns errorFor applied to the current text while shouldShowError holds, otherwise null;
     * subclasses may override both this and isValid.
     */
    open fun getErrorMessage(): String? {
        if (shouldShowError()) {
            return errorFor(getText())
        }
        return null
    }
}
