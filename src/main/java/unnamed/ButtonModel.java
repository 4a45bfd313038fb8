/*
 * Holds an immutable pair of button text and background color string, created only through the
 * nested Builder. Its build call rejects null text and a null or empty color, so both fields are
 * set on every model it returns. Equality and hashing both use the two fields together.
 */
package unnamed;

import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * Properties of a button, such as its background color or text.
 */
public class ButtonModel {

    @NonNull
    private final ButtonText text;
    @NonNull
    private final String color;

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Returns the color to be used as the button's background.
     */
    @NonNull
    public String getColor() {
        return color;
    }

    /**
     * Returns the model for the displayed text.
     */
    @NonNull
    public ButtonText getText() {
        return text;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) return true;
        if (!(object instanceof ButtonModel)) return false;
        ButtonModel comparison = (ButtonModel) object;
        // Unequal hash codes rule a match out early, before the two field comparisons run.
        if (hashCode() != comparison.hashCode()) return false;
        if (!this.text.equals(comparison.text)) return false;
        if (!this.color.equals(comparison.color)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Adds the two field hash codes; an int overflow simply wraps around, which still gives a
        // usable hash.
        int hash = 0;
        hash += this.text.hashCode();
        hash += this.color.hashCode();
        return hash;
    }

    private ButtonModel(@NonNull ButtonText text, @NonNull String color) {
        this.text = text;
        this.color = color;
    }

    public static class Builder {
        private String color;
        private ButtonText text;

        public ButtonModel build() {
            // TextUtils.isEmpty counts both null and "" as missing, so setColor("") also makes
            // build fail here.
            if (TextUtils.isEmpty(color)) {
                throw new IllegalArgumentException("Button model must have a color");
            }
            // Text is checked only here, so setText(null) is accepted until build is called.
            if (text == null) {
                throw new IllegalArgumentException("Button model must have text");
            }
            return new ButtonModel(text, color);
        }

        public Builder setColor(String color) {
            this.color = color;
            return this;
        }

        public Builder setText(ButtonText text) {
            this.text = text;
            return this;
        }
    }
}
