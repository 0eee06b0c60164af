/*
 * Part of the stand-in for the IST VM: the natives of the debug interface
 * (com.privevel.debug.EventAndRequestState), answered through JDI from the
 * program that the start launched, and the IDs that the agent works with.
 */
package ist;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.ArrayReference;
import com.sun.jdi.ArrayType;
import com.sun.jdi.BooleanValue;
import com.sun.jdi.ClassNotLoadedException;
import com.sun.jdi.ClassObjectReference;
import com.sun.jdi.ClassType;
import com.sun.jdi.DoubleValue;
import com.sun.jdi.Field;
import com.sun.jdi.FloatValue;
import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.InterfaceType;
import com.sun.jdi.InvalidStackFrameException;
import com.sun.jdi.InvalidTypeException;
import com.sun.jdi.InvocationException;
import com.sun.jdi.LocalVariable;
import com.sun.jdi.Location;
import com.sun.jdi.Method;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.PrimitiveValue;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.StackFrame;
import com.sun.jdi.StringReference;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.Value;
import com.sun.jdi.VirtualMachine;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import jdwp.Tag;
import jdwp.TypeTag;

/**
 * IDs as the agent expects them: type IDs are 0-based (the agent sends them +1), object IDs 1-based with 0 for null
 * (threads, strings, class objects, loaders, arrays, and the agent's own objects handed to getID), method and field
 * IDs are the index in the type's declared methods and fields, frame IDs come from getFrames and are good while the
 * thread stays suspended. Values travel in a <code>long</code> as jdwp.Value holds them: integral values
 * sign-extended, floats and doubles as their raw bits, objects as their ID.
 * Slots are the JVM's: slot 0 of an instance method's frame is <code>this</code>.
 */
public class EventAndRequestState {

    /** Type IDs: the types by ID and the IDs by type */
    static ArrayList types = new ArrayList();
    static HashMap typeIDs = new HashMap();

    /** Object IDs - 1: JDI objects of the program or objects of the agent; null once disposed */
    static ArrayList objects = new ArrayList();
    static HashMap objectIDs = new HashMap();
    /** IDs of the objects that the debugger made, kept from the collector until disposed */
    static HashSet pinned = new HashSet();

    /** Frames by ID */
    static HashMap frames = new HashMap();
    static int lastFrame;

    /** Interned strings for getInternalName */
    static ArrayList names = new ArrayList();
    static HashMap nameIDs = new HashMap();

    /** What invokeMethod returns when the method threw: no error, the exception in result[1] */
    static final int THROWN = -9;

    /** The slot and scope of a local variable, which JDI keeps to itself (the jar's manifest opens them) */
    static java.lang.reflect.Field slot, scopeStart, scopeEnd;

    static {
        try {
            Class c = Class.forName("com.sun.tools.jdi.LocalVariableImpl");
            (slot = c.getDeclaredField("slot")).setAccessible(true);
            (scopeStart = c.getDeclaredField("scopeStart")).setAccessible(true);
            (scopeEnd = c.getDeclaredField("scopeEnd")).setAccessible(true);
        }
        catch (Exception e) {
            System.err.println("No local variables: " + e);
        }
    }

    static VirtualMachine vm() {
        return DebugThread.vm;
    }

    // -------------------------------------------------------------------------------------//
    // IDs
    // -------------------------------------------------------------------------------------//

    /** The ID of a type, 0-based */
    public static synchronized int typeID(ReferenceType t) {
        Integer id = (Integer) typeIDs.get(t);
        if (id == null) {
            typeIDs.put(t, id = new Integer(types.size()));
            types.add(t);
        }
        return id.intValue();
    }

    /** The type of an ID, null if none */
    public static synchronized ReferenceType type(int typeID) {
        return (typeID < 0 || typeID >= types.size()) ? null : (ReferenceType) types.get(typeID);
    }

    /** The ID of an object, 1-based, 0 for null; also for the agent's own objects */
    public static synchronized int objectID(Object o) {
        if (o == null) {
            return 0;
        }
        Integer id = (Integer) objectIDs.get(o);
        if (id == null) {
            objects.add(o);
            objectIDs.put(o, id = new Integer(objects.size()));
        }
        return id.intValue();
    }

    /** The program's object of an ID, null if none */
    public static synchronized ObjectReference object(int objectID) {
        Object o = (objectID < 1 || objectID > objects.size()) ? null : objects.get(objectID - 1);
        return (o instanceof ObjectReference) ? (ObjectReference) o : null;
    }

