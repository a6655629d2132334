/*
 * Stand-in for the afinal library's id annotation (no registry serves afinal): marks the field that
 * FinalDb.findById and FinalDb.update(Object) look rows up by.
 */
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
