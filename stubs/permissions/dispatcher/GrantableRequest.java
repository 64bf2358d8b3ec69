/*
 * Stand-in for PermissionsDispatcher's runtime (not served here): a permission request whose action
 * can run once the permissions are granted.
 */
package permissions.dispatcher;

public interface GrantableRequest extends PermissionRequest {
    void grant();
}
