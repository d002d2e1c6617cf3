package host;


import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never loads javax.* into its sandbox; this runner loads the app's own javax.microedition.* and
 * javax.wireless.* there, and gives each test a sandbox of its own (a fresh process).
 */
public class J2meRunner extends RobolectricTestRunner {
	public J2meRunner(Class<?> c) throws InitializationError { super(c); }

	@SuppressWarnings("unchecked")
	private static <T> T get(Object o, String name) throws Exception {
		Field f = InstrumentationConfiguration.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration c = super.createClassLoaderConfig(method);
		try {
			return new InstrumentationConfiguration(get(c, "classNameTranslations"), get(c, "interceptedMethods"),
					get(c, "instrumentedPackages"), get(c, "instrumentedClasses"), get(c, "classesToNotAcquire"),
					get(c, "packagesToNotAcquire"), get(c, "classesToNotInstrument"), get(c, "packagesToNotInstrument"),
					get(c, "classesToNotInstrumentRegex")) {
				@Override
				public boolean shouldAcquire(String name) {
					return (name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos."))
							|| name.startsWith("javax.wireless.") || super.shouldAcquire(name);
				}

				// Never equal to another test's configuration, so every test gets its own sandbox:
				// a new process whose classes (the game's statics) start over.
				@Override
				public boolean equals(Object o) {
					return this == o;
				}

				@Override
				public int hashCode() {
					return System.identityHashCode(this);
				}
			};
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The test's process ends with it: the app's thread and music stop (in the test's sandbox). */
	@Override
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		try {
			Class.forName(HostApplication.class.getName(), true, bootstrappedMethod.getDeclaringClass().getClassLoader())
					.getMethod("freshProcess").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			super.afterTest(method, bootstrappedMethod);
		}
	}
}
