package pool;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class FactoryPools {

  private static final String TAG = "FactoryPools";

  private static final Resetter NO_OP_RESETTER = new Resetter() {
        @Override
    public void reset(Object object) {
    }
  };

    private static z.d_2 createPool(z.d_2 pool, Factory factory)
  {
    // Plain factories share the no-op resetter, so released objects go back into the pool in
    // whatever state they were left.
    return createSafePool(pool, factory, getNoOpResetter());
  }

  /**
   * Returns a pool of the given size that creates a new instance with the given factory
   * when no pooled instances are available.
   *
   * @param targetSize  The maximum number of items to keep in the pool
   * @param factory Responsible for creating new instances when an instance is
   *                requested and no instances are available in the pool.
   * @param <T>     The type of object that will be kept in the pool.
   */
  public static <T> z.d_2 createPoolOfSize(int targetSize, Factory<T> factory)
  {
    z.d_2 pool = new z.f_2(targetSize);
    return createPool(pool, factory);
  }

  public static <T> z.d_2 createDefaultPool()
  {
    // Lists handed out by this pool always come back empty, because release clears them first.
    return createListPool(20);
  }

    public static <T> z.d_2 createListPool(int targetSize) {
        return createSafePool(new z.f_2(targetSize), new Factory<List<T>>() {
            @Override
      public List<T> create() {
        return new ArrayList<T>();
      }
        }, new Resetter<List<T>>() {
            @Override
      public void reset(List<T> object) {
        object.clear();
      }
    });
  }

  private static Resetter getNoOpResetter() {
    return NO_OP_RESETTER;
  }

  private static <T> z.d_2 createSafePool(z.d_2 pool,
      Factory<T> factory,
      Resetter<T> resetter) {
    return new ResettingPool<>(pool, factory, resetter);
  }

  /**
   * Used for poolable resources.
   */
    public interface Poolable {

    F2.c_2 getStateHolder();
  }

  /**
   * @see Factory
   * @see Resetter
   * @param <T> The type of objects handled by the factory
   */
    private static final class ResettingPool<T> implements z.d_2 {
    private final z.d_2 pool;
    private final Factory<T> factory;
    private final Resetter<T> resetter;

        ResettingPool(z.d_2 pool, Factory<T> factory, Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

        @Override
    public Object b() {
      // A null from the inner pool means nothing is pooled, so a fresh instance is created;
      // acquire yields null only if the factory does.
      Object result = pool.b();
      if (result == null) {
        result = factory.create();
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
          Log.v(TAG, "Created new " + result.getClass());
        }
      }
      // Reused and newly created objects alike are marked live on every acquire.
      if (result instanceof Poolable) {
        ((Poolable) result).getStateHolder().b(false /*isReleased*/);
      }
      return result;
    }

        @Override
    @SuppressWarnings("unchecked")
    public boolean a(Object instance) {
      // Marked released and reset before being offered back, so the next acquire sees a cleaned
      // object; the result is the inner pool's answer.
      if (instance instanceof Poolable) {
        ((Poolable) instance).getStateHolder().b(true /*isReleased*/);
      }
      // The cast is unchecked: only objects of the type this pool's factory produces may be
      // released here.
      resetter.reset((T) instance);
      return pool.a(instance);
    }
  }

  /**
   * Creates new instances for a pool.
   */
    public interface Factory<T> {
    T create();
  }

    public interface Resetter<T> {
    void reset(T object);
  }
}
