// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which no registry serves: the answer for one permission.
package com.tbruyelle.rxpermissions2;

/**
 * One permission's answer as RxPermissions.requestEach emits it.
 */
public class Permission {
    public final String name;
    public final boolean granted;
    /** True when the permission is denied and the app should explain why it needs it. */
    public final boolean shouldShowRequestPermissionRationale;

    /**
     * Unlike the library's Permission, this one has no equals, hashCode or toString.
     */
    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
