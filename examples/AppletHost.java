// Stands in for the applet host (Java 17 has no appletviewer): it creates CIEXYZ4 with the
// no-argument constructor, hands it the page parameter param0 (this example's first argument),
// and calls init() and start() in a 750x500 window.
// Run: java -cp target/classes examples/AppletHost.java 1
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

import javax.swing.JFrame;

@SuppressWarnings("removal")
public class AppletHost {
    public static void main(String args[]){
        String param0=args.length>0?args[0]:null;
        CIEXYZ4 applet=new CIEXYZ4();
        // The stub has to be set before init(), because that is where the applet reads param0.
        applet.setStub(new AppletStub(){
            public boolean isActive(){return true;}
            public URL getDocumentBase(){return null;}
            public URL getCodeBase(){return null;}
            // Only param0 is answered; every other parameter name gets null, as if the page
            // omitted it.
            public String getParameter(String name){return name.equals("param0")?param0:null;}
            public AppletContext getAppletContext(){return null;}
            public void appletResize(int width,int height){}
        });
        JFrame frame=new JFrame("CIEXYZ4");
        frame.getContentPane().add(applet);
        frame.setSize(750,500);
        // init() and start() run before the frame is shown, so the first paint sees an initialised
        // applet.
        applet.init();
        applet.start();
        frame.setVisible(true);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }
}
