// Small working replacement for the maker's library me.lorsalix.lib (not served by a registry), written from its callers.
package me.lorsalix.lib.anntation.command;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a method of a SubCommand as the part of the command named like it. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CommandPart {
    String describe() default "";

    String args() default "";

    /** For ops only. */
    boolean needAdmin() default false;

    /** The console may run it too. */
    boolean canConsole() default false;
}
