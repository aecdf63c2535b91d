package com.meltazo;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that leaves the stand-in backend (package backend) and gson, which its State
 * hands out, to the JVM's own class loader: one server and one State for the whole JVM, whichever
 * sandbox a test runs in, and tests may read and change the State's JSON objects. Apache HttpClient
 * (org.apache.http) also comes from the JVM's class path, not from android-all, whose few classes of
 * that package (an older SSLSocketFactory among them) would break HttpClient's https.
 */
public class AppRunner extends RobolectricTestRunner {

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend.")
                .doNotAcquirePackage("com.google.gson.")
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
