// Stand-in for GrowingIO's @Instrumented marker (put on classes and methods that its build plugin rewrote);
// it carries no behaviour.
package com.growingio.android.sdk.instrumentation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Instrumented {
}
