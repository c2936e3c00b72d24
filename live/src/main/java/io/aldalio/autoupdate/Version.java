/*
 * Parses dotted version strings into three integers and orders two versions by their first two
 * parts or by all three, returning -1, 0 or 1 like a comparator.
 */
package io.aldalio.autoupdate;

/**
 * A version "major.minor.patch" (a missing part counts as 0).
 * compareMinor compares major.minor only; compareRevise all three parts.
 */
public class Version {
    private final int[] parts = new int[3];

    public Version(String version) {
        if (version == null || !version.matches("\\d+(\\.\\d+){0,2}")) {
            throw new IllegalArgumentException("Invalid version: " + version);
        }
        String[] split = version.split("\\.");
        for (int i = 0; i < split.length; i++) {
            parts[i] = Integer.parseInt(split[i]);
        }
    }

    public int compareMinor(Version other) {
        return compare(other, 2);
    }

    public int compareRevise(Version other) {
        return compare(other, 3);
    }

    /**
     * Stops at the first part that differs: 1.2.9 against 1.3.0 returns -1 at index 1, while at
     * depth 2, 1.2.9 against 1.2.0 gives 0.
     */
    private int compare(Version other, int depth) {
        for (int i = 0; i < depth; i++) {
            if (parts[i] != other.parts[i]) {
                return parts[i] < other.parts[i] ? -1 : 1;
            }
        }
        return 0;
    }
}
