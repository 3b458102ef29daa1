// Stand-in for DBFlow 4 (not served by Maven Central): holds the application context for FlowManager.init.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

public final class FlowConfig {
    private final Context context;

    private FlowConfig(Context context) { this.context = context; }
    public static Builder builder(Context context) { return new Builder(context); }
    public Context getContext() { return context; }

    public static class Builder {
        private final Context context;

        public Builder(Context context) { this.context = context.getApplicationContext(); }
        public FlowConfig build() { return new FlowConfig(context); }
    }
}
