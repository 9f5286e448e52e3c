/*
 * Wraps any game layout in a FrameLayout that stacks a slide-in Mobage toolbar and a hidden notice
 * button above the game content. Either setContentView overload builds that root, adds the menu
 * and notice button, installs the root, attaches the notice dialog, asks NotificationHelper for
 * notice data using the current orientation, hands the message button to MsgGroupHelper, then
 * shows the toolbar and schedules it to hide. Public methods and NotificationHelper do not change
 * views directly: they post message codes to mHandler, which applies them. The lifecycle methods
 * keep GlobalVAR's game reference and visibility flag in step with this activity.
 */
package cn.obtarel.mobage.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.obtarel.mobage.android.httphelper.MsgGroupHelper;
import cn.obtarel.mobage.android.lang.MLog;
import cn.obtarel.mobage.android.notification.ImageDownloader;
import cn.obtarel.mobage.android.notification.NotificationHelper;

/**
 * Subclasses call setContentView as usual; the toolbar and notice button exist only after one of
 * the two overloads has run, and the handler cases and click handlers assume that.
 */
public abstract class AbstractMobageActivity extends Activity {

    /**
     * Message codes for mHandler; each value is distinct so the switch can tell them apart, and
     * showNoticeBtn carries the icon address in its data bundle under "icon_url".
     */
    public static final int hideNoticeBtn = 2;
    public static final int showNoticeBtn = 1;
    public static final int showMenu = 220;
    public static final int hideMenu = 20;
    public static final int menuVisibility = 320;
    public static final int changeNoticePos = 555;

    /**
     * Root container that replaces the game's content view; the game layout is its first child,
     * and the menu and notice button are stacked above it in the order they are added.
     */
    FrameLayout rootview;
    LinearLayout toolbar;
    Button btn_mobageicon;
    ImageButton btnback;
    ImageButton btnGroup;
    ImageButton btnMessage;
    ImageButton btnRank;
    ImageButton btnMoreGame;
    ImageButton btnNotice;
    /**
     * Layout of the 80x80 pixel notice button; it is rebuilt whenever the position changes.
     */
    FrameLayout.LayoutParams paramsNotice;
    
    GameLoopListener gameLoopListener;

	private LayoutInflater inflater = null;
	View menu;
    /**
     * Gravity of the notice button, starting at the left edge and vertically centred; setNoticePos
     * overwrites it so later layouts reuse the new position.
     */
    private int noticePostion = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    
    @Override 
 	public void onStart() {
     	super.onStart();	
     	// The activity stays registered globally from onStart on, until it is destroyed.
     	GlobalVAR.game = this;
    }

    @Override
	public void onResume() {
		super.onResume();

	    // Paired with onPause so GlobalVAR.isActivityVisible reports whether the game or a Mobage
	    // screen is in front.
	    GlobalVAR.isGameVisible = true;
	}

    @Override
	public void onPause() {
		super.onPause();

		GlobalVAR.isGameVisible = false;
	}

    @Override
	public void onStop() {
		super.onStop();
	}
    
    @Override
 	public void onDestroy() {
 		super.onDestroy();
 		// Clears the global reference only if it still points here, so a newer game activity that
 		// registered in its own onStart is not wiped when this one is destroyed later.
 		if (GlobalVAR.game == this) {
 			GlobalVAR.game = null;
 		}
 	}
    
    @Override
    public void setContentView(int layoutResID) {

    	// rootview must exist before initMenu and initNoticeBtn, which add their views to it.
    	rootview = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        rootview.setLayoutParams(params);
        
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(layoutResID, null, false);
        rootview.addView(v);//加到根布局中
        initMenu();//添加菜单栏
        initNoticeBtn();//添加通告图标
        super.setContentView(rootview);
        // Runs after super.setContentView, so the dialog is attached to a root that is already
        // installed.
        NotificationHelper.getInstance().initNoticeDialog(this, rootview);//添加通告弹出框  
        
        orientation = this.getResources().getConfiguration().orientation;//获取游戏方向  1 竖屏 ；2 横屏
        MLog.i("@", "@orientation:"+orientation);
   	 	showNotice(orientation);//获取通告数据，根据游戏方向来获取通告图标位置
        
        MsgGroupHelper msgGroup = new MsgGroupHelper();
    	// btnMessage is set by initMenu above, so this call must stay after it.
    	msgGroup.doMsgGroup(btnMessage);//获取群组和短信信息
    	showMenu();//显示菜单栏
    	/** 2秒后隐藏菜单栏 */
	    mHandler.sendEmptyMessageDelayed(hideMenu, 1000*2);
		
    }
    
