// Stand-in for com.stats.agent.StatsAgent, an analytics service that can't be had: it counts
// nothing and sends nothing.
package com.stats.agent;

import android.app.Activity;

public final class StatsAgent {

    private StatsAgent() {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
