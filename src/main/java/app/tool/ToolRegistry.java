/*
 * Keeps a fixed list of tool screens in one shared instance, looks a tool up by its task id, and
 * opens a session on the tool it finds after logging an analytics event.
 */
package app.tool;

import android.os.Bundle;

import app.analytics.AnalyticsTracker;
import app.cleaner.task.apps.AppCleanerTool;
import app.duplicate.DuplicateTool;
import app.tool.storage.StorageTool;

import java.util.ArrayList;
import java.util.List;

public class ToolRegistry {
    public static final ToolRegistry INSTANCE = new ToolRegistry();
    public List<ToolScreen> tools;
    public static ToolScreen.ToolSession currentSession = null;

    public ToolRegistry() {
        tools = new ArrayList<ToolScreen>();

        // The order in which tools are added here decides which tool findTool returns when two
        // tools share a taskId.
        tools.add(new StorageTool());
        tools.add(new DuplicateTool());
        tools.add(new AppCleanerTool());
    }

    /**
     * Linear scan that returns the first tool whose taskId matches, or null when none does.
     */
    public ToolScreen findTool(int taskId) {
        for(ToolScreen tool : tools) {
            if(tool.taskId == taskId) return tool;
        }
        return null;
    }

    public ToolScreen.ToolSession openSession(int taskId) {
        ToolScreen tool = findTool(taskId);
        // An unknown id logs nothing and returns null. A known id logs "t_session" with the id
        // under "tid", then hands off to the tool's own createSession.
        if(tool != null) {
            //send analytics
            Bundle bundle = new Bundle();
            bundle.putInt("tid", taskId);
            AnalyticsTracker.instance.logEvent("t_session", bundle);
            return tool.createSession();
        }
        return null;
    }
}
