/*
 * Static entry points that forward each call unchanged to the matching TaskOps method, with no
 * logic of their own.
 */
package app.pipeline;

import java.util.Set;

public abstract class TaskUtils {

    public static final void startTask(Job job, Scope2 scope) {
        TaskOps.startTask(job, scope);
    }

    public static final void combineSets(Set first, Set second) {
        TaskOps.combineSets(first, second);
    }

    public static final void cancelTask(Job job, Scope2 scope) {
        TaskOps.cancelTask(job, scope);
    }
}
