/*
 * Holder for optional style parts (stroke, text style, text, fill, label and shadow). A null field
 * means the part is absent, and each has-method reports whether its part is present.
 */
package unnamed;

public class ComponentStyle {
    PaintStyles.Stroke stroke = null;
    TextStyle textStyle = null;
    String text = null;
    Effects.Effect fillPaint = null;
    String label = null;
    Effects.Effect shadow = null;

    public boolean hasStroke() {
        // A stroke counts only if it exists and its count is above zero, so an empty stroke reads
        // as no stroke.
        return this.stroke != null && this.stroke.getCount() > 0;
    }

    public boolean hasTextStyle() {
        return this.textStyle != null;
    }

    public boolean hasText() {
        return this.text != null;
    }


    public boolean hasLabel() {
        return this.label != null;
    }

    public boolean hasFill() {
        return this.fillPaint != null;
    }

    public boolean hasShadow() {
        return this.shadow != null;
    }

    public ComponentStyle() {
    }

    public ComponentStyle setShadow(float x, float y, float radius, float color) {
        shadow = new Effects.Effect(x, y, radius, color);
        return this;
    }

    public ComponentStyle(ComponentStyle other) {
        // Copies references, so both styles share the same part objects. A null source leaves
        // every field null.
        if (other == null) {
            return;
        }

        this.stroke = other.stroke;
        this.textStyle = other.textStyle;
        this.text = other.text;
        this.fillPaint = other.fillPaint;
        this.label = other.label;
        this.shadow = other.shadow;
    }
}
