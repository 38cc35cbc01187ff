/*
 * Lists the marker shapes, each with a fixed integer code from zero to three.
 */
package app.ar;

public enum MarkerShape {
    OVAL(0),
    RECTANGLE(1),
    BAR(2),
    TRANSPARENT(3);

    private int code;

    MarkerShape(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
