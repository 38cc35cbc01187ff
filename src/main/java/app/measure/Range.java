/*
 * Stores a float interval as public min and max fields, and getCenter returns their midpoint.
 */
package app.measure;

public class Range {
    public float min;
    public float max;

    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public float getCenter() {
        return (this.min+this.max)/2;
    }
}
