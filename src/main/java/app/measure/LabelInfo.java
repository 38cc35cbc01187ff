package app.measure;

public class LabelInfo {
    public String  label;
    public boolean persistent;
    public int duration;

   /**
    * Sets all three fields at once; duration comes before persistent here.
    */
   public void setLabelInfo (String label, int duration,  boolean persistent) {
        this.label      = label;
        this.persistent = persistent;
        this.duration   = duration;
    }
}
