/*
 * Builds a small overlay window from the floatview layout and adds it through the window manager,
 * with save and cancel buttons. The constructor inflates and wires the views. The setters fill
 * fields that drawFloatView reads only when it builds the layout parameters, so they must be
 * called before drawFloatView. dimissFloatView removes the same view, and cancel both removes it
 * and finishes the activity given to the constructor.
 */
package com.unicom;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class FloatView implements View.OnClickListener{
	
	/**
	 * Must be an Activity, because onClick casts it in order to finish it.
	 */
	private Context context;
	
    private LayoutInflater mInflater = null; 
    private View mView = null; 
    private WindowManager mWindowManager = null; 
	private ImageView mImgView = null; 
	private TextView mTextView = null; 
	private int mPopX = 0; 
	private int mPopY = 30;//屏幕距顶端距离 
	/**
	 * Size of the overlay in pixels: 180 by 90 unless the setters change it before drawFloatView.
	 */
	private int mPopViewWidth = 180; 
	private int mPopViewHeight = 90; 
	private String mPoptext = "PopFloatView"; 
	private int mLogoImgResId = R.drawable.icon; 
	
	private Button save;
	private Button cancel;

    public FloatView(Context ctx){ 
          context = ctx; 
          mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE ); 
          mView = mInflater.inflate(R.layout.floatview, null); 
          mWindowManager = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE ); 
          mImgView = (ImageView)mView.findViewById(R.id.imgview); 
          mTextView = (TextView)mView.findViewById(R.id.textview); 
          
          save = (Button)mView.findViewById(R.id.save);
          cancel = (Button)mView.findViewById(R.id.cancel);
          
          save.setOnClickListener(this);
          cancel.setOnClickListener(this);
    } 

    public void saveImage(){
    	
    }
    
   public void drawFloatView(){ 
        // The text, image, position and size fields are read here. Setter calls made after this
        // method therefore don't change a window that is already shown.
        mTextView.setText(mPoptext); 
        mImgView.setImageResource(mLogoImgResId); 

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(); 
        params.type = WindowManager.LayoutParams.TYPE_PHONE; // 这里是关键，使用系统提示类型    ,用于显示在绝大部分非应用窗口之上
        params.format = PixelFormat.RGBX_8888; 
        
        // FLAG_NOT_FOCUSABLE  该Window不会获取焦点，但是可以接收触摸事件 
        //FLAG_NOT_TOUCH_MODAL  在窗口以外的地方的事件传递给其后面的窗口  
        //FLAG_NOT_TOUCHABLE  该窗口不会获取焦点，也不会接收任何触摸事件
        // FLAG_NOT_TOUCHABLE stays off: the save and cancel buttons take touches
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL   //它后面的东西还是可以被触摸
                       | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; //悬浮窗并不需要获得焦点
        params.gravity = Gravity.TOP | Gravity.CENTER; 
        params.x = mPopX; 
        
        //相对于重力位置的偏移值，这里是距离顶部30个像素 
        params.y = mPopY; 
        params.width = mPopViewWidth; 
        params.height = mPopViewHeight; 
        // Call once per dimissFloatView. Adding the same view again while it is still attached
        // makes the window manager throw.
        mWindowManager.addView(mView, params); 
}
   public void dimissFloatView(){ 
        // Only valid after drawFloatView. Removing a view that isn't attached makes the window
        // manager throw.
        mWindowManager.removeView(mView); 
}

   
    public void setmPopX(int mPopX) { 
          this.mPopX = mPopX; 
    } 
    public void setmPopY(int mPopY) { 
          this.mPopY = mPopY; 
    } 
    
    //设置窗口的宽度，设置为定值 
    public void setmPopViewWidth(int mPopViewWidth) { 
          this.mPopViewWidth = mPopViewWidth; 
    } 
    //设置窗口的高度，设置为定值 
    public void setmPopViewHeight(int mPopViewHeight) { 
          this.mPopViewHeight = mPopViewHeight; 
    } 
    public void setmPoptext(String mPoptext) { 
          this.mPoptext = mPoptext; 
    } 
    public void setmLogoImgResId(int mLogoImgResId) { 
          this.mLogoImgResId = mLogoImgResId; 
    }

	@Override
	public void onClick(View arg0) {
		if(arg0.getId()==R.id.save){
		}else if(arg0.getId() == R.id.cancel){
			// Removes the overlay first, then finishes the Activity that was passed to the
			// constructor.
			dimissFloatView();
			((Activity)context).finish();
		}
	}

}
