// Stand-in for Mixin's @Unique: a mixin member copied into the target as is.
package org.spongepowered.asm.mixin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A helper that belongs to the mixin alone. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface Unique {
}