    /**
     * Same sequence as the layout resource overload, starting from a ready view; a change to one
     * should be made to the other so both paths build the same overlay.
     */
    @Override
    public void setContentView(View view) {
    	rootview = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        rootview.setLayoutParams(params);
        
        rootview.addView(view);//加到根布局中
        initMenu();//添加菜单栏
        initNoticeBtn();//添加通告图标
        super.setContentView(rootview);
        NotificationHelper.getInstance().initNoticeDialog(this, rootview);//添加通告弹出框 
        
        orientation = this.getResources().getConfiguration().orientation;//获取游戏方向  1 竖屏 ；2 横屏
        MLog.i("@", "@orientation:"+orientation);
   	 	showNotice(orientation);//获取通告数据，根据游戏方向来获取通告图标位置
        
        MsgGroupHelper msgGroup = new MsgGroupHelper();
    	msgGroup.doMsgGroup(btnMessage);//获取群组和短信信息
    	showMenu();//显示菜单栏
    	/** 2秒后隐藏菜单栏 */
	    mHandler.sendEmptyMessageDelayed(hideMenu, 1000*2);
    }
    

    /**
     * Wires the back, group, message, more-game and rank buttons inside the toolbar, and the
     * Mobage icon outside it, to the shared click listener, then adds the menu across the top of
     * rootview.
     */
    private void initMenu(){

    	inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		menu = inflater.inflate(R.layout.mobagemenu , null ,false);
		
		toolbar = (LinearLayout) menu.findViewById(R.id.includemenu);
		// The toolbar starts hidden; showMenu makes it visible when its slide-in animation starts.
		toolbar.setVisibility(FrameLayout.INVISIBLE);

	    btnback = (ImageButton)toolbar.findViewById(R.id.btn_bar_back);
		btnback.setOnClickListener(myOnClickListener);
		
		btn_mobageicon = (Button)menu.findViewById(R.id.btn_mobageicon);
		btn_mobageicon.setOnClickListener(myOnClickListener);
		
        // The bar is full width across the top.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

		rootview.addView(menu,params);
		
		btnGroup = (ImageButton)toolbar.findViewById(R.id.btn_bar_group);
		btnGroup.setOnClickListener(myOnClickListener);
		btnMessage = (ImageButton)toolbar.findViewById(R.id.btn_bar_message);
		btnMessage.setOnClickListener(myOnClickListener);
		btnMoreGame = (ImageButton)toolbar.findViewById(R.id.btn_bar_moregame);
		btnMoreGame.setOnClickListener(myOnClickListener);
		btnRank = (ImageButton)toolbar.findViewById(R.id.btn_bar_rank);
		btnRank.setOnClickListener(myOnClickListener);
    }
    
