/*
 * Holds a version string, a size and a count, with SerializedName giving Gson JSON keys that
 * differ from the Java field names.
 */
package app.patch;

import com.google.gson.annotations.SerializedName;

public class PatchSettings {

    /**
     * Default instance: patchSize 32 * 1024 * 1024 = 33,554,432 and patchNum 10.
     */
    public static final PatchSettings DEFAULT = new PatchSettings(32 * 1024 * 1024, 10);

    @SerializedName("patchVer")
    private final String patchVersion;

    @SerializedName("patchSize")
    private final long patchSize;

    @SerializedName("patchNum")
    private final int patchNum;

    public PatchSettings(long patchSize, int patchNum) {
        // Instances built through this constructor always carry version "0".
        patchVersion = "0";
        this.patchSize = patchSize;
        this.patchNum = patchNum;
    }

    public String getPatchVersion() {
        return patchVersion;
    }

    public long getPatchSize() {
        return patchSize;
    }

    public int getPatchNum() {
        return patchNum;
    }
}
