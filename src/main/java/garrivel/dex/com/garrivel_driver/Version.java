package garrivel.dex.com.garrivel_driver;

/**
 * A dotted version number such as "3.02". Versions compare part by part as numbers, so "3.02"
 * equals "3.2", "3.10" is newer than "3.9", and a missing part counts as 0.
 */
public class Version implements Comparable<Version> {

    private String version;

    public Version(String version) {
        this.version = version;
    }

    /**
     * @return -1 when this version is older than the other, 0 when equal, 1 when newer
     */
    @Override
    public int compareTo(Version other) {
        String[] parts = version.split("\\.");
        String[] otherParts = other.version.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
            int otherPart = i < otherParts.length ? Integer.parseInt(otherParts[i]) : 0;
            if (part != otherPart) {
                return part < otherPart ? -1 : 1;
            }
        }
        return 0;
    }
}
