// Stand-in for Minecraft's ProblemReporter.
package net.minecraft.util;

import com.mojang.logging.LogUtils;

public interface ProblemReporter {
    ProblemReporter DISCARDING = problem -> {};
    ProblemReporter LOGGING = problem -> LogUtils.getLogger().warn("{}", problem);
    void report(String problem);
}