    /** The thread of an ID, null if none */
    public static ThreadReference thread(int threadID) {
        Object o = object(threadID);
        return (o instanceof ThreadReference) ? (ThreadReference) o : null;
    }

    /** A method by its type and index in the type's declared methods, null if none */
    public static Method method(int typeID, int methodID) {
        ReferenceType t = type(typeID);
        try {
            List l = t.methods();
            return (methodID < 0 || methodID >= l.size()) ? null : (Method) l.get(methodID);
        }
        catch (RuntimeException e) {
            return null;
        }
    }

    /** The ID of a method: its index in its type's declared methods */
    public static int methodID(Method m) {
        return m.declaringType().methods().indexOf(m);
    }

    /** A field by its type and index in the type's declared fields, null if none */
    public static Field field(int typeID, int fieldID) {
        ReferenceType t = type(typeID);
        try {
            List l = t.fields();
            return (fieldID < 0 || fieldID >= l.size()) ? null : (Field) l.get(fieldID);
        }
        catch (RuntimeException e) {
            return null;
        }
    }

    static synchronized int intern(String s) {
        Integer id = (Integer) nameIDs.get(s);
        if (id == null) {
            nameIDs.put(s, id = new Integer(names.size()));
            names.add(s);
        }
        return id.intValue();
    }

    /** Keeps an object that the debugger made from the collector until it is disposed */
    static int pin(ObjectReference o) {
        o.disableCollection();
        int id = objectID(o);
        synchronized (EventAndRequestState.class) {
            pinned.add(new Integer(id));
        }
        return id;
    }

    static synchronized int frameID(StackFrame f) {
        // forget the frames of threads resumed since
        for (Iterator i = frames.values().iterator(); i.hasNext(); ) {
            try {
                ((StackFrame) i.next()).location();
            }
            catch (InvalidStackFrameException e) {
                i.remove();
            }
        }
        frames.put(new Integer(++lastFrame), f);
        return lastFrame;
    }

    /** The frame of an ID of the thread, null if none (the agent may hand the whole JDWP frame ID or its frame part) */
    static synchronized StackFrame frame(ThreadReference t, long frameID) {
        StackFrame f = (StackFrame) frames.get(new Integer((int) frameID));
        return (f == null || !f.thread().equals(t)) ? null : f;
    }

    // -------------------------------------------------------------------------------------//
    // Values
    // -------------------------------------------------------------------------------------//

    /** The JDWP tag of a value; an object's tag tells its kind */
    public static byte tag(Value v) {
        if (v == null || v instanceof ObjectReference) {
            return (v instanceof StringReference) ? Tag.STRING
                 : (v instanceof ArrayReference) ? Tag.ARRAY
                 : (v instanceof ThreadReference) ? Tag.THREAD
                 : (v instanceof com.sun.jdi.ThreadGroupReference) ? Tag.THREAD_GROUP
                 : (v instanceof com.sun.jdi.ClassLoaderReference) ? Tag.CLASS_LOADER
                 : (v instanceof ClassObjectReference) ? Tag.CLASS_OBJECT : Tag.OBJECT;
        }
        return (byte) v.type().signature().charAt(0);
    }

    /** A value in the long that the agent uses */
    public static long value(Value v) {
        if (v == null || v instanceof ObjectReference) {
            return objectID(v);
        }
        if (v instanceof FloatValue) {
            return Float.floatToRawIntBits(((FloatValue) v).value());
        }
        if (v instanceof DoubleValue) {
            return Double.doubleToRawLongBits(((DoubleValue) v).value());
        }
        if (v instanceof BooleanValue) {
            return ((BooleanValue) v).value() ? 1 : 0;
        }
        return (v instanceof PrimitiveValue) ? ((PrimitiveValue) v).longValue() : 0;
    }

    /** The JDI value of a long that the agent uses, after its tag (or the first letter of its type's signature) */
    public static Value mirror(byte tag, long value) {
        VirtualMachine vm = vm();
        switch (tag) {
            case Tag.BOOLEAN: return vm.mirrorOf(value != 0);
            case Tag.BYTE: return vm.mirrorOf((byte) value);
            case Tag.CHAR: return vm.mirrorOf((char) value);
            case Tag.SHORT: return vm.mirrorOf((short) value);
            case Tag.INT: return vm.mirrorOf((int) value);
            case Tag.LONG: return vm.mirrorOf(value);
            case Tag.FLOAT: return vm.mirrorOf(Float.intBitsToFloat((int) value));
            case Tag.DOUBLE: return vm.mirrorOf(Double.longBitsToDouble(value));
            case Tag.VOID: return vm.mirrorOfVoid();
            default: return object((int) value);
        }
    }

