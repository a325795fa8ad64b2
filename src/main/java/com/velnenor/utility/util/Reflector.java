package com.velnenor.utility.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Objects;

/**
 * Reflection wrapper.
 *
 * @param <T> the type of the reflected class.
 */
public class Reflector<T> {
    /** The class to reflect. **/
    private Class<T> mClass;

    /** The instance to reflect, if applicable. **/
    private T mInstance;

    /** Should member variables blocked from being accessed be read/invoked. Default is false. **/
    private boolean mIsForceAccessEnabled;

    /**
     * Constructor.
     *
     * @param classLoader The class loader that should be used.
     * @param className Class to reflect.
     * @throws ReflectiveOperationException If unable to access, find or construct class.
     */
    @SuppressWarnings("unchecked")
    public Reflector(ClassLoader classLoader, String className) throws ReflectiveOperationException {
        Objects.requireNonNull(classLoader);
        Objects.requireNonNull(className);
        try {
            // Failure to load arrives as ClassNotFoundException, already a
            // ReflectiveOperationException.
            init((Class<T>) classLoader.loadClass(className));
        } catch (ClassCastException e) {
            throw new ReflectiveOperationException(e);
        }
    }

    /**
     * Constructor.
     *
     * @param className Class to reflect.
     * @throws ReflectiveOperationException If unable to access, find or construct class.
     */
    @SuppressWarnings("unchecked")
    public Reflector(String className) throws ReflectiveOperationException {
        try {
            // Class.forName initializes the class and uses the class loader of this class.
            init((Class<T>) Class.forName(Objects.requireNonNull(className)));
        } catch (ClassCastException e) {
            throw new ReflectiveOperationException(e);
        }
    }

    /**
     * Constructor.
     *
     * @param cls Class to reflect.
     */
    public Reflector(Class<T> cls) {
        init(Objects.requireNonNull(cls));
    }

    /**
     * Constructor.
     *
     * @param instance The instance to reflect.
     */
    @SuppressWarnings("unchecked")
    public Reflector(T instance) {
        // The Class<T> cast is correct since the class comes from the instance itself
        init((Class<T>) Objects.requireNonNull(instance).getClass());

        // Must follow init, which resets the instance to null.
        setInstance(instance);
    }

    /**
     * Utility method, same as Objects.requireNonNull(T) but throwing
     * {@link ReflectiveOperationException} instead.
     *
     * @param obj The object reference to check for nullity.
     * @param msg The message to encompass in the thrown exception if obj is null.
     * @param <T> The type of the reference.
     * @return The same object as passed in if not null.
     * @throws ReflectiveOperationException If obj is null.
     */
    public static <T> T requireNonNull(T obj, String msg) throws ReflectiveOperationException {
        if (obj == null) {
            // Lets callers fold null checks into the same checked exception the reflective calls
            // throw.
            throw new ReflectiveOperationException(msg);
        }

        return obj;
    }


    /**
     * Inits the reflector with the given class.
     *
     * @param cls The class.
     */
    private void init(Class<T> cls) {
        mClass = cls;
        // Re-initializing drops any instance and turns forced access back off.
        mInstance = null;
        mIsForceAccessEnabled = false;
    }

    /**
     * Enables/disables accessing member variables that reflection blocks per default.
     *
     * @param flag true to allow access to blocked member variables, false to not.
     *
     * @see java.lang.reflect.Method#setAccessible(boolean)
     * @see java.lang.reflect.Field#setAccessible(boolean)
     */
    public void setForceAccessEnabled(boolean flag) {
        mIsForceAccessEnabled = flag;
    }

    /**
     * Gets the instance being reflected. An instance can be created with
     * {@link #constructInstance(Class[], Object[])}.
     *
     * @return the instance, may be null.
     */
    public T getInstance() {
        return mInstance;
    }

    /**
     * Sets the instance to reflect. For pre-existing objects, otherwise use
     * {@link #constructInstance(Class[], Object[])}.
     *
     * @param instance the instance being reflected.
     */
    public void setInstance(T instance) {
        mInstance = instance;
    }

    /**
     * Calls the constructor associated with this object's reflected class.
     * Should only be used if {@link #setInstance(Object)} was not used or has
     * null.
     *
     * @param ctorTypes the parameter types of the constructor to call.
     * @param ctorArgs the arguments to pass to the constructor
     *
     * @return the newly created instance.
     * @throws ReflectiveOperationException If unable to construct.
     */
    public final T constructInstance(Class<?>[] ctorTypes, Object[] ctorArgs)
            throws ReflectiveOperationException {
        try {
            // Only constructors declared by mClass are found, and ctorTypes must match the
            // declared parameter types exactly.
            Constructor<T> constructor = mClass.getDeclaredConstructor(ctorTypes);
            // With false, public constructors still work, but a non-public one fails with
            // IllegalAccessException.
            constructor.setAccessible(mIsForceAccessEnabled);
            // Replaces any instance set earlier. An exception thrown by the constructor arrives
            // wrapped in InvocationTargetException.
            mInstance = constructor.newInstance(ctorArgs);
            return mInstance;
        } catch (IllegalArgumentException e) {
            // Unmatched argument types.
            throw new ReflectiveOperationException(e);
        }
    }

