/*
 * Drives CIEXYZ4 the way a user would, mainly through main() (one test goes through the applet
 * path instead), by sending real Swing events on the event thread. These events cover preset picks
 * in the combo box, clicks on the reflectance plot and the illuminant buttons, and clicks on the
 * corners of the chromaticity pane. After each action the helpers paint the whole window
 * offscreen, because the click helpers compute pixel positions from layout fields such as rx0,
 * ry0, wr and hx. The tests then compare the three-decimal label text and public fields of the
 * application. The statics appletMode and param0 outlive a test, so tearDown restores them along
 * with disposing the frame.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** One test for each thing CIEXYZ4 does, then tests of the rules behind them. Runs under Xvfb. */
class CIEXYZ4Test {
    /**
     * Set by start(): the live top-level window whose title begins with "CIEXYZ4".
     */
    JFrame frame;
    /**
     * The CIEXYZ4 instance, taken as component 0 of the frame's content pane.
     */
    CIEXYZ4 app;

    @AfterEach
    void tearDown() throws Exception {
        // frame stays null in tests that never call start(), such as the applet test.
        if (frame != null) SwingUtilities.invokeAndWait(frame::dispose);
        // Restores the statics that init() and main("1") change, so one test's mode does not carry
        // into the next.
        CIEXYZ4.appletMode = 1;
        CIEXYZ4.param0 = 0;
    }

    /** Starts the program through main, finds its frame and paints it once. */
    void start(String... args) throws Exception {
        CIEXYZ4.main(args);
        SwingUtilities.invokeAndWait(() -> {
            // getFrames() still returns frames disposed by earlier tests, so isDisplayable() picks
            // out the current one.
            for (Frame f : Frame.getFrames())
                if (f.isDisplayable() && f.getTitle().startsWith("CIEXYZ4")) frame = (JFrame) f;
            app = (CIEXYZ4) frame.getContentPane().getComponent(0);
        });
        paint();
    }

    /** Paints the whole window as Swing would, so that the layout fields and labels are set. */
    BufferedImage paint() throws Exception {
        // Same 750x500 size as the real window, so the layout fields match the window the user
        // sees.
        BufferedImage img = new BufferedImage(750, 500, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> app.paint(img.getGraphics()));
        return img;
    }

    /** Runs a user's action on the event thread, then repaints. */
    void act(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
        paint();
    }

