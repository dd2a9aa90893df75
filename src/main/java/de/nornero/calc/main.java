/*
 * Runs a calculator screen that builds an expression from button presses, shows it in an input
 * line and a scrolling history, and evaluates it with the arity Symbols parser. The static bit
 * field Flags holds two kinds of state. Its low byte keeps settings: theme, degree mode and
 * notation. Higher bits record the kind of the last token entered, and each button handler reads
 * them through is() and sets the next state through rset(), which keeps the low byte. Input,
 * history and memory text are read back through the xipa object in onResume and handed to its
 * savePreferences in onPause. Results pass through doubleToString, which rounds them to Digits
 * significant digits and formats them. Setting Restart makes onPause and onResume skip their work
 * and makes onDestroy launch a fresh instance.
 */
package de.nornero.calc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

import org.javia.arity.Symbols;
import org.javia.arity.SyntaxException;

public class main extends Activity {
    /**
     * Application context, used for the animation, system services and the relaunch in onDestroy.
     */
    private Context Ctx;
    private xipa Xi;
    /**
     * NaN means the memory is empty. M+ turns NaN into 0 before adding, and displayDegMem and
     * onPause treat NaN and 0 alike as no memory.
     */
    private double MemoryValue = Double.NaN;
    /**
     * Holds the value in front of the last operator, with a leading blank. '=' appends it when the
     * input ends in an operator, so "5 +" then "=" evaluates "5 + 5".
     */
    private String RepeatOperand = "";
    private ClipboardManager ClipBoard;
    /**
     * Initialized stays false until onResume has restored the views, and it is cleared again when
     * a settings screen opens so the next resume reloads. When Restart is true, onPause skips
     * saving, onResume skips restoring and onDestroy starts a new instance.
     */
    private boolean Initialized = false,
                    AdaptInputTxtSize = false,
                    Restart = false,
                    Land;
    /**
     * Created on first use in doubleFmt with the UK locale, so formatted numbers always use '.' as
     * the decimal point, which Double.parseDouble in parseValue expects.
     */
    private DecimalFormat DecFormat;
    /**
     * Number of significant digits kept by doubleToString. onResume clamps it to the range 2..15.
     */
    private int Digits = 10;
    private Button Btn;
    private LinearLayout SViewMain;
    private ScrollView SView;

    private TextView
    	InputTxtView,
    	HistoryTxtView,
    	RadDegView;

    /**
     * Parser that evaluates the expression text in evaluate().
     */
    private Symbols Symb = new Symbols();
    private String ButtonTxt = "",
    			   InputTxt = "",
    			   MemoryTxt = "";

    // Flags
    protected static final int GREY   = 16;   // Theme
    protected static final int BLACK  = 32;   // Theme
    protected static final int BLACK_BG = 64; // Theme
    protected static final int DEG    = 1;    // Degree mode
    protected static final int SCI    = 2;    // Exp. notation mode
    protected static final int ENG    = 4;    // Engineering notation mode
    protected static final int EEXP   = 8;    // Exp. mode
    /**
     * Every bit from 256 upward describes the last entered token. rset clears all of them at once,
     * while the settings bits below 256 survive it.
     */
    private static final int   EPI    = 4096; // 'e' or 'pi' was entered
    private static final int MEMORY   = 2048; // Memory
    private static final int OPERATOR = 512;  // Operator like +, - , 
	                                          // x and /
    private static final int RESULT   = 256;  // Result
    protected static final int VALUE  = 1024; // Value like 1, 2, 3..
    private static final int ERROR    = 32768;// Syntax error
    private static final int PERCENT  = 65536;// Percent was entered
    protected static final int NULL   = 262144;// Value is zero
    private static final int PSR_OP   = 131072;// 'sqrt', '1/' or '^'
    private static final int SIGN     = 524288;// Minus sign was entered
    private static final int PARA     = 8192; // '(' was entered
    private static final int PARB     = 16384;// ')' was entered

    /**
     * When this is true at onResume, the activity clears it, sets Restart and finishes, so
     * onDestroy relaunches it.
     */
    protected static boolean ExpButtonRestart = false;
    private Animation Anima;
    /**
     * Also serves as the "no number found" marker returned by getLastValueAddPars, which
     * parseValue maps to Double.NaN.
     */
    protected static final String NAN = "NaN";
    private static final String INFINITY = "Infinity", INFINITY_UNICODE = "∞";
    private static final String ERR = "Error";
    /**
     * Unicode minus used on screen. parseValue swaps it for '-' before parsing.
     */
    private static final char   MINUS = '\u2212';
    private static final char SQRT = '\u221A', PI='\u03C0';
    /**
     * Static so the static helpers is, add, remove and getFlags share one state.
     */
    private static int Flags;
    /**
     * Lies inside the low byte, so the normalized notation setting survives rset.
     */
    protected static final int NORM2 = 128;// Normalized exp. notation

    private static final boolean DEB = false;
    
    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        Ctx = getApplicationContext();
        Xi = new xipa(Ctx);
        // Flags must be loaded before setContentView, because the theme bits pick the layout.
        Flags = Xi.getFlags();

        try {
            // The click animation is optional. A null value makes onClick skip it.
            Anima = AnimationUtils.loadAnimation(Ctx, R.anim.button_click);
        }
        catch(Exception e){
            Xi.loge(e);
            Anima = null;
        }
        
        Display      dis = getWindowManager().getDefaultDisplay();
        int             w = dis.getWidth(),
                        h = dis.getHeight();
        Land = w > h;

        DisplayMetrics disM = new DisplayMetrics();
        dis.getMetrics (disM);
        int dpi = disM.densityDpi;
        // True for displays of at least 600 px on both sides with a density from 160 to 299 dpi,
        // unless isLargeDisplay() already holds. Either case lets landscape show the history
        // scroll view.
        boolean disp600 = w>=600 && h>=600 && dpi<300 && dpi>=160 && !Xi.isLargeDisplay();
        
        // GREY takes precedence if both theme bits are set.
        if(is(GREY))       setContentView(R.layout.main_grey);
        else if(is(BLACK)) setContentView(R.layout.main_black);
        else               setContentView(R.layout.main);
        
        // Text shrinking of the input line applies only in portrait on displays with a side under
        // 600 px that report neither small nor large size.
        if((w<600 || h<600) && !Land && !Xi.isSmallDisplay() && !Xi.isLargeDisplay())
            AdaptInputTxtSize = true;
        
