/*
 * Computes CIE XYZ tristimulus values and xyz chromaticity from a spectral reflectance curve under
 * a selectable illuminant, and shows the result on three linked charts in a Swing applet or
 * window. Reflectance points reach lr/nr either from clicks on the lower-right chart or from a
 * preset chosen in the combo box. The Calc button then runs calc, which interpolates those points
 * at each 10 nm step and sums illuminant × matching function × reflectance into Xval..zval. The
 * reflectance chart shows a colour swatch, and the chromaticity diagram marks the result. Every
 * paint method first writes the shared geometry fields (w1, h1, x0, y0, dx, dy, nx, ny) that its
 * helpers then read. xyz2rgb returns its colour through the R, G and B fields, which callers read
 * right after each call.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

/**
 * CIEXYZ4: 分光立体角反射率に基づく色度の計算
 * <br>　分光反射率から色刺激値を求め、色の表示
 */

public class CIEXYZ4 extends JApplet{
    /**
     * Appended to the window title in main.
     */
    static String version="[Ver 1.1]";
    /**
     * appletMode 1 makes init read param0 from the applet parameters; main sets it to 0. A nonzero
     * param0 makes the triangle toggle switch between 0 and 3 instead of 0 and 1.
     */
    static int appletMode=1,param0=0;

    CIEXYZ4 pf =this;
    JPanel panelL=new JPanel(),pL1=new JPanel(),pL10=new JPanel(),pXY,pL2=new JPanel();
    JPanel panelR=new JPanel(),pR1=new JPanel(),pR11=new JPanel(),pR110=new JPanel(),pXYZS;
    JPanel pR12=new JPanel(),pR120=new JPanel(),pR,pR2=new JPanel();
    JLabel labXh=new JLabel("X",0),labYh=new JLabel("Y",0),labZh=new JLabel("Z",0);
    JLabel labXYZ=new JLabel("三刺激値",0),labX=new JLabel("",0),labY=new JLabel("",0),labZ=new JLabel("",0);
    JLabel labxh=new JLabel("x",0),labyh=new JLabel("y",0),labzh=new JLabel("z",0);
    JLabel labxyz=new JLabel("色度座標",0),labx=new JLabel("",0),laby=new JLabel("",0),labz=new JLabel("",0);
    JLabel labnh=new JLabel("n",0),labn=new JLabel("0",0);
    JRadioButton rbL=new JRadioButton("Line"),rbC=new JRadioButton("Curve",true);
    JLabel labRh=new JLabel("反射率分布",0);
    JButton btnCalc=new JButton("Calc");
    JButton btnClear=new JButton("Clear");
    Object item1[]={"分布入力","分布1_Red","分布2_Green","分布3_Blue","分布4_Cyan","分布5_Magenta","分布6_Yellow","分布7_White","分布8_Gray","分布9_Black"};
    JComboBox<Object> cbR=new JComboBox<Object>(item1);

    /**
     * Shared plot geometry: w1×h1 is the panel size, (x0,y0) is the bottom-left of the plot area,
     * dx/dy are the right/top margins and nx/ny are the grid divisions. Each paint method
     * overwrites these fields for its own panel.
     */
    int nx,ny,w1,h1,x0,y0,dx,dy,wx,hx,xx0,xy0,xdx,xdy;
    /**
     * Per-panel copies of the geometry (s* for the matching-function chart, r* for the reflectance
     * chart). The mouse handlers read sdx, sdy, rx0, ry0, rdx and rdy, which hold values only
     * after that panel has painted once.
     */
    int ws,hs,sx0,sy0,sdx,sdy,wr,hr,rx0,ry0,rdx,rdy;
    /**
     * Off-screen image that caches the filled chromaticity diagram between repaints.
     */
    Image offs;Graphics offg;
    /**
     * wxb/hxb/rgbModeb record the size and mode the cached image was drawn for; setting wxb=0
     * forces a rebuild. rgbMode cycles 0..2, yVal is a brightness percentage 0..100, xyMode
     * toggles the cursor readout, and triMode selects no triangle (0), one (1) or four (3).
     */
    int wxb=0,hxb=0,rgbModeb=0,xnx=10,xny=10,xyMode=0,rgbMode=1,yVal=100,triMode=0,xpos,ypos;
    /**
     * Spectral locus as {wavelength, x, y}. The 780 row repeats the 700 nm chromaticity, and
     * paintXY closes the outline from it back to the first row.
     */
    double lxy[][]=			/// xy座標
    {{380,0.17411,0.00496},{390,0.1738,0.00492},{400,0.17334,0.0048},
     {410,0.17258,0.0048},{420,0.17141,0.0051},{430,0.16888,0.0069},
     {440,0.16441,0.01086},{450,0.15664,0.01771},{460,0.14396,0.0297},
     {470,0.12412,0.0578},{480,0.09129,0.1327},{490,0.04539,0.29498},
     {500,0.00817,0.53842},{510,0.01387,0.75019},{520,0.0743,0.8338},
     {530,0.15472,0.80586},{540,0.22962,0.75433},{550,0.3016,0.69231},
     {560,0.3731,0.62445},{570,0.44406,0.55472},{580,0.51249,0.48659},
     {590,0.57515,0.42423},{600,0.62704,0.37249},{610,0.66576,0.33401},
     {620,0.69151,0.30834},{630,0.70792,0.29203},{640,0.71903,0.28094},
     {650,0.72599,0.27401},{660,0.72997,0.27003},{670,0.73199,0.26801},
     {680,0.73342,0.26658},{690,0.73439,0.26561},{700,0.73469,0.26531},
     {780,0.73469,0.26531}};

