/*
 * Maps an integer opening type to a localized label through the app's string resources. Types 0 to
 * 7 are doors and 8 to 14 are windows.
 */
package app.measure;

import com.soltavan.plan.R;
import com.soltavan.plan.app.App;

public class OpeningType {
    /**
     * The same integer picks the label here and, in OpeningAdapter, the row icon.
     */
    private int type;
    private int subtype;

    public OpeningType(int type) {
        this.type = type;
    }

    public void setSubtype( int subtype ) {
        this.subtype = subtype;
    }

    public int getType() {
        return type;
    }

    /**
     * Picks a string resource id from the type, then resolves it through the app instance. For
     * example, type 9 gives the casement window label. Any type outside 0 to 14 leaves the id at
     * 0, so no lookup happens and an empty string is returned.
     */
    public String getLabel() {
        int id = 0;
        switch (type) {
            case 0:
                id = R.string.door_opening;
                break;
            case 1:
                id = R.string.door_hinged;
                break;
            case 2:
                id = R.string.door_double_hinged;
                break;
            case 3:
                id = R.string.door_pocket;
                break;
            case 4:
                id = R.string.door_double_pocket;
                break;
            case 5:
                id = R.string.door_folding;
                break;
            case 6:
                id = R.string.door_sliding;
                break;
            case 7:
                id = R.string.door_shutter;
                break;
            case 8:
                id = R.string.window_fixed;
                break;
            case 9:
                id = R.string.window_casement;
                break;
            case 10:
                id = R.string.window_double_casement;
                break;
            case 11:
                id = R.string.window_sliding;
                break;
            case 12:
                id = R.string.window_hung;
                break;
            case 13:
                id = R.string.window_awning;
                break;
            case 14:
                id = R.string.window_hopper;
                break;
        }
        String label = "";
        // Android never assigns 0 as a resource id, so 0 here means the type was not matched.
        if (id!=0)
            label = App.getInstance().getString(id);
        return label;
    }
}
