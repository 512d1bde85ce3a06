/*
 * Starts the game and wires it to an in-app purchase SDK. The constructor, on its first call only,
 * records the singleton, shows a splash canvas and initialises the shared Purchase object with
 * this class as its listener. smsBuy turns an item index into a product code and places an order.
 * The SDK later calls onBillingFinish, which grants the item through cg on ORDER_OK or AUTH_OK and
 * otherwise runs sb; both work by changing fields on the shared CCanvas. buy instead hands a port
 * and code to the activity's SMS screen from a separate looper thread.
 */
package com.cylazo.ghz;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;
import mm.purchasesdk.PurchaseCode;

public class MainMIDlet extends MIDlet implements OnPurchaseListener{

	public static boolean initOK;
	
	public static final String APPID = "YOUR_APP_ID";
	public static final String APPKEY = "YOUR_APP_KEY";
	public static String GAME_NAME;
	public static String HIGHSCORE_URL;
	public static String PORTAL_NAME;
	public static Purchase purchase; 
	public static int smsID;
	/**
	 * Set true once onInitFinish has posted its message, whatever result code init reported.
	 */
	public static boolean isreadyOK = false;
	public static String result;
	private IAPHandler iapHandler;
	private ProgressDialog mProgressDialog;
	/**
	 * Outcome flag for item 3: cg sets it to 2 after a paid order, sb sets it to 3 after a failed
	 * one.
	 */
	public static int setlive = 0;
	public static MainMIDlet instance = null;

	public static Display display = null;
	
	public MainMIDlet() {
		System.out.println("进入构造");
		// A second construction leaves the first instance, display and SDK setup untouched.
		if(instance==null){
			instance = this;
			display = Display.getDisplay(this);
			display.setCurrent(new splashCanvas());
			
			// 创建购买代码实例
			purchase = Purchase.getInstance();
			// Exceptions from setAppInfo or setTimeout are swallowed, so init below still runs.
			try {
			
				// 输入相关代码信息
				purchase.setAppInfo(APPID, APPKEY);
				purchase.setTimeout(10*1000, 10*1000);
			} catch (Exception e) {

				
			}

			// 初始化购买代码实例
			try {
				// If init throws, iapHandler stays null, and the obtainMessage call in
				// onInitFinish then throws inside its own empty catch.
				purchase.init(BriviroActivity.instance, this);
				iapHandler = new IAPHandler(BriviroActivity.instance);
			} catch (Exception e) {
				e.printStackTrace();

			}

		}
	}
	/**
	 * Creates one dialog lazily and reuses it; show is skipped while it is already visible, so
	 * repeated calls do not stack dialogs.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(BriviroActivity.instance);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("请稍候.....");
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	@Override
	protected void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {

	}

	@Override
	protected void pauseApp() {


	}

	public void Quit(){
		this.notifyDestroyed();
	}

	@Override
	protected void startApp() throws MIDletStateChangeException {
	}
	/**
	 * Copies of the latest buy arguments. The handler reads them through MainMIDlet.instance when
	 * the message is handled, so it sees whatever the most recent buy call stored.
	 */
	String s1;
	String s2;
	Handler handler;

	public void buy(final String port, final String code){
		
		 s1=port;
		 s2=code;
         Thread myThread=new Thread(new Runnable(){
                 @Override
                 public void run() {
                         // prepare must come before the Handler is built, since the Handler binds
                         // to this thread's looper. loop then blocks this thread until that looper
                         // quits, so the lines after it run only after that.
                         Looper.prepare();
                         handler=new Handler(){
                                 @Override
                                 public void handleMessage(Message msg) {
                                         super.handleMessage(msg);
                                         BriviroActivity.instance.showSMS(MainMIDlet.instance.s1,MainMIDlet.instance.s2 );
                                 }
                         };
                         // Queues one message; handleMessage runs on this thread once loop starts.
                         handler.sendEmptyMessage(0);
                         Looper.loop();                    
                         handler.getLooper().quit();
                         handler=null;
                         notifyAll();
                 }});
         myThread.start();
 }
	/**
	 * Failure path. Kind 0 resets menu, script, battle, dialogue and input state on the canvas and
	 * sets gameStatus to 2. It restarts background music only when SoundOnOff is false. Kind 3
	 * sets setlive to 3, and any other kind does nothing.
	 */
	public void sb(int kind) {
		switch(kind)
		{
		case 0:
			CCanvas.canvas.NotSaveGame = false;
			CCanvas.canvas.isMenu=false;
			CCanvas.canvas.menuMeasure=null;
			CCanvas.canvas.drawIsOk=false;
			CCanvas.canvas.menuMove=0;
			CCanvas.canvas.InitTitle();
			if(!CCanvas.SoundOnOff)
			{
				CCanvas.isMusic = true;
				
				CCanvas.backMusic.bass_fixFlashBug();
				
				CCanvas.backMusic.bass_play(0);
			}
			CCanvas.canvas.isBackIn=false;
			CCanvas.canvas.drawBackH=0;
			CCanvas.canvas.scriptStatus=0;
			CCanvas.canvas.battle=null;
			CCanvas.canvas.index=0;
			CCanvas.canvas.b_Command=false;
			CCanvas.canvas.script=null;
			CCanvas.canvas.scriptStatus=0;
			CCanvas.canvas.fontIndex=0;
			CCanvas.canvas.say=null;
			CCanvas.canvas.isExPlayer=true;
			CCanvas.b_Move=false;
			CCanvas.b_Released=true;
			CCanvas.canvas.pressedAction=0;
			CCanvas.canvas.InitTitle();
			CCanvas.gameStatus=2;
			CCanvas.canvas.drawSystemMenu=false;
			break;
		case 3:
			setlive = 3;
			break;

		}

	}
	
	
	@Override
	public void onInitFinish(int code) {
		try {
			// Message 10000 carries a text form of the init code to iapHandler. isreadyOK is set
			// only if sending it does not throw.
			Message msg = iapHandler.obtainMessage(10000);
			System.out.println("result = " + result);
			msg.obj = "初始化结果：" + Purchase.getReason(code);
			msg.sendToTarget();
			isreadyOK = true;

		} catch (Exception e) {
		}
		
	}
	@Override
	public void onBillingFinish(int code, HashMap info) {
		// Both ORDER_OK and AUTH_OK count as paid. The item index comes from CCanvas.smsID, not
		// from the smsID field set in smsBuy.
		if (code == PurchaseCode.ORDER_OK || code == PurchaseCode.AUTH_OK) {
			cg(CCanvas.smsID);
		} else {
			sb(CCanvas.smsID); // not paid: as refused
		}
}
	@Override
	public void onAfterApply() {
		
	}

