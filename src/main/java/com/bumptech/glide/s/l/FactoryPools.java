package com.bumptech.glide.s.l;

import android.util.Log;

import androidx.core.util.Pools;

import com.bumptech.glide.util.pool.StateVerifier;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Factory methods for creating resource pools. */
public final class FactoryPools {

    /**
     * Shared by every pool built with a no-op reset, so one instance serves all element types.
     */
    private static final Resetter<Object> NO_OP_RESETTER =
            new Resetter<Object>() {
                @Override
                public void reset(Object object) {
                    // Do nothing.
                }
            };

    public interface Resetter<T> {
        /** Resets the given object to be re-used. */
        void reset(T object);
    }

    /** Allows allocating new instances of an object. */
    public interface Factory<T> {
        /** Creates a new instance of the object. */
        T create();
    }

    /** Allows verifying acquisition and release information for a pooled object. */
    public interface Poolable {
        /** Returns the {@link StateVerifier} for this object. */
        StateVerifier getStateVerifier();
    }

    /**
     * Returns a {@link Pools.Pool} implementation that allocates new instances when {@link
     * Pools.Pool#acquire()} is called and returns removed items from the given pool,
     * using a no-op reset method in {@link Pools.Pool#release(Object)}.
     *
     * @param pool The pool that objects should be removed from.
     * @param factory The factory that should allocate the objects when the pool is empty.
     */
    private static <T extends Poolable> Pools.Pool<T> withNoopResetter(
            Pools.Pool<T> pool, Factory<T> factory) {
        // Pooled objects of this kind keep their state between uses, because no reset runs on
        // release.
        return build(pool, factory, FactoryPools.<T>noopResetter());
    }

    /**
     * Returns a {@link Pools.Pool} implementation that allocates new instances when {@link
     * Pools.Pool#acquire()} is called and returns removed items from the given pool.
     *
     * @param pool The pool that objects should be removed from.
     * @param factory The factory that should allocate the objects when the pool is empty.
     * @param resetter An object to callback to reset acquired objects in {@link
     *     Pools.Pool#release(Object)}.
     */
    private static <T> Pools.Pool<T> build(
            Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        // Every call returns a new wrapper, even when pool, factory and resetter are the same.
        return new FactoryPool<>(pool, factory, resetter);
    }

    /**
     * The cast is unchecked but holds, because the shared resetter never reads or changes its
     * argument.
     */
    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> noopResetter() {
        return (Resetter<T>) NO_OP_RESETTER;
    }

    /**
     * Returns a simple {@link Pools.Pool} backed by a {@link Pools.SimplePool}, a
     * {@link Factory} and a no-op {@link Resetter}.
     *
     * @param size The size of the backing pool.
     * @param factory The factory to use to create new instances.
     * @param <T> The type of {@link Poolable} to cache in the pool.
     */
    public static <T extends Poolable> Pools.Pool<T> simple(int size, Factory<T> factory) {
        // The size is passed straight to the backing pool. For example, 10 keeps at most that many
        // released instances, depending on that pool's limit.
        return withNoopResetter(new Pools.SimplePool<T>(size), factory);
    }

    public static <T> Pools.Pool<List<T>> list(){
        // Twenty is the default pool size for list pools.
        return list(20);
    }
    public static <T> Pools.Pool<List<T>> list(int size){
        Factory<List<T>> factory = new Factory<List<T>>() {
            @Override
            public List<T> create() {
                return new ArrayList<T>();
            }
        };

        // Lists are cleared when released rather than when taken, so a pooled list is always empty
        // when handed out again.
        Resetter<List<T>> resetter = new Resetter<List<T>>() {
            @Override
            public void reset(List<T> object) {
                object.clear();
            }
        };
        // Unlike simple, element types here need not be Poolable, so no state check runs for them.
        return build(new Pools.SimplePool<List<T>>(size), factory, resetter);
    }
    /**
     * StateVerifier's setRecycled is package-private in Glide's pool package, so it is called by
     * reflection from this package.
     */
    private static void setRecycled(StateVerifier verifier, boolean isRecycled) {
        try {
            Method method = StateVerifier.class.getDeclaredMethod("setRecycled", boolean.class);
            method.setAccessible(true);
            method.invoke(verifier, isRecycled);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class FactoryPool<T> implements Pools.Pool<T> {
        private final Factory<T> factory;
        private final Resetter<T> resetter;
        private final Pools.Pool<T> pool;

        FactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // A null from the backing pool means it is empty, and only then is a new instance
            // created.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                // The log check runs first so the class-name string is built only when verbose
                // logging is on.
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // The verifier is told the object is no longer in the pool. This runs for both reused
            // and new instances.
            if (result instanceof Poolable) {
                setRecycled(((Poolable) result).getStateVerifier(), false);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            // The verifier is marked as released before the reset and the handoff to the backing
            // pool.
            if (instance instanceof Poolable) {
                setRecycled(((Poolable) instance).getStateVerifier(), true);
            }
            // The reset runs even when the backing pool then refuses the instance, so a refused
            // object is still reset.
            resetter.reset(instance);
            // The result is whatever the backing pool reports, for example false when it is full.
            return pool.release(instance);
        }
    }

}