    /**
     * Gets the reflected static field.
     *
     * @param fieldName name of the field to retrieve.
     * @param <R>       the type of the value retrieved.
     * @return the value of the reflected field.
     * @throws ReflectiveOperationException If value cannot be retrieved.
     */
    @SuppressWarnings("unchecked")
    public final <R> R getStaticField(String fieldName) throws ReflectiveOperationException {
        try {
            // A null instance reads a static field. Naming an instance field here makes Field.get
            // throw NullPointerException.
            return (R) getField(null, Objects.requireNonNull(fieldName));
        } catch (ClassCastException e) {
            throw new NoSuchFieldException(e.getMessage());
        }
    }

    /**
     * Gets a field of the instance currently being reflected.
     *
     * @param fieldName name of the field to retrieve.
     * @param <R>       the type of the value retrieved.
     * @return the value of the reflected field.
     * @throws ReflectiveOperationException If value cannot be retrieved.
     */
    @SuppressWarnings("unchecked")
    public final <R> R getField(String fieldName) throws ReflectiveOperationException {
        // Throws IllegalStateException, not a ReflectiveOperationException, when no instance is
        // set.
        ensureInstance();

        try {
            return (R) getField(mInstance, Objects.requireNonNull(fieldName));
        } catch (ClassCastException e) {
            throw new NoSuchFieldException(e.getMessage());
        }
    }

    /**
     * Invokes a static method of the reflected class.
     *
     * @param methodName name of the method to call.
     * @param argTypes parameter types of the method to call.
     * @param args a list of values to pass as arguments to the method.
     * @param <R> the type of the value returned from the invoked method.
     * @return optionally, the value returned by the invoked method.
     * @throws ReflectiveOperationException If invocation could not be performed.
     */
    @SuppressWarnings("unchecked")
    public final <R> R invokeStaticMethod(String methodName, Class<?>[] argTypes, Object[] args)
            throws ReflectiveOperationException {
        try {
            // A null instance targets a static method. Naming an instance method here makes
            // Method.invoke throw NullPointerException.
            return (R) invokeMethod(null, Objects.requireNonNull(methodName), argTypes, args);
        } catch (ClassCastException e) {
            throw new NoSuchMethodException(e.getMessage());
        }
    }

    /**
     * Invokes a instance method using the reflected instance.
     *
     * @param methodName name of the method to call.
     * @param argTypes parameter types of the method to call.
     * @param args a list of values to pass as arguments to the method.
     * @param <R> the type of the value returned from the invoked method.
     * @return optionally, the value returned by the invoked method.
     * @throws ReflectiveOperationException If invocation could not be performed.
     */
    @SuppressWarnings("unchecked")
    public final <R> R invokeMethod(String methodName, Class<?>[] argTypes, Object[] args)
            throws ReflectiveOperationException {
        ensureInstance();

        try {
            return (R) invokeMethod(mInstance, Objects.requireNonNull(methodName), argTypes, args);
        } catch (ClassCastException e) {
            throw new NoSuchMethodException(e.getMessage());
        }
    }

    /**
     * Gets the value of a field declared by the reflected class.
     *
     * @param instance the instance to retrieve from. Use null if static.
     * @param fieldName a class variable to get the value from.
     * @return the value of the field.
     * @throws ReflectiveOperationException If value cannot be retrieved.
     */
    private Object getField(T instance, String fieldName) throws ReflectiveOperationException {
        try {
            // getDeclaredField only finds fields declared by mClass itself, not inherited ones.
            // When built from an instance, mClass is its runtime class, so fields of its
            // superclasses are not found.
            Field field = mClass.getDeclaredField(fieldName);
            // Accessibility is set from the current flag on every lookup, so toggling
            // setForceAccessEnabled affects all later calls.
            field.setAccessible(mIsForceAccessEnabled);
            return field.get(instance);
        } catch (IllegalArgumentException e) {
            // Unmatched target type.
            throw new ReflectiveOperationException(e);
        }
    }

    /**
     * Helper method to make the actual method invocation easier.
     *
     * @param instance the instance of the method. Use null if static.
     * @param methodName name of the method to call.
     * @param argTypes parameter types of the method to call.
     * @param args a list of values to pass as arguments to the method.
     * @return optionally, the value returned by the invoked method.
     * @throws ReflectiveOperationException If invocation could not be performed.
     */
    private Object invokeMethod(T instance, String methodName,
                                Class<?>[] argTypes, Object[] args)
            throws ReflectiveOperationException {
        try {
            // argTypes must match the declared parameters exactly; a subclass or boxed type does
            // not match a supertype or primitive parameter. A null argTypes means no parameters.
            Method method = mClass.getDeclaredMethod(methodName, argTypes);
            method.setAccessible(mIsForceAccessEnabled);
            // Exceptions thrown by the invoked method arrive wrapped in InvocationTargetException,
            // and a primitive return value comes back boxed.
            return method.invoke(instance, args);
        } catch (IllegalArgumentException e) {
            // Unmatched target type.
            throw new ReflectiveOperationException(e);
        }
    }

    /**
     * Checks if a instance has been assigned. For invocations/modifications
     * that needs a valid instance to invoke upon.
     */
    private void ensureInstance() {
        // Instance calls need a target, which constructInstance or setInstance provides.
        if (mInstance == null) {
            throw new IllegalStateException("Instance not provided.");
        }
    }
}
