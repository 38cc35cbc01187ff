package app.measure;

public class LabelInfo {
    public String  label;
    public boolean enabled;
    public int index;

   /**
    * Sets all three fields at once; index comes before enabled here.
    */
   public void setLabelInfo (String new_label, int new_index,  boolean new_enabled) {
        this.label      = new_label;
        this.enabled    = new_enabled;
        this.index      = new_index;
    }
}
