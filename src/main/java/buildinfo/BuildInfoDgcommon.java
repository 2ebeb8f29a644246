/*
 * Build constants for this module: version name, version code, project code and a debug flag.
 */
package buildinfo;

public class BuildInfoDgcommon
{
    public static final String VERSION_NAME = "dgcommon DEV";
    public static final String VERSION_CODE = "DEV";
    public static final String PROJECT_CODE = "dgcommon";



    public static final boolean DEBUG = true;

}
