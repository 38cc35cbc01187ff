/*
 * Averages the most recent angles in degrees as points on the unit circle, so that 350 and 10
 * average to 0 rather than 180. Each call to smooth adds one reading to a window of at most
 * windowSize values and returns their circular mean; windowSize must be at least 1.
 */
package app.math;

import java.util.ArrayList;
import java.util.List;

/*
* Smooths angles in degrees by averaging the most recent values on the unit circle.
* */
public class AngleAverager{
    private List<Double> angles;
    private int windowSize;
    private double lastAverage;

    public AngleAverager(int windowSize) {
        lastAverage = 0d;
        angles = new ArrayList<>();
        this.windowSize = windowSize;
    }

    public double smooth(double angle) {

        // A zero reading while the window holds only a single zero returns 0 without storing
        // anything, so repeated zeros never fill the window.
        if (angle == 0 && angles.size() == 1 && angles.get(0) == 0){
            return 0;
        }
        else{
            // A lone stored zero is discarded before any other reading is added, so it does not
            // pull the first real reading toward 0.
            if (angles.size() == 1 && angles.get(0) == 0) {
                angles.remove(angles.size() - 1);
            }
            if (angles.size() >= windowSize) {
                angles.remove(angles.size() - 1);
            }

            // The newest reading goes to index 0, which is why the trim above removes from the
            // end, where the oldest value sits.
            angles.add(0, angle);

            double sumSin = 0f;
            double sumCos = 0f;

            for(int i = 0; i < angles.size(); i++){
                double rad = (angles.get(i) / 180.0) * Math.PI;
                sumSin += Math.sin(rad);
                sumCos += Math.cos(rad);
            }

            // atan2 gives a result in (-180, 180]; for example, 90 and 180 sum to sin 1 and cos
            // -1, giving 135.
            lastAverage = (Math.atan2(sumSin, sumCos) * 180.0f) / Math.PI;
            return lastAverage;
        }
    }
}
