// Stand-in for the HiPermission permission-request library (not served): called members only.
package me.weyye.hipermission;

public class PermissionItem {
    final String permission;
    final String name;

    /**
     * Ignores iconRes, which HiPermission's own PermissionItem stores.
     */
    public PermissionItem(String permission, String name, int iconRes) {
        this.permission = permission;
        this.name = name;
    }
}
