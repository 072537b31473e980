/*
 * Keeps two mutable static fields that any class can read or reset.
 */
package garrivel.dex.com.garrivel_driver;

public class AppData {
    public  static boolean isSelectedRouteMocked=false;
    public static String[] DummyRoutes;
}
