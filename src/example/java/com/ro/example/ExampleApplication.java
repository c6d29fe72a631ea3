/*
 * Starts an embedded Tomcat that serves the webapp folder at the root path and sends every request
 * through one Spring DispatcherServlet built from ExampleConfig. The steps run in a fixed order.
 * The web app's defaults are added before the dispatcher is mapped to "/". The server starts
 * before main blocks on await.
 */
package com.ro.example;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Starts the example web application in embedded Tomcat with Jasper, on the port of the example.port setting.
 */
public class ExampleApplication {

    public static void main(String[] args) throws Exception {
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
        // Set with, for instance, -Dexample.port=9090; when the property is missing or isn't an
        // integer, the port is 8080.
        tomcat.setPort(Integer.getInteger("example.port", 8080));
        // Called for its effect: it creates the default HTTP connector on the port set above.
        tomcat.getConnector();
        // The global web.xml defaults are not added automatically, so initWebappDefaults below
        // adds them at a point this code controls.
        tomcat.setAddDefaultWebXmlToWebapp(false);

        Context context = tomcat.addWebapp("", new File("src/example/webapp").getAbsolutePath());
        // The default and JSP servlets now, so that the dispatcher's "/" mapping below replaces the default one.
        Tomcat.initWebappDefaults(context);
        // Lets the web app's class loader find the classes on this launcher's class path, such as
        // ExampleConfig and the library.
        context.setParentClassLoader(ExampleApplication.class.getClassLoader());
        // The library's TLD lies in target/classes, a folder on the class path, not in a jar.
        ((StandardJarScanner) context.getJarScanner()).setScanAllDirectories(true);

        AnnotationConfigWebApplicationContext spring = new AnnotationConfigWebApplicationContext();
        spring.register(ExampleConfig.class);
        // Load-on-startup 1 builds the Spring context when Tomcat starts, not on the first
        // request. A configuration error, such as a missing geolite.file, therefore stops startup.
        Tomcat.addServlet(context, "dispatcher", new DispatcherServlet(spring)).setLoadOnStartup(1);
        context.addServletMappingDecoded("/", "dispatcher");

        tomcat.start();
        // Blocks main until the server is told to shut down.
        tomcat.getServer().await();
    }
}
