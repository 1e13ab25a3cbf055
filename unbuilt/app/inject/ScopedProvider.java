package app.inject;

import K4.b_2;
import p5.a_2;

/**
 * A scoped provider. After one invocation, it always provides the same instance.
 */
public final class ScopedProvider implements a_2 {

  /**
   * A private sentinel that no delegate can return, so a null result is cached like any other
   * value.
   */
  private static final Object UNINITIALIZED = new Object();

  private volatile Object instance = UNINITIALIZED;

  private volatile a_2 delegate;

  private ScopedProvider(a_2 provider) {
    delegate = provider;
  }

  public static a_2 of(a_2 delegate) {
    b_2.b(delegate);
    // An existing ScopedProvider is returned as is rather than wrapped a second time.
    if (delegate instanceof ScopedProvider) {
      return (ScopedProvider) delegate;
    }
    return new ScopedProvider(delegate);
  }

  /**
   * Obtains the instance from the delegate once, using double-checked locking.
   */
  @Override
  public Object get() {
    Object local = instance;
    if (local == UNINITIALIZED) {
      synchronized (this) {
        local = instance;
        if (local == UNINITIALIZED) {
          local = delegate.get();
          // A reentrant call on the same thread may already have stored an instance.
          // resolveInstance checks that it matches.
          instance = resolveInstance(instance, local);
          // Safe to drop because instance is no longer the sentinel, so delegate is never read
          // again.
          delegate = null; // release the delegate
        }
      }
    }
    return local;
  }

  // A recursive call may already have stored an instance; it must be the same one.
  private static Object resolveInstance(Object instance, Object provided) {
    if (instance != UNINITIALIZED && instance != provided) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning different results: "
              + instance
              + " & "
              + provided
              + ". "
              + "This is likely due to a circular dependency.");
    }
    return provided;
  }
}
