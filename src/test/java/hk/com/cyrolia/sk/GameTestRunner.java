/*
 * Extends Robolectric's runner and changes only the class-loader configuration built for each test
 * method: it keeps Robolectric's default and adds one package exclusion.
 */
package hk.com.cyrolia.sk;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The one Robolectric configuration of every test class: the engine stand-in's JNI library loads
 * into one class loader per JVM, and httpclient's HTTPS needs its own org.apache.http classes
 * rather than android-all's partial copy.
 */
public class GameTestRunner extends RobolectricTestRunner {

    public GameTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Classes in org.apache.http are then loaded from the test classpath by the parent loader,
        // instead of being instrumented from android-all.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .build();
    }
}
