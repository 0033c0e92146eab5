package util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FileNameGenerator {
    /**
     * A file name from the current time, such as code_20261218_130501.
     */
    public static String generate() {
        return "code_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    }
}
