/*
 * Pairs two NormalizedVector3 endpoints, start and end, whose final references cannot be
 * reassigned after construction.
 */
package app.measure;

import app.geometry.NormalizedVector3;

public class Segment {
    public final NormalizedVector3 start;
    public final NormalizedVector3 end;

    public Segment(NormalizedVector3 start, NormalizedVector3 end) {
        this.start = start;
        this.end = end;
    }
}
