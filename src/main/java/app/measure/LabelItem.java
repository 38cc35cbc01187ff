/*
 * Holds a label's text together with an index and a count, as public fields.
 */
package app.measure;

public class LabelItem {
    public int index;
    public String text;
    public int count;

    public LabelItem(int index, String text, int count) {
        this.index = index;
        this.text = text;
        this.count = count;
    }


}
