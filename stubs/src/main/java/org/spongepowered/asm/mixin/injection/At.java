// Stand-in for Mixin's @At: where in the target method an injection goes (HEAD or RETURN).
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** An injection point. */
@Retention(RetentionPolicy.CLASS)
public @interface At {

    /** {@code HEAD} or {@code RETURN}. */
    String value();
}
