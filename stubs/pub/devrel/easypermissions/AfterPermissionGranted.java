/*
 * Stand-in for EasyPermissions' annotation (the served 3.0.0 is an AAR over AndroidX): marks a
 * method that EasyPermissions runs once every permission of that request code is granted.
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
