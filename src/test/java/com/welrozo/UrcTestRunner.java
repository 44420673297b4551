package com.welrozo;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The one runner of every test here, so that all share one sandbox (a JNI library loads into one
 * class loader only). android-all holds a few old org.apache.http classes that the sandbox would
 * prefer to httpclient 4.5's: that package comes from the class path instead.
 */
public class UrcTestRunner extends RobolectricTestRunner {

    public UrcTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.").build();
    }
}
