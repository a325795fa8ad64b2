/*
 * Builds chainable trace records that capture the calling class and method, an optional instance,
 * arguments, messages and a result, then hand them to Dog.println when pet() is called. One static
 * factory decides which implementation each record uses: the default Empty factory returns a
 * single shared no-op instance, so tracing does nothing until setFactory installs Simple or
 * RichTrace. Every static helper except nu() calls trc() first, so the captured frame is the
 * caller of that helper. Simple joins its collected fields into text in toString, and RichTrace
 * adds the caller's source file and line.
 */
package com.velnenor.moviecreator.rmm.logdog;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Traceable thread debugger with simple operation tracer.
 */
public class DogFood {
    /**
     * Read on every nu() call, so a new factory only affects records created afterwards.
     */
    private static I.Factory sFactory = new Empty.Factory();

    public static void setFactory(@NonNull I.Factory factory) {
        sFactory = factory;
    }

    /**
     * Used by Dog's level methods; unlike nu(), the record carries the priority and tag that pet()
     * later forwards.
     */
    static Dog.I nu(int priority, String tag) {
        return sFactory.nu(priority, tag);
    }

    public static I nu() {
        return sFactory.nu();
    }

    /**
     * trc() goes through Empty.trc() to trc(0), and getStackTraceElement skips frames inside this
     * package, so the recorded frame is the first caller outside it rather than this helper.
     */
    public static I trc() {
        return nu().trc();
    }

    public static I ins(Object instance) {
        return nu().trc().ins(instance);
    }

    public static I msg(Object msg) {
        return nu().trc().msg(msg);
    }

    public static I msg(String msg) {
        return nu().trc().msg(msg);
    }

    public static I msg(String fmt, Object... args) {
        return nu().trc().msg(fmt, args);
    }

    public static I arg(String k, Object v) {
        return nu().trc().arg(k, v);
    }

    public static I res(Object res) {
        return nu().trc().res(res);
    }

    public interface I {
        interface Factory {
            I nu();
            Dog.I nu(int priority, String tag);
        }

        /**
         * Builds a trace of the caller.
         */
        I trc();

        /**
         * Builds a trace of the caller on any frame depth.
         * @param delta The backward depth of dump
         */
        I trc(int delta);

        /**
         * Marks the trace with the caller instance.
         *
         * @param instance The caller instance
         */
        I ins(Object instance);

        /**
         * Shows resulting data as an object.
         *
         * @param res An object being resulted
         */
        I res(Object res);

        /**
         * Appends an current argument data as an object.
         *
         * @param k The argument name
         * @param v An object being appended
         */
        I arg(String k, Object v);

        /**
         * Appends a message as an object.
         *
         * @param msg An object
         */
        I msg(Object msg);

        /**
         * Appends a message as is.
         *
         * @param msg The raw message
         */
        I msg(String msg);

        /**
         * Appends a formatted message.
         *
         * @param fmt The format of message
         * @param args The list of arguments
         */
        I msg(String fmt, Object... args);

        /**
         * Returns a simple trace info.
         */
        String toString();
    }

    /**
     * Mutable record whose fields are filled by the chain methods and only joined into text when
     * toString runs.
     */
    public static class Simple extends Empty {
        protected String mClass;
        protected String mMethod;
        protected String mInstance;
        protected String mHash;
        protected String mMessage;
        protected List<String> mArgs;

        private String mTag;
        private int mPriority;
        private Throwable mThrowable;

        public static class Factory implements I.Factory {
            @Override
            public I nu() {
                return new Simple();
            }

            @Override
            public Dog.I nu(int priority, String tag) {
                return new Simple(priority, tag);
            }
        }

        private Simple() { }
        private Simple(int priority, String tag) {
            mPriority = priority;
            mTag = tag;
        }

        @Override
        public String toString() {
            // Example: class Foo, method bar, arg x=1 and message "hi" give "Foo#bar(x=1): hi".
            return getTraceInfo() + getArgs() + (mMessage == null ? "" : ": " + mMessage);
        }

        @Override
        public Dog.I trc(int delta) {
            final StackTraceElement elm = getStackTraceElement(delta);

            mClass = elm.getClassName();
            // Keeps only the part after the last dot, so "a.b.Foo" becomes "Foo"; a name with no
            // dot is unchanged because lastIndexOf returns -1.
            mClass = mClass.substring(mClass.lastIndexOf(".") + 1);
            mMethod = elm.getMethodName();

            return this;
        }

        @Override
        public Dog.I ins(Object obj) {
            // A null instance shows as "?" with hash "@0", since identityHashCode(null) is 0.
            mInstance = obj != null ? obj.getClass().getSimpleName() : "?";
            mHash = "@" + Integer.toHexString(System.identityHashCode(obj));
            return this;
        }

        @Override
        public Dog.I msg(Object msg) {
            // Numbers go through Utils' US-locale formatter, so 1234567 appears as "1,234,567".
            return msg(Utils.toString(msg));
        }

        @Override
        public Dog.I msg(String fmt, Object... args) {
            return msg(String.format(Utils.LOCALE, fmt, args));
        }

        @Override
        public Dog.I msg(String msg) {
            // Repeated msg calls stack on separate lines instead of replacing earlier text.
            mMessage = mMessage == null ? msg : mMessage + "\n" + msg;
            return this;
        }

