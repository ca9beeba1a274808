package com.taldavik.accapp;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.DefaultManifestFactory;
import org.robolectric.internal.ManifestFactory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Properties;

/**
 * Runs a test class as another flavour of the app: the same resources, run under the package name
 * that @Flavour gives (com.taldavik.branch, .waiter, ...), as that flavour's phone would run it.
 */
public class FlavourRunner extends RobolectricTestRunner {

	@Retention(RetentionPolicy.RUNTIME)
	public @interface Flavour {
		String value();
	}

	private final String packageName;

	public FlavourRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		Flavour f = testClass.getAnnotation(Flavour.class);
		packageName = f == null ? System.getProperty("flavour", "com.taldavik.account") : f.value();
	}

	@Override
	protected ManifestFactory getManifestFactory(Config config) {
		Properties p = new Properties();
		String name = packageName.substring(packageName.lastIndexOf('.') + 1);
		p.setProperty("android_resource_apk", name.equals("account") ? "target/resources.ap_" : "target/resources-" + name + ".ap_");
		return new DefaultManifestFactory(p);
	}
}
