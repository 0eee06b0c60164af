/* Part of the stand-in for the IST VM, which is not rebuilt here: see the README. */
package ist;

import com.sun.jdi.Bootstrap;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.connect.LaunchingConnector;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.Map;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.LoaderClassPath;
import javassist.Modifier;

import javax.microedition.io.Connection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

/**
 * Part of the stand-in for the IST VM: the start and the native binding.
 * <p>
 * The start launches the program to debug in a second JVM under JDI, then loads the debug agent and waits for it.
 * The agent entry rewrites every <code>native</code> method of a loaded class into a call of the static method of the same
 * name on the class of the same simple name in package <code>ist</code> (an instance native passes <code>this</code> first),
 * and plugs ECOM into the CLDC <code>javax.microedition.io.Connector</code>.
 */
public class VM implements ClassFileTransformer {

    /**
     * The start: <code>-cp &lt;program classpath&gt; &lt;MainClass&gt; [args...]</code>
     */
    public static void main(String[] args) throws Exception {
        LaunchingConnector connector = null;
        for (LaunchingConnector c : Bootstrap.virtualMachineManager().launchingConnectors()) {
            if (c.name().equals("com.sun.jdi.CommandLineLaunch")) {
                connector = c;
            }
        }
        Map<String, com.sun.jdi.connect.Connector.Argument> arguments = connector.defaultArguments();
        StringBuffer main = new StringBuffer();
        for (int i = 2; i < args.length; i++) {
            main.append(args[i]).append(' ');
        }
        arguments.get("options").setValue("-cp \"" + args[1] + '"');
        arguments.get("main").setValue(main.toString().trim());
        arguments.get("suspend").setValue("true");
        final VirtualMachine vm = connector.launch(arguments);
        relay(vm.process().getInputStream(), System.out);
        relay(vm.process().getErrorStream(), System.err);

        DebugThread.mainClass = args[2];
        ProcessHandle.Info info = ProcessHandle.current().info();
        String[] startArgs = info.arguments().orElse(args);
        DebugThread.commandLine = new String[startArgs.length + 1];
        DebugThread.commandLine[0] = info.command().orElse("java");
        System.arraycopy(startArgs, 0, DebugThread.commandLine, 1, startArgs.length);
        DebugThread.vm = vm;
        // the program's class path is the VM's one (VirtualMachine.ClassPaths)
        System.setProperty("java.class.path", args[1]);

        // Exit ends both processes
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    vm.exit(0);
                } catch (Throwable t) {
                }
            }
        });
        // the agent ends the process itself
        com.privevel.debug.DebugThread.debugThread.join();
    }

    /**
     * Copies the launched program's output to ours
     */
    static void relay(final InputStream in, final OutputStream out) {
        Thread t = new Thread("relay") {
            public void run() {
                byte[] b = new byte[1024];
                try {
                    for (int n; (n = in.read(b)) != -1;) {
                        out.write(b, 0, n);
                        out.flush();
                    }
                } catch (IOException e) {
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /**
     * The agent entry of the start (Launcher-Agent-Class)
     */
    public static void agentmain(String options, Instrumentation inst) {
        premain(options, inst);
    }

    /**
     * The agent entry of <code>-javaagent</code>
     */
    public static void premain(String options, Instrumentation inst) {
        inst.addTransformer(new VM());
        ImplFactory.registerGCF(ImplFactory.DEFAULT, new Connector());
    }

    /**
     * Binds the natives of a class that has a stand-in in package <code>ist</code>
     */
    public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
            ProtectionDomain protectionDomain, byte[] classfileBuffer) {
        if (loader == null || className == null || className.startsWith("ist/")) {
            return null;
        }
        String standIn = "ist." + className.substring(className.lastIndexOf('/') + 1);
        if (loader.getResource(standIn.replace('.', '/') + ".class") == null) {
            return null;
        }
        try {
            ClassPool pool = new ClassPool(true);
            pool.appendClassPath(new LoaderClassPath(loader));
            CtClass c = pool.makeClass(new ByteArrayInputStream(classfileBuffer));
            boolean bound = false;
            CtMethod[] methods = c.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                CtMethod m = methods[i];
                int modifiers = m.getModifiers();
                if (!Modifier.isNative(modifiers)) {
                    continue;
                }
                String call = standIn + '.' + m.getName() + (Modifier.isStatic(modifiers) ? "($$);" : "(this, $$);");
                try {
                    m.setBody(m.getReturnType() == CtClass.voidType ? call : "return " + call);
                    m.setModifiers(modifiers & ~Modifier.NATIVE);
                    bound = true;
                } catch (Exception e) {
                    // no stand-in method: stays native
                }
            }
            return bound ? c.toBytecode() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The platform's hook of ECOM in the CLDC connector
     */
    static class Connector extends ConnectorAdapter {
        public Connection open(String name, int mode, boolean timeouts) throws IOException {
            return new ej.ecom.io.ConnectorImpl().open(name, mode, timeouts);
        }
    }
}
