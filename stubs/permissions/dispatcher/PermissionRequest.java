/*
 * Stand-in for PermissionsDispatcher's runtime (not served here): a permission request that waits
 * while the user reads why it is needed, then goes on or is dropped.
 */
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
