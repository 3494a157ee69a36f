/*
 * Shows the start-up logos, then hands over to state 1 by writing GameScreen2.pendingState. init
 * first calls loadConfig, which reads the bundled tt.txt into static strings and sets
 * GameScreen2.logoStyle. init then maps that style to a phase and loads the images the phase
 * needs. update gives each logo 65 ticks. Phase 0 shows logo2 on white and then moves to phase 1,
 * phase 1 shows logo1, phase 3 shows logo2 alone, and phase 2 hands over at once. A key press cuts
 * the current logo short.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LogoScene implements Screen{

	GameScreen2 canvas;
	static LogoScene instance = null;
	public static LogoScene getInstance(GameScreen2 game){
		if(instance==null){
			instance = new LogoScene(game);
		}
		return instance;
	}
	public LogoScene(GameScreen2 game){
		canvas=game;
		phase=0;
	}

	byte phase=0;

	int frameCounter=0;
	Image secondLogo=null;
	Image firstLogo;
	int matrix[][];
	int delay=0;
	int unusedA=0;     
	int unusedB=0;
    int unusedC=0;
	int unusedD=0;
	boolean loaded=false;
	int unusedE=0;
	int unusedF=0;
	int unusedG=0;
	int unusedH=0;
	int elapsed=0;
	Animation animation=null;
	Image unusedImage=null;
	static Image upDownArrow=null;//上下键
	static Image upArrow=null;//↑
	static Image downArrow=null;//↓
	static Image lrArrow=null;
	
	/**
	 * Clears the instance fields and the static instance, so the next getInstance builds a fresh
	 * scene. The static arrow images are kept.
	 */
	public void releaseResources(){
		firstLogo=null;
		secondLogo=null;
		matrix=null;
		instance=null;
		animation=null;
		System.gc();
		System.out.println("释放LOGO完毕");
	}
	
	public void init() {
	 	// This call must come before the switch, because the last step of loadConfig sets
	 	// GameScreen2.logoStyle from the file.
	 	loadConfig();
	
 		switch( GameScreen2.logoStyle){  //logo页面的状态
		case 0:
			phase=0;
			firstLogo=GraphicsUtil.loadImage("/logo1.png");
			secondLogo=GraphicsUtil.loadImage("/logo2.png");

			break;
		case 1:
			phase=1;
			firstLogo=GraphicsUtil.loadImage("/logo1.png");
			break;
		case 2:
			phase = 2;
			break;
		case 3:		
			phase = 3;
			secondLogo  = GraphicsUtil.loadImage("/logo2.png");
		    break;
 
        }
		
	}
	
	 static void loadArrows() {
		 
		  downArrow=GraphicsUtil.loadImage("/downArrow.png");
		  upArrow=GraphicsUtil.loadImage("/upArrow.png");
		  upDownArrow=GraphicsUtil.loadImage("/updown.png");
		  lrArrow = GraphicsUtil.loadImage("/lrarrow.png");
		  upArrow=GraphicsUtil.loadImage("/upArrow.png");
		  downArrow=GraphicsUtil.loadImage("downArrow.png");
	   }

	 public void update() {
		if( phase==2){
			GameScreen2.pendingState=1;

			return;
		}
		// In phases 0 and 3, a logo stays for 65 ticks. After that, phase 3 requests state 1.
		// Phase 0 instead switches to phase 1, resets the counter and falls through, so phase 1
		// already counts this tick.
		if(phase==0||phase==3){
			frameCounter++;
		    if(frameCounter < 65){
		    	return;
		    }
		    else{
		    	if(phase==3){
					GameScreen2.pendingState = 1;
				}
		    	else{
					phase = 1;
					frameCounter = 0;
				}
		    	
		    }
		}
		if(phase==1){
			frameCounter++;
			if(frameCounter>=65)
				GameScreen2.pendingState =1;
		}
		
		
	}
	
	public void paint(Graphics g) {
		if( phase==2){
			return;
		}
		// Phase 3 draws nothing when secondLogo is null, because the else branch excludes phase 3.
		if(phase==0||(phase==3&&secondLogo!=null)){
			g.setColor(0xff, 0xff, 0xff);		
			g.fillRect(0,0,canvas.getWidth(), canvas.getHeight() );
			g.drawImage( secondLogo,
			        (canvas.getWidth()-secondLogo.getWidth())>>1,
			        (canvas.getHeight()-secondLogo.getHeight())>>1,0);

		}
		else if(phase!=3&&phase!=2){
			g.setColor(0xff9300);
			g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
			g.drawImage(firstLogo, (canvas.getWidth() - firstLogo.getWidth())/2, (canvas.getHeight() - firstLogo.getHeight())/2, 0);
			g.setColor(0xff, 0xff, 0xff);		
		}

		return;
	}
	
	

	/**
	 * Reads a bundled resource fully in 1024-byte chunks and decodes it as UTF-8. A missing
	 * resource or any exception yields the empty string, and an exception is only printed.
	 */
	public static String readText(String fileName) {
        String st = "";
        InputStream in = null;
        ByteArrayOutputStream b= new ByteArrayOutputStream();
        DataOutputStream d=new DataOutputStream(b);
        byte[] tempStrings=new byte[1024];
        try {
            in = LogoScene.class.getResourceAsStream( fileName );
            if (in != null) {
                int lenL = 0;
                while ((lenL = in.read(tempStrings)) > 0) {
                    d.write(tempStrings, 0, lenL);
                    lenL = 0;
                }
                tempStrings = b.toByteArray();
       
                st = new String(tempStrings,"UTF-8");
                in.close();
            }

            d.close();    d = null;
            b.close();    b = null;
            tempStrings = null;
        }catch (Exception ex) 
        {
        	System.out.println("getTextByUTF Error:"+ex.toString());
		}
        return st;

        }
	static int lineNum=0;
	static int configVersion;
	static String outText;
	static String sbText;
	static String helpText;
	static String usText;
	static String ffText;
	static String f1Text;
	static String temp[];
	static String content[];
	static String zzText;
	static String ggText;
	static String eeText;
	static String fhText;
	static String validateKey;
	static String validateTwoKey;
	static boolean needMoreEnabled =false;
	static String needMoreText;
	static String logoMode;//客户端的Logo模式
	static String urlText="";
	public void loadConfig() {//读取 tt.txt 配置
		// Each value is found by searching for its key, then the first colon after it, then the
		// next CRLF; for example, zz:abc followed by CRLF gives abc. Every line read must end in
		// CRLF, or indexOf returns -1 and substring throws. An empty file fails the same way.
		String ret = readText("tt.txt");
		int startPos = 0;
		int endPos = 0;
		startPos = ret.indexOf("total:", startPos);
		startPos = ret.indexOf(":", startPos);
		endPos = ret.indexOf("\r\n", startPos);
		lineNum = Integer.parseInt(ret.substring(startPos + 1, endPos));
		startPos = endPos;
		temp = new String[lineNum];
		content = new String[lineNum];
		// The s: and c: pairs are read in order, each search starting where the last value ended.
		// Because s: also matches the end of keys such as us:, the pairs must come directly after
		// the total line.
		for (int i = 0; i < lineNum; i++) {
			startPos = ret.indexOf("s:", startPos);
			startPos = ret.indexOf(":", startPos);
			endPos = ret.indexOf("\r\n", startPos);
			temp[i] = ret.substring(startPos + 1, endPos);
			startPos = endPos;
			startPos = ret.indexOf("c:", startPos);
			startPos = ret.indexOf(":", startPos);
			endPos = ret.indexOf("\r\n", startPos);
			content[i] = ret.substring(startPos + 1, endPos);
			startPos = endPos;
		}
		// The remaining keys are searched from the start of the text, so their order in the file
		// does not matter. The first match wins.
		startPos = ret.indexOf("zz:", 0);
		startPos = ret.indexOf(":", startPos);
		endPos = ret.indexOf("\r\n", startPos);
		zzText = ret.substring(startPos + 1, endPos);
		startPos = ret.indexOf("gg:", 0);
		startPos = ret.indexOf(":", startPos);
		endPos = ret.indexOf("\r\n", startPos);
		ggText = ret.substring(startPos + 1, endPos);
		startPos = ret.indexOf("sb:", 0);
		startPos = ret.indexOf(":", startPos);
		endPos = ret.indexOf("\r\n", startPos);
		sbText = ret.substring(startPos + 1, endPos);
		startPos = ret.indexOf("us:", 0);
		startPos = ret.indexOf(":", startPos);
		endPos = ret.indexOf("\r\n", startPos);
		usText = ret.substring(startPos + 1, endPos);
		startPos = ret.indexOf("help:", 0);
		startPos = ret.indexOf(":", startPos);
		endPos = ret.indexOf("\r\n", startPos);
		helpText = ret.substring(startPos + 1, endPos);
		startPos = ret.indexOf("ff:", 0);
		startPos = ret.indexOf(":", startPos);
		endPos = ret.indexOf("\r\n", startPos);
		ffText = ret.substring(startPos + 1, endPos);
		startPos = ret.indexOf("f1:", 0);
		startPos = ret.indexOf(":", startPos);
		endPos = ret.indexOf("\r\n", startPos);
		f1Text = ret.substring(startPos + 1, endPos);	
		startPos = ret.indexOf("ee:", 0);
		startPos = ret.indexOf(":", startPos);
		endPos = ret.indexOf("\r\n", startPos);
		eeText = ret.substring(startPos + 1, endPos);
		startPos = ret.indexOf("fh:", 0);
		startPos = ret.indexOf(":", startPos);
		endPos = ret.indexOf("\r\n", startPos);
		fhText = ret.substring(startPos + 1, endPos);		
		startPos = ret.indexOf("validate:", 0);
		startPos = ret.indexOf(":", startPos);
		endPos = ret.indexOf("\r\n", startPos);
		validateKey = ret.substring(startPos + 1, endPos);		
		startPos = ret.indexOf("validateTwo:", 0);
		startPos = ret.indexOf(":", startPos);
		endPos = ret.indexOf("\r\n", startPos);
		validateTwoKey = ret.substring(startPos + 1, endPos);
		startPos = ret.indexOf("out:", 0);
		startPos = ret.indexOf(":", startPos);
		endPos = ret.indexOf("\r\n", startPos);
		outText = ret.substring(startPos + 1, endPos);
		startPos = ret.indexOf("logo:", 0);
		startPos = ret.indexOf(":", startPos);
		endPos = ret.indexOf("\r\n", startPos);
		logoMode = ret.substring(startPos + 1, endPos);
		startPos = ret.indexOf("needmore:", 0);
		startPos = ret.indexOf(":", startPos);
		endPos = ret.indexOf("\r\n", startPos);
		needMoreText = ret.substring(startPos + 1, endPos);
		// Only a needmore value of exactly 0 turns the switch on, and only then is url read.
		// Otherwise urlText keeps its previous value, which starts as the empty string.
		if (needMoreText != null&&needMoreText.equals("0"))
			needMoreEnabled = true;//开关打开
		else
			needMoreEnabled = false;
		
		if(needMoreEnabled){
		startPos = ret.indexOf("url:", 0);
		startPos = ret.indexOf(":", startPos);
		endPos = ret.indexOf("\r\n", startPos);
		urlText= ret.substring(startPos + 1, endPos);}
			// logo must parse as an integer. init maps 0 to 3 to phases and leaves phase unchanged
			// for any other value.
			GameScreen2.logoStyle=Integer.parseInt(logoMode);
		return;
	}
	/**
	 * Draws the startW by startH part of image that begins at (xStart, yStart) onto screen point
	 * (x, y), by shifting the image and clipping, then restores a full-screen clip. With x 10 and
	 * xStart 20, the image is drawn at -10, so its column 20 lands at 10.
	 */
	public void drawClipped(Graphics g,Image image,int x,int y,int xStart,int yStart,int startW,int startH){
		

			g.setClip(x, y, startW, startH);
			g.drawImage(image, x-xStart, y-yStart,0);
			g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());

		
	}
	public void onKeyPressed(int keyCode){
		// Setting the counter to 59 makes the current logo end 6 ticks later. In phase 0 this only
		// skips ahead to phase 1, which then counts from 0 again.
		frameCounter=59;
	}
	public void onKeyReleased(int keyCode) {}

	public void onHide() {}
	public void onShow() {}
	
}
