/*
 * Groups fixed int identifiers under named constants; interface fields are implicitly public
 * static final, so these values cannot be reassigned anywhere at run time.
 */
package com.google.zxing.camera;

public interface BJCAScanInfo {


    public static int auto_focus = 2131165185;
    public static int decode = 2131165186;
    public static int decode_failed = 2131165187;
    public static int decode_succeeded = 2131165188;
    public static int launch_product_query = 2131165191;
    public static int quit = 2131165192;
    public static int restart_preview = 2131165193;
    public static int return_scan_result = 2131165194;

}
