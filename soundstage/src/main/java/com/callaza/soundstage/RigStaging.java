package com.callaza.soundstage;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

/** Test-rig switches from system properties, all off unless set. */
public final class RigStaging {
    /**
     * Comma-separated names, trimmed and with blanks dropped; read once when the class loads.
     */
    private static final Set<String> FAULTS = list("soundstage.faults");
    private static final String RIG = System.getProperty("soundstage.rig", "");

    /**
     * Fixed at class load, so properties set later do not turn staging on.
     */
    public static final boolean ACTIVE = !FAULTS.isEmpty() || !RIG.isEmpty();

    private RigStaging() {}

    /** Whether the named fault seam is staged ({@code soundstage.faults}). */
    public static boolean fault(String name) { return FAULTS.contains(name); }

    /** Whether {@code rig} runs and stages {@code control} on this server. */
    public static boolean serverStages(String rig, String control) {
        // Unlike FAULTS and RIG, the control list is read from the properties on every call.
        return RIG.equals(rig) && list("soundstage.rig.server").contains(control);
    }

    /** Whether {@code rig} runs and stages {@code control} in this session. */
    public static boolean sessionStages(String rig, String control) {
        return RIG.equals(rig) && list("soundstage.rig.session").contains(control);
    }

    /**
     * An unset or empty property gives an empty set.
     */
    private static Set<String> list(String property) {
        return Arrays.stream(System.getProperty(property, "").split(","))
                .map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toUnmodifiableSet());
    }
}