        // INIT
        SViewMain       =(LinearLayout)findViewById(R.id.sviewmain);  // ScrollView Layout
        SView           = (ScrollView)findViewById(R.id.sview);       // ScrollView
        InputTxtView    = (TextView)  findViewById(R.id.input_txt);   // calc lower line (small tft)
        HistoryTxtView  = (TextView)  findViewById(R.id.history_text);// calc upper line (big tft)
        RadDegView      = (TextView)  findViewById(R.id.rad_deg);     // "DEG"/"RAD"-Txt

        // Backspace button text
        Button BsBtn = (Button)findViewById(R.id.bs);
		BsBtn.setText("<"+MINUS);

		// Small displays, and normal ones at 140 dpi or less, are locked to portrait. Land is
		// forced false so the portrait button set is used below.
		if( Xi.isSmallDisplay() || 
			(Xi.isNormalDisplay() && dpi<=140)){
        	 if(Land){
        		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	 }        	 
        	 Land = false;
         }

         // The history scroll view is made visible only in landscape on large or disp600 displays.
         if(Land && (Xi.isLargeDisplay()||disp600))
         	SView.setVisibility(View.VISIBLE);
        
        // In exp mode the single result button is hidden and the exp and res2 buttons are shown
        // instead.
        if(is(EEXP)){
            try{
                // Show the exp button and second result button instead of the result button
                findViewById(R.id.res).setVisibility(View.GONE);
                findViewById(R.id.exp).setVisibility(View.VISIBLE);
                findViewById(R.id.res2).setVisibility(View.VISIBLE);
            }
            catch(Exception e){ Xi.loge(e); }
        }

        // Start the calc input field from the right on very large numbers
        if(Build.VERSION.SDK_INT>10){
        	try {
        		InputTxtView.setSingleLine();
        		InputTxtView.setEllipsize(TextUtils.TruncateAt.START);
        	} catch(Exception e){Xi.loge(e);}
        }

        // setOnLongClickListeners
        // Open the options menu by holding a button or text:
        LongClick = new View.OnLongClickListener(){
            public boolean onLongClick(View btn){
                openOptionsMenu();return true;
            }
        };

        SViewMain.setOnLongClickListener(LongClick);
        SView.setOnLongClickListener(LongClick);
        InputTxtView.setOnLongClickListener(LongClick);
        HistoryTxtView.setOnLongClickListener(LongClick);
        setOLCL(R.id.mr);
        setOLCL(R.id.ms);
        setOLCL(R.id.mp);
        setOLCL(R.id.bs);
        setOLCL(R.id.ce);
        setOLCL(R.id.sqrt);
        setOLCL(R.id.pwr2);
        // Only the button present in the current layout gets the listener. In landscape, fff
        // appends "!". In portrait, ff opens the fufu screen.
        if(Land)setOLCL(R.id.fff);
        else    setOLCL(R.id.ff);
        setOLCL(R.id.recip);
        setOLCL(R.id.percent);
        setOLCL(R.id.n7);
        setOLCL(R.id.n8);
        setOLCL(R.id.n9);
        setOLCL(R.id.para);
        setOLCL(R.id.parb);
        setOLCL(R.id.n4);
        setOLCL(R.id.n5);
        setOLCL(R.id.n6);
        setOLCL(R.id.mult);
        setOLCL(R.id.div);
        setOLCL(R.id.n1);
        setOLCL(R.id.n2);
        setOLCL(R.id.n3);
        setOLCL(R.id.add);
        setOLCL(R.id.sub);
        setOLCL(R.id.n0);
        setOLCL(R.id.sep);
        setOLCL(R.id.sign);
        setOLCL(R.id.res);
        setOLCL(R.id.exp);
        setOLCL(R.id.res2);
        
