/*
 * Stand-in for pub.devrel.easypermissions.AfterPermissionGranted (EasyPermissions), which no
 * registry serves in a support-library (pre-AndroidX) form. Marks a no-argument method to run
 * again, through EasyPermissions.onRequestPermissionsResult, once every permission asked for with
 * the request code in value() is granted.
 */
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