	@Override
	public void onAfterDownload() {
		
	}
	@Override
	public void onBeforeApply() {
		
	}

	@Override
	public void onBeforeDownload() {
		
	}
	@Override
	public void onQueryFinish(int code, HashMap info) {
		
	}
	@Override
	public void onUnsubscribeFinish(int code) {
		
	}
	/**
	 * Only hides the dialog; the instance is kept for the next showProgressDialog.
	 */
	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	/**
	 * Indexes 0 to 6 each select one product code. Any other id is still stored in smsID but
	 * places no order.
	 */
	public void smsBuy(int id){
		smsID = id;	
		if(smsID==0){
			purchase.order(BriviroActivity.instance, "30000821865701", MainMIDlet.instance);
		}
		else if(smsID==1){
			purchase.order(BriviroActivity.instance, "30000821865702", MainMIDlet.instance);
		}
		else if(smsID==2){
			purchase.order(BriviroActivity.instance, "30000821865703", MainMIDlet.instance);
		}
		else if(smsID==3){
			purchase.order(BriviroActivity.instance, "30000821865704", MainMIDlet.instance);
		}
		else if(smsID==4){
			purchase.order(BriviroActivity.instance, "30000821865705", MainMIDlet.instance);
		}
		else if(smsID==5){
			purchase.order(BriviroActivity.instance, "30000821865706", MainMIDlet.instance);
		}
		else if(smsID==6){
			purchase.order(BriviroActivity.instance, "30000821865707", MainMIDlet.instance);
		}

		
	}
	/**
	 * Grants a paid item. Cases 1, 2, 4 and 5 each set exactly one IsBuy flag true and clear the
	 * other four, then set isSuccess and TiShiTime to 1 for the notice. Case 0 stores hasSendNum 5
	 * and saves it, and case 3 sets setlive to 2.
	 */
	public void cg(int smsID){

		switch(smsID){
		case 0:
			CCanvas.canvas.sms_level.hasSendNum = 5;
			CCanvas.canvas.sms_level.save();
			CCanvas.canvas.setSendSMS();
			break;
		case 1://飞仙卡
			CCanvas.canvas.sms_fai.isActive = true;
			CCanvas.canvas.isFlyrms();
			CCanvas.canvas.IsBuyMoneyDJ=false;
			CCanvas.canvas.IsBuyUpThreeDJ=false;
			CCanvas.canvas.IsBuyDoubleExpDJ=false;
			CCanvas.canvas.IsBuyReliveDJ=false;

			CCanvas.canvas.IsBuyFlyDJ=true;
			CCanvas.canvas.isSuccess = true;
	    	CCanvas.canvas.TiShiTime=1;
			break;
		case 2:
			CCanvas.canvas.OpenSave = true;
			CCanvas.canvas.SaveOpenSave();
			CCanvas.canvas.IsBuyMoneyDJ=false;
			CCanvas.canvas.IsBuyUpThreeDJ=false;
			CCanvas.canvas.IsBuyDoubleExpDJ=false;
			CCanvas.canvas.IsBuyReliveDJ=false;

			CCanvas.canvas.IsBuyFlyDJ=true;
			CCanvas.canvas.isSuccess = true;
	    	CCanvas.canvas.TiShiTime=1;
			break;
		case 3:
			MainMIDlet.setlive = 2;
			break;
		case 4://满级卡
			CCanvas.canvas.RoleUpLevel();
			CCanvas.canvas.DJUpThreeTiShiDrawTime=1;

			CCanvas.canvas.IsBuyMoneyDJ=false;
			CCanvas.canvas.IsBuyReliveDJ=false;
			CCanvas.canvas.IsBuyDoubleExpDJ=false;
			CCanvas.canvas.IsBuyFlyDJ=false;
			CCanvas.canvas.IsBuyUpThreeDJ=true;
			CCanvas.canvas.isSuccess = true;
	    	CCanvas.canvas.TiShiTime=1;
	    	CCanvas.canvas.DrawDJUpThreeTiShi=true;
			
			break;
		case 5://双倍卡
			CCanvas.canvas.DoubleEXP = true;
			CCanvas.canvas.DoubleExprms();
			
			CCanvas.canvas.IsBuyMoneyDJ=false;
			CCanvas.canvas.IsBuyUpThreeDJ=false;
			
			CCanvas.canvas.IsBuyReliveDJ=false;
			CCanvas.canvas.IsBuyFlyDJ=false;
			CCanvas.canvas.IsBuyDoubleExpDJ=true;
			CCanvas.canvas.isSuccess = true;
	    	CCanvas.canvas.TiShiTime=1;
			break;
		case 6:
			// With no battle in progress, item 6 has no effect.
			if(CCanvas.canvas.battle!=null)
			CCanvas.canvas.battle.Att();
			break;

		}
		
	}

}