    /**
     * Initial primary chromaticities. init calls setRGBModel, which replaces XR..ZB. R, G and B
     * receive each xyz2rgb result.
     */
    double
	XR=0.640,YR=0.330,XG=0.290,YG=0.600,XB=0.150,YB=0.060,
	XW=0.3127,YW=0.3291,  /// D65
    GAM=0.8, /// ガンマ 1/0.8 = 1.25
    ZR=1.0-(XR+YR),ZG=1.0-(XG+YG),ZB=1.0-(XB+YB),ZW=1.0-(XW+YW),
    R,G,B;
    /**
     * Chromaticity from which paintXY fills the diagram with rays out to the locus.
     */
    double xc=0.3,yc=0.3;		/// 中心
    int RGBModel=0;		/// 変換係数の選択 0/1
    double Xval=0.0,Yval=0.0,Zval=0.0,xval=0.0,yval=0.0,zval=0.0; /// 三刺激値と色度座標
    /**
     * 40 columns of 10 nm cover 380..780 nm; 25 rows give the 0..2.5 value scale of the
     * matching-function chart.
     */
    int snx=40,sny=25;
    /**
     * Rows {λ, x̄, ȳ, z̄} at 10 nm; row i is wavelength 380+10i, the same indexing as la, so calc
     * reads both tables with one index.
     */
    double lxyz[][]=		// 等色関数
      {{380,0.0014,0.0000,0.0065},{390,0.0042,0.0001,0.0201},
       {400,0.0143,0.0004,0.0679},{410,0.0435,0.0012,0.2074},
       {420,0.1344,0.0040,0.6456},{430,0.2839,0.0116,1.3856},
       {440,0.3483,0.0230,1.7471},{450,0.3362,0.0380,1.7721},
	   {460,0.2908,0.0600,1.6692},{470,0.1954,0.0910,1.2876},
	   {480,0.0956,0.1390,0.8130},{490,0.0320,0.2080,0.4652},
	   {500,0.0049,0.3230,0.2720},{510,0.0093,0.5030,0.1582},
	   {520,0.0633,0.7100,0.0782},{530,0.1655,0.8620,0.0422},
	   {540,0.2904,0.9540,0.0203},{550,0.4334,0.9950,0.0087},
	   {560,0.5945,0.9950,0.0039},{570,0.7621,0.9520,0.0021},
	   {580,0.9163,0.8700,0.0017},{590,1.0263,0.7570,0.0011},
       {600,1.0622,0.6310,0.0008},{610,1.0026,0.5030,0.0003},
	   {620,0.8544,0.3810,0.0002},{630,0.6424,0.2650,0.0000},
	   {640,0.4479,0.1750,0.0000},{650,0.2835,0.1070,0.0000},
	   {660,0.1649,0.0610,0.0000},{670,0.0874,0.0320,0.0000},
	   {680,0.0468,0.0170,0.0000},{690,0.0227,0.0082,0.0000},
	   {700,0.0114,0.0041,0.0000},{710,0.0058,0.0021,0.0000},
	   {720,0.0029,0.0010,0.0000},{730,0.0014,0.0005,0.0000},
	   {740,0.0007,0.0002,0.0000},{750,0.0003,0.0001,0.0000},
	   {760,0.0002,0.0001,0.0000},{770,0.0001,0.0000,0.0000},
	   {780,0.0000,0.0000,0.0000}};
    /**
     * Column of la to use: 1, 2 or 3, matching the labels sillum[illum-1].
     */
    int illum=2;
    String sillum[]={" A ","D65"," C "};
    double la[][]= // 標準光の分光分布
      {{380, 9.8, 49.98, 33},{390, 12.09, 54.65, 47.4},{400, 14.71, 82.75, 63.3},
       {410, 17.68, 91.49, 80.6},{420, 20.99, 93.43, 98.1},{430, 24.67, 86.68, 112.4},
       {440, 28.7, 104.86, 121.5},{450, 33.09, 117.01, 124},{460, 37.81, 117.81, 123.1},
       {470, 42.87, 114.86, 123.8},{480, 48.24, 115.92, 123.9},{490, 53.91, 108.81, 120.7},
       {500, 59.86, 109.35, 112.1},{510, 66.06, 107.8, 102.3},{520, 72.5, 104.79, 96.9},
       {530, 79.13, 107.69, 98},{540, 85.95, 104.41, 102.1},{550, 92.91, 104.05, 105.2},
       {560, 100, 100, 105.3},{570, 107.18, 96.33, 102.3},{580, 114.44, 95.79, 97.8},
       {590, 121.73, 88.69, 93.2},{600, 129.04, 90.01, 89.7},{610, 136.35, 89.6, 88.4},
       {620, 143.62, 87.7, 88.1},{630, 150.84, 83.29, 88},{640, 157.98, 83.7, 87.8},
       {650, 165.03, 80.03, 88.2},{660, 171.96, 80.21, 87.9},{670, 178.77, 82.28, 86.3},
       {680, 185.43, 78.28, 84},{690, 191.93, 69.72, 80.2},{700, 198.26, 71.61, 76.3},
       {710, 204.41, 74.35, 72.4},{720, 210.36, 61.6, 68.3},{730, 216.12, 69.89, 64.4},
       {740, 221.67, 75.09, 61.5},{750, 227, 63.59, 59.2},{760, 232.12, 46.42, 58.1},
       {770, 237.01, 66.81, 58.2},{780, 241.68, 63.38, 59.1}};
    /**
     * Reflectance chart grid: 40 columns of 10 nm and 10 rows of 10 %.
     */
    int rnx=40,rny=10;
    final int NRMAX=50;
    int nr=0;
    /**
     * Reflectance points {wavelength nm, percent}. The click handler keeps wavelengths strictly
     * increasing, and calc and paintR rely on that order.
     */
    double lr[][]=new double[NRMAX][2];	// 反射率
    /**
     * 0 joins points with straight lines, 1 with Bézier curves, in both calc and paintR.
     */
    int lMode=1;
    DecimalFormat df3=new DecimalFormat("0.000");
    Border border1=BorderFactory.createLineBorder(Color.GREEN,1);
    Border border2=BorderFactory.createLineBorder(Color.ORANGE,1);
/**
 * アプリケーションとして起動
 */
    public static void main(String args[]){
	// Must be cleared before the constructor runs, so init does not call getParameter outside an
	// applet host.
	appletMode=0;
        // Integer.parseInt throws NumberFormatException for a non-numeric argument.
        if(args.length>0)param0=Integer.parseInt(args[0]);
        JFrame frame=new JFrame("CIEXYZ4: 分光立体角反射率に基づく色度の計算 "+CIEXYZ4.version);
        frame.getContentPane().add(new CIEXYZ4("Win"));
        frame.setSize(750,500);
        frame.setVisible(true);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }
/**
 * Constructor1
 */
    public CIEXYZ4(){
    }
/**
 * Constructor2
 * @param WinApp 未使用
 */
    public CIEXYZ4(String WinApp){
	// Outside an applet host nothing calls init, so this constructor calls it directly.
	init();
    }
/**
 * Initialize
 */
    public void init(){
	if(appletMode==1){
	   param0=Integer.parseInt(getParameter("param0"));
	   System.out.println("param0="+param0);
        }
        // Starts with all four gamut triangles shown.
        if(param0!=0)triMode=3;
        Container contentPane=getContentPane();
        contentPane.setLayout(new GridLayout(1,2));
/// 左ペイン
        panelL.setLayout(new BorderLayout());
          pL1.setLayout(new BorderLayout());
            pL10.add(new JLabel("xy 色度図",0));
          pL1.add(pL10,BorderLayout.NORTH);
            // Records the panel size and a 10 % left/bottom margin before paintXY, which copies
            // them into the shared geometry.
            pXY=new JPanel(){
              public void paint(Graphics g){
                super.paint(g);
                wx=getWidth();hx=getHeight();
                xx0=wx/10;
                xy0=hx*9/10;
                paintXY(g);
              }
            };
          pL1.add(pXY);
        panelL.add(pL1);
          // Four columns in row-major order: a header row and a value row for XYZ, then the same
          // for xyz. The blank labels fill the first column of each value row.
          pL2.setLayout(new GridLayout(4,4));
            pL2.add(labXYZ);setBF2(labXYZ);
            pL2.add(labXh);setBF2(labXh);
            pL2.add(labYh);setBF2(labYh);
            pL2.add(labZh);setBF2(labZh);
            pL2.add(new JLabel());
            pL2.add(labX);setBF1(labX);
            pL2.add(labY);setBF1(labY);
            pL2.add(labZ);setBF1(labZ);
            pL2.add(labxyz);setBF2(labxyz);
            pL2.add(labxh);setBF2(labxh);
            pL2.add(labyh);setBF2(labyh);
            pL2.add(labzh);setBF2(labzh);
            pL2.add(new JLabel());
            pL2.add(labx);setBF1(labx);
            pL2.add(laby);setBF1(laby);
            pL2.add(labz);setBF1(labz);
        panelL.add(pL2,BorderLayout.SOUTH);
      contentPane.add(panelL);
/// 右ペイン
      panelR.setLayout(new BorderLayout());
        pR1.setLayout(new GridLayout(2,1));
          pR11.setLayout(new BorderLayout());
            pR110.add(new JLabel("等色関数 & 標準光の相対分光分布 S(λ)",0),BorderLayout.NORTH);
          pR11.add(pR110,BorderLayout.NORTH);
            pXYZS=new JPanel(){
              public void paint(Graphics g){
                super.paint(g);
                ws=getWidth();hs=getHeight();
                sx0=ws/10;
                sy0=hs*9/10;
                paintXYZS(g);
              }
            };
          pR11.add(pXYZS);
        pR1.add(pR11);
          pR12.setLayout(new BorderLayout());
            pR120.add(new JLabel("物体の分光立体角反射率 R(λ)",0),BorderLayout.NORTH);
          pR12.add(pR120,BorderLayout.NORTH);
            pR=new JPanel(){				/// 右ペイン・下側の処理
              public void paint(Graphics g){	/// グラフ・演算結果表示
                super.paint(g);
                wr=getWidth();hr=getHeight();
                rx0=wr/10;
                ry0=hr*9/10;
                paintR(g);
              }
            };
          pR12.add(pR);
        pR1.add(pR12);
      panelR.add(pR1);
        // Two rows of four cells filled row-major: the count header, Line, the combo header and
        // Calc, then the count value, Curve, the combo and Clear.
        pR2.setLayout(new GridLayout(2,4));
          pR2.add(labnh);setBF2(labnh);
          ButtonGroup group=new ButtonGroup();
          pR2.add(rbL);group.add(rbL);rbL.setBackground(new Color(0xccffcc));
          pR2.add(labRh);setBF2(labRh);
          pR2.add(btnCalc);
          pR2.add(labn);setBF1(labn);
          pR2.add(rbC);group.add(rbC);rbC.setBackground(new Color(0xccffcc));
          pR2.add(cbR);
          pR2.add(btnClear);
      panelR.add(pR2,BorderLayout.SOUTH);
    contentPane.add(panelR);
/// クリックや選択時の処理・マウスの動きを監視
    ActionListener actionListener=new ActionListener(){
      public void actionPerformed(ActionEvent e){
	Object srcObj=e.getSource();
        // Calc computes with calc(1); Clear calls calc(0), which also deletes the points.
        // Switching the interpolation mode only resets the results (calc(10)), so Calc must be
        // pressed again.
        if(srcObj==btnCalc)calc(1);
        else if(srcObj==btnClear)calc(0);
        else if(srcObj==rbL){calc(10);lMode=0;}
        else if(srcObj==rbC){calc(10);lMode=1;}
	repaint();
      }
    };
    btnCalc.addActionListener(actionListener);
    btnClear.addActionListener(actionListener);
    rbL.addActionListener(actionListener);
    rbC.addActionListener(actionListener);
    ItemListener itemListener = new ItemListener(){
      public void itemStateChanged(ItemEvent eve){
        // A combo change fires DESELECTED for the old item and SELECTED for the new one; ignoring
        // the first makes setR run once per change.
        if (eve.getStateChange() == ItemEvent.DESELECTED) return;
        Object eveObj = eve.getSource();
        if (eveObj == cbR) setR();
	repaint();
      }
    };
    cbR.addItemListener(itemListener);
    pXY.addMouseListener(new MouseAdapter(){
      public void mouseClicked(MouseEvent e){
        // The three corners act as buttons, each 1/20 of the width and height. Top-right toggles
        // the cursor readout, bottom-left cycles rgbMode 0→1→2→0 and restores yVal to 100 on
        // entering mode 1, and bottom-right toggles the triangles.
        if(e.getX()>wx*19/20 && e.getY()<hx/20)xyMode=1-xyMode;
	// wxb=0 forces the cached diagram to be redrawn, because rgbMode changes every fill colour.
	if(e.getX()<wx/20 && e.getY()>hx-hx/20){rgbMode++;if(rgbMode>2)rgbMode=0;if(rgbMode==1)yVal=100;wxb=0;}
	if(e.getX()>wx*19/20 && e.getY()>hx-hx/20){if(param0==0)triMode=1-triMode;else triMode=3-triMode;wxb=0;}
	pXY.repaint();
      }
    });
    pXY.addMouseMotionListener(new MouseMotionListener(){
      // Repaints on every move so paintXYRGB can update the readout; the cached image is reused,
      // so only the overlay is redrawn.
      public void mouseMoved(MouseEvent e){xpos=e.getX();ypos=e.getY();pXY.repaint();}
      public void mouseDragged(MouseEvent e){}
    });
    pXY.addMouseWheelListener(new MouseWheelListener(){
      public void mouseWheelMoved(MouseWheelEvent e){
        int x=e.getX();
        // Active only over the bottom-left box in rgbMode 2. Each wheel notch moves yVal by 5,
        // clamped to 0..100: at yVal 100, rotation +1 gives 105, clamped to 100; rotation -1 gives
        // 95.
        if(e.getY()>hx-hx/20 && x<wx/20 && rgbMode==2){yVal+=5*e.getWheelRotation();if(yVal<0)yVal=0;if(yVal>100)yVal=100;wxb=0;repaint();}
      }
    });
    pXYZS.addMouseListener(new MouseAdapter(){
      public void mouseClicked(MouseEvent e){
        int x=e.getX();
        // Hits the three illuminant buttons that paintS draws in the top margin. The band starts
        // at ws/2 and is a quarter of the plot width, with each button a twelfth. Example: ws=400,
        // sx0=40, sdx=40 gives plot width 320, band 200..279 and button width 26; x=230 gives
        // illum=1+30/26=2, while x=279 gives 1+79/26=4, which is clamped to 3.
        if(e.getY()<sdy-1 && x>ws/2 && x<ws/2+(ws-sx0-sdx)/4){
          illum=1+(x-ws/2)/((ws-sx0-sdx)/12);
          if(illum>3)illum=3;
          // Earlier results belong to the previous illuminant, so they are cleared.
          calc(10);
        }
        repaint();
      }
    });
    pR.addMouseListener(new MouseAdapter(){
      public void mouseClicked(MouseEvent e){
        // Manual points are accepted only while the first combo entry (index 0) is selected.
        if(cbR.getSelectedIndex()>0)return;
        if(nr>=NRMAX)return;
        // Integer division makes the wavelength a whole number of nm. Example: wr=400, rx0=40,
        // rdx=40 gives plot width 320; a click at x=200 gives 160*400/320=200, so 580 nm.
        double x=380+(e.getX()-rx0)*400/(wr-rx0-rdx);
        // Screen y maps to 0..100 %, with ry0 at 0 % and rdy at 100 %.
        double y=-(e.getY()-ry0)*100.0/(ry0-rdy);
        if(!(x>=380 && x<=780 && y>=0 && y<=100))return ;
        // A point at or left of the last one is ignored, keeping the wavelengths strictly
        // increasing.
        if(nr>0 && x<=lr[nr-1][0])return;
        lr[nr][0]=x;lr[nr][1]=y;nr++;
        repaint();
      }
    });
    panelL.setBorder(border2);
    panelR.setBorder(border2);
    pL1.setBorder(border2);
    pR11.setBorder(border2);
    pR12.setBorder(border2);
    pXY.setBorder(border1);
    pXYZS.setBorder(border1);
    pR.setBorder(border1);
    // Loads the conversion coefficients and clears wxb so the first paint builds the cached
    // diagram.
    setRGBModel();
    repaint();
  }
////// 反射率分布から三刺激値を計算（カウント：count）/ 表示リセット（count=0）/ 値のみリセット（count=10）/ 計算（count=1）
  public void calc(int count){
    // Samples the reflectance at each 10 nm step from 380 to 780 nm and sums S(λ)·x̄·R, S(λ)·ȳ·R
    // and S(λ)·z̄·R. The sums are scaled so that a 100 % reflector would give Y = 100.
    int i,j;
    double r=0.0,sXYZ=0,px0,py0,px1,py1,px2,py2,px3,py3,rt,uxx=0,uyy,vxx=0,vyy,wxx=0,wyy,x;
    double ssx=0.0,ssy=0.0,ssz=0.0;
    // Any multiple of 10 resets the results; only 0 also empties the point list.
    if(count%10==0){
      if(count==0)nr=0;
      Xval=Yval=Zval=0.0;
      xval=yval=zval=0.0;
      return;
    }
    // Interpolation needs two points; with fewer, the method returns and the results stay as they
    // were.
    if(nr<2)return;
    r=Xval=Yval=Zval=0.0;sXYZ=ssx=ssy=ssz=0.0;
    // 41 samples; index i addresses the same wavelength in la and lxyz.
    for(i=0;i<=snx;i++){
      double al=la[i][illum],u=lxyz[i][1],v=lxyz[i][2],w=lxyz[i][3];
      x=(380+i*10);
      // Samples at or beyond the first and last point wavelengths count as zero reflectance.
      if(x<=lr[0][0]){r=0.0;
      }else if(x>=lr[nr-1][0]){
        r=0.0;
      }else{
        // Finds the first point to the right of x. Because x > lr[0][0], j is at least 1, so j-1
        // is valid.
        for(j=0;j<nr;j++){
          if(x<lr[j][0]){
	    // P0 is the point before P1, or P1 itself at the start of the list; P3 is the point after
	    // P2, or a point 1 nm past P2 at the same height.
	    px1=lr[j-1][0];py1=lr[j-1][1];if(j-2>=0){px0=lr[j-2][0];py0=lr[j-2][1];}else{px0=px1;py0=py1;}
	    px2=lr[j][0];py2=lr[j][1];
            if(j+1<nr){px3=lr[j+1][0];py3=lr[j+1][1];}else{px3=px2+1;py3=py2;}
	    // Fraction of the way from P1 to P2. Red preset, x=580 between 570 nm (5 %) and 590 nm (20
	    // %): rt=0.5, so the linear value is 12.5 %.
	    rt=(x-lr[j-1][0])/(lr[j][0]-lr[j-1][0]);
	    // With only two points there are no neighbours for tangents, so linear interpolation is
	    // used.
	    if(lMode==0 || nr==2)r=lr[j-1][1]+(lr[j][1]-lr[j-1][1])*rt;	// 線形補間
	    else{
              // The control points lie a third of the P1–P2 chord length from P1 along P0→P2 and
              // from P2 back along P1→P3. rt serves directly as the curve parameter, and only the
              // y component is evaluated.
              uxx=px2-px1;uyy=py2-py1;double qq=Math.sqrt(uxx*uxx+uyy*uyy);	// ベジェ曲線の頂点の長さ
              vxx=px2-px0;vyy=py2-py0;double vq=Math.sqrt(vxx*vxx+vyy*vyy);
              double c1x=px1+qq*(vxx/vq)/3;
              double c1y=py1+qq*(vyy/vq)/3;
              wxx=px3-px1;wyy=py3-py1;
              double wq=Math.sqrt(wxx*wxx+wyy*wyy);
              double c2x=px2-qq*(wxx/wq)/3;
              double c2y=py2-qq*(wyy/wq)/3;
              r=py1*(1-rt)*(1-rt)*(1-rt)+c1y*3*(1-rt)*(1-rt)*rt+c2y*3*(1-rt)*rt*rt+py2*rt*rt*rt; // ベジェ曲線上の点r
            }
            break;
          }
        }
      }
      // Converts percent to a 0..1 factor.
      r/=100.0;
      // Σ S·ȳ over all samples, without reflectance; this gives the normalising constant.
      sXYZ +=al*v;
      ssx +=al*u*r;		// 三刺激値の積算
      ssy +=al*v*r;
      ssz +=al*w*r;
    }
    // k = 100/Σ S·ȳ; the guard skips the division when the sum is zero.
    if(sXYZ!=0)sXYZ=100.0/sXYZ;
    ssx=sXYZ*ssx;
    ssy=sXYZ*ssy;
    ssz=sXYZ*ssz;
    Xval=ssx;Yval=ssy;Zval=ssz;
    // An all-zero result would divide by zero below, so the chromaticity fields are left as they
    // are.
    if(ssx+ssy+ssz==0.0)return;
    // Chromaticity coordinates are each value over X+Y+Z, so x+y+z = 1.
    xval=ssx/(ssx+ssy+ssz);
    yval=ssy/(ssx+ssy+ssz);
    zval=ssz/(ssx+ssy+ssz);
  }	
////// xy色度図・RGB表示
  public void paintXY(Graphics g1){
    int i,j,kk;
    int nn=5,xp,yp,lx=0,ly=0;
    double t,x,y,px0,py0,px1,py1,px2,py2;
    double uxx,uyy,vxx,vyy,wxx1,wyy,wq,uv=0.0,c1x=0.0,c1y=0.0,c2x,c2y;
///  baseレベル
    w1=wx;h1=hx;x0=xx0;y0=xy0;
    nx=xnx;ny=xny;
    xdx=w1/10;dx=xdx;
    xdy=h1/10;dy=xdy;
    // The expensive fill runs only when the size or rgbMode changed, or when a handler set wxb=0;
    // otherwise the cached image is just drawn again.
    if(w1!=wxb || h1!=hxb || rgbMode!=rgbModeb){	/// 変更点が有ったときのみ再描写
	if(offg!=null)offg.dispose();		/// 前の描画コンテキストを解放
	offs=createImage(w1,h1);
	offg=offs.getGraphics();
	offg.setColor(Color.white);offg.fillRect(0,0,w1,h1);
        wxb=w1;hxb=h1;
        rgbModeb=rgbMode;
        // Pixel position of (xc,yc): the plot width maps x 0..1 and the plot height maps y 0..1.
        int pxc=x0+(int)((w1-x0-dx)*xc),pyc=y0-(int)((y0-dy)*yc);	/// 中心(xc,yc)の位置
        // The number of steps along each ray grows with panel width, so neighbouring rays leave no
        // gaps.
        int nk=w1*5/4;			/// 中心から曲線上の点までの分割数
/// 領域の枠
        for(i=0;i<=nx;i++){		/// xグラフ線
          offg.setColor(new Color(0xdddddd));
          offg.drawLine(x0+(w1-x0-dx)*i/nx,dy,x0+(w1-x0-dx)*i/nx,y0);
          offg.setColor(Color.blue);
          offg.drawString(""+i/10.0,x0+(w1-x0-dx)*i/nx-10,y0+15);
        }
        for(i=0;i<=ny;i++){		/// yグラフ線
          offg.setColor(new Color(0xdddddd));
          offg.drawLine(x0,y0-(y0-dy)*i/ny,w1-dx,y0-(y0-dy)*i/ny);
          offg.setColor(Color.blue);
          offg.drawString(""+i/10.0,x0-20,y0-(y0-dy)*i/ny+5);
        }
        offg.setColor(Color.black);
        offg.drawString("x",w1/2,h1-10);				/// タイトル
        offg.drawString("y",5,y0/2);
        offg.setColor(Color.black);offg.drawRect(x0,dy,w1-x0-dx,y0-dy); /// 囲む枠
        // Gray diagonal from (0,1) to (1,0), the line x+y = 1.
        offg.setColor(Color.gray);offg.drawLine(x0,dy,w1-dx,y0);
/// 図の描画（ベジェ曲線で）
        for(i=0;i<lxy.length;i++){
          px0=lxy[i][1];py0=lxy[i][2];
          if(i<lxy.length-2){px1=lxy[i+1][1];py1=lxy[i+1][2];px2=lxy[i+2][1];py2=lxy[i+2][2];}
          else if(i<lxy.length-1){px1=lxy[i+1][1];py1=lxy[i+1][2];px2=lxy[0][1];py2=lxy[0][2];}
	  else {px1=lxy[0][1];py1=lxy[0][2];px2=px1;py2=py1;}
	  // The first control point is computed from the chord only at the first segment and for the
	  // closing line. Otherwise it is carried over from the end of the previous iteration.
	  if(i==0 || i==lxy.length-1){
            uxx=px1-px0;uyy=py1-py0;
            uv=Math.sqrt(uxx*uxx+uyy*uyy);	// ベジェ曲線の頂点の長さ
            c1x=px0+uv*(uxx/uv)/3;			// ベジェ曲線の← 制御点 c1
            c1y=py0+uv*(uyy/uv)/3;
          }
	  // The tangent at the segment end P1 is parallel to P0→P2.
	  wxx1=px2-px0;wyy=py2-py0;
          wq=Math.sqrt(wxx1*wxx1+wyy*wyy);
          // c2 lies a third of the chord length before P1 along that tangent.
          c2x=px1-uv*(wxx1/wq)/3;			// ベジェ曲線の→ 制御点 c2
          c2y=py1-uv*(wyy/wq)/3;
    	  // The step count follows the chord length in pixels, with at least 5 steps.
    	  nn=(int)(uv*(y0-dy)*1.5);		/// 分割数
          if(nn<5)nn=5;
          for(j=0;j<=nn;j++){
	    t=(double)j/nn;
	    x=px0*(1-t)*(1-t)*(1-t)+c1x*3*(1-t)*(1-t)*t+c2x*3*(1-t)*t*t+px1*t*t*t;/// ベジェ曲線上の点(x,y)
	    y=py0*(1-t)*(1-t)*(1-t)+c1y*3*(1-t)*(1-t)*t+c2y*3*(1-t)*t*t+py1*t*t*t;
	    xp=x0+(int)((w1-x0-dx)*x);yp=y0-(int)((y0-dy)*y);
	    if(j==0){lx=xp;ly=yp;}
	    // Walks from the centre to the curve point and colours each step with the interpolated
	    // chromaticity, so the region inside the locus is filled.
	    for(kk=0;kk<=nk;kk++){		/// 中心から曲線上の点まで塗る
		double x0x=xc+(x-xc)*kk/nk;
		double y0y=yc+(y-yc)*kk/nk;
		int px0px=pxc+(xp-pxc)*kk/nk;
		int py0py=pyc+(yp-pyc)*kk/nk;
		xyz2rgb(x0x,y0y,1.0-x0x-y0y);		/// xyz2rgb色変換
		offg.setColor(new Color((float)R,(float)G,(float)B));
		// Within 0.1 of the centre the rays are dense and 1-pixel dots suffice; farther out, 2×2
		// dots cover the gaps between diverging rays.
		if(Math.abs((x0x-xc))<0.1 && Math.abs((y0y-yc))<0.1)offg.fillRect(px0px,py0py,1,1);
		else offg.fillRect(px0px,py0py,2,2);
	    }
          }
	  offg.setColor(Color.black);
          // Marks the start point of each segment.
          offg.drawRect(lx,ly,0,0);
	  offg.setColor(Color.gray);
          // Labels only some wavelengths: 380 and 450..510 nm to the left of the point, 520..610
          // and 780 nm to the right.
          if(i==0 || (i>6 && i<14))offg.drawString(""+(int)(lxy[i][0]),lx-25,ly);
          else if((i>13 && i<24) || i==lxy.length-1)offg.drawString(""+(int)(lxy[i][0]),lx+2,ly); 
          // The next segment's c1 continues the tangent through P1 (direction P0→P2), so the
          // outline is smooth at each joint; its length comes from the next chord.
          vxx=px2-px1;vyy=py2-py1;
          uv=Math.sqrt(vxx*vxx+vyy*vyy);	// ベジェ曲線の頂点の長さ
          c1x=px1+uv*(wxx1/wq)/3;
          c1y=py1+uv*(wyy/wq)/3;
        }
      // The triangles go into the cached image, which is why the toggle clears wxb.
      if(triMode!=0)paintXYTriangle(offg);	/// 三角形の表示
    }
  g1.drawImage(offs,0,0,this);
  // The marker, corner boxes and readout change without a rebuild, so they are drawn on top of the
  // cached image every time.
  paintXYRGB(g1);
  }
//// xyRGB
  public void paintXYRGB(Graphics g){
    // The white ring marks the calculated chromaticity; it is hidden while both coordinates are 0,
    // as after a reset.
    if(xval!=0 || yval!=0){
      g.setColor(Color.white);
      g.drawOval(x0+(int)((w1-x0-dx)*xval)-5,y0-(int)((y0-dy)*yval)-5,10,10);
    }
    g.setColor(Color.green);
    // A filled box shows that the corner's option is on.
    if(rgbMode<2)g.drawRect(0,h1-h1/20,w1/20,h1/20);
    else g.fillRect(0,h1-h1/20,w1/20,h1/20);
    if(xyMode==0)g.drawRect(w1*19/20,0,w1/20,h1/20);
    else g.fillRect(w1*19/20,0,w1/20,h1/20);
    if(triMode==0)g.drawRect(w1*19/20,h1-h1/20,w1/20,h1/20);
    else g.fillRect(w1*19/20,h1-h1/20,w1/20,h1/20);
    g.setColor(Color.magenta);
    g.drawString("Y",2,h1-5);
    if(rgbMode!=0)g.drawString("= "+yVal+"%",w1/20+5,h1-5);
    g.drawString("co",w1*19/20+3,h1/25);
    g.drawString("tr",w1*19/20+3,h1-5);
    // Only inside the plot: the cursor pixel is mapped back to x,y with the inverse of the
    // plotting scale, and its clamped RGB is shown.
    if(xyMode==1 && xpos>x0 && xpos<w1-dx && ypos>dy && ypos<y0){
      double x=(double)(xpos-x0)/(w1-x0-dx),y=(double)(y0-ypos)/(y0-dy);
      xyz2rgb(x,y,1.0-x-y);		/// xyz2rgb色変換
      g.setColor(Color.blue);
      g.drawString("x: "+df3.format(x),x0+(w1-x0-dx)*8/10,dy+(y0-dy)*1/20);
      g.drawString("y: "+df3.format(y),x0+(w1-x0-dx)*8/10,dy+(y0-dy)*2/20);
      g.drawString("r: "+df3.format(R),x0+(w1-x0-dx)*8/10,dy+(y0-dy)*4/20);
      g.drawString("g: "+df3.format(G),x0+(w1-x0-dx)*8/10,dy+(y0-dy)*5/20);
      g.drawString("b: "+df3.format(B),x0+(w1-x0-dx)*8/10,dy+(y0-dy)*6/20);
    }
  }
//// 色域の三角形
  public void paintXYTriangle(Graphics g){
    // Four sets of red, green and blue primary chromaticities. triMode 1 draws only the second
    // set, without a legend; other nonzero modes draw all four with legend rows at y grid 9.5 down
    // to 8.0.
    double lxya[][]={{0.735,0.265},{0.273,0.718},{0.166,0.009}};
    double lxyb[][]={{0.640,0.330},{0.300,0.600},{0.150,0.060}};
    double lxyc[][]={{0.660,0.320},{0.210,0.710},{0.150,0.060}};
    double lxyd[][]={{0.67,0.33},{0.21,0.71},{0.14,0.08}};
    if(triMode==1)paintXYTriangle2(g,lxyb,"",Color.blue,8.0);
    else{
	paintXYTriangle2(g,lxya,"CIE RGB",Color.red,9.5);
        paintXYTriangle2(g,lxyb,"sRGB(D65)",Color.blue,9.0);
	paintXYTriangle2(g,lxyc,"Adobe RGB",Color.orange,8.5);
	paintXYTriangle2(g,lxyd,"NTSC RGB",Color.black,8.0);
   }
  }
//// 三角形と凡例の描画
  public void paintXYTriangle2(Graphics g,double lxyx[][],String str,Color color,double y10){	// y10: 凡例の縦位置
    int ii,px0=0,py0=0;
    // Runs one step past the end and wraps to index 0 to close the triangle; the first step only
    // records a start point.
    for(ii=0;ii<=lxyx.length;ii++){
      int ii0=ii;
      if(ii==lxyx.length)ii0=0;
      // The factor 10/nx is 1 while the grid has 10 divisions.
      int px1=x0+(int)((w1-x0-dx)*lxyx[ii0][0]*10/nx),py1=y0-(int)((y0-dy)*lxyx[ii0][1]*10/ny);
      if(ii>0){
	g.setColor(color);g.drawLine(px0,py0,px1,py1);
	g.fillOval(px1-2,py1-2,4,4);							/// 〇
        g.setColor(Color.white);
        g.drawOval(px1-3,py1-3,6,6);
      }
      px0=px1;py0=py1;
    }
    if(str.equals(""))return;
    g.setColor(color);
    // Legend line from grid column 4 to 5 at height y10 in grid units; for example, 9.0 means y =
    // 0.9.
    int px=x0+(w1-x0-dx)*4/nx,py=y0-(int)((y0-dy)*y10/ny),pxs=x0+(w1-x0-dx)*5/nx;
    g.drawLine(px,py-3,pxs-5,py-3);
    g.drawString(str,pxs,py);
  }
////// 等色関数→三刺激値
  public void paintXYZS(Graphics g){
    int i,j,px0=0,py0=0;
    double t,x,y,x1,x2,x3,y1,y2,y3,ux,uy,uv=0.0,wx1,wy,wq,c1x=0.0,c1y=0.0,c2x,c2y;
///  base
    w1=ws;h1=hs;x0=sx0;y0=sy0;
    nx=snx;ny=sny;
    sdx=w1/10;dx=sdx;
    sdy=h1/10;dy=sdy;
    for(i=0;i<=nx;i++){		/// xグラフ線
      g.setColor(new Color(0xdddddd));
      // The label is (i+38)*10, so it appears at i = 2, 12, 22 and 32, that is 400..700 nm.
      if(((i+38)%10)==0){
        g.setColor(Color.blue);g.drawString(""+(i+38)*10,x0+(w1-x0-dx)*i/nx-10,y0+15);
        g.setColor(Color.gray);
      }
      g.drawLine(x0+(w1-x0-dx)*i/nx,dy,x0+(w1-x0-dx)*i/nx,y0);
    }
    for(i=0;i<=ny;i++){		/// yグラフ線
      g.setColor(new Color(0xdddddd));
      // Labels every fifth row: 0.0, 0.5, …, 2.5.
      if((i%5)==0){
        g.setColor(Color.blue);
        g.drawString(""+i/10.0,x0-20,y0-(y0-dy)*i/ny+7);
        g.setColor(Color.gray);
      }
      g.drawLine(x0,y0-(y0-dy)*i/ny,w1-dx,y0-(y0-dy)*i/ny);
     }
   g.setColor(Color.black);
   g.drawString("波長(nm)",w1*4/5,y0+15);
   g.drawString("等色関数の値",5,dy/2+5);
///  等色関数
   for(i=0;i<3;i++){
      if(i==0)g.setColor(Color.red);
      if(i==1)g.setColor(Color.green);
      if(i==2)g.setColor(Color.blue);
      // For each function, draws a Bézier curve through the samples in index units (x = j), with
      // 11 points per segment and the same tangent rule as paintXY.
      for(j=0;j<nx;j++){
         x1=j;y1=lxyz[j][i+1];
         x2=j+1;y2=lxyz[j+1][i+1];
         if(j<nx-1){x3=j+2;y3=lxyz[j+2][i+1];}
         else {x3=x2;y3=y2;}
         if(j==0){
           ux=x2-x1;uy=y2-y1;uv=Math.sqrt(ux*ux+uy*uy);
           c1x=x1+uv*(ux/uv)/3;                                    // ベジェ曲線の← 制御点 c1
           c1y=y1+uv*(uy/uv)/3;
         }
         wx1=x3-x1;wy=y3-y1;
         wq=Math.sqrt(wx1*wx1+wy*wy);
         c2x=x2-uv*(wx1/wq)/3;                             // ベジェ曲線の→ 制御点 c2
         c2y=y2-uv*(wy/wq)/3;
         for(int jj=0;jj<=10;jj++){
             t=jj/10.0;
	     x=x1*(1-t)*(1-t)*(1-t)+c1x*3*(1-t)*(1-t)*t+c2x*3*(1-t)*t*t+x2*t*t*t; // ベジェ曲線上の点(x,y)
	     y=y1*(1-t)*(1-t)*(1-t)+c1y*3*(1-t)*(1-t)*t+c2y*3*(1-t)*t*t+y2*t*t*t;
	     // Index 0..40 spans the plot width; values 0..2.5 span its height.
	     int xp=x0+(int)((w1-x0-dx)*x/nx),yp=y0-(int)((y0-dy)*y/2.5);
	     // No line is drawn for the very first point of each function, so the three curves are not
	     // joined.
	     if(j+jj>0)g.drawLine(px0,py0,xp,yp);
	     px0=xp;py0=yp;
         }
      ux=x3-x2;uy=y3-y2;
      uv=Math.sqrt(ux*ux+uy*uy);	// ベジェ曲線の頂点の長さ
      c1x=x2+uv*(wx1/wq)/3;
      c1y=y2+uv*(wy/wq)/3;
    }
  }
  g.setColor(Color.black);g.drawRect(x0,dy,w1-x0-dx,y0-dy);
  paintFname(g,"x",Color.red,620,1.0,1);
  paintFname(g,"y",Color.green,530,1.05,1);	/// 関数名の表示
  paintFname(g,"z",Color.blue,470,1.7,1);
  // Overlays the illuminant curve on the same panel with its own right-hand scale.
  paintS(g);
}
////// 標準光
  public void paintS(Graphics g){
    // Recomputes the same geometry as paintXYZS and adds a 0..250 scale on the right.
    int i,j,px0=0,py0=0;double t,x,y,x1,x2,x3,y1,y2,y3,ux,uy,uv=0.0,wx1,wy,wq,c1x=0.0,c1y=0.0,c2x,c2y;
///  base
    w1=ws;h1=hs;x0=sx0;y0=sy0;
    nx=snx;ny=sny;
    sdx=w1/10;dx=sdx;
    sdy=h1/10;dy=sdy;
    for(i=0;i<=ny;i++){
      if((i%5)==0){
        g.setColor(Color.blue);
        // Labels 0, 50, …, 250 at every fifth row.
        g.drawString(""+i*10,w1-dx+5,y0-(y0-dy)*i/ny+7);
      }
    }
    g.setColor(Color.magenta);
    g.drawString("分光分布値",w1-dx-35,dy/2+5);
    for(i=0;i<3;i++){
      // Three selector buttons starting at w1/2, each a twelfth of the plot width; this matches
      // the hit test in the click handler. The filled button is the current illuminant.
      int pxy=w1/2+(w1-x0-dx)/4*i/3;
      g.setColor(Color.green);
      if(i==illum-1)g.fillRect(pxy,0,(w1-x0-dx)/12,dy-1);
      else g.drawRect(pxy,0,(w1-x0-dx)/12,dy-1);
      g.setColor(Color.magenta);
      g.drawString(sillum[i],pxy+1,dy-3);
    }
    // Bézier curve through la in wavelength units, using the same tangent construction as the
    // matching functions.
    for(j=0;j<la.length-1;j++){
      x1=la[j][0];y1=la[j][illum];
      x2=la[j+1][0];y2=la[j+1][illum];
      if(j<la.length-2){x3=la[j+2][0];y3=la[j+2][illum];}
      else {x3=x2;y3=y2;}
      if(j==0){
        ux=x2-x1;uy=y2-y1;uv=Math.sqrt(ux*ux+uy*uy);
        c1x=x1+uv*(ux/uv)/3;             // ベジェ曲線の← 制御点 c1
        c1y=y1+uv*(uy/uv)/3;
      }
      wx1=x3-x1;wy=y3-y1;
      wq=Math.sqrt(wx1*wx1+wy*wy);
      c2x=x2-uv*(wx1/wq)/3;              // ベジェ曲線の→ 制御点 c2
      c2y=y2-uv*(wy/wq)/3;
   for(int jj=0;jj<=10;jj++){
       t=jj/10.0;
       x=x1*(1-t)*(1-t)*(1-t)+c1x*3*(1-t)*(1-t)*t+c2x*3*(1-t)*t*t+x2*t*t*t; // ベジェ曲線上の点(x,y)
       y=y1*(1-t)*(1-t)*(1-t)+c1y*3*(1-t)*(1-t)*t+c2y*3*(1-t)*t*t+y2*t*t*t;
       // Wavelength 380..780 spans the width; values 0..250 (ny*10) span the height.
       int xp=x0+(int)((w1-x0-dx)*(x-380.0)/400.0),yp=y0-(int)((y0-dy)*y/(ny*10));
       if(j+jj>0)g.drawLine(px0,py0,xp,yp);
       px0=xp;py0=yp;
   }
      ux=x3-x2;uy=y3-y2;
      uv=Math.sqrt(ux*ux+uy*uy);	// ベジェ曲線の頂点の長さ
      c1x=x2+uv*(wx1/wq)/3;
      c1y=y2+uv*(wy/wq)/3;
    }
    if(illum==1)paintFname(g,"S",Color.magenta,630,1.7,0);
    else paintFname(g,"S",Color.magenta,720,0.8,0);
  }
  /**
   * Places "name(λ)" at wavelength x and at height y on the 0..2.5 scale; f==1 adds a short bar 10
   * px above the baseline over the first letter.
   */
  public void paintFname(Graphics g,String str,Color color,int x,double y,int f){
    int xp=x0+(w1-x0-dx)*(x-380)/400,yp=y0-(int)((y0-dy)*y/2.5);
    g.setColor(color);
    g.drawString(str+"(λ)",xp,yp);
    if(f==1)g.drawLine(xp,yp-10,xp+5,yp-10);
  }
////// 反射率分布
  public void paintR(Graphics g){
    int i;double t;
    int px,py;
///  baseレベル
    w1=wr;h1=hr;x0=rx0;y0=ry0;
    nx=rnx;ny=rny;
    rdx=w1/10;dx=rdx;
    rdy=h1/10;dy=rdy;
    for(i=0;i<=nx;i++){		/// xグラフ線
      g.setColor(new Color(0xdddddd));
      if(((i+38)%10)==0){
        g.setColor(Color.blue);g.drawString(""+(i+38)*10,x0+(w1-x0-dx)*i/nx-10,y0+15);
        g.setColor(Color.gray);
      }
      g.drawLine(x0+(w1-x0-dx)*i/nx,dy,x0+(w1-x0-dx)*i/nx,y0);
    }
    for(i=0;i<=ny;i++){		/// yグラフ線
      g.setColor(new Color(0xdddddd));
      if((i%5)==0){
        g.setColor(Color.blue);
        // Labels 0, 50 and 100 percent.
        g.drawString(""+i*10,x0-20,y0-(y0-dy)*i/ny+7);
        g.setColor(Color.gray);
      }
      g.drawLine(x0,y0-(y0-dy)*i/ny,w1-dx,y0-(y0-dy)*i/ny);
    }
    g.setColor(Color.black);g.drawRect(x0,dy,w1-x0-dx,y0-dy); /// 囲む枠
    g.drawString("波長(nm)",w1*4/5,y0+15);
    g.drawString("分光立体角反射率 (%)",5,dy/2+5);
/// 三刺激値から色表示
    xyz2rgb(xval,yval,zval);		/// xyz2rgb色変換
    g.setColor(new Color((float)R,(float)G,(float)B));
    g.fillRect(w1/2,dy/7,w1/5,dy*5/7);
    g.setColor(Color.gray);
    g.drawRect(w1/2,dy/7,w1/5,dy*5/7);
/// 図の描画（直線・ベジェ曲線で）
    double x10,y10,x11=0.0,y11=0.0,x12,y12,ux,uy,uv=0.0,wx1,wy,wq,c1x=0.0,c1y=0.0,c2x,c2y,w0x,w0y;
    int px0=0,py0=0;
    // Each point gets a red dot. Line mode joins it to the previous point; curve mode draws the
    // Bézier segment from point i to i+1.
    for(i=0;i<nr;i++){
      x10=lr[i][0];y10=lr[i][1];
        if(i+1<nr){x11=lr[i+1][0];y11=lr[i+1][1];}
	// At the end of the list the next point stands in for the one after it, so the final tangent
	// is the last chord.
	if(i+2<nr){x12=lr[i+2][0];y12=lr[i+2][1];}else{x12=x11;y12=y11;}
      px=x0+(int)((w1-x0-dx)*(x10-380.0)/400.0);py=y0-(int)((y0-dy)*y10/100.0);
      g.setColor(Color.red);g.drawOval(px-1,py-1,2,2);
      if(lMode==0){	/// 直線表記
	if(i>0){
	  g.setColor(Color.blue);g.drawLine(px0,py0,px,py);
	}
	px0=px;py0=py;
      }else{
	// A single point has no segment, and the last point has nothing after it.
	if(nr<2)break;
        if(i==nr-1)break;
        if(i==0){		/// 1つ目のベクトルの前方制御点を求める
          ux=x11-x10;uy=y11-y10;					/// ベクトルP0->P1 (u)
	  uv=Math.sqrt(ux*ux+uy*uy);	/// ベクトルの長さ
          c1x=x10+uv*(ux/uv)/3;		/// ベジェ曲線の← 制御点 c1
          c1y=y10+uv*(uy/uv)/3;
	}
	wx1=x12-x10;wy=y12-y10;							/// ベクトルP0->P2 (w)
        wq=Math.sqrt(wx1*wx1+wy*wy);				/// ベクトルの長さ
        c2x=x11-uv*(wx1/wq)/3;	/// ベジェ曲線の→ 制御点 c2
        c2y=y11-uv*(wy/wq)/3;
	g.setColor(Color.blue);
	for(int jj=0;jj<=10;jj++){			/// 現ベクトルの分割点演算(11)
          t=jj/10.0;
    	  w0x=x10*(1-t)*(1-t)*(1-t)+c1x*3*(1-t)*(1-t)*t+c2x*3*(1-t)*t*t+x11*t*t*t;/// 分割点
          w0y=y10*(1-t)*(1-t)*(1-t)+c1y*3*(1-t)*(1-t)*t+c2y*3*(1-t)*t*t+y11*t*t*t;
	  px=x0+(int)((w1-x0-dx)*(w0x-380.0)/400.0);
	  py=y0-(int)((y0-dy)*w0y/100.0);
          if(i+jj>0)g.drawLine(px0,py0,px,py);
          px0=px;py0=py;
        }
	ux=x12-x11;uy=y12-y11;			/// 次ベクトルP1->P2
        uv=Math.sqrt(ux*ux+uy*uy);
	// Carries the tangent direction through P1 into the next segment, as paintXY does.
	c1x=x11+uv*(wx1/wq)/3;		/// 次ベクトルの前方制御点を求める
	c1y=y11+uv*(wy/wq)/3;
      }		/// 直線 / ベジェ
    }
    // The result labels are refreshed here, so a calc shows up only once this panel repaints.
    labX.setText(df3.format(Xval));
    labY.setText(df3.format(Yval));labZ.setText(df3.format(Zval));
    labx.setText(df3.format(xval));laby.setText(df3.format(yval));
    labz.setText(df3.format(zval));
    labn.setText(""+nr);
  }
// BorderFactory
  public void setBF1(JLabel label){
    label.setBorder(BorderFactory.createLineBorder(Color.green,1));
    label.setForeground(Color.blue);
  }
  public void setBF2(JLabel label){
    label.setBorder(BorderFactory.createLineBorder(Color.green,1));
  }
// 反射率分布の選択
  public void setR(){
    double lr1[][],lr2[][],lr3[][],lr4[][],lr5[][],lr6[][],lr7[][],lr8[][],lr9[][];
    int i;
    // Clears the points and results first; a preset still needs Calc to compute values.
    calc(0);
    // Each preset lists ascending wavelengths from 380 to 780 nm; index 0 leaves the list empty
    // for manual entry.
    switch(cbR.getSelectedIndex()){
      case 1:						/// レッド
	nr=6;
        lr1=new double[][]{{380,5},{570,5},{590,20},{630,70},{650,75},{780,75}};
        for(i=0;i<nr;i++){
          lr[i][0]=lr1[i][0];
          lr[i][1]=lr1[i][1];
        }
        break;
      case 2:						/// グリーン
	nr=6;
        lr2=new double[][]{{380,5},{480,5},{510,35},{520,35},{600,5},{780,5}};
        for(i=0;i<nr;i++){
          lr[i][0]=lr2[i][0];
          lr[i][1]=lr2[i][1];
        }
        break;
      case 3:						/// ブルー
	nr=6;
        lr3=new double[][]{{380,25},{450,45},{530,5},{620,5},{680,5},{780,5}};
        for(i=0;i<nr;i++){
          lr[i][0]=lr3[i][0];
          lr[i][1]=lr3[i][1];
        }
        break;
      case 4:
	nr=6;				/// シアン
        lr4=new double[][]{{380,20},{480,50},{500,50},{550,5},{600,5},{780,5}};
        for(i=0;i<nr;i++){
          lr[i][0]=lr4[i][0];
          lr[i][1]=lr4[i][1];
        }
        break;
      case 5:						/// マゼンタ
	nr=6;
        lr5=new double[][]{{380,10},{430,20},{560,5},{600,30},{650,70},{780,70}};
        for(i=0;i<nr;i++){
          lr[i][0]=lr5[i][0];
          lr[i][1]=lr5[i][1];
        }
        break;
      case 6:						/// イエロー
	nr=6;
        lr6=new double[][]{{380,5},{470,5},{500,10},{540,70},{550,75},{780,75}};
        for(i=0;i<nr;i++){
          lr[i][0]=lr6[i][0];
          lr[i][1]=lr6[i][1];
        }
        break;
      case 7:						/// ホワイト
	nr=3;
        lr7=new double[][]{{380,95},{580,95},{780,95}};
        for(i=0;i<nr;i++){
          lr[i][0]=lr7[i][0];
          lr[i][1]=lr7[i][1];
        }
        break;
      case 8:						/// グレー
	nr=3;
        lr8=new double[][]{{380,45},{580,45},{780,45}};
        for(i=0;i<nr;i++){
          lr[i][0]=lr8[i][0];
          lr[i][1]=lr8[i][1];
        }
        break;
      case 9:						/// ブラック
	nr=3;
        lr9=new double[][]{{380,5},{580,5},{780,5}};
        for(i=0;i<nr;i++){
          lr[i][0]=lr9[i][0];
          lr[i][1]=lr9[i][1];
        }
        break;
      default: nr=0;
    }
  }
////// RGBModel
  public void setRGBModel(){
    // Model 0 loads the XYZ of each primary at full intensity; model 1 loads the primaries'
    // chromaticities (x, y, 1-x-y).
    if(RGBModel==0){
      XR=0.412;YR=0.213;ZR=0.019;
      XG=0.358;YG=0.715;ZG=0.119;
      XB=0.180;YB=0.072;ZB=0.950;
    }else{
      XR=0.640;YR=0.330;ZR=0.030;
      XG=0.300;YG=0.600;ZG=0.100;
      XB=0.150;YB=0.060;ZB=0.790;
    }
    // New coefficients change every fill colour, so the cached diagram is rebuilt.
    wxb=0;
  }
////// xyz2rgb
  public void xyz2rgb(double x,double y,double z){
    	// Solves M·(R,G,B) = (x,y,z) by Cramer's rule, where M's columns are (XR,YR,ZR),
    	// (XG,YG,ZG) and (XB,YB,ZB); det is the determinant of M.
    	double det = XR*YG*ZB-XG*YR*ZB-XR*YB*ZG+XB*YR*ZG+XG*YB*ZR-XB*YG*ZR;/// 行列式
	R=(-XG*y*ZB+x*YG*ZB+XG*YB*z-XB*YG*z-x*YB*ZG+XB*y*ZG)/det;		/// 行列式で解く
	G=(XR*y*ZB-x*YR*ZB-XR*YB*z+XB*YR*z+x*YB*ZR-XB*y*ZR)/det;
	B=(XR*YG*z-XG*YR*z-XR*y*ZG+x*YR*ZG+XG*y*ZR-x*YG*ZR)/det;
	if(R<0.0)R=0.0;/// 0～1に制限
	if(G<0.0)G=0.0;
	if(B<0.0)B=0.0;
	if(R>1.0)R=1.0;
	if(G>1.0)G=1.0;
	if(B>1.0)B=1.0;
	// Mode 0 keeps the clamped values. Modes 1 and 2 scale them so the largest channel equals
	// yVal/100: (0.2,0.5,0.1) with yVal 100 becomes (0.4,1.0,0.2), and with yVal 50 it becomes
	// (0.2,0.5,0.1).
	if(rgbMode==0)return;
	double t=Math.max(Math.max(R,G),B),tt=yVal/100.0;
	if(t>0){R/=t;G/=t;B/=t;R*=tt;G*=tt;B*=tt;}
  }
}
