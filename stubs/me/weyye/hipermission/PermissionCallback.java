// Stand-in for the HiPermission permission-request library (not served): called members only.
package me.weyye.hipermission;

public interface PermissionCallback {
    /** The request was closed with some permission still refused. */
    void onClose();

    /** Every permission asked for is granted. */
    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