    void mouse(Component c, int id, int x, int y) throws Exception {
        act(() -> c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    void wheel(int rotation) throws Exception {
        // Wheel events go to the lower-left corner, the same spot that cycles rgbMode; the tests
        // expect one notch of -1 to move yVal from 100 to 95.
        act(() -> app.pXY.dispatchEvent(new MouseWheelEvent(app.pXY, MouseEvent.MOUSE_WHEEL, 0, 0,
                2, app.hx - 2, 1, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation)));
    }

    /** Clicks the reflectance plot at a wavelength (nm) and a reflectance (%). */
    void clickR(double nm, double pct) throws Exception {
        // The plot spans 380 to 780 nm across wr - rx0 - rdx pixels and 0 to 100 % up from ry0.
        // With a 400-pixel span, 600 nm lands at rx0 + 220.
        mouse(app.pR, MouseEvent.MOUSE_CLICKED,
                app.rx0 + (int) Math.ceil((nm - 380) * (app.wr - app.rx0 - app.rdx) / 400),
                app.ry0 - (int) Math.round(pct * (app.ry0 - app.rdy) / 100));
    }

    /** Clicks the illuminant button i (0 A, 1 D65, 2 C) above the colour-matching plot. */
    void clickIllum(int i) throws Exception {
        // Buttons are each a twelfth of the plot width and start at the centre ws / 2; the click
        // lands mid-button, halfway down the top margin sdy. Index 0 sets illum to 1.
        int w = (app.ws - app.sx0 - app.sdx) / 12;
        mouse(app.pXYZS, MouseEvent.MOUSE_CLICKED, app.ws / 2 + w * i + w / 2, app.sdy / 2);
    }

    /**
     * Corners act as toggles: top right switches xyMode, bottom left cycles rgbMode and bottom
     * right switches triMode.
     */
    void clickCorner(int x, int y) throws Exception {
        mouse(app.pXY, MouseEvent.MOUSE_CLICKED, x, y);
    }

    /**
     * Setting the index fires the combo box's listener, just like a user's choice.
     */
    void preset(int i) throws Exception {
        act(() -> app.cbR.setSelectedIndex(i));
    }

    void click(AbstractButton b) throws Exception {
        act(b::doClick);
    }

    void assertXy(String x, String y) {
        assertEquals(x, app.labx.getText());
        assertEquals(y, app.laby.getText());
    }

    @Test
    void startsTheWindow() throws Exception {
        start();
        assertEquals("CIEXYZ4: 分光立体角反射率に基づく色度の計算 [Ver 1.1]", frame.getTitle());
        assertEquals(750, frame.getWidth());
        assertEquals(500, frame.getHeight());
        assertEquals("0.000", app.labX.getText());
        assertEquals("0.000", app.labz.getText());
        assertEquals("0", app.labn.getText());
        assertEquals(0, app.triMode);
        // Called by hand so the statics are reset before main runs a second time with "1".
        tearDown();
        start("1");
        assertEquals(3, app.triMode);
    }

    @Test
    void startsAsAnApplet() throws Exception {
        CIEXYZ4 applet = new CIEXYZ4();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) { return name.equals("param0") ? "1" : null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) {}
        });
        applet.init();
        assertEquals(1, CIEXYZ4.appletMode);
        assertEquals(3, applet.triMode);
    }

    @Test
    void picksAPreset() throws Exception {
        start();
        // Picking a new preset also resets the results: preset 1 loads six points ending at 780 nm
        // and sets Y back to 0.000.
        preset(7);
        click(app.btnCalc);
        preset(1);
        assertEquals("6", app.labn.getText());
        assertEquals(780, app.lr[5][0]);
        assertEquals("0.000", app.labY.getText());
        preset(9);
        assertEquals("3", app.labn.getText());
    }

    @Test
    void entersPointsByClicking() throws Exception {
        start();
        // The tolerances of 2 nm and 1 % allow for rounding of the click to whole pixels.
        clickR(400, 20);
        clickR(600, 80);
        assertEquals("2", app.labn.getText());
        assertEquals(600, app.lr[1][0], 2);
        assertEquals(80, app.lr[1][1], 1);
    }

    @Test
    void calcComputesTheColour() throws Exception {
        start();
        preset(7);
        click(app.btnCalc);
        // Preset 7 gives Y = 95 and xy equal to the D65 white point (0.3127, 0.3290) rounded.
        assertEquals("95.000", app.labY.getText());
        assertXy("0.313", "0.329");
        preset(1);
        click(app.btnCalc);
        assertEquals("0.580", app.labx.getText());
        // The swatch in the reflectance pane shows the colour: red for the red preset.
        BufferedImage img = paint();
        // paint() drew the whole applet, so the swatch point inside pR is converted into applet
        // coordinates before the pixel is read.
        Point p = SwingUtilities.convertPoint(app.pR, app.wr / 2 + 5, app.rdy / 2, app);
        Color c = new Color(img.getRGB(p.x, p.y));
        assertTrue(c.getRed() > 200 && c.getGreen() < c.getRed() / 2 && c.getBlue() < c.getRed() / 2, c.toString());
    }

    @Test
    void clearForgetsPointsAndResults() throws Exception {
        start();
        preset(1);
        click(app.btnCalc);
        click(app.btnClear);
        assertEquals("0", app.labn.getText());
        assertXy("0.000", "0.000");
        assertEquals("0.000", app.labY.getText());
    }

    @Test
    void lineOrCurve() throws Exception {
        start();
        preset(1);
        click(app.btnCalc);
        // Choosing Line clears the results; recalculating gives 0.554, where Curve gave 0.580.
        click(app.rbL);
        assertEquals("0.000", app.labx.getText());
        click(app.btnCalc);
        assertEquals("0.554", app.labx.getText());
    }

    @Test
    void choosesTheIlluminant() throws Exception {
        start();
        preset(7);
        click(app.btnCalc);
        // Button index 0 selects illum 1 and clears the results. The new values match the standard
        // white points of illuminants A and C.
        clickIllum(0);
        assertEquals(1, app.illum);
        assertEquals("0.000", app.labx.getText());
        click(app.btnCalc);
        assertXy("0.448", "0.408");
        clickIllum(2);
        click(app.btnCalc);
        assertXy("0.310", "0.316");
    }

    @Test
    void cursorReadout() throws Exception {
        start();
        clickCorner(app.wx - 2, 2);
        assertEquals(1, app.xyMode);
        // Move over the sRGB red primary (0.64, 0.33): the readout shows pure red.
        int w = app.wx - app.xx0 - app.xdx, h = app.xy0 - app.xdy;
        // x runs linearly from xx0 over width w and y upward from xy0, so x = 0.64 maps to xx0 +
        // 0.64 * w.
        mouse(app.pXY, MouseEvent.MOUSE_MOVED, app.xx0 + (int) (w * 0.64) + 1, app.xy0 - (int) (h * 0.33));
        // Painting the chromaticity pane is what turns the cursor position into R, G and B.
        SwingUtilities.invokeAndWait(() -> app.pXY.paint(new BufferedImage(400, 500, BufferedImage.TYPE_INT_RGB).getGraphics()));
        assertEquals(1.0, app.R, 0.02);
        assertEquals(0.0, app.G, 0.05);
        assertEquals(0.0, app.B, 0.05);
        clickCorner(app.wx - 2, 2);
        assertEquals(0, app.xyMode);
    }

    @Test
    void brightness() throws Exception {
        start();
        assertEquals(1, app.rgbMode);
        clickCorner(2, app.hx - 2);
        // rgbMode cycles 1 → 2 → 0 → 1, and coming back to 1 restores yVal to 100.
        assertEquals(2, app.rgbMode);
        wheel(-1);
        assertEquals(95, app.yVal);
        clickCorner(2, app.hx - 2);
        assertEquals(0, app.rgbMode);
        clickCorner(2, app.hx - 2);
        assertEquals(1, app.rgbMode);
        assertEquals(100, app.yVal);
    }

    @Test
    void gamutTriangles() throws Exception {
        start();
        clickCorner(app.wx - 2, app.hx - 2);
        // Normally triMode toggles between 0 and 1; after main("1") it toggles between 0 and 3.
        assertEquals(1, app.triMode);
        clickCorner(app.wx - 2, app.hx - 2);
        assertEquals(0, app.triMode);
        tearDown();
        start("1");
        clickCorner(app.wx - 2, app.hx - 2);
        assertEquals(0, app.triMode);
        clickCorner(app.wx - 2, app.hx - 2);
        assertEquals(3, app.triMode);
    }

    @Test
    void reflectancePlotIgnoresBadClicks() throws Exception {
        start();
        clickR(500, 50);
        clickR(450, 50);   // left of the last point
        clickR(600, 110);  // above 100 %
        mouse(app.pR, MouseEvent.MOUSE_CLICKED, app.rx0 - 5, app.ry0 - 5); // left of 380 nm
        assertEquals("1", app.labn.getText());
        // Fifty-four more points at 5 nm steps all lie inside the range, but the count stops at
        // 50.
        for (int i = 1; i < 55; i++) clickR(500 + i * 5, 50);
        assertEquals("50", app.labn.getText());
        preset(1);
        click(app.btnClear);
        // While a preset is selected, clicks on the plot add no points.
        clickR(500, 50);   // a preset is selected, even with its points cleared
        assertEquals("0", app.labn.getText());
    }

    @Test
    void calcRules() throws Exception {
        start();
        // Fewer than two points: Calc leaves the results at 0.000.
        click(app.btnCalc);
        clickR(500, 20);
        click(app.btnCalc);
        assertEquals("0.000", app.labY.getText());
        // Two points are linear in Curve mode too.
        clickR(700, 80);
        click(app.btnCalc);
        double curve = app.xval;
        click(app.rbL);
        click(app.btnCalc);
        assertEquals(curve, app.xval);
    }

    @Test
    void xyz2rgbClipsAndScales() throws Exception {
        start();
        app.rgbMode = 0;
        // rgbMode 0 clips an out-of-gamut colour so that each channel stays within [0, 1].
        app.xyz2rgb(0.1, 0.8, 0.1);   // outside the gamut
        for (double v : new double[] {app.R, app.G, app.B}) assertTrue(v >= 0 && v <= 1, "" + v);
        app.rgbMode = 1;
        // rgbMode 1 scales the largest channel to 1; for the white point this is 1.0.
        app.xyz2rgb(0.3127, 0.3290, 0.3583);
        assertEquals(1.0, Math.max(app.R, Math.max(app.G, app.B)), 1e-9);
        app.rgbMode = 2;
        // rgbMode 2 scales the largest channel to yVal / 100, so 50 gives 0.5.
        app.yVal = 50;
        app.xyz2rgb(0.64, 0.33, 0.03);
        assertEquals(0.5, Math.max(app.R, Math.max(app.G, app.B)), 1e-9);
    }

    @Test
    void wheelClampsBrightness() throws Exception {
        start();
        clickCorner(2, app.hx - 2);
        // yVal is clamped to 0 to 100: a notch up from 100 stays at 100, and 25 notches down stop
        // at 0.
        wheel(1);
        assertEquals(100, app.yVal);
        wheel(-25);
        assertEquals(0, app.yVal);
    }
}
