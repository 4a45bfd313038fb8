/*
 * Stand-in for Realm's @PrimaryKey. Realm's native library (librealm-jni) can't be loaded on a JVM; the in-memory
 * store reads this annotation at run time to find the field that copyToRealmOrUpdate matches objects by.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
