package app.measure;

import app.scene.Utils;

public class Preferences {
    private int version;
    private String secret;
    private boolean enabled = false;

    /**
     * Keeps only the base name, while setRawSecret stores its value unchanged. The path getters
     * derive from whichever was stored last.
     */
    public void setSecret (String filenameWithExt) {
        secret = Utils.getBaseName(filenameWithExt);
    }
    public int getVersion () {
        return version;
    }
    public String getDecodedSecret () {
        return  Utils.getPngPath(secret);
    }
    public String getRawSecret () {
        return secret;
    }

    public String getSecret() {
        return Utils.getDataFilePath(secret);
    }
    public boolean isEnabled () { return enabled; }

    public void setVersion (int value) {
        this.version = value;
    }
    public void setRawSecret (String value) {
        this.secret = value;
    }
    public void setEnabled (boolean value) {
        this.enabled = value;
    }

}