        // These function buttons exist only in the landscape layout.
        if(Land){
	        // Functions - Landscape
	        setOLCL(R.id.pwr);
	        setOLCL(R.id.pwr2ff);
	    	setOLCL(R.id.pwre);
	    	setOLCL(R.id.pwr10);
	    	setOLCL(R.id.sqrtff);
	    	setOLCL(R.id.cbrt);
	    	setOLCL(R.id.ln);
	    	setOLCL(R.id.lg);
			setOLCL(R.id.pi);
			setOLCL(R.id.p2);
			setOLCL(R.id.e);
			setOLCL(R.id.er);
	    	setOLCL(R.id.sin);
	    	setOLCL(R.id.asin);
	    	setOLCL(R.id.sinh);
	    	setOLCL(R.id.asinh);
	    	setOLCL(R.id.cos);
	    	setOLCL(R.id.acos);
	    	setOLCL(R.id.cosh);
	    	setOLCL(R.id.acosh);
	    	setOLCL(R.id.tan);
	    	setOLCL(R.id.atan);
	    	setOLCL(R.id.tanh);
	    	setOLCL(R.id.atanh);
        }
    }// onCreate()
    
    @Override
    public void onResume(){    	
        super.onResume();
        
        // Should restart by Exp-Btn
        if(ExpButtonRestart){
        	ExpButtonRestart = false;
        	Restart          = true;
        	finish();
        }
        
        // Skipped while restarting, so the finishing instance does not reload state.
        if(!Restart){
	        // InputTxt is refreshed on every resume, but the views are only restored while
	        // Initialized is false.
	        InputTxt = Xi.getInputTxt();
	        // Not saved in onPause(), while switching to other activity
	        if(!Initialized){
	            Flags    = Xi.getFlags();

	            // Restore last calculation, Background color and norm. exp. 
	            // notation option
	            InputTxtView.setText(InputTxt);
	            HistoryTxtView.setText(Xi.getHistoryTxt());
	            // Saved memory text such as "  M=12.5" yields the last token "M=12.5". The
	            // backward scan in getLastValueAddPars stops at '=' and returns "12.5", which
	            // parses to 12.5. An empty string gives NaN, meaning no memory.
	            MemoryValue  = parseValue(getLastValueAddPars(Xi.getMemoryTxt(), false));
	            displayDegMem();
	            SViewMain.setBackgroundColor(Xi.getBackgroundColor());
	            Digits = Xi.getRounding();
	            // Out of range: 16 becomes 15, anything else 10
	            if(Digits<2 || Digits>15){
	            	if(Digits==16)Digits=15;
	            	else          Digits=10;
	            	// The clamped value is written back so the stored preference stays in range.
	            	Xi.setRoundingPref(Digits);
	            }
	            // Very big output. Shrink text size of input line
	            if(AdaptInputTxtSize && Digits > 14){
		            // The size scales with 14/Digits. For example, 15 digits give 26 × 14 / 15 ≈
		            // 24.3 dip.
		            float txtSize = 26f; 
		            txtSize *= 14.0f / Digits;
		            InputTxtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,txtSize);
	            }
	            scroll();
	            Initialized  = true;
            }
        }
    }// onResume

    @Override
    public void onPause(){
        super.onPause();

        // Nothing is saved while restarting.
        if(!Restart){
	        // Save inputline history in class xipa and restore in onResume()
	        // Strings are saved in preferences when application is sent
	        // to background (normal pause or switching to another activity)
	        String iTxt = InputTxtView.getText().toString(),
	               hTxt = HistoryTxtView.getText().toString(),
	               mTxt = "";
	        // Dropping 1000 characters and adding an 11-character marker keeps the saved history
	        // at about 10000 characters.
	        if(hTxt.length() > 11000){// Drop the first 1000 signs of a long history
	            try{
	                hTxt = " ...... ..."
	                       +hTxt.substring(1000);
	            }
	            catch(Exception e){Xi.loge(e);}
	        }
	
	        // Memory text is saved only for a set, nonzero value. onResume parses it back.
	        if(!Double.isNaN(MemoryValue) && MemoryValue != 0)
	            mTxt = MemoryTxt;

	        Xi.savePreferences(Flags, iTxt, hTxt, mTxt);
        }
    }// onPause()
    
    @Override
    public void onDestroy(){
        super.onDestroy();
        
        // Restart is cleared before relaunching. FLAG_ACTIVITY_NEW_TASK is needed because the
        // start goes through the application context, and CLEAR_TOP drops any old instance above
        // it.
        if(Restart){
        	try {
        		Restart = false;
	            Intent intent = new Intent(this, main.class);
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	        				   |Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            Ctx.startActivity(intent);
        	}
        	catch(Exception e){ Xi.loge(e); }
        }
    }// onDestroy()
    
    /**
     * Shared click handler. It stores the pressed button, its text and a snapshot of the input
     * line in fields that onClickId and its helpers read.
     */
    public void onClick(View btn) {
    	int id = btn.getId();
    	Btn   = (Button)findViewById(id);
    	
        // The two text views are not animated.
        if(Anima != null && id != R.id.history_text && id != R.id.input_txt)
            Btn.post(startAnima);
        ButtonTxt = Btn.getText().toString();
        InputTxt  = InputTxtView.getText().toString();
        onClickId(id);
    }// onClick(View btn)
    
    /**
     * Posted to the button's queue. It animates whatever Btn refers to when it runs.
     */
    Runnable startAnima = new Runnable(){
        public void run() {
        	Btn.startAnimation(Anima);
        }
    };// startAnima

    @SuppressWarnings("deprecation")
	private void onClickId(int id){ 
    	//ButtonTxt: the shown button text, not the R-ID of the pressed button!
        switch(id){
	        case R.id.n7:
	        case R.id.n8:
	        case R.id.n9:
	        case R.id.n4:
	        case R.id.n5:
	        case R.id.n6:
	        case R.id.n1:
	        case R.id.n2:
	        case R.id.n3:
	        case R.id.n0:
	            // No digits may follow a percent sign.
	            if(is(PERCENT))return;
	            // Replace a single zero or memory value
	            if(!is(RESULT|OPERATOR) && is(NULL|MEMORY))
	                    replaceOp(ButtonTxt);
	            else    appendCopyBlank(ButtonTxt, false, is(PARB|EPI|OPERATOR|RESULT));
	            // NULL is set only when "0" starts a value. A following digit then replaces that
	            // zero instead of giving "05".
	            if(id==R.id.n0 && !is(VALUE))
	            	rset(NULL|VALUE);
	            else rset(VALUE);
	        break;
	
	        // Multiply and divide are blocked after a percent sign. Add and subtract fall through
	        // and share the rest of the logic.
	        case R.id.mult:
	        case R.id.div:
	            if(is(PERCENT))return;
	        case R.id.add:
	        case R.id.sub:
	            // No operator directly after a sign, function, error or '('
	            if(is(SIGN|PSR_OP|ERROR|PARA))return;
	            
	            // A second operator replaces the first, so "5 +" followed by × gives "5 ×".
	            if(is(OPERATOR)){
	            	replaceOp(ButtonTxt);
	            }
	            else{
	            	// After a result the last value is copied first. For example, result " 8" and
	            	// '+' start a new history line "8 +".
	            	appendCopyBlank(ButtonTxt, is(RESULT), true);
	                RepeatOperand = " "+getLastValueAddPars(InputTxt, true);    
	                scroll();
	            }
	    	    rset(OPERATOR);
	        break;
	
	        case R.id.res:
	        case R.id.res2:// Result button in exp. mode
	            if(is(RESULT))return;
	            if(!is(OPERATOR)){
	            	// Counts the '(' still open and closes them, at most 10, in the history text
	            	// only. For "sin(30" one ')' is appended.
	            	int pars=0, len=InputTxt.length();
	            	char ch;
	            	for(int i=0;i<len;i++){
	            		ch = InputTxt.charAt(i);
	            		if(ch=='(')pars++;
	            		else if(ch==')')pars--;
	            	}
	            	
	            	if(pars>10)pars=10;
	        		while(--pars>=0)
		            	HistoryTxtView.append(")");
	            }
	            else{
		            InputTxt += RepeatOperand;
		            HistoryTxtView.append(RepeatOperand);
	            }
	
	            String d;
	            // Any exception from evaluation is shown as "Error".
	            try{ d = evaluate(InputTxt); }
	            catch(Exception e){
	            	Xi.loge(e);
	                d = ERR;
	            }

	            // The result is shown with a leading blank. The flags become ERROR for "Error",
	            // NULL|VALUE for "0", and otherwise VALUE, each on top of RESULT.
	            InputTxtView.setText(" "+d);
	            HistoryTxtView.append(" = "+d);
	            rset(RESULT);
	            if(d.equals(ERR))         add(ERROR);
	            else if(d.equals("0"))    add(NULL|VALUE);
	            else if(d.equals(NAN))    {}
	            else                      add(VALUE);

	            scroll();
	        break;
	
	        case R.id.bs:// Backspace
	            String op;
	            // After a result, the last token of the input, shortened by one character when
	            // longer than one, starts a new line. For example, " 12" gives " 1".
	            if(is(RESULT)){
	            	// RESULT -> Numbers cannot be backspaced but functions
	            	// on it like sqrt( works
                    op = getLastOp(InputTxt);
	            	if(op.length()>1)
	            		op = op.substring(0, op.length()-1).trim();
	            	
	            	appendCopyBlank(op, false, true);
	            }
	            else{
	            	op = InputTxt;
	                String hist = HistoryTxtView.getText().toString();
	
	                // When one of the lines has fewer than two meaningful characters, the input is
	                // rebuilt from the last history line. A trailing " = result" is removed first
	                // when '=' lies past position 5.
	                if(op   .replace(MINUS,' ').trim().length() < 2 ||
	                   hist .trim()                             .length() < 2){
	                    // No more sign to be deleted
	                    int ib;
	                    
	                    ib = hist.lastIndexOf('='); // remove " = result"
	                    if(ib>5)
	                        hist = hist.substring(0,ib-1).trim();
	                    
	                    // Set Input Text to last entered history Operator, etc.
	                    ib = hist.lastIndexOf('\n')+1;
	                    // If the last history line has content, it becomes the input. Otherwise
	                    // both views reset to " 0".
	                    if(ib < hist.length()-1)
	                    	 op = hist.substring(ib).trim();
	                    else op = hist = " 0";
	                } 
	                else{
	                	// An ordinary backspace drops the last character of both views.
	                	op   = op  .substring(0, op  .length()-1).trim(); // backspacing
	                    hist = hist.substring(0, hist.length()-1).trim();
	                }
	                // Here for case: backspace after resolving equation
                    InputTxtView  .setText(op);
                    HistoryTxtView.setText(hist);
	            }
	            // The flags are derived from the last character of whatever is left.
	            rsetCheck(op);
	        break;
	
	        case R.id.ce:// Clear entry
	            // After a result, clear entry starts a fresh " 0" line.
	            if(is(RESULT)){
		            appendCopyBlank("0", false, true);
		            rset(NULL|VALUE);
	            	return;
	            }
	        	
            	// Drops the last blank-separated token from the views. If nothing remains, the
            	// input restarts at "0"; otherwise the flags follow the new last token.
            	replaceOp("");
            	op = getLastOp(InputTxtView.getText().toString());
            	if(op.length()<1){
		            appendCopyBlank("0", false, true);
		            rset(NULL|VALUE);
	            	return;
            	}

                rsetCheck(op);
	        break;
	        
	        case R.id.sqrt:// √
	        case R.id.recip:// 1/x
	            if(is(PERCENT))return;
	        	
	        	String s;
	        	if(id==R.id.sqrt) s = String.valueOf(SQRT);
	    		else              s = "(1/";
	        	
                // A lone zero or an error is replaced by the function symbol.
                if(is(NULL|ERROR)){
                	replaceOp(s);
                    rset(PSR_OP);
                    return;
                }
                // After a value or ')', the last value is wrapped. For example, "2 + 9" with √
                // becomes "2 + √9" and flags from "9", or with 1/x becomes "2 + (1/9)" and PARB.
                if(is(PARB|VALUE)){
                	op = getLastValueAddPars(InputTxt, true);
                	// When "(sqrt(" was pressed as at first step, close paren
                	// with ")"
                	if(is(PARB)){
                		int oplen = op.length(),
                		   inlen = InputTxt.length();
                		if((oplen > 0 && op.charAt(oplen-1) != ')') ||
                		   (inlen > 2 && InputTxt.charAt(inlen-2) == ')'))
                    		op += ')';
                	}
                	if(id==R.id.sqrt){
                    	replaceValue(s+op);
                    	rsetCheck(op);
                	}
                	else{// reciprocal
                    	replaceValue(s+op+")");
                    	rset(PARB);
                	}
                	return;
                }
                // Otherwise the symbol starts a new operand. PSR_OP then blocks operators until a
                // number follows.
                appendCopyBlank(s, false, is(PARB|VALUE|OPERATOR));
                rset(PSR_OP);
        	break;
	
	        case R.id.percent:
	            // Allowed only after a nonzero value or ')' that is not a result. It is appended
	            // without a blank, as in "50%".
	            if(!is(PARB|VALUE) || is(NULL|RESULT))return;
	            appendCopyBlank(ButtonTxt, false, false);
	            rset(PERCENT);
	        break;
	
	        case R.id.sep:// .
		        // After a percent sign, e/π, an operator or a result, a new "0." token is started.
		        if(is(PERCENT|EPI|OPERATOR|RESULT)){
		            appendCopyBlank("0.", false, true);
		            rset(VALUE);
		        }
		        else{
		        	// "(2+3)5"+'.' -> Error 5.
	            	op = getLastValueAddPars(InputTxt, false);
		        	// A point is added only if the current value has none. "0." is used when the
		        	// last character is not a digit.
		        	if(!op.contains(".")){
		        		if(Character.isDigit(InputTxt.charAt(InputTxt.length()-1)))
		        			 s = ".";
		        		else s = "0.";
			            appendCopyBlank(s, false, is(PARB));
			            rset(VALUE);
		        	}
		        }
		    break;
	
	        case R.id.pwr2:
	            // Allowed only after a nonzero value or ')'. "^2" is appended without a blank and
	            // VALUE is kept, so an operator can follow.
	            if(!is(VALUE|PARB) || is(NULL))return;
	            appendCopyBlank("^2", is(RESULT), false);
	            rset(VALUE);
	        break;

	        case R.id.pwr:
	            if(!is(VALUE|PARB) || is(NULL))return;
	            getLastValueAddPars(InputTxt, true);
	            // PSR_OP after the power sign blocks operators until an exponent is entered.
	            appendCopyBlank(ButtonTxt, is(RESULT), false);
	            rset(PSR_OP);
	        break;

	        case R.id.exp:
	            // "E" is allowed only inside a nonzero value that is not a result. PARA then lets
	            // the sign key append a minus, as in "2E−3".
	            if(!is(VALUE) || is(NULL|RESULT))return;
	            appendCopyBlank("E", false, false);
	            rset(PARA);
	        break;
	
	        case R.id.fff:
	        	if(!is(VALUE|PARB) || is(NULL))return;
	            appendCopyBlank("!", is(RESULT), false);
	            rset(VALUE);
	        break;
	
	        // Functions: 2^x, e^x, 10^x, sqrt, cbrt, ln, lg, sin, asin, ..., atanh
	        default:
	        	if(is(PERCENT))return;

	        	// 2^x, e^x and 10^x get no parenthesis
	        	boolean para = id!=R.id.pwr2ff && id!=R.id.pwre && id!=R.id.pwr10;
	        	if(para){
	        		if(is(DEG) && (ButtonTxt.endsWith("sin") || ButtonTxt.endsWith("cos") || ButtonTxt.endsWith("tan")))
	        			ButtonTxt += "d";
	        		ButtonTxt += "(";
	        	}
	        	
	            // The function text replaces a lone zero or an error.
	            if(is(NULL|ERROR)){
	            	replaceOp(ButtonTxt);
	            	rsetCheck(ButtonTxt);
	            }
	            else if(is(PARB|VALUE)){
	            	op = getLastValueAddPars(InputTxt, !para);
	                if(para)
		            	op += ')';

                    replaceValue(ButtonTxt+op);
	            	if(is(PARB)) rset(PARB);
	            	else         rset(VALUE);
	            }
	            else{
		            // Otherwise the function text is appended as a new operand and the flags end
		            // at PSR_OP.
		            appendCopyBlank(ButtonTxt, false, is(PARB|VALUE|OPERATOR));
		            rsetCheck(ButtonTxt);
		            rset(PSR_OP);
	            }
	        break;
	
	        case R.id.p2:	       //2*pi
	        case R.id.er:         //e^
	            if(is(PERCENT))return;
	            // Wrapping 2π and e^ in parentheses lets them act as a closed group, so PARB
	            // follows.
	            ButtonTxt = "("+ButtonTxt+")";
	            if(is(NULL|ERROR))
	            	 replaceOp(ButtonTxt);
	            else appendCopyBlank(ButtonTxt, false, is(PARB|VALUE|OPERATOR));
	            rset(PARB);
	        break;

	        case R.id.e:
	        case R.id.pi:
	            if(is(PERCENT))return;
	            if(is(NULL|ERROR))
	            	 replaceOp(ButtonTxt);
	            else appendCopyBlank(ButtonTxt, false, is(PARB|VALUE|OPERATOR));
	            // EPI makes a following digit get a separating blank.
	            rset(EPI|VALUE);
	        break;
	        
	        case R.id.para:
	        	if(is(PERCENT))return;
	            if(is(NULL|ERROR))
	            	 replaceOp(ButtonTxt);
	            else appendCopyBlank(ButtonTxt, false, is(PARB|VALUE|OPERATOR));
	            rset(PARA);
	        break;

	        case R.id.parb:// )
	            if(!is(PERCENT|PARB|VALUE) || is(RESULT))return;
	            
	            // A ')' is appended only while a '(' is still open. For example, "(2 + 3" becomes
	            // "(2 + 3)".
	            int pars = 0, len = InputTxt.length(); char ch;
	            for(int i=0;i<len;i++){
	            	ch = InputTxt.charAt(i);
	            	if      (ch=='(') pars++;
	            	else if (ch==')') pars--;
	            }
	            if(pars > 0){
	            	appendCopyBlank(ButtonTxt, false, false);
	            	rset(PARB);
	            }
	        break;
	        
	        case R.id.sign:// + / -
	            if(is(NULL|ERROR)||!is(SIGN|PERCENT|PARB|PARA|VALUE))return;
	            // Sign shouldn't occur twice in a row, only one space btween value&'-'
	            // and parentheses only for 'sqrt(-...)' are required
	            // Start a value with sign ..
            	op = getLastValueAddPars(InputTxt, false);
	            // Right after '(' or "E", a minus is appended directly, giving "(−" or "E−".
	            if(is(PARA)){
	                appendCopyBlank(String.valueOf(MINUS), false, false);
	                rset(SIGN);
	            }
	            // .. remove a sign that was just entered
	            else if(is(SIGN)){
	                // A minus that was just entered is removed from the last token, but only if
	                // that token has another character before it.
	                op = getLastOp(InputTxt);
	                int oplen = op.length();
	                if(oplen > 1 && 
	                   op.charAt(oplen-1) ==
	                   MINUS){
	                	op = op.substring(0,oplen-1);
	                	replaceOp(op);
	                    rsetCheck(op);
	                }
	            }
	            // Change sign of a value
	            else{
	            	// negative
	            	if(op.length()>1 && op.charAt(0) == MINUS){
	            		replaceValue(op.substring(1));
            			rset(VALUE);
	            	}
	            	// positive
	            	else{// -
	            		replaceValue(MINUS+op);		                
		                rset(PARB);
	            	}
	            }
	        break;
	        
	        case R.id.mr:// MR
	            if(!Double.isNaN(MemoryValue)){
	            	String strVal = doubleToString(MemoryValue);
	            	// A negative memory value is inserted in parentheses so it can follow an
	            	// operator.
	            	if(MemoryValue < 0) strVal = "("+strVal+")";
	            	if(is(NULL|ERROR))
	                	 replaceOp(strVal);
	            	else appendCopyBlank(strVal, false, is(PARB|VALUE|OPERATOR));
	                if(MemoryValue < 0) rset(PARB);
	                else                rset(VALUE);
            	}
	        break;
	
	        case R.id.ms:// MS
	            if(!is(VALUE|PARB))
	                return;
	            // Stores the last value of the input. Adding MEMORY, without clearing the other
	            // flags, makes a following digit replace the stored token.
	            MemoryValue = parseValue(getLastValueAddPars(InputTxt, false));
	            displayDegMem();

	            add(MEMORY);
	            scroll();
	        break;
	
	        case R.id.mp:// M+
	            if(!is(VALUE|PARB)) return;
	            // An empty memory counts as 0 before the sum.
	            if(Double.isNaN(MemoryValue))MemoryValue = 0;

	            MemoryValue += parseValue(getLastValueAddPars(InputTxt, false));
	            displayDegMem();
	            add(MEMORY);
	            scroll();
	        break;
	
	        case R.id.input_txt:
                if(ClipBoard==null)
                    ClipBoard=(ClipboardManager)Ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                // The chooser is told whether the clipboard holds text. Its answer arrives in
                // onActivityResult under request code 104.
                Intent intent=new Intent(this, chooser.class);
		            intent.putExtra("PASTE",ClipBoard.hasText());
                try { startActivityForResult(intent,104); }
                catch(Exception e){ Xi.loge(e); }
            break;
	        
	        // Show history
	        case R.id.history_text:
                // The history text is handed over before opening histo. Request 103 clears it on
                // return.
                Xi.saveHistoTxt(HistoryTxtView.getText().toString());
	            try {
		            startActivityForResult(new Intent(this, histo.class), 103);
	            } catch(Exception e){ Xi.loge(e); }
	        break;
	
	        case R.id.ff:
			       // Ignored in landscape. Otherwise fufu is opened, and its result replays a
			       // button id through onClickId.
			       if(Land)break;
	            try {
		            startActivityForResult(new Intent(this, fufu.class), 101);
	            } catch(Exception e){ Xi.loge(e); }
	        break;
        }
    }// onClickId()

    View.OnLongClickListener LongClick;
    
    /**
     * An id that is missing from the current layout makes the call fail. The exception is logged
     * and the setup continues with the next button.
     */
    private void setOLCL(int rid){
        try{
            ((Button)findViewById(rid)).setOnLongClickListener(LongClick);
        }
        catch(Exception e){
            Log.e(xipa.TAG,e.getMessage(),e);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        String opt = " -> ";
        // Menu titles show the current mode switching to the other, the rounding digits, and the
        // notation. SCI wins over ENG, which wins over NORM2.
        if(is(DEG))opt=getString(R.string.deg)+opt+getString(R.string.rad);
        else       opt=getString(R.string.rad)+opt+getString(R.string.deg);
        
    	menu.findItem(R.id.choose_rad_deg).setTitle(opt);
    	
    	// Rounding and notation options
        opt = Digits+" "+ getString(R.string.setrounding_value);
        menu.findItem(R.id.setround).setTitle(opt);

        if(is(SCI))
        	 opt = getString(R.string.sci);
        else if(is(ENG))
    	     opt = getString(R.string.eng);
        else if(is(NORM2))
        	 opt = getString(R.string.norm2);
        else opt = getString(R.string.norm1);
        menu.findItem(R.id.setnotation).setTitle(opt);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean ret = true;
        switch (item.getItemId()){
        case R.id.info:
            // Info
            try {
            	startActivity(new Intent(this, info.class));	
            } catch(Exception e){ Xi.loge(e); }
        break;

	    case R.id.choose_rad_deg://Computing Radiant or Degree:
	    	// Only the degree bit changes. Null texts tell savePreferences to store just the
	    	// flags.
	    	if(is(DEG)) remove(DEG);
	    	else            add(DEG);

	        displayDegMem();
            Xi.savePreferences(Flags, null, null, null);
	    break;

		case R.id.setround:
		case R.id.setnotation:
			// Open Dialog "Set Rounding:" and "Set Notation Option"
			try {
				startActivity(new Intent(this, setPrefs.class));
				// Forces onResume to reload the changed rounding and notation when this screen
				// returns.
				Initialized = false; 		// Force Update in onResume()
			}
			catch(Exception e){ Xi.loge(e); }
		break;
	    
	    case R.id.clear:
	    	// Clear History
	        InputTxtView.setText(" 0");
	        HistoryTxtView.setText(" 0");
	        MemoryValue = Double.NaN;
	        displayDegMem();
	        rset(NULL|VALUE);
	    break;
        	
    	// Set Button Style:
        case R.id.setbtnstyle:
            try {
            	startActivityForResult(new Intent(this, setBtnStyle.class), 102);
            } catch(Exception e){ Xi.loge(e); }
        break;

        // Set Background Colours:
        case R.id.setbg:
            try {
            	startActivity(new Intent(this, setBg.class));
				Initialized = false; // Force Update in onResume()
            } catch(Exception e){ Xi.loge(e); }
        break;
        case R.id.more_apps:
            //Browse market://
            boolean failed=false;
			// Tries a store search first. If starting it throws, a web page chosen by Xi.isDe() is
			// opened instead.
			try{
                Intent intent=new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://search?q=pub:Example Developer"));
                startActivity(intent);
			} catch(Exception e) { failed=true; }
						
            // Open the developer's web site
            if(failed){
				try{
                    Intent intent=new Intent(Intent.ACTION_VIEW,
                            Uri.parse(Xi.isDe()?"http://developer.example/android/de":"http://developer.example/android/"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
				} catch(Exception e) { Xi.loge(e);}
            }
        break;
	    case R.id.exit:
	        finish();
	    break;

        default:
        	ret = super.onOptionsItemSelected(item);
        }// switch
        return ret;
    }// onOptionsItemSelected()

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // A fufu result carries a button id and its text, which take the normal click path. A
        // missing text becomes "" so onClickId can append to it.
        if(      requestCode==101 && resultCode == RESULT_OK){
            // FuFu button
            Bundle bundle = data.getExtras();
            int  id     = bundle.getInt("id", 0);
            ButtonTxt   = bundle.getString("buttonTxt");

            if(ButtonTxt==null)ButtonTxt="";
            onClickId(id);
        }
        else if (requestCode==102 && resultCode == RESULT_OK){
            // Reset 'Set Button Style:'
	    	Restart = true;
	        finish();
        }
        else if(requestCode==103){// histo
        	// Histo Btn '<<', clear history
        	Xi.saveHistoTxt("");
        }
        else if(requestCode==104){// chooser results
        	String clip;
        	switch(resultCode){
	        	case 111: // Copy
	                // Copy puts the trimmed input line on the clipboard.
	                clip = InputTxtView.getText().toString().trim();

	                if(ClipBoard==null)
	                    ClipBoard=(ClipboardManager)Ctx.getSystemService(Context.CLIPBOARD_SERVICE);
	                ClipBoard.setText(clip);
	                Toast.makeText(Ctx,
	                		        "\""+clip+"\" −> "+Ctx.getString(R.string.clipboard),
					                Toast.LENGTH_SHORT)
	                     .show();
	                return;
	            case 112: // Paste
	            	clip = null;
	                if(ClipBoard==null)
	                    ClipBoard=(ClipboardManager)Ctx.getSystemService(Context.CLIPBOARD_SERVICE);
	                if(ClipBoard.hasText())
	                	clip=ClipBoard.getText().toString().trim();
	                
	                // Paste appends the trimmed clip, with the last value copied in front after a
	                // result, or replaces a lone zero or an error. The flags then follow the last
	                // token.
	                if(clip!=null && clip.length()>0){
			            if(!is(NULL|ERROR)){
			            		appendCopyBlank(clip, is(RESULT), true);
			            }
			            else replaceOp(clip);
	                	rsetCheck(getLastOp(InputTxtView.getText().toString()));
	                	Toast.makeText(Ctx,
	                			       Ctx.getString(R.string.clipboard)+" −> \""+clip+"\"",
					                   Toast.LENGTH_SHORT)
	                         .show();
	                }
	                return;
            	case 113://Histo
                    Xi.saveHistoTxt(HistoryTxtView.getText().toString());
	                try {
		            startActivityForResult(new Intent(this, histo.class), 103);
	                } catch(Exception e){ Xi.loge(e); }
	            	return;
	            case 114:
	        		openOptionsMenu();
	        }
        }
    }// onActivityResult

    /**
     * Resets internal used Flags to right state after pressing a button
     * on pressed txt on button
     */
	private boolean rsetCheck(String ops){
        boolean ret = false;
        int len = ops.length();
        if(len<=0) rset(0);
        else{
            char ch = ops.charAt(len-1);
	        ret = true;

        	// A lone minus, without a '(' before it, counts as an operator.
        	if(len == 1 && ch == '0') rset(NULL|VALUE);
        	else if(Character.isDigit(ch) || ch=='.') rset(VALUE);
            else if(ch == 'e' || ch==PI) rset(EPI|VALUE);
            else if(ch == MINUS &&
                    ops.length() > 1 && ops.charAt(ops.length()-2) == '(') 
            	         rset(SIGN);
            else if(ch == '+' || ch==MINUS || ch=='\u00D7'/*x*/|| ch=='\u00F7'/*:*/) rset(OPERATOR);
                else if(ch == '%') rset(PERCENT);
            else if(ch == '^' || ch==SQRT || ch=='/') rset(PSR_OP);
            else if(ch == '(' || ch=='E') rset(PARA);
            else if(ch == ')') rset(PARB);
	        else{
	        	rset(0);
	            ret = false;
	        }
        }
        return ret;
    }
    
	/**
	 *  Replacing symbols like '+' and '*'
	 */
    private void replaceOp(String ops){
        // Replaces the last blank-separated token in both views with ops, or removes it when ops
        // is empty. "5 +" with "×" becomes "5 ×". With no blank after position 0, the whole text
        // is replaced, so " 0" becomes " 5".
        boolean replace = ops.length() > 0;
        String  op0 = InputTxtView.getText().toString();
        int ib;
        ib  = op0.lastIndexOf(' ');
        op0 = ib>0 ? op0.substring(0,ib) : "";
        if(replace) op0 += " "+ops;
        InputTxtView.setText(op0);

        op0 = HistoryTxtView.getText().toString();
        ib  = op0.lastIndexOf(' ');
        op0 = ib>0 ? op0.substring(0,ib) : "";
            
	        // After a memory store or a result, the history is not rewritten. The new token starts
	        // a new line instead.
	        if(is(MEMORY|RESULT)){
	            HistoryTxtView.append("\n "+ops);
	            scroll();
	        }
	        else{
		        if(replace) op0 += " "+ops;
	            HistoryTxtView.setText(op0);
	        }
	}// replaceOp()
	
	/**
	 *  Replacing last value
	 */
    private void replaceValue(String nval){
        // Cuts the text from the last occurrence of the current last value and appends nval in its
        // place. nval must not be empty, since its first character is read.
        String istr = InputTxtView.getText().toString().trim(),
            	oval = getLastValueAddPars(istr, false),
            	ostr;
        int    ib,
        	   len;
        boolean neg = nval.charAt(0)==MINUS;
        
        ib   = istr.lastIndexOf(oval);
        ostr = ib > 0 ? istr.substring(0, ib) : "";
        len = ostr.length();

        // When the old value was a parenthesized negative, the '(' before it is removed. This way
        // toggling "(−5)" gives "5" and not "(5".
        if(is(PARB) && len > 0 && 
           ostr.charAt(len-1) == '(')
        	 ostr = len>1 ? ostr.substring(0, len-1) : "";
        
        if(neg) ostr += "("+nval+")";
        else    ostr += nval;
        InputTxtView.setText(" "+ostr);

        // After a result, the input holds only the new value and the history gets it on a new
        // line.
        if(is(RESULT)){
        	String s = neg ? "("+nval+")" : nval;
            HistoryTxtView.append("\n "+s);
            scroll();
            return;
        }
        
        // The history is edited the same way on its own text, because it holds more than the input
        // line.
        istr = HistoryTxtView.getText().toString().trim();
        ib   = istr.lastIndexOf(oval);
        ostr = ib > 0 ? istr.substring(0, ib) : "";
        len  = ostr.length();

        if(is(PARB) && len > 0 && 
           ostr.charAt(len-1) == '(')
        	 ostr = len>1 ? ostr.substring(0, len-1) : "";

        if(neg) ostr += "("+nval+")";
        else    ostr += nval;
        HistoryTxtView.setText(" "+ostr);
	}// replaceValue()
	
    private void appendCopyBlank(String str, boolean copy, boolean blank){
        // The blank goes in first. Then copy prepends the last value of the InputTxt snapshot, in
        // parentheses if it is negative.
        if(blank) str = " "+str;
        if(copy)  str = getLastValueAddPars(InputTxt, true) +str;
	    // After a result, the input is replaced and the history starts a new line. Otherwise both
	    // views are extended.
	    if(is(RESULT)){
	        InputTxtView  .setText(str);
	        HistoryTxtView.append("\n"+str);
	        scroll();
	    }
	    else{    
	        InputTxtView  .append(str); // displays input txt above Buttons
	        HistoryTxtView.append(str); // displays output txt above ^ 
	       }
	}// appendCopyBlank()
	
	// Automatically history scrolling when needed
    Runnable scrollTask = new Runnable(){
		public void run(){
			SView.fullScroll(ScrollView.FOCUS_DOWN);
		}
	};
	
	/**
	 * Runs fullScroll 50 ms later on the view's queue instead of inside the current handler.
	 */
	private void scroll(){
		SView.postDelayed(scrollTask, 50);
	}
	
	/**
	 * Returns the trimmed text after the last blank, so " 2 + 3" gives "3". A blank at index 0 is
	 * not used as a split point. Null or empty input gives "".
	 */
	private String getLastOp(String str){
		if(str!=null && str.length()>0){
	        int lb = str.lastIndexOf(' ');
			if(lb>0)
				str = str.substring(lb);
			return str.trim();
		}
		return "";
	}// getLastOp()
	
	/**
	 * "2 + 3" -> "3". sub_ops=false -> "3", sub_ops=true -> "(3)"
	 */
	private String getLastValueAddPars(String str, boolean sub_ops){
        str = getLastOp(str);
		int len = str.length();
        char ch = len==1?str.charAt(0):0;
		
		// A single character that is not a digit, e, or π (such as "+") has no value, so the NaN
		// marker is returned.
		if(len<=0 || (len==1&&(!Character.isDigit(ch) && ch!='e'&& ch!=PI)))
    		return NAN;

        // Parentheses become blanks and are trimmed, so "√(12.5)" becomes "√ 12.5".
        str = str.replace('(',' ').replace(')',' ').trim();
        len = str.length();
        if(len<=0)return NAN;
        
        boolean contin = true;
        int i=len-1;
        // Scans backward over digits, '.', E, e, π and both minus signs, and stops at the first
        // other character. In "√ 12.5" it stops at the blank, and the value "12.5" is returned.
        while(contin && --i>=0){
        	ch = str.charAt(i);
            if(Character.isDigit(ch) || ch=='.' || ch=='E' || ch=='e'||
            	ch==PI|| ch==MINUS || ch=='-'){ contin=true; continue; }
            contin=false;
        }
        if(i==len-1){
        	if(!Character.isDigit(ch) && ch!='e' && ch!=PI)
        		return NAN;
        }
        else{
	        i++;
	        if(i<str.length())
	        	 str = str.substring(i);
        }
        
        // A negative value is wrapped, "−3" becoming "(−3)", so it can be copied after an
        // operator.
        if(sub_ops && str.length()>0 && 
           str.charAt(0) == MINUS)
        	return "("+str+")";
        return str;
	}// getLastValueAddPars()
	
	private double parseValue(String str){
        // The error text, the NaN marker and empty text all map to Double.NaN.
        if(str.equals(ERR)||
           str.equals(NAN)||str==null||str.length()<=0)
           return Double.NaN;

		try {
            // The value is evaluated rather than parsed directly, so it is rounded like a result.
            // The Unicode minus that doubleToString may put back is replaced again before
            // parseDouble.
            str = evaluate(str.replace(MINUS,'-'));
			if(!str.equals(ERR))
			    return Double.parseDouble(str.replace(MINUS,'-'));
		}
		catch(Exception e){ Xi.loge(e); }
		return Double.NaN;
	}
	
	// check if last sign elicits an error when pressing '='
	private String evaluate(String str) throws SyntaxException {
		if(str.trim().equals(""))
			return "";

		// Drop trailing operators
		int len = str.length();
		// Trailing operators are removed one character at a time, so "8 ÷" is evaluated as "8 ".
		for (;len > 0 && isOperator(str.charAt(len - 1));
			  str  = str.substring(0, len - 1),
			 len--);
        // A non-finite value comes back from doubleToString as "Error".
        String ret = doubleToString(Symb.eval(str));
        if(ret.equals(NAN)||ret.equals(INFINITY)||ret.equals(INFINITY_UNICODE))
        	ret = ERR;
        return ret;
	}// evaluate()
	
	private boolean isOperator(char c){
		// Matches '+', the Unicode minus, ×, ÷, '/' and '*'. The ASCII '-' is not included.
		return 
		        ("+"+MINUS+"\u00D7\u00F7/*").indexOf(c) != -1;
	}
	
	private String doubleToString(double d){
		String ret;
		if (!Double.isNaN(d) && !Double.isInfinite(d)){
            // Rounding works on the absolute value. The sign is added back as a Unicode minus at
            // the end.
            int scale = Digits-1;
            boolean neg = d < 0;
            if(neg) d = Math.abs(d);

            // Round to Digits significant digits
            BigDecimal bd = BigDecimal.valueOf(d);
            // bc is the number normalized to one digit before the point. Setting scale Digits-1
            // keeps Digits significant digits, and scaling by bc.scale()-bd.scale() restores the
            // magnitude. For example, 123.456789 with 4 digits gives 1.23456789, then 1.235, then
            // 123.5.
            BigDecimal bc = new BigDecimal(bd.unscaledValue(), bd.precision() - 1);
            d  = bc.setScale(scale, RoundingMode.HALF_EVEN).scaleByPowerOfTen(bc.scale()-bd.scale()).doubleValue();
		    // SCI uses one integer digit. ENG's "##0" exponent pattern gives exponents that are
		    // multiples of 3. NORM2 uses Double.toString.
		    if(       is(SCI)) ret = doubleFmt(d, "0.0##############E0");
		    else if( is(ENG)){
		    	             ret = doubleFmt(d, "##0.0##############E0");
		    } else if(is(NORM2)) ret = doubleFmt(d);
		    else{
           		// Whole numbers are printed without a fraction. Results longer than 18 characters
           		// fall back to Double.toString, so 1e20 gives "1.0E20".
           		if(d==Math.floor(d)) ret = doubleFmt(d, "###");
           		else           ret = doubleFmt(d, "0.0###############################");
           		if(ret.length()>18)   ret = doubleFmt(d);
		    }
			if(neg)ret = MINUS+ret;
		}
		else ret = ERR;
		return ret;
	}// doubleToString

	private String doubleFmt(double d){
		// Double.toString output with a trailing ".0" removed, so 5.0 gives "5" while "1.5E-7" is
		// unchanged.
		String  s = Double.toString(d);
		int len = s.length();
		
		if(len>2 && 
		   s.charAt(len-2)=='.' &&
		   s.charAt(len-1)=='0')
			s = s.substring(0, len-2);
		return s;
	}// doubleFmt
	
	private String doubleFmt(double d, String pat){
		// One formatter is reused and a new pattern is applied on each call.
		if(DecFormat == null)
			DecFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.UK);
		DecFormat.applyPattern(pat);

		return DecFormat.format(d);
	}// doubleFmt
	
	private void displayDegMem(){
		// The status line shows the angle mode, an optional notation tag, and the memory value.
		// MemoryTxt is also the text onPause saves.
		String degStr = is(DEG) ? "DEG" : "RAD";
		
        if(is(SCI|ENG))
            degStr += is(SCI) ? "  SCI" : "  ENG";

        if(!Double.isNaN(MemoryValue) && MemoryValue!=0){
	        MemoryTxt = "  M="+doubleToString(MemoryValue);
        }
	    else MemoryTxt = "";
        RadDegView.setText(degStr+MemoryTxt);
	}// displayDegMem()

	// Flags
	protected static boolean is(int f) {
		// True if any of the given bits is set, so is(A|B) means A or B.
		return (Flags & f) != 0;
	}
	
	// Resetting all but the lower byte and sets flag f
	private void rset(int f) {
		// For example, Flags = DEG|OPERATOR (513) with rset(VALUE) gives 1|1024 = 1025.
		Flags = (Flags & 0xFF) | f;
	}// rset(int f)
	
	protected static void add(int f) {
		// Adds bits without clearing the token state, unlike rset.
		Flags |= f;
	}
	
	protected static void remove(int f) {
		Flags &= ~f;
	}
	
	protected static int getFlags() {
		return Flags;
	}
	
	/**
	 * Lists only the token flags by name. The settings bits in the low byte are not shown.
	 */
	private String printFlags() {
		String ret = "";
		if (is(RESULT))
			ret += " RESULT";
		if (is(OPERATOR))
			ret += " OPERATOR";
		if (is(PSR_OP))
			ret += " PSR_OP";
		if (is(VALUE))
			ret += " VALUE";
		if (is(MEMORY))
			ret += " MEMORY";
		if (is(EPI))
			ret += " EPI";
		if (is(PARA))
			ret += " PARA";
		if (is(PARB))
			ret += " PARB";
		if (is(ERROR))
			ret += " ERROR";
		if (is(PERCENT))
			ret += " PERCENT";
		if (is(NULL))
			ret += " NULL";
		if (is(SIGN))
			ret += " SIGN";
		return ret;
	}// printFlags()
}// main Activity
