// Stand-in for Mixin's @Mixin: marks a class or interface whose members the mixin agent merges into its targets.
package org.spongepowered.asm.mixin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The classes this mixin applies to. */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface Mixin {

    /** Target classes. */
    Class<?>[] value();
}