        @Override
        public Dog.I arg(String k, Object v) {
            // Created lazily so getArgs prints no parentheses when no argument was added.
            if (mArgs == null) {
                mArgs = new ArrayList<>();
            }

            mArgs.add(k + "=" + Utils.toString(v));
            return this;
        }

        @Override
        public Dog.I res(Object res) {
            // The result goes before any existing message, on its own first line: res(5) after
            // msg("done") gives "5\ndone".
            mMessage = Utils.toString(res) + (mMessage == null ? "" : "\n" + mMessage);
            return this;
        }

        @Override
        public Dog.I exc(Throwable tr) {
            mThrowable = tr;
            // Keeps the throwable so pet() can pass it to Dog.println alongside the text.
            return super.exc(tr);
        }

        @Override
        public void pet() {
            // Passes the record itself; Dog.println converts it with Utils.toString, so toString
            // only runs when a logger is set.
            Dog.println(mPriority, mTag, this, mThrowable);
        }

        /**
         * Index 0 is this method, so the scan starts at 1 and takes the first frame whose class
         * name does not start with the package name, then moves delta frames further toward older
         * callers. For frames [getStackTraceElement, Simple.trc, Empty.trc, DogFood.msg, App.run]
         * with delta 0 it returns App.run; if no frame is outside the package, it uses frame 1 +
         * delta.
         */
        protected StackTraceElement getStackTraceElement(int delta) {
            final StackTraceElement[] trace = new Throwable().getStackTrace();

            for (int i = 1; i < trace.length; i++) {
                if (!trace[i].getClassName().startsWith(Utils.PKG)) {
                    return trace[i + delta];
                }
            }

            return trace[1 + delta];
        }

        protected String getTraceInfo() {
            // Prefers the instance's simple name, then the class name, then an empty string.
            final String instance = Utils.toString(mInstance, Utils.toString(mClass, ""));
            // The class is repeated before the method only when the instance is of another class:
            // an instance of Bar inside Foo.run gives "Bar@hash#Foo.run".
            final String method = !TextUtils.isEmpty(mMethod)
                    ? (""
                    + "#" + (Utils.equals(instance, mClass) ? mMethod : mClass + "." + mMethod))
                    : "";
            return instance + Utils.toString(mHash, "") + method;
        }

        protected String getArgs() {
            return mArgs == null ? "" : "(" + TextUtils.join(", ", mArgs) + ")";
        }
    }

    public static class RichTrace extends Simple {
        public static class Factory implements I.Factory {
            @Override
            public I nu() {
                return new RichTrace();
            }

            @Override
            public Dog.I nu(int priority, String tag) {
                return new RichTrace(priority, tag);
            }
        }

        private String mFile;

        private RichTrace() { }
        private RichTrace(int priority, String tag) {
            super(priority, tag);
        }

        @Override
        public Dog.I trc(int delta) {
            final StackTraceElement elm = getStackTraceElement(delta);

            // Each case yields its own suffix; a normal frame gives " >> (Foo.java:42)", and a
            // negative line number drops the ":line" part.
            if (elm.isNativeMethod()) {
                mFile = " >> (Native Method)";
            } else if (elm.getFileName() == null) {
                mFile = " >> (Unknown Source)";
            } else if (elm.getLineNumber() >= 0) {
                mFile = " >> (" + elm.getFileName() + ":" + elm.getLineNumber() + ")";
            } else {
                mFile = " >> (" + elm.getFileName() + ")";
            }

            mClass = elm.getClassName();
            mClass = mClass.substring(mClass.lastIndexOf(".") + 1);
            mMethod = elm.getMethodName();

            return this;
        }

        @Override
        public String toString() {
            // A single-line message keeps Simple's layout with the location at the end. A
            // multi-line message puts the location on the header line and starts the message below
            // it, as in "Foo#bar >> (Foo.java:42)\nline1\nline2".
            if (mMessage == null || !mMessage.contains("\n")) {
                return super.toString() + Utils.toString(mFile, "");
            } else {
                return getTraceInfo() + getArgs()
                    + Utils.toString(mFile, "")
                    + "\n"
                    + mMessage;
            }
        }
    }

    /**
     * Alternative silence mode of debugging.
     */
    public static class Empty implements I, Dog.I {
        public static class Factory implements I.Factory {
            /**
             * Empty has no fields, so one shared instance can serve every request.
             */
            private static final Dog.I NULL = new Empty();

            @Override
            public I nu() {
                return NULL;
            }

            @Override
            public Dog.I nu(int priority, String tag) {
                return NULL;
            }
        }

        @Override
        public Dog.I trc() {
            return trc(0);
        }

        @Override
        public Dog.I trc(int delta) {
            return this;
        }

        @Override
        public Dog.I ins(Object instance) {
            return this;
        }

        @Override
        public Dog.I msg(Object msg) {
            return this;
        }

        @Override
        public Dog.I msg(String msg) {
            return this;
        }

        @Override
        public Dog.I msg(String fmt, Object... args) {
            return this;
        }

        @Override
        public Dog.I arg(String k, Object v) {
            return this;
        }

        @Override
        public Dog.I res(Object res) {
            return this;
        }

        @Override
        public String toString() {
            return "";
        }

        @Override
        public Dog.I exc(Throwable tr) {
            return this;
        }

        @Override
        public void pet() {
        }
    }
}
