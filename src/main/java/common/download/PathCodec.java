package common.download;

import java.nio.charset.StandardCharsets;

/**
 * The names of a downloaded material's files: its cover is stored as "<name>.dat", and its archive
 * lists the files that it must hold in an index entry.
 */
public class PathCodec {
    /** The name of the archive's index entry. */
    public static final byte[] encodedName = "files.txt".getBytes(StandardCharsets.UTF_8);

    public static String encode(String name) {
        return name + ".dat";
    }
}
