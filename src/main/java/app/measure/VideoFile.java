package app.measure;

/**
 * ---------------- VideoFile ----------------
 * Utility class for storing information about a file path and
 * detecting whether it refers to a video file.
 * ---------------------------------------------------------
 */
public class VideoFile {
    private boolean isVideo;
    private String path;


    public void setPath(String path) {
        // Any path containing "mp4" anywhere, case-sensitive, counts as video. A null path throws.
        isVideo = path.contains("mp4");
        this.path = path;
    }



}