    /** Puts a tagged value as the agent reads it: tag, then the high and low halves */
    static void put(int[] b, byte tag, long value) {
        b[0] = tag;
        b[1] = (int) (value >>> 32);
        b[2] = (int) value;
    }

    static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }

    static int typeTag(ReferenceType t) {
        return (t instanceof ClassType) ? TypeTag.CLASS : (t instanceof InterfaceType) ? TypeTag.INTERFACE : TypeTag.ARRAY;
    }

    // -------------------------------------------------------------------------------------//
    // Virtual machine and types
    // -------------------------------------------------------------------------------------//

    public static int[] allThreadsIds() {
        List l = vm().allThreads();
        int[] ids = new int[l.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = objectID(l.get(i));
        }
        return ids;
    }

    public static int[] allClassesIds() {
        List l = vm().allClasses();
        int[] ids = new int[l.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = typeID((ReferenceType) l.get(i));
        }
        return ids;
    }

    /**
     * @param charName the signature of an array, the signature of another type without its first and last characters
     */
    public static int[] getTypeIDFromName(char[] charName) {
        String name = new String(charName);
        String signature = name.startsWith("[") ? name : 'L' + name + ';';
        ArrayList found = new ArrayList();
        for (Iterator i = vm().allClasses().iterator(); i.hasNext(); ) {
            ReferenceType t = (ReferenceType) i.next();
            if (t.signature().equals(signature)) {
                found.add(t);
            }
        }
        int[] ids = new int[found.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = typeID((ReferenceType) found.get(i));
        }
        return ids;
    }

    /** @return the type, -1 if the object is no class object */
    public static int getTypeIDFromClassObject(int classObject) {
        ObjectReference o = object(classObject);
        try {
            return (o instanceof ClassObjectReference) ? typeID(((ClassObjectReference) o).reflectedType()) : -1;
        }
        catch (RuntimeException e) {
            return -1;
        }
    }

    public static byte[] getTypeSignatureByTypeID(int typeID) {
        ReferenceType t = type(typeID);
        return (t == null) ? null : utf8(t.signature());
    }

    /** @return the class object, -1 if no such type */
    public static int getClassObjectByTypeID(int typeID) {
        ReferenceType t = type(typeID);
        try {
            return (t == null) ? -1 : objectID(t.classObject());
        }
        catch (RuntimeException e) {
            return -2;
        }
    }

    /** @return the class loader, 0 for the bootstrap loader, -1 if no such type */
    public static int getClassLoaderByTypeID(int typeID) {
        ReferenceType t = type(typeID);
        try {
            return (t == null) ? -1 : objectID(t.classLoader());
        }
        catch (RuntimeException e) {
            return -1;
        }
    }

    /** @return the JDWP type tag, 0 if no such type */
    public static byte getTypeTag(int typeID) {
        ReferenceType t = type(typeID);
        return (byte) ((t == null) ? 0 : typeTag(t));
    }

    public static int getTypeModBits(int typeID) {
        ReferenceType t = type(typeID);
        try {
            return (t == null) ? 0 : t.modifiers();
        }
        catch (RuntimeException e) {
            return 0;
        }
    }

    /** @return the type of an object, -1 if no such object */
    public static int getType(int objectID) {
        ObjectReference o = object(objectID);
        try {
            return (o == null) ? -1 : typeID(o.referenceType());
        }
        catch (RuntimeException e) {
            return -1;
        }
    }

    /** @return JDWP's class status bits */
    public static int getInitializationStatus(int typeID) {
        ReferenceType t = type(typeID);
        try {
            return (t == null) ? 0 : (t.isVerified() ? 1 : 0) | (t.isPrepared() ? 2 : 0)
                   | (t.isInitialized() ? 4 : 0) | (t.failedToInitialize() ? 8 : 0);
        }
        catch (RuntimeException e) {
            return 0;
        }
    }

    /** @return the superclass, -1 if none, -2 if no such type */
    public static int getSuperClass(int typeID) {
        ReferenceType t = type(typeID);
        if (t == null) {
            return -2;
        }
        ClassType s = (t instanceof ClassType) ? ((ClassType) t).superclass() : null;
        return (s == null) ? -1 : typeID(s);
    }

    /** @return the interfaces that the type names itself, null if no such type */
    public static int[] getInterfacesLocally(int typeID) {
        ReferenceType t = type(typeID);
        if (t == null) {
            return null;
        }
        List l = (t instanceof ClassType) ? ((ClassType) t).interfaces()
               : (t instanceof InterfaceType) ? ((InterfaceType) t).superinterfaces() : new ArrayList();
        int[] ids = new int[l.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = typeID((ReferenceType) l.get(i));
        }
        return ids;
    }

    /** @return the source file name for getInternalName (null if unknown), -1 if no such type */
    public static int sourceFile(int typeID) {
        ReferenceType t = type(typeID);
        if (t == null) {
            return -1;
        }
        try {
            return intern(t.sourceName());
        }
        catch (AbsentInformationException e) {
            return intern(null);
        }
    }

    public static synchronized String getInternalName(int typeID) {
        return (typeID < 0 || typeID >= names.size()) ? null : (String) names.get(typeID);
    }

    // -------------------------------------------------------------------------------------//
    // Fields
    // -------------------------------------------------------------------------------------//

    /** @return the number of declared fields, -1 if no such type */
    public static int getNbFieldsLocally(int typeID) {
        ReferenceType t = type(typeID);
        try {
            return (t == null) ? -1 : t.fields().size();
        }
        catch (RuntimeException e) {
            return -1;
        }
    }

    public static byte[] getFieldName(int typeID, int fieldID) {
        return utf8(field(typeID, fieldID).name());
    }

    public static byte[] getFieldSignature(int typeID, int fieldID) {
        return utf8(field(typeID, fieldID).signature());
    }

    public static int getFieldModBits(int typeID, int fieldID) {
        return field(typeID, fieldID).modifiers();
    }

    /**
     * The value of a field of an object, of a static field if objectID is 0.
     * @param b gets the tag, then the high and low halves of the value
     * @return 0, -1 if no such field, -2 if no such object
     */
    public static int getFieldValue(int objectID, int typeID, int fieldID, int[] b) {
        Field f = field(typeID, fieldID);
        if (f == null || (objectID == 0 && !f.isStatic())) {
            return -1;
        }
        ObjectReference o = object(objectID);
        if (objectID != 0 && o == null) {
            return -2;
        }
        try {
            Value v = (o == null) ? f.declaringType().getValue(f) : o.getValue(f);
            put(b, (v == null) ? (byte) f.signature().charAt(0) : tag(v), value(v));
            return 0;
        }
        catch (IllegalArgumentException e) {
            return -1;
        }
        catch (RuntimeException e) {
            return -2;
        }
    }

    /**
     * Sets a field of an object, a static field if objectID is 0.
     * @param value the 8 bytes of the request from the value's start: the value is in the high bytes
     * @return 0, -1 if no such field, -2 if no such object, else the JDWP error
     */
    public static int setFieldValue(int objectID, int typeID, int fieldID, long value) {
        Field f = field(typeID, fieldID);
        if (f == null || (objectID == 0 && !(f.declaringType() instanceof ClassType))) {
            return -1;
        }
        ObjectReference o = object(objectID);
        if (objectID != 0 && o == null) {
            return -2;
        }
        byte tag = (byte) f.signature().charAt(0);
        Value v = mirror(tag, value >> (64 - 8 * jdwp.Value.sizeof(tag)));
        try {
            if (o == null) {
                ((ClassType) f.declaringType()).setValue(f, v);
            }
            else {
                o.setValue(f, v);
            }
            return 0;
        }
        catch (InvalidTypeException e) {
            return jdwp.Error.TYPE_MISMATCH;
        }
        catch (ClassNotLoadedException e) {
            return jdwp.Error.TYPE_MISMATCH;
        }
        catch (IllegalArgumentException e) {
            return -1;
        }
        catch (RuntimeException e) {
            return -2;
        }
    }

    // -------------------------------------------------------------------------------------//
    // Methods
    // -------------------------------------------------------------------------------------//

    /** @return the number of declared methods, -1 if no such type, -2 if not prepared */
    public static int getNbMethodsLocally(int typeID) {
        ReferenceType t = type(typeID);
        if (t == null) {
            return -1;
        }
        try {
            return t.methods().size();
        }
        catch (RuntimeException e) {
            return -2;
        }
    }

    public static byte[] getMethodName(int typeID, int methodID) {
        return utf8(method(typeID, methodID).name());
    }

    public static byte[] getMethodSignature(int typeID, int methodID) {
        return utf8(method(typeID, methodID).signature());
    }

    /** The agent calls it with the type first, then the method */
    public static int getMethodModBits(int typeID, int methodID) {
        return method(typeID, methodID).modifiers();
    }

    /** @return the number of lines, -1 if no such method, -2 if no line information */
    public static int nbLines(int typeID, int methodID) {
        Method m = method(typeID, methodID);
        if (m == null) {
            return -1;
        }
        try {
            int n = m.allLineLocations().size();
            return (n == 0) ? -2 : n;
        }
        catch (AbsentInformationException e) {
            return -2;
        }
    }

    /**
     * @param buf gets the first and last code index, then code index and line of each line
     * @return the number of lines
     */
    public static int lineTable(int typeID, int methodID, long[] buf) {
        Method m = method(typeID, methodID);
        try {
            List l = m.allLineLocations();
            buf[0] = 0;
            buf[1] = m.bytecodes().length - 1;
            for (int i = 0; i < l.size() && 2 * i + 3 < buf.length; i++) {
                Location loc = (Location) l.get(i);
                buf[2 * i + 2] = loc.codeIndex();
                buf[2 * i + 3] = loc.lineNumber();
            }
            return l.size();
        }
        catch (AbsentInformationException e) {
            return 0;
        }
    }

    static List variables(Method m) {
        try {
            return m.variables();
        }
        catch (AbsentInformationException e) {
            return null;
        }
    }

    /** The JVM slot of a local variable */
    static int slot(LocalVariable v) {
        try {
            return slot.getInt(v);
        }
        catch (Exception e) {
            return -1;
        }
    }

    static long scope(java.lang.reflect.Field end, LocalVariable v) {
        try {
            return ((Location) end.get(v)).codeIndex();
        }
        catch (Exception e) {
            return -1;
        }
    }

    /**
     * @return the words of the arguments (with this), and the number of variables of variableTable
     */
    public static int[] getSlotsAndArgsInfosByMethod(int type, int methodID) {
        Method m = method(type, methodID);
        if (m == null) {
            return new int[2];
        }
        int words = m.isStatic() ? 0 : 1;
        for (Iterator i = m.argumentTypeNames().iterator(); i.hasNext(); ) {
            String name = (String) i.next();
            words += (name.equals("long") || name.equals("double")) ? 2 : 1;
        }
        List l = variables(m);
        return new int[] { words, (l == null) ? 0 : l.size() };
    }

    /**
     * @return for each variable: first code index, name and signature (for getInternalName), length, slot;
     * null if none
     */
    public static long[] variableTable(int typeID, int methodID) {
        Method m = method(typeID, methodID);
        List l = (m == null) ? null : variables(m);
        if (l == null) {
            return null;
        }
        long[] table = new long[5 * l.size()];
        for (int i = 0; i < l.size(); i++) {
            LocalVariable v = (LocalVariable) l.get(i);
            long start = scope(scopeStart, v);
            table[5 * i] = start;
            table[5 * i + 1] = intern(v.name());
            table[5 * i + 2] = intern(v.signature());
            table[5 * i + 3] = scope(scopeEnd, v) - start + 1;
            table[5 * i + 4] = slot(v);
        }
        return table;
    }

    // -------------------------------------------------------------------------------------//
    // Threads and execution
    // -------------------------------------------------------------------------------------//

    public static void suspendVM() {
        vm().suspend();
    }

    public static void resumeVM() {
        vm().resume();
    }

    /** @return 0, -1 if no such object, -2 if not a thread */
    public static int suspendThread(int threadID) {
        if (object(threadID) == null) {
            return -1;
        }
        ThreadReference t = thread(threadID);
        if (t == null) {
            return -2;
        }
        try {
            t.suspend();
            return 0;
        }
        catch (RuntimeException e) {
            return -1;
        }
    }

    public static boolean resumeThread(int threadID) {
        ThreadReference t = thread(threadID);
        try {
            t.resume();
            return true;
        }
        catch (RuntimeException e) {
            return false;
        }
    }

    /** @return JDWP's thread status, plus 8 if suspended; -1 if no such thread */
    public static int getThreadStatus(int threadID) {
        ThreadReference t = thread(threadID);
        try {
            int status = t.status();
            // not started: JDWP has no such status
            if (status < ThreadReference.THREAD_STATUS_ZOMBIE || status > ThreadReference.THREAD_STATUS_WAIT) {
                status = ThreadReference.THREAD_STATUS_ZOMBIE;
            }
            return status | (t.isSuspended() ? 8 : 0);
        }
        catch (RuntimeException e) {
            return -1;
        }
    }

    /** A field of java.lang.Thread in a thread, null if the thread has no such field */
    static Value threadField(ThreadReference t, String name) {
        Field f = t.referenceType().fieldByName(name);
        return (f == null) ? null : t.getValue(f);
    }

    /** @return the string of the thread's name, 0 if none, -1 if no such thread */
    public static int getThreadNameID(int threadID) {
        ThreadReference t = thread(threadID);
        try {
            Value name = threadField(t, "name");
            return objectID((name != null) ? name : vm().mirrorOf(t.name()));
        }
        catch (RuntimeException e) {
            return -1;
        }
    }

    /** @return the priority, -1 if no such thread */
    public static int getThreadPriority(int threadID) {
        ThreadReference t = thread(threadID);
        try {
            Value priority = threadField(t, "priority");
            return (priority instanceof PrimitiveValue) ? ((PrimitiveValue) priority).intValue() : Thread.NORM_PRIORITY;
        }
        catch (RuntimeException e) {
            return -1;
        }
    }

    /** @return the suspend count, -1 if no such thread */
    public static int getSuspendCount(int threadID) {
        ThreadReference t = thread(threadID);
        try {
            return t.suspendCount();
        }
        catch (RuntimeException e) {
            return -1;
        }
    }

    /** Stops a thread with an exception: @return 0, -1 if no such thread or exception */
    public static int throwException(int threadID, int exceptionID) {
        ThreadReference t = thread(threadID);
        ObjectReference exception = object(exceptionID);
        try {
            t.stop(exception);
            return 0;
        }
        catch (InvalidTypeException e) {
            return -1;
        }
        catch (RuntimeException e) {
            return -1;
        }
    }

    public static void holdEvents(boolean holds) {
        EventDispatcher.holdEvents(holds);
    }

    public static boolean urgentEvent() {
        return EventDispatcher.urgentEvent();
    }

    // -------------------------------------------------------------------------------------//
    // Frames
    // -------------------------------------------------------------------------------------//

    /** @return the number of frames, -1 if no such thread or not suspended */
    public static int getNbStackFrames(int threadID) {
        ThreadReference t = thread(threadID);
        try {
            return t.frameCount();
        }
        catch (IncompatibleThreadStateException e) {
            return -1;
        }
        catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * @param listOfFrames gets for each frame: frame ID, then type tag, type, declaring type, method and code index
     * of its location
     * @return the number of frames, fewer than length if the thread has fewer, -1 if no such thread or not suspended
     */
    public static int getFrames(int threadID, long[] listOfFrames, int startFrame, int length) {
        ThreadReference t = thread(threadID);
        try {
            List l = t.frames(startFrame, Math.min(length, t.frameCount() - startFrame));
            for (int i = 0; i < l.size(); i++) {
                StackFrame f = (StackFrame) l.get(i);
                Method m = f.location().method();
                int type = typeID(m.declaringType());
                listOfFrames[6 * i] = frameID(f);
                listOfFrames[6 * i + 1] = typeTag(m.declaringType());
                listOfFrames[6 * i + 2] = type;
                listOfFrames[6 * i + 3] = type;
                listOfFrames[6 * i + 4] = methodID(m);
                // a native method's frame: index 0, not JDI's -1
                listOfFrames[6 * i + 5] = m.isNative() ? 0 : f.location().codeIndex();
            }
            return l.size();
        }
        catch (IncompatibleThreadStateException e) {
            return -1;
        }
        catch (RuntimeException e) {
            return -1;
        }
    }

    /** The variable in a slot of a frame, visible where the frame is, null if none */
    static LocalVariable variable(StackFrame f, int slot) {
        List l = variables(f.location().method());
        for (int i = 0; l != null && i < l.size(); i++) {
            LocalVariable v = (LocalVariable) l.get(i);
            if (slot(v) == slot && v.isVisible(f)) {
                return v;
            }
        }
        return null;
    }

    /**
     * The value in a slot of a frame, or its this object when not inStack.
     * @param typeID the tag that the debugger expects
     * @param value gets the tag, then the high and low halves of the value
     * @return 0, -1 if no such thread, -2 if no such frame, -3 if no such slot
     */
    public static int getValueByStackFrame(int threadID, long frameID, int slot, int typeID, boolean inStack,
                                           int[] value) {
        ThreadReference t = thread(threadID);
        if (t == null) {
            return -1;
        }
        StackFrame f = frame(t, frameID);
        if (f == null) {
            return -2;
        }
        try {
            Value v;
            if (!inStack || (slot == 0 && !f.location().method().isStatic())) {
                v = f.thisObject();
            }
            else {
                LocalVariable var = variable(f, slot);
                if (var == null) {
                    return -3;
                }
                v = f.getValue(var);
            }
            put(value, (v == null) ? (byte) typeID : tag(v), value(v));
            return 0;
        }
        catch (RuntimeException e) {
            return -2;
        }
    }

    /**
     * Sets the value of a local variable
     * @return 0, -1 if no such thread, -2 if no such frame, -3 if no such slot, else the JDWP error
     */
    public static int setValueByStackFrame(int threadID, long frameID, int slot, byte typeID, long value) {
        ThreadReference t = thread(threadID);
        if (t == null) {
            return -1;
        }
        StackFrame f = frame(t, frameID);
        if (f == null) {
            return -2;
        }
        try {
            LocalVariable var = variable(f, slot);
            if (var == null) {
                return -3;
            }
            f.setValue(var, mirror(typeID, value));
            return 0;
        }
        catch (InvalidTypeException e) {
            return jdwp.Error.TYPE_MISMATCH;
        }
        catch (ClassNotLoadedException e) {
            return jdwp.Error.TYPE_MISMATCH;
        }
        catch (RuntimeException e) {
            return -2;
        }
    }

    /**
     * Pops the frames of a thread down to the given one, included.
     * @return 0, -1 if no such thread, -2 if no such frame or it cannot be popped, -3 if not suspended
     */
    public static int popFrames(int threadID, long frameID) {
        ThreadReference t = thread(threadID);
        if (t == null) {
            return -1;
        }
        StackFrame f = frame(t, frameID);
        if (f == null) {
            return -2;
        }
        try {
            t.popFrames(f);
            return 0;
        }
        catch (IncompatibleThreadStateException e) {
            return -3;
        }
        catch (RuntimeException e) {
            return -2;
        }
    }

    // -------------------------------------------------------------------------------------//
    // Objects, strings and arrays
    // -------------------------------------------------------------------------------------//

    /** The ID of an object; the agent's own objects get one too */
    public static int getID(Object obj) {
        return objectID(obj);
    }

    public static boolean isValidObjectID(int objectID) {
        Object o;
        synchronized (EventAndRequestState.class) {
            o = (objectID < 1 || objectID > objects.size()) ? null : objects.get(objectID - 1);
        }
        try {
            return o != null && !(o instanceof ObjectReference && ((ObjectReference) o).isCollected());
        }
        catch (RuntimeException e) {
            return false;
        }
    }

    /** Frees an ID; what the debugger made may be collected again */
    public static void disposeObject(int objectID) {
        ObjectReference o = object(objectID);
        synchronized (EventAndRequestState.class) {
            if (objectID < 1 || objectID > objects.size()) {
                return;
            }
            objectIDs.remove(objects.get(objectID - 1));
            objects.set(objectID - 1, null);
            if (!pinned.remove(new Integer(objectID))) {
                return;
            }
        }
        try {
            o.enableCollection();
        }
        catch (RuntimeException e) {
        }
    }

    /** @return a new string of the bytes from offset up to end, 0 if it cannot be made */
    public static int createString(byte[] b, int offset, int end) {
        try {
            return pin(vm().mirrorOf(new String(b, offset, end - offset, "UTF-8")));
        }
        catch (Exception e) {
            return 0;
        }
    }

    /** @return the length of the string in UTF-8, -1 if no such string */
    public static int getStringLength(int stringID) {
        ObjectReference s = object(stringID);
        try {
            return (s instanceof StringReference) ? utf8(((StringReference) s).value()).length : -1;
        }
        catch (RuntimeException e) {
            return -1;
        }
    }

    public static boolean getStringChars(int stringID, byte[] b, int offset) {
        ObjectReference s = object(stringID);
        try {
            if (!(s instanceof StringReference)) {
                return false;
            }
            byte[] chars = utf8(((StringReference) s).value());
            System.arraycopy(chars, 0, b, offset, chars.length);
            return true;
        }
        catch (RuntimeException e) {
            return false;
        }
    }

    /** @return the length, -1 if no such array */
    public static int getArrayLength(int arrayID) {
        ObjectReference a = object(arrayID);
        try {
            return (a instanceof ArrayReference) ? ((ArrayReference) a).length() : -1;
        }
        catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * @param bufValues gets the tag of the elements and their number, then for each element its high and low
     * halves, preceded by its tag for objects
     * @return the number of entries of bufValues used, -1 if no such array
     */
    public static int getArrayValues(int arrayID, int firstIndex, int lengths, int[] bufValues) {
        ObjectReference o = object(arrayID);
        try {
            ArrayReference a = (ArrayReference) o;
            byte tag = (byte) ((ArrayType) a.referenceType()).componentSignature().charAt(0);
            boolean objects = tag == Tag.OBJECT || tag == Tag.ARRAY;
            List l = a.getValues(firstIndex, lengths);
            bufValues[0] = tag;
            bufValues[1] = l.size();
            int n = 2;
            for (int i = 0; i < l.size(); i++) {
                Value v = (Value) l.get(i);
                if (objects) {
                    bufValues[n++] = (v == null) ? Tag.OBJECT : tag(v);
                }
                long d = value(v);
                bufValues[n++] = (int) (d >>> 32);
                bufValues[n++] = (int) d;
            }
            return n;
        }
        catch (RuntimeException e) {
            return -1;
        }
    }

    /** @return 0, -1 if the value cannot be set */
    public static int setArrayValue(int arrayID, int index, long value) {
        ObjectReference o = object(arrayID);
        try {
            ArrayReference a = (ArrayReference) o;
            a.setValue(index, mirror((byte) ((ArrayType) a.referenceType()).componentSignature().charAt(0), value));
            return 0;
        }
        catch (Exception e) {
            return -1;
        }
    }

    /**
     * @param typeID the array type's ID as the debugger sent it (the agent hands it as read)
     * @return the new array, -1 if no such array type, -2 if it cannot be made
     */
    public static int newArray(int typeID, int length) {
        ReferenceType t = type(typeID - 1);
        if (!(t instanceof ArrayType)) {
            return -1;
        }
        try {
            return pin(((ArrayType) t).newInstance(length));
        }
        catch (RuntimeException e) {
            return -2;
        }
    }

    // -------------------------------------------------------------------------------------//
    // Invocation
    // -------------------------------------------------------------------------------------//

    /**
     * Invokes a method of an object, a static method or a constructor (objectID 0) in a thread suspended by an event.
     * @param arguments the tagged values of the arguments
     * @param result gets the value, then the exception thrown
     * @return the tag of the value; -1 no such object, -2 class, -3 method, -4 thread, -5 thread not suspended,
     * -8 illegal argument; THROWN if the method threw
     */
    public static int invokeMethod(int objectID, int threadID, int classID, int methodID, byte[] arguments,
                                   long[] result) {
        ObjectReference o = object(objectID);
        if (objectID != 0 && o == null) {
            return -1;
        }
        ReferenceType type = type(classID);
        if (type == null) {
            return -2;
        }
        Method m = method(classID, methodID);
        if (m == null) {
            return -3;
        }
        ThreadReference t = thread(threadID);
        if (t == null) {
            return -4;
        }
        ArrayList args = new ArrayList();
        jdwp.Value arg = new jdwp.Value();
        for (int off = 0; off < arguments.length; ) {
            if ((off = jdwp.Value.get(arg, arguments, off)) == 0) {
                return -8;
            }
            args.add(mirror(arg.tag, arg.data));
        }
        try {
            Value v;
            if (o != null) {
                v = o.invokeMethod(t, m, args, 0);
            }
            else if (m.isConstructor()) {
                v = ((ClassType) type).newInstance(t, m, args, 0);
            }
            else if (type instanceof ClassType) {
                v = ((ClassType) type).invokeMethod(t, m, args, 0);
            }
            else {
                v = ((InterfaceType) type).invokeMethod(t, m, args, 0);
            }
            result[0] = value(v);
            return (v == null) ? Tag.OBJECT : tag(v);
        }
        catch (InvocationException e) {
            result[1] = objectID(e.exception());
            return THROWN;
        }
        catch (IncompatibleThreadStateException e) {
            return -5;
        }
        catch (Exception e) {
            return -8;
        }
    }
}
