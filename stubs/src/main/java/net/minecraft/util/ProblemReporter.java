// Stand-in for Minecraft's ProblemReporter: where save and load problems go (logged here).
package net.minecraft.util;

import com.mojang.logging.LogUtils;

@FunctionalInterface
public interface ProblemReporter {
    ProblemReporter DISCARDING = problem -> {};
    ProblemReporter LOGGING = problem -> LogUtils.getLogger().warn("{}", problem);

    void report(String problem);
}
