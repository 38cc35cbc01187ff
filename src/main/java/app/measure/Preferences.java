package app.measure;

import app.scene.Utils;

public class Preferences {
    private int position;
    private String name;
    private boolean needsThumbnail = false;

    /**
     * Keeps only the base name, while setName stores its value unchanged. The path getters
     * derive from whichever was stored last.
     */
    public void setPath (String filenameWithExt) {
        name = Utils.getBaseName(filenameWithExt);
    }
    public int getPosition () {
        return position;
    }
    public String getThumbnailPath () {
        return  Utils.getPngPath(name);
    }
    public String getName () {
        return name;
    }

    public String getDataPath() {
        return Utils.getDataFilePath(name);
    }
    public boolean needsThumbnail () { return needsThumbnail; }

    public void setPosition (int value) {
        this.position = value;
    }
    public void setName (String value) {
        this.name = value;
    }
    public void setNeedsThumbnail (boolean value) {
        this.needsThumbnail = value;
    }

}
