package eu.prideno.wwwsrv;

/**
 * Route strings of handler methods.
 */
public class RouteUtils {

    /**
     * Joins the non-empty parts with single "/", each part stripped of leading and trailing "/":
     * ("action", "calc", "add") gives "action/calc/add".
     */
    public static String join(String scope, String baseRoute, String methodPath) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] { scope, baseRoute, methodPath }) {
            if (part == null)
                continue;
            part = part.replaceAll("^/+|/+$", "");
            if (part.isEmpty())
                continue;
            if (sb.length() > 0)
                sb.append('/');
            sb.append(part);
        }
        return sb.toString();
    }
}
