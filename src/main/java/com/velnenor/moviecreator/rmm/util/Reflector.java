package com.velnenor.moviecreator.rmm.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Objects;

/**
 * Generic Reflector.
 *
 * @param <T> target class.
 */

public class Reflector<T> {

    private T mInstance;
    private Class<T> mClass;
    /**
     * When false, setAccessible(false) keeps normal access checks, so non-public members fail with
     * IllegalAccessException.
     */
    private boolean mIsForceAccessEnabled;

    /**
     * Generate reflector for the class loaded by the specified loader.
     * @param loader Specify ClassLoader for loading class.
     * @param className class name.
     * @throws ReflectiveOperationException
     */
    public Reflector(ClassLoader loader, String className) throws ReflectiveOperationException {
        Objects.requireNonNull(loader);
        Objects.requireNonNull(className);

        try {
            @SuppressWarnings("unchecked")
            Class<T> clazz = (Class<T>)loader.loadClass(className);
            init(clazz);
        } catch (ClassCastException e) {
            throw new ReflectiveOperationException(e);
        }
    }

    /**
     * Generate reflector for the class of the specified name.
     * @param className class name.
     * @throws ReflectiveOperationException
     */
    public Reflector(String className) throws ReflectiveOperationException {
        try {
            @SuppressWarnings("unchecked")
            Class<T> clazz = (Class<T>)Class.forName(Objects.requireNonNull(className));
            init(clazz);
        } catch (ClassCastException e) {
            throw new ReflectiveOperationException(e);
        }
    }

    /**
     * Generate reflector for the specified class.
     * @param clazz specify class.
     */
    public Reflector(Class<T> clazz) {
        init(Objects.requireNonNull(clazz));
    }

    /**
     * Generate reflector that contain specify instance.
     * @param obj specify instance.
     */
    @SuppressWarnings("unchecked")
    public Reflector(T obj) {
        // Uses the runtime class of obj, which may be a subclass of the declared type. Members are
        // looked up on that class.
        init((Class<T>) Objects.requireNonNull(obj).getClass());
        setInstance(obj);
    }

    /**
     * Every constructor passes through here, so the instance starts null and forced access starts
     * off.
     */
    private void init(Class<T> clazz) {
        mClass = clazz;
        mInstance = null;
        mIsForceAccessEnabled = false;
    }

    /**
     * Get class instance in this reflector.
     * @return instance.
     */
    public T getInstance() {
        return mInstance;
    }

    /**
     * Set class instance in this reflector.
     * @param obj instance
     */
    public void setInstance(T obj) {
        mInstance = obj;
    }

    /**
     * Enable Reflector to access members with non public limited.
     */
    public void setForceAccessEnabled(boolean isForceAccessEnabled) {
        mIsForceAccessEnabled = isForceAccessEnabled;
    }

    /**
     * Construct instance in the Reflector.
     * @param paramTypes constructor parameter types.
     * @param params constructor parameters.
     * @return instance.
     * @throws ReflectiveOperationException
     */
    public final T constructInstance(Class<?> paramTypes[], Object[] params) throws ReflectiveOperationException {
        try {
            Constructor<T> constructor = mClass.getDeclaredConstructor(paramTypes);
            // getDeclaredConstructor also finds non-public constructors, but calling one needs
            // forced access enabled.
            constructor.setAccessible(mIsForceAccessEnabled);
            // Kept, so later getField and invokeMethod calls act on the new object.
            mInstance = constructor.newInstance(params);
            return mInstance;
        } catch (IllegalArgumentException e) {
            // A wrong argument count or wrong argument types surface as IllegalArgumentException.
            // Wrapping it leaves callers one checked type to handle.
            throw new ReflectiveOperationException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public final <R> R getStaticField(String fieldName) throws ReflectiveOperationException {
        try {
            // Field.get ignores the object for static fields. With a non-static name, the null
            // object makes it throw NullPointerException.
            return (R)getField(null, Objects.requireNonNull(fieldName));
        } catch (ClassCastException e) {
            throw new NoSuchFieldException(e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    public final <R> R getField(String fieldName) throws ReflectiveOperationException {
        // Throws the unchecked IllegalStateException, not ReflectiveOperationException, when no
        // instance is set.
        ensureInstance();
        try {
            return (R)getField(mInstance, Objects.requireNonNull(fieldName));
        } catch (ClassCastException e) {
            throw new NoSuchFieldException(e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    public final <R> R invokeStaticMethod(String methodName, Class<?> paramTypes[], Object[] params) throws ReflectiveOperationException {
        try {
            return (R)invokeMethod(null, Objects.requireNonNull(methodName), paramTypes, params);
        } catch (ClassCastException e) {
            throw new NoSuchMethodException(e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    public final <R> R invokeMethod(String methodName, Class<?> paramTypes[], Object[] params) throws ReflectiveOperationException {
        ensureInstance();
        try {
            return (R)invokeMethod(mInstance, Objects.requireNonNull(methodName), paramTypes, params);
        } catch (ClassCastException e) {
            throw new NoSuchMethodException(e.getMessage());
        }
    }

    private Object getField(T obj, String name) throws ReflectiveOperationException {
        try {
            // getDeclaredField finds only fields declared by this exact class, not inherited ones.
            Field field = mClass.getDeclaredField(name);
            field.setAccessible(mIsForceAccessEnabled);
            return field.get(obj);
        } catch (IllegalArgumentException e) {
            throw new ReflectiveOperationException(e);
        }
    }

    private Object invokeMethod(T obj, String name, Class<?> paramTypes[], Object[] params) throws ReflectiveOperationException {
        try {
            // Likewise finds only methods declared by this class, and paramTypes must match
            // exactly. An exception thrown by the method itself arrives wrapped in
            // InvocationTargetException.
            Method method = mClass.getDeclaredMethod(name, paramTypes);
            method.setAccessible(mIsForceAccessEnabled);
            return method.invoke(obj, params);
        } catch (IllegalArgumentException e) {
            throw new ReflectiveOperationException(e);
        }
    }

    private void ensureInstance() {
        if (mInstance == null) {
            throw new IllegalStateException("Instance not provided.");
        }
    }

    /**
     * If obj == null, throws {@link java.lang.ReflectiveOperationException}.
     * @param obj specify object.
     * @param <T> class.
     * @return obj.
     * @throws ReflectiveOperationException
     */
    public static <T> T requireNonNull(T obj) throws ReflectiveOperationException {
        // Throws a checked exception instead of NullPointerException, so callers handle it
        // together with other reflection failures.
        if (obj == null) {
            throw new ReflectiveOperationException();
        }
        return obj;
    }
}
