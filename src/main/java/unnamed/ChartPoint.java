/*
 * One value of the global market widget's sparklines (a market cap or a 24h volume), in the order
 * the global charts API lists them.
 */
package unnamed;

public class ChartPoint {
    private float value;

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
