/*
 * Stand-in for the afinal library's table annotation (no registry serves afinal): names the SQLite
 * table an entity class is stored in. Without it FinalDb uses the class's simple name.
 */
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	String name();
}
