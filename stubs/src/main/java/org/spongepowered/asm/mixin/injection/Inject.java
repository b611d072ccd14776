// Stand-in for Mixin's @Inject: the mixin agent calls this handler at the given points of the named target methods.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A callback injected into target methods. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface Inject {

    /** Target method names. */
    String[] method();

    /** Injection points. */
    At[] at();
}
