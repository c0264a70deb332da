/*
 * Exposes one resource id, set in a static block, so it is not a compile-time constant.
 */
package resources;

public final class ResourceIds {
    public static final int resourceId;

    static {
        resourceId = 2131230896;
    }
}
