// Stand-in for the maa agent's @Instrumented (not served by any registry): a marker annotation.
package com.maa.android.agent.instrumentation;

public @interface Instrumented {
}