	/**
     * 加入通告the notice ballon
     */
    private void initNoticeBtn() {
        // The button is added to rootview hidden and appears only once showNoticeBtn sets an icon.
        btnNotice = new ImageButton(this);
        paramsNotice = new FrameLayout.LayoutParams(80, 80);
        paramsNotice.gravity = noticePostion;
        btnNotice.setLayoutParams(paramsNotice);
        
        btnNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the notice hides the button and, if a listener is set, pauses the game
                // so it does not keep running behind the dialog.
                NotificationHelper.getInstance().showNotice();//显示通告内容
                btnNotice.setVisibility(View.INVISIBLE);
                
                
                if(gameLoopListener!=null){
                	gameLoopListener.onGamePause();
                }
            }
        });
        rootview.addView(btnNotice);
        btnNotice.setVisibility(View.INVISIBLE);
       
    }

	/**
     * 
     * 添加暂停游戏监听器
     */
    public void setGameLoopListener(GameLoopListener listener){
    	// The same listener goes to NotificationHelper, so both the button here and the notice
    	// helper can pause or resume the game.
    	gameLoopListener = listener;
    	NotificationHelper.getInstance().setGameLoopListener(listener);
    }
    
    /**
     * 
     * 显示通告图标
     * @param iconurl 图标地址
     */
    private void showNoticeBtn(String iconurl){
        // Recreates the layout if it is missing, using the current noticePostion.
        if (paramsNotice == null) {
            paramsNotice = new FrameLayout.LayoutParams(80, 80);
            paramsNotice.gravity = noticePostion;
        }
        // Null, empty and the literal text "null" all count as no icon: the bundled default image
        // is shown and the button made visible. For a real address this branch does not change
        // visibility itself and leaves the image to ImageDownloader.
        if(iconurl != null && !iconurl.equals("")&& !iconurl.equals("null")){
        	MLog.i("@", "@iconurl:"+iconurl);
        	ImageDownloader download = new ImageDownloader();
        	/** 加载图标图片 */
        	download.setBtnNotice(btnNotice, iconurl);//加载网络图片到游戏
	        
        }else{
        	MLog.i("@", "@iconurl is null");
    	    btnNotice.setBackgroundResource(R.drawable.notice_icon);//设置默认图片
    	    btnNotice.setVisibility(View.VISIBLE);
    	    btnNotice.requestLayout();
        }
    }
    
    /**
     * arg1 goes straight to View.setVisibility on the whole menu, so it should be View.VISIBLE,
     * INVISIBLE or GONE.
     */
    public void setMobageToolbar(int visiable){    	
    	Message msg = new Message();
    	msg.what = menuVisibility;
    	msg.arg1 = visiable;
    	mHandler.sendMessage(msg);
    }
    
    /**
     * arg1 is a Gravity value, for example Gravity.RIGHT | Gravity.CENTER_VERTICAL to move the
     * button to the right edge; the change is applied on the handler's thread.
     */
    public void setNoticePos(int position){    	
    	Message msg = new Message();
    	msg.what = changeNoticePos;
    	msg.arg1 = position;
    	mHandler.sendMessage(msg);
    }

    /**
     * Created with the activity, so messages run on that thread's looper; every view change
     * requested by the public methods and by NotificationHelper passes through here.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case showNoticeBtn:
                // A missing key gives null, which falls back to the default icon in showNoticeBtn.
                String iconurl = (String)msg.getData().get("icon_url");// call the icon url
            	showNoticeBtn(iconurl);//显示通告图标
                MLog.i("@", "-----------------show notice btn");
                
                MLog.i("@", "@btn be showed");
                break;
            case hideNoticeBtn:
                btnNotice.setVisibility(View.INVISIBLE);
                break;
            case showMenu:
            	showMenu();
            	break;
            case hideMenu:
            	hideMenu();
            	break;
            case menuVisibility:
            	// Unlike showMenu and hideMenu, this changes the whole menu view, the Mobage icon
            	// included, without animation.
            	menu.setVisibility(msg.arg1);
            	menu.invalidate();
            	menu.requestLayout();
            	break;
            case changeNoticePos:
                // Stores the gravity in noticePostion as well, so a layout rebuilt later in
                // showNoticeBtn keeps the new position.
                paramsNotice = new FrameLayout.LayoutParams(80, 80);
                paramsNotice.gravity = msg.arg1;
                AbstractMobageActivity.this.noticePostion = msg.arg1;
                if(btnNotice!=null){
                	btnNotice.setLayoutParams(paramsNotice);
                	btnNotice.requestLayout();
                }
             default:
                break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
	 * 拉取服务器上的通告的数据
	 */
	private void showNotice(int orientation){
		// The orientation is set before checkNotice so the helper can place the icon for it;
		// mHandler is handed over so results come back as the messages handled above.
		NotificationHelper.getInstance().setNoticeOrientation(orientation);//设置通告判断基准
		NotificationHelper.getInstance().checkNotice(this, mHandler);//根据游戏方向来获取通告图标位置		
	}

    /**** 隐藏toolBar按键 */
	public void hideMenuBar(){
		// Both public toggles post to mHandler instead of starting the animations directly, so
		// they can be called from any thread.
		mHandler.sendEmptyMessage(hideMenu);
	}
	
	/**** 显示toolBar */
	public void showMenuBar(){
		mHandler.sendEmptyMessage(showMenu);
	}

    private void hideMenu() {
        // Only animates while the toolbar is on screen, so a hide request while it is hidden does
        // nothing; the icon reappears only when the slide-out ends.
        if(toolbar.isShown()){
    		Animation animation = AnimationUtils.loadAnimation(getApplicationContext()
    				,R.anim.slide_left_out);//加载动画
    		
    		animation.setAnimationListener(new Animation.AnimationListener(){

    			@Override
    			public void onAnimationEnd(Animation animation) {
    				toolbar.setVisibility(View.INVISIBLE);
    				btn_mobageicon.setVisibility(View.VISIBLE);
    			}

    			@Override
    			public void onAnimationRepeat(Animation animation) {
    				
    			}

    			@Override
    			public void onAnimationStart(Animation animation) {
    				
    			}});
    		
    		toolbar.startAnimation(animation);
    	}
    }
    /**
     * No visibility check, so calling it while shown replays the slide-in; at animation start the
     * icon is removed from layout and the toolbar shown, so the toolbar is visible while it
     * slides.
     */
    private void showMenu() {
    	Animation animation = AnimationUtils.loadAnimation(getApplicationContext()
				,R.anim.slide_left_in);
    	
    	animation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				btn_mobageicon.setVisibility(View.GONE);
				toolbar.setVisibility(View.VISIBLE);
			}});
    	
		toolbar.startAnimation(animation);
    }
    
	/**
	 * One listener for every menu button, dispatched by view id; the launch calls open Mobage
	 * pages with this activity as the caller.
	 */
	View.OnClickListener myOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.btn_mobageicon){
				showMenu();
			}else if(id == R.id.btn_bar_back){
				hideMenu();
			}else if(id == R.id.btn_bar_moregame){
				MobageAPI.launchDashboardWithGameTopPageToolbar(AbstractMobageActivity.this, getApplicationContext());
			}else if(id == R.id.btn_bar_message){
				MobageAPI.launchMessagePageToolbar(AbstractMobageActivity.this,getApplicationContext());
				// Resets the message button to its plain icon once the message page is opened.
				btnMessage.setImageResource(R.drawable.mobage_bar_message);			
			}else if(id == R.id.btn_bar_rank){
				MobageAPI.launchDashboardWithGameRankingPage(AbstractMobageActivity.this, getApplicationContext(),"1");
			}else if(id == R.id.btn_bar_group){

				// The group id is read from the static field at the moment of the tap.
				MobageAPI.launchDashboardWithGroupToolbar(AbstractMobageActivity.this, getApplicationContext(), MsgGroupHelper.groupID);
			}
		}
	};

    
    
    
}
