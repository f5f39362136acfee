/*
 * Runs the Velocity template file named by args[0], with $services bound to the script service
 * manager of an embedded component manager that scans the classpath, and prints the output to
 * standard output; the test reuses services() to reach components.
 */
package org.ow2.fd;

import java.io.*;

import org.apache.velocity.*;
import org.apache.velocity.app.*;
import org.xwiki.component.embed.*;
import org.xwiki.script.service.*;

/**
 * Stands in for XWiki: runs a Velocity page with the components as $services.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        VelocityContext context = new VelocityContext();
        context.put("services", services());
        PrintWriter out = new PrintWriter(System.out);
        Velocity.evaluate(context, out, args[0], new FileReader(args[0]));
        out.flush();
    }

    static ScriptServiceManager services() throws Exception {
        EmbeddableComponentManager cm = new EmbeddableComponentManager();
        cm.initialize(Example.class.getClassLoader());
        return cm.getInstance(ScriptServiceManager.class);
    }
}
